/*
 * Static helpers behind the configuration and collection screens of a Struts web client. They read
 * stored configuration rows into DynaActionForm beans for editing, turn those forms back into
 * DataObjects on save, and count or list collections for the views. The edit path runs populate
 * into populateConfigTemplateinForm, which fills the MULTIPLE_CONFIG form and, for
 * multi-configuration collections, stores a configList of wizard steps and currentStepNo in the
 * HTTP session. The save path (persistCollection or persistModifiedCollection) reads those same
 * session attributes through constructCollectionProps. That method validates, builds one
 * DataObject per configuration through constructConfigurationDO and the target filters through
 * addTargetData, then hands everything to ConfigRequestHandler. Static Hashtables cache ConfigKey
 * and Configuration name/ID lookups, loaded on first successful use, and help URLs for quick
 * notes.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import java.util.ArrayList;
import java.util.StringTokenizer;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import java.util.HashMap;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ModuleConfig;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import org.json.JSONObject;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterHandler;
import java.net.URLDecoder;
import org.apache.struts.action.ActionForward;
import org.json.JSONArray;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.filter.PersistFilter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import java.sql.Connection;
import java.sql.SQLException;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.util.LinkedHashMap;
import org.apache.commons.lang.StringUtils;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil{
    private static Logger out = Logger.getLogger("ConfigLogger");
    /**
     * Used with the shared logger in SyMLogger.info calls, together with a per-method sourceMethod
     * string.
     */
    private static String sourceClass = "SYMConfigUtil";
    
    /**
     * Keys of the Properties built by getConfigProperties. That method writes the same literal
     * strings rather than these constants, so renaming a key means changing both places.
     */
    public static final String START_TIME     = "startTime";
    public static final String END_TIME       = "endTime";
    public static final String USER_ID        = "userID";
    public static final String DOMAIN_NAME    = "domainName";

    public static final String REMOTEOFFICE_ID    = "remoteOfficeID";
    public static final String CONFIG_TYPE    = "configType";
    public static final String CATEGORY       = "category";
    public static final String CONFIG_NAME    = "configName";
    public static final String CONFIG_ID      = "configID";
    public static final String PLATFORM_ID    = "platformID";
    public static final String VIEW_TYPE      = "viewType";
    
    /**
     * Private, so the class is only used through its static members.
     */
    private SYMConfigUtil(){}
    
    /**
     * Returns the NAME of the wizard step the session is currently on.
     * populateConfigTemplateinForm fills configList with step names (addConfigList, one per
     * configuration name, target, an optional scheduler, and summary) and sets currentStepNo to 0.
     * populate uses this name to pick the Struts forward.
     */
    public static String getCurrentStep(HttpServletRequest request){
        Properties cfgParams = getCurrentStepProperties(request);
        return cfgParams.getProperty("NAME");
    }
    
    public static Properties getCurrentStepProperties(HttpServletRequest request){
        // Both session attributes must be present. A missing currentStepNo fails while unboxing to
        // int, and a step number at or past the list size makes get throw.
        List configList = (List)request.getSession().getAttribute("configList");
        int currentStepNo = (Integer)request.getSession().getAttribute("currentStepNo");
        Properties cfgParams = (Properties)configList.get(currentStepNo);
        return cfgParams;
    }
    
    /**
     * Maps a UI action to a collection status. The test ignores case, so "deploy" and "APPLYNOW"
     * both give 2. Any other action, such as "Save", gives 1, and a null action throws
     * NullPointerException.
     */
    public static int getStatusFromAction(String actionToPerform){
        // 1 = draft, 2 = deployed
        int status = 1;
        if(actionToPerform.equalsIgnoreCase("Deploy") || actionToPerform.equalsIgnoreCase("ApplyNow")){
            status = 2;
        }
        return status;
    }

    /*
     * Caches of ConfigKey label to ID and ID to label, loaded once from the ConfigKey table
     */
    private static boolean fetchConfigKey = true;
    /**
     * Maps label to CONFIG_KEY_ID. fetchConfigKey fills it together with configKeyName, its
     * inverse.
     */
    private static Hashtable configKeyID = new Hashtable();
    private static Hashtable configKeyName = new Hashtable();
    
    /**
     * Loads both ConfigKey caches on the first call that succeeds. The flag is cleared only after
     * the whole loop finishes, so a failed load returns false and the next call queries again;
     * entries put before the failure stay and are overwritten on the retry. Later calls return
     * true without touching the database, so ConfigKey rows added afterwards are not seen for the
     * life of the class.
     */
    private static boolean fetchConfigKey(){
        if(fetchConfigKey){
            try{
                // Only rows that pass the LABEL not-equal-null criterion are read. Hashtable
                // rejects null keys and values, so each cached row needs both LABEL and
                // CONFIG_KEY_ID.
                Criteria criteria = new Criteria(Column.getColumn("ConfigKey", "LABEL"), null, QueryConstants.NOT_EQUAL);
                DataObject merged = SyMUtil.getPersistence().get("ConfigKey", criteria);
                Iterator configKeyDOforWinDepend = merged.getRows("ConfigKey");
                
                while (configKeyDOforWinDepend.hasNext())
                {
                    Row tempConfigKeyRow = (Row) configKeyDOforWinDepend.next();
                    configKeyID.put(tempConfigKeyRow.get("LABEL"), tempConfigKeyRow.get("CONFIG_KEY_ID"));
                    configKeyName.put(tempConfigKeyRow.get("CONFIG_KEY_ID"), tempConfigKeyRow.get("LABEL"));
                }
                fetchConfigKey = false;
            }catch(Exception e){
                e.printStackTrace();
                out.log(Level.WARNING,"Exception in fetchConfigKey... "+e);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns -1 both for an unknown name and when the cache could not be loaded.
     * createRegistryConfigDO stores this result as CONFIG_KEY_ID without checking it, so a form
     * property with no ConfigKey row gets key -1.
     */
    public static int getConfigKeyID(String configName){
        if(fetchConfigKey()){
            if(configKeyID.get(configName)==null){
                out.log(Level.WARNING,"ConfigKey not available for the ConfigName {0}",new Object[]{configName});
                return -1;
            }else{
                // Assumes the CONFIG_KEY_ID column holds Integer values; another numeric type
                // would fail this cast.
                return ((Integer)configKeyID.get(configName)).intValue();
            }
        }else{
            return -1;
        }
    }
    
    /**
     * Returns null for an ID that is not cached or when loading failed. getRegistryConfigProps and
     * createModifiedRegistryDO then use that null as a form property name.
     */
    public static String getConfigKeyName(Integer configKeyID){
        if(fetchConfigKey()){
            return (String)configKeyName.get(configKeyID);
        }else{
            return null;
        }
    }
    
    /*
     * Caches of configuration name to ID and ID to name, loaded once from the Configuration table
     */
    private static boolean fetchConfig = true;
    /**
     * Maps CONFIG_NAME to CONFIG_ID, and configName is the inverse. Both are loaded by fetchConfig
     * and back getConfigID and getConfigName.
     */
    private static Hashtable configID = new Hashtable();
    private static Hashtable configName = new Hashtable();
    
    /**
     * Follows the same load-once pattern as fetchConfigKey, over the Configuration table. The flag
     * is cleared only after a complete pass, a failure returns false and is retried on the next
     * lookup, and after a success the tables are never refreshed.
     */
    private static boolean fetchConfig(){
        if(fetchConfig){
            try{
                Criteria criteria = new Criteria(Column.getColumn("Configuration", "CONFIG_NAME"), null, QueryConstants.NOT_EQUAL);
                DataObject merged = SyMUtil.getPersistence().get("Configuration", criteria);
                Iterator config = merged.getRows("Configuration");
                
                while (config.hasNext())
                {
                    Row tempRow = (Row) config.next();
                    configID.put(tempRow.get("CONFIG_NAME"), tempRow.get("CONFIG_ID"));
                    configName.put(tempRow.get("CONFIG_ID"), tempRow.get("CONFIG_NAME"));
                }
                fetchConfig = false;
            }catch(Exception e){
                e.printStackTrace();
                out.log(Level.WARNING,"Exception in fetchConfig... "+e);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Copies each entry of beanProps into the same-named form property, choosing the copy rule
     * from the property's declared type. Every key must be a property of the form: getDynaProperty
     * returns null for an unknown name, and the following getType call then throws. Values must
     * match the declared type, or the casts fail. Input usually comes from getRegistryConfigProps
     * or getNonRegistryConfigProps.
     */
    public static DynaActionForm populateFormBean(Hashtable beanProps, DynaActionForm dynaForm){
        DynaClass dynaClass = dynaForm.getDynaClass();
        String formName = dynaClass.getName();
        for(Enumeration e=beanProps.keys();e.hasMoreElements();){
            String propName = (String)e.nextElement();
            DynaProperty dynaProperty = dynaClass.getDynaProperty(propName);
            out.log(Level.FINEST,"Populating the parameter {0}...",new Object[]{propName});
            String type = dynaProperty.getType().getName();
            // File-upload properties are never set from stored values.
            if(type.equals("org.apache.struts.upload.FormFile"))
                continue;
            if(type.equals("java.lang.String")){
                String value = (String)beanProps.get(propName);
                // A stored "--" is not copied, so the field keeps its current value. For example,
                // {NAME="--"} leaves NAME untouched, while {NAME="x"} sets it. Hashtable values
                // cannot be null, so equals is always reachable.
                if(!value.equals("--"))
                    dynaForm.set(propName, value);
            }else{
                if(type.equals("java.lang.Integer")){
                    Integer value = (Integer)beanProps.get(propName);
                    // Zero and negative Integers are skipped the same way: {PORT=0} or {PORT=-1}
                    // leave PORT at its current value, and {PORT=8} sets it.
                    if(value.intValue()>0)
                        dynaForm.set(propName, value);
                }else{
                    // Every other type, such as Boolean or Long, is copied as stored with no
                    // filtering.
                    dynaForm.set(propName, beanProps.get(propName));
                }
            }
        }
        out.log(Level.INFO,"Populated Dyna Form {0}...",new Object[]{formName});
        return dynaForm;
    }
    
    /** Create RegistryConfig DO to persist
     */
    public static DataObject createRegistryConfigDO(DataObject dataObject, DynaActionForm dynaForm) throws SyMException{
        out.log(Level.INFO,"Start of createRegistryConfigDO");
        try {
            Row configData = dataObject.getRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[]{configDataID});
            DynaClass dynaClass = dynaForm.getDynaClass();
            DynaProperty [] dynaProperty = dynaClass.getDynaProperties();
            for(int i=0;i<dynaProperty.length;i++){
                // A fresh row is built per property. It first serves as the argument to the lookup
                // and only becomes a new row when no match is found.
                Row reg = new Row("RegistryConfig");
                reg.set("CONFIG_DATA_ID", configDataID);
                String property = dynaProperty[i].getName();
                String type = dynaProperty[i].getType().getName();
                if(!type.equals("java.lang.Boolean") && !property.equals("GLOBAL_ACTION") && !property.equals("PERSONAL_EXCLUDE") && !property.equals("LOCAL_FILE") && !property.equals("FILE_LOCATION_TYPE") && !property.equals("FILE_SELECTED")){
                    // Every property that reaches this point must hold a String, or the cast
                    // throws ClassCastException. Only null is skipped; an empty string still
                    // produces a row with an empty VALUE_DATA.
                    String value = (String)dynaForm.get(property);
                    if(value!=null){
                        // The key comes from the ConfigKey cache by property name, so form
                        // property names must match ConfigKey labels; an unmatched name yields -1
                        // here.
                        reg.set("CONFIG_KEY_ID", Integer.valueOf(getConfigKeyID(property)));
                        Row regRow = dataObject.getRow("RegistryConfig", reg);
                        if(regRow==null){
                            out.log(Level.INFO,"The dataobject not contains the row .");
                            out.log(Level.INFO,"So the row is added for property "+configKeyID);
                            reg.set("VALUE_DATA", value);
                            // Every row added here carries REG_ACTION 1, while existing rows keep
                            // whatever REG_ACTION they had.
                            reg.set("REG_ACTION", Integer.valueOf(1));
                            dataObject.addRow(reg);
                            out.log(Level.FINEST,"RegistryConfig Row constructed for {0}...",new Object[]{property});
                        }else{
                            out.log(Level.INFO,"The dataobject already contains the row for property "+configKeyID+" . So the row is not added.");
                        }
                    }
                }
            }
        }catch (DataAccessException ex){
            out.log(Level.WARNING,"Caught exception while creating DO for Registry Config.",ex);
            // DataAccessException is rethrown as SyMException with code 1001, the same wrapping
            // used across this class for persistence failures.
            throw new SyMException(1001,ex);
        }
        out.log(Level.INFO,"Config DO constructed for Registry Configuration...");
        out.log(Level.INFO,"Start of createRegistryConfigDO");
        return dataObject;
    }
    
    /**
     * Reconciles the RegistryConfig rows of an existing configuration with the edited form in
     * three passes. First, existing rows are updated or marked for deletion; second, marked rows
     * are deleted; third, any form field still non-empty is added through createRegistryConfigDO.
     * Example: rows A="1" and B="2" with form A="1", B="", C="x". A is unchanged and its field is
     * cleared, B is deleted, and C, still non-empty, sends the form through
     * createRegistryConfigDO. The form is modified in place.
     */
    public static DataObject createModifiedRegistryDO(DataObject dataObject,DynaActionForm dynaForm) throws SyMException{
        out.log(Level.INFO,"start of createModifiedRegistryDO ");
        out.log(Level.FINEST,"In createModifiedRegistryDO the data object :"+dataObject);
        Vector deleteRows = new Vector();
        boolean update = false;
        try{
            Iterator iterator = dataObject.getRows("RegistryConfig");
            while (iterator.hasNext()){
                Row registryConfig = (Row) iterator.next();
                out.log(Level.FINEST,"RegistryConfig row :"+registryConfig);
                Integer configKeyID = (Integer)registryConfig.get("CONFIG_KEY_ID");
                // The row's key ID is turned back into the form property name through the
                // ConfigKey cache.
                String configKeyName = getConfigKeyName(configKeyID);
                String value = (String)dynaForm.get(configKeyName);
                out.log(Level.INFO,"value from dynaform for property :"+configKeyName+" is :"+value);
                // An empty field marks the row for deletion. The row is collected rather than
                // deleted at once, so the rows being iterated are not changed during the walk.
                if(value.equals("")){
                    out.log(Level.INFO,"value from dynaform for property "+configKeyName+" is empty");
                    deleteRows.add(registryConfig);
                    update = true;
                    out.log(Level.INFO,"RegistryConfig row deleted for {0}...",new Object[]{configKeyName});
                    continue;
                }
                else {
                    out.log(Level.INFO,"value from dynaform for property "+configKeyName+" is not empty");
                
                    // updateRow is called only on a real change to VALUE_DATA, so unchanged rows
                    // are not marked as modified in the DataObject.
                    if(!((String)registryConfig.get("VALUE_DATA")).equals(value)){
                        out.log(Level.INFO,"value from dynaform has been modified.");
                        registryConfig.set("VALUE_DATA", value);
                        dataObject.updateRow(registryConfig);
                        update = true;
                        out.log(Level.INFO,"RegistryConfig row modified for {0}...",new Object[]{configKeyName});
                    }else{
                        out.log(Level.INFO,"value from dynaform has not been modified.");
                    }
                }
                // Clearing the handled field keeps the third pass from treating it as new; without
                // this, every existing value would count as an addition. Deleted rows skip this
                // line through continue, but their field is already empty.
                dynaForm.set(configKeyName, "");
            } 
            
            out.log(Level.FINEST,"deleteRows vector :"+deleteRows);
            // Deletion happens only after iteration has finished.
            for(int i=0;i<deleteRows.size();i++){
                dataObject.deleteRow((Row)deleteRows.elementAt(i));
            }
            
            DynaClass dynaClass = dynaForm.getDynaClass();
            DynaProperty [] dynaProperty = dynaClass.getDynaProperties();
            boolean add = false;
            for(int i=0;i<dynaProperty.length;i++){
                String property = dynaProperty[i].getName();
                // Only String properties are considered here. A non-empty field of any String
                // property triggers createRegistryConfigDO for the whole form.
                Object value = dynaForm.get(property);
                if(value instanceof String && !((String)value).equals("") ){
                    add = true;
                }
            }
            out.log(Level.INFO,"add value is :"+add);
            // createRegistryConfigDO skips keys that already have a row in the DataObject, so rows
            // kept in the first pass are not duplicated.
            if(add){
                update = true;
                dataObject = createRegistryConfigDO(dataObject,dynaForm);
                out.log(Level.INFO,"RegistryConfig row modified for with new parameters");
            }
            
            out.log(Level.FINEST,"After all modifications the data object is :"+dataObject);
        }catch(DataAccessException ex){
            out.log(Level.WARNING,"Caught exception while modifying DO for Registry Config.",ex);
            throw new SyMException(1001,ex);
        }
        return dataObject;
    }
    
    /**
     * Copies changed form values onto a printer row. It returns the row, or null when nothing
     * differed so the caller can skip the update. Values are compared as strings, so an Integer 5
     * in the row and a String "5" in the form count as equal. Only columns that have a same-named
     * form property are considered.
     */
    public static Row getModifiedPrinterRow(Row row,DynaActionForm dynaForm){
        boolean update = false;
        List columnList = row.getColumns();
        for(int j=0;j<columnList.size();j++){
            String columnName = (String)columnList.get(j);
            // IS_DNS_NAME and MODEL_NAME are never copied from the form; they are derived below
            // whenever PRINTER_NAME changes.
            if(!(columnName.equals("IS_DNS_NAME") || columnName.equals("MODEL_NAME"))){
                DynaClass dynaClass = dynaForm.getDynaClass();
                DynaProperty dynaProperty = dynaClass.getDynaProperty(columnName);
                if(dynaProperty!=null){
                    Object dynaValue = dynaForm.get(columnName);
                    // Both values are turned into strings here, so a null in the form or in the
                    // row throws NullPointerException before the comparison.
                    String stringDynaValue = dynaValue.toString();
                    Object doValue = row.get(columnName);
                    String stringDOValue = doValue.toString();
                    if(stringDynaValue!=null && stringDOValue!=null && !stringDynaValue.equals(stringDOValue)){
                        out.log(Level.FINEST,"Modified the parameter {0}...",new Object[]{columnName});
                        row.set(columnName, dynaValue);
                        update = true;
                        // A new printer name also resets the derived columns: IS_DNS_NAME takes
                        // SYMClientUtil.isIPAddress of the new name, and MODEL_NAME takes the
                        // driver name looked up for it.
                        if(columnName.equals("PRINTER_NAME")){
                            Boolean isDNS = SYMClientUtil.isIPAddress(stringDynaValue);
                            row.set("IS_DNS_NAME", isDNS);
                            row.set("MODEL_NAME",SYMClientUtil.getDriverName(stringDynaValue));
                        }
                    }
                }
            }
        }
        if(update){
            out.log(Level.FINEST,"Printer Modified...");
            return row;
        }
        else{
            out.log(Level.FINEST,"No modification in Printer Explorer...");
            return null;
        }
    }
    
    /**
     * Works as the inverse of createRegistryConfigDO: each RegistryConfig row becomes an entry
     * keyed by its ConfigKey label, with VALUE_DATA as the value, in the shape populateFormBean
     * expects. Hashtable rejects nulls, so a key ID with no cached label, or a row with null
     * VALUE_DATA, makes put throw NullPointerException. With no rows the result is empty.
     */
    public static Hashtable getRegistryConfigProps(DataObject dataObject) throws SyMException{
        Iterator iterator = null;
        try{
            iterator = dataObject.getRows("RegistryConfig");
        }catch(DataAccessException ey){
            out.log(Level.WARNING,"Caught exception while creating Registry Config properties.",ey);
            throw new SyMException(1001,ey);
        }
        
        Hashtable hash = new Hashtable();
        while (iterator.hasNext())
        {
            Row row = (Row) iterator.next();
            Integer configKeyID = (Integer)row.get("CONFIG_KEY_ID");
            String configKeyName = getConfigKeyName(configKeyID);
            hash.put(configKeyName, row.get("VALUE_DATA"));
                out.log(Level.FINEST,"Creating properties for Registry Config parameter {0}...",new Object[]{configKeyName});
        }
        out.log(Level.INFO,"Created properties for Registry Config...");
        return hash;
    }
    
    /**
     * Flattens the configuration-specific tables of a DataObject into one column-to-value map for
     * populateFormBean, leaving out the four bookkeeping tables and the CONFIG_DATA_ID column.
     * Only the single row returned by getRow is read from each table. When two tables share a
     * column name, the table listed later overwrites the earlier value. A null column value makes
     * Hashtable.put throw.
     */
    public static Hashtable getNonRegistryConfigProps(DataObject dataObject) throws SyMException{
        Hashtable hash = new Hashtable();
        try{
            List tableList = dataObject.getTableNames();
            for(int i=0;i<tableList.size();i++){
                String tableName = (String)tableList.get(i);
                if(!(tableName.equals("ConfigData") || tableName.equals("ConfigDataStatus") || tableName.equals("CfgDataToCollection") || tableName.equals("TargetStatusSummary"))){
                    Row row = dataObject.getRow(tableName);
                    List columnList = row.getColumns();
                    for(int j=0;j<columnList.size();j++){
                        String columnName = (String)columnList.get(j);
                        if(!columnName.equals("CONFIG_DATA_ID")){
                            hash.put(columnName, row.get(columnName));
                        }
                    }
                    out.log(Level.FINEST,"Properties constructed from the table, {0}",new Object[]{tableName});
                }
            }
            return hash;
        }catch(DataAccessException ex){
            out.log(Level.WARNING,"Caught exception while populating Non Registry Properties.",ex);
            throw new SyMException(1001,ex);
        }
    }
    
    /**
     * Returns null when the form has at least one filled String property outside the three
     * excluded ones; otherwise it returns a one-element vector with the localized error, so
     * callers must treat null as valid. If reading the form throws, for example a non-String
     * property failing the cast before any filled one is found, the exception is logged and an
     * empty, non-null vector is returned.
     */
    public static Vector validateRegistryConfig(DynaActionForm dynaForm){
        Vector errorCodes = new Vector();
        try{
            DynaClass dynaClass = dynaForm.getDynaClass();
            DynaProperty [] dynaProperty = dynaClass.getDynaProperties();
            for(int i=0;i<dynaProperty.length;i++){
                String property = dynaProperty[i].getName();
                if(!(property.equals("GLOBAL_ACTION") || property.equals("DONT_COPY_TEMP_INTERNET_FILES") || property.equals("PERSONAL_EXCLUDE")) ){
                    String value = (String)dynaForm.get(property);
                    if(!(value==null || value.equals(""))){
                        out.log(Level.INFO,"Valid Registry Configuration...");
                        return null;
                    }
                }
            }
            out.log(Level.INFO,"Error in Registry FormBean...");
            errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf"));
        }catch(Exception ex){
            out.log(Level.WARNING,"Exception in getting error codes",ex);
        }
        return errorCodes;
    }

    /**
     * Form arrays keep a blank template at index 0 and the real forms from index 1, with
     * configCount giving how many real forms there are; a count of 0 means the array holds one
     * form at index 0. This method strips the template. Example: [blank, f1, f2, f3] with count 3
     * becomes [f1, f2, f3], and [f] with count 0 stays [f]. The input needs at least configCount +
     * 1 entries, or arraycopy throws.
     */
    private static DynaActionForm[] configFormArray(DynaActionForm[] singleConfigForm, int configCount){
        DynaActionForm[] configForm;
        
        if(configCount==0){
            configForm = new DynaActionForm[1];
            configForm[0] = singleConfigForm[0];
        }else{
            configForm = new DynaActionForm[configCount];
            System.arraycopy(singleConfigForm, 1, configForm, 0, configCount);
        }
        out.log(Level.FINEST,"Configuration form array constructed...");
        return configForm;
    }
    
    /**
     * Passes a null configType, so a status 2 message uses the non-User wording.
     */
    public static void setInfoMessage(String configName, String configAction,int status, HttpServletRequest request){
        setInfoMessage(configName, configAction, status,null, request);
    }

    /**
     * Returns the user ID cached in the session under USER_ID, looking it up and caching it on
     * first use. If the session has none and the lookup throws, the error is printed and null is
     * returned.
     */
    public static Long getUserID(HttpServletRequest request){
        Long userID = -1L;
        HttpSession session = request.getSession();
        userID = (Long) session.getAttribute("USER_ID");
        try {
            userID = (Long) session.getAttribute("USER_ID");
            if(userID == null){
                userID = SyMUtil.getInstance().getLoggedInUserID();
                session.setAttribute("USER_ID", userID);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return userID;
    }

    // status: 1 = draft, 2 = deployed, 9 = discarded, 13 = downloaded, 25 = deployment failed
    public static void setInfoMessage(String configName, String configAction,int status,String configType, HttpServletRequest request){
        try{
        String configFullName=configName;
        // Called only so that USER_ID gets cached in the session; the result is not used.
        getUserID(request);
        // Only the display copy is shortened; configFullName keeps the full text for the template
        // link. Example: a 30-character name shows as its first 25 characters followed by "...",
        // 28 characters in all.
        if (configName.length() > 25) {
            configName = configName.substring(0, 25) + "...";
        }
        String infoMessage = configName + " " +I18N.getMsg("dc.conf.conf_util.has_been")+" ";
        String infoMessageUrl = ""; 
        String infoMsgLinkLabel = "";


        // configAction is an I18N key such as "dc.conf.collist.modified". The connecting "and" is
        // added only for statuses 1, 2 and 9, the ones that append another phrase below.
        if(configAction!=null){
            infoMessage += I18N.getMsg(configAction, new Object[0]);
            if(status==2 || status==9 || status==1)
                infoMessage+=" "+I18N.getMsg("dc.common.AND")+" ";
          
        }
        
        if (status==2)
            infoMessage += I18N.getMsg("dc.conf.conf_util.dep_succs");
        else {
            if(status==1 || status==9){
                String msg = I18N.getMsg("dc.conf.conf_util.save_draft");
                // Boolean.valueOf(String) yields true only for "true" in any letter case, so an
                // absent parameter means the draft was not saved as a template.
                Boolean isSavedAsTemplate= Boolean.valueOf(request.getParameter("IS_USERDEF_TEMPLATE"));
                if(isSavedAsTemplate!=null && isSavedAsTemplate)
                {
                	String tempLinkMsg = "_Template";
                	// A name containing the template suffix is shown without it, so
                	// "Office_Template" becomes "Office". The containment test ignores case, but
                	// split matches the suffix exactly, and the shortened name is taken from the
                	// full, untruncated name.
                	if(configFullName.toLowerCase().contains(tempLinkMsg.toLowerCase()))
                	{
                	String[] arr = configFullName.split( tempLinkMsg );               	
                	configName = arr[0];

                	}
                	// The message is restarted with the shortened name, dropping any action text
                	// added above.
                	infoMessage =configName + " " +I18N.getMsg("dc.conf.conf_util.has_been")+" ";
                	// The full name is URL-encoded into the template list link. The link target
                	// and label are embedded in the message between ":link:" markers.
                	infoMessageUrl = "template.do?actionToCall=viewList&templateName="+IAMEncoder.encodeURL(configFullName)+"&defaultType=userDef";//No I18N
                	infoMsgLinkLabel = "View Template";//No I18N
                	msg = I18N.getMsg("dc.conf.conf.util.save.template")+" '" +configFullName +"'"+":link:"+infoMessageUrl+":link:"+infoMsgLinkLabel;
                } 
                infoMessage += msg;
            }
            else if(status==13){
                infoMessage=I18N.getMsg("dc.conf.conf_util.installed")+" "+configName+I18N.getMsg("dc.conf.conf_util.downloded")+
                        "  "+configName+I18N.getMsg("dc.conf.conf_util.will_deploy");
            }
        }
        // For status 2 the note depends on configType: "User" gets the next-logon note, and
        // anything else, including null, gets the reboot note. The refresh note is appended in
        // both cases.
        if(status==2){
            if("User".equals(configType))
                infoMessage += " "+I18N.getMsg("dc.conf.conf_util.conf_in_next_logon");
            else
                infoMessage += " "+I18N.getMsg("dc.conf.conf_util.reboot_machine");
            infoMessage += " "+I18N.getMsg("dc.conf.conf_util.ref_pol");
        }
        // Status 25 discards everything built above and reports the error with the possibly
        // truncated name.
        if(status==25){
                infoMessage=I18N.getMsg("dc.conf.conf_util.err_occur")+"  "+configName+".";
        }
        // The message is stored in the session, so it outlives this request. The link URL and
        // label are request attributes and stay empty strings unless a template was saved.
        request.getSession().setAttribute("infoMessage", infoMessage);
        request.setAttribute("infoMessageUrl", infoMessageUrl);
        request.setAttribute("infoMsgLinkLabel", infoMsgLinkLabel);
        }
        catch (Exception ex) {
            // Any failure, for example a null configName, is logged and no message is set.
            Logger.getLogger(SYMConfigUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private static boolean fetchQuickNote = true;
    /**
     * Maps "<CONFIG_TYPE>_<CONFIG_NAME>" to the help URL for that configuration. fetchQuickNote
     * fills it and getQuickNote reads it.
     */
    private static Hashtable ht = new Hashtable();

    // Loads the help URL for every configuration type/name pair into ht
    private static boolean fetchQuickNote(){
        try {
                    SelectQuery sq=new SelectQueryImpl(Table.getTable("Configuration"));
                    Join join = new Join("Configuration", "SubConfiguration", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN);
                    sq.addJoin(join);
                    join=new Join("SubConfiguration", "ConfigToHelpURL", new String[]{"SUB_CONFIG_ID"}, new String[]{"SUB_CONFIG_ID"}, Join.INNER_JOIN);
                    sq.addJoin(join);
                    join=new Join("ConfigToHelpURL", "HelpKeyURL", new String[]{"HELP_URL_ID"}, new String[]{"HELP_URL_ID"}, Join.INNER_JOIN);
                    sq.addJoin(join);
                    sq.addSelectColumn(new Column(null,"*"));
                    DataObject dataObject=SyMUtil.getPersistence().get(sq);
                    Iterator it=dataObject.getRows("Configuration");
                    while(it.hasNext()){
                        Row row=(Row)it.next();
                        Integer configid= (Integer)row.get("CONFIG_ID");
                        String configname= (String)row.get("CONFIG_NAME");
                        Column colsub=Column.getColumn("SubConfiguration", "CONFIG_ID");
                        Criteria crisub=new Criteria(colsub, configid, QueryConstants.EQUAL);
                        Iterator itsub=dataObject.getRows("SubConfiguration", crisub);
                        while(itsub.hasNext()){
                            Row rowsub=(Row)itsub.next();
                            String configtype=(String)rowsub.get("CONFIG_TYPE");
                            // The key joins the sub-configuration type and the configuration name,
                            // for example "Computer_FIREWALL". populateConfigTemplateinForm builds
                            // the same shape from the form's CONFIG_TYPE.
                            String hashkey=configtype+"_"+configname;
                            Integer subconfigid=(Integer)rowsub.get("SUB_CONFIG_ID");
                            Column colhelpid=Column.getColumn("ConfigToHelpURL", "SUB_CONFIG_ID");
                            Criteria crihelpid=new Criteria(colhelpid, subconfigid, QueryConstants.EQUAL);
                            Iterator ithelpid=dataObject.getRows("ConfigToHelpURL", crihelpid);
                            while(ithelpid.hasNext()){
                                Row rowhelpid=(Row)ithelpid.next();
                                Long helpid=(Long)rowhelpid.get("HELP_URL_ID");
                                Column colhelpurl=Column.getColumn("HelpKeyURL", "HELP_URL_ID");
                                Criteria crihelpurl=new Criteria(colhelpurl, helpid, QueryConstants.EQUAL);
                                Iterator ithelpurl=dataObject.getRows("HelpKeyURL", crihelpurl);
                                while(ithelpurl.hasNext()){
                                    Row rowhelpurl=(Row)ithelpurl.next();
                                    String helpurl=(String)rowhelpurl.get("HELP_URL");
                                    // URLs are rewritten by UrlReplacementUtil before caching, so
                                    // ht holds the final form that pages display.
                                    helpurl = UrlReplacementUtil.replaceUrlAndAppendTrackCode(helpurl);
                                    // When one key has several help URLs, the last one read wins.
                                    ht.put(hashkey,helpurl);
                                }
                            }
                        }
                    }
                } catch (DataAccessException exp) {
                       out.log(Level.WARNING,"DataAccessException while getting help url link...",exp);
                }
            return true;
    }

    /**
     * Looks up a key of the form "<type>_<name>" and falls back to a fixed text when no help URL
     * is known.
     */
    public static String getQuickNote(String pageName){
        if(fetchQuickNote()){
            String quickNote=(String)ht.get(pageName);
            if(quickNote!=null){
                    return quickNote;
                }else{
                    return "Quick Notes not available";
                }
          }else{
            return "Quick Notes not available";
           }
    }

    /**
     * StringTokenizer treats each character of delim as a separator and skips empty tokens, so
     * with ", " the text "11, 12,13" gives [11, 12, 13]. A non-numeric token throws
     * NumberFormatException, and a null str throws NullPointerException; the callers here check
     * for null and empty first.
     */
    public static ArrayList convertAsLongList(String str, String delim) {
        StringTokenizer stt = new StringTokenizer(str, delim);
        ArrayList list = new ArrayList();
        while (stt.hasMoreTokens()) {
            String temp = stt.nextToken();
            list.add(Long.valueOf(temp));
        }
        return list;
    }

    /**
     * Returns the CollnToDeployTemplate rows of a collection, or null if the query throws.
     * populateConfigTemplateinForm calls isEmpty on the result directly.
     */
    public static DataObject getCollToTemplateDO(Long collectionID) {
        DataObject collToTemplateDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            sq.addSelectColumn(new Column("CollnToDeployTemplate", "*"));
            sq.setCriteria(crit);
            collToTemplateDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while starting Download Action");
        }

        return collToTemplateDO;
    }

    /**
     * Uses the same pattern for RebootPolicy: all columns for the collection, or null on failure.
     */
    public static DataObject getRebootDO(Long collectionID) {
        DataObject getRebootDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("RebootPolicy"));
            sq.addSelectColumn(new Column("RebootPolicy", "*"));
            sq.setCriteria(crit);
            getRebootDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while starting Download Action");
        }

        return getRebootDO;
    }

    /**
     * Returns the CollectionSettings rows of the collection, or null on failure. The caller reads
     * SHOW_PROGRESS, SKIP_COLLECTION and SKIP_TILL_TIME from the row it gets.
     */
    public static DataObject getConfigProgressDO(Long collectionID) {
        DataObject configProgressDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("CollectionSettings", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionSettings"));
            sq.addSelectColumn(new Column("CollectionSettings", "*"));
            sq.setCriteria(crit);
            configProgressDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while getting CollectionSettings DataObject");
        }
        return configProgressDO;
    }

    /**
     * Returns the CollectionExecWindow rows. The caller falls back to a whole-day window when
     * there are none.
     */
    public static DataObject getConfigWindowDO(Long collectionID) {
        DataObject configWindowDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("CollectionExecWindow", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionExecWindow"));
            sq.addSelectColumn(new Column("CollectionExecWindow", "*"));
            sq.setCriteria(crit);
            configWindowDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while getting CollectionSettings DataObject");
        }
        return configWindowDO;
    }

    /**
     * Carries list-view state (module, sort, paging, search and selected option) from request
     * parameters into request attributes, so the next page can rebuild its links. Empty parameters
     * are not copied. CONFIG_NAME and CONFIG_TYPE are stored under the camel-case names configName
     * and configType.
     */
    public static void setAttributesInRequest(HttpServletRequest request) {
        String reportModule = request.getParameter("reportModule");
        if (reportModule != null && !reportModule.equals("")) {
            request.setAttribute("reportModule", reportModule);
        }
        String resourceID = request.getParameter("RESOURCE_ID");
        if (resourceID != null && !resourceID.equals("")) {
            request.setAttribute("RESOURCE_ID", resourceID);
        }
        String mainConfigLink = request.getParameter("mainConfigLink");
        if (mainConfigLink != null && !mainConfigLink.equals("")) {
            request.setAttribute("mainConfigLink", mainConfigLink);
        }
        String configurationName = request.getParameter("configurationName");
        if (configurationName != null && !configurationName.equals("")) {
            request.setAttribute("configurationName", configurationName);
        }
        String resourceName = request.getParameter("resourceName");
        if (resourceName != null && !resourceName.equals("")) {
            request.setAttribute("resourceName", resourceName);
        }
        String rowID = request.getParameter("rowID");
        if (rowID != null && !rowID.equals("")) {
            request.setAttribute("rowID", rowID);
        }
        String columnName = request.getParameter("columnName");
        if (columnName != null && !columnName.equals("")) {
            request.setAttribute("columnName", columnName);
        }
        String ascending = request.getParameter("ascending");
        if (ascending != null && !ascending.equals("")) {
            request.setAttribute("ascending", ascending);
        }
        String selectedOption = request.getParameter("selectedOption");
        if (selectedOption != null && !selectedOption.equals("")) {
            request.setAttribute("selectedOption", selectedOption);
        }
        String configName = request.getParameter("CONFIG_NAME");
        if (configName != null && !configName.equals("")) {
            request.setAttribute("configName", configName);
        }
        String configType = request.getParameter("CONFIG_TYPE");
        if (configType != null && !configType.equals("")) {
            request.setAttribute("configType", configType);
        }

        String columnNameNext = request.getParameter("columnNameNext");
        if (columnNameNext != null && !columnNameNext.equals("")) {
            request.setAttribute("columnNameNext", columnNameNext);
        }
        String ascendingNext = request.getParameter("ascendingNext");
        if (ascendingNext != null && !ascendingNext.equals("")) {
            request.setAttribute("ascendingNext", ascendingNext);
        }
        String searchTableName = request.getParameter("searchTableName");
        if (searchTableName != null && !searchTableName.equals("")) {
            request.setAttribute("searchTableName", searchTableName);
        }
        String searchColumnName = request.getParameter("searchColumnName");
        if (searchColumnName != null && !searchColumnName.equals("")) {
            request.setAttribute("searchColumnName", searchColumnName);
        }
        String searchValue = request.getParameter("searchValue");
        if(searchValue != null && !searchValue.equals("")) {
            request.setAttribute("searchValue",searchValue);
        }
        String collectionID = request.getParameter("collectionID");
        if(collectionID != null && !collectionID.equals("")) {
            // collectionID must parse as a Long; a non-numeric value throws NumberFormatException
            // out of this method.
            Boolean isContDeptEnabled = new PatchConfigUtil().isContDeploymentEnabled(Long.valueOf(collectionID));
            request.setAttribute("showPatchDownloadFailedTab",isContDeptEnabled);
        }
    }

    /**
     * Runs the configuration list query with sorting and optional search applied, and returns the
     * COLLECTION_IDs. Collections that SWPackageUtil reports as pre/post collections are left out.
     * The chosen sort and search values are written back as request attributes.
     * DataAccessException becomes SyMException 1001, and any other failure 1002.
     */
    public static List getCollectionIDs(HttpServletRequest request) throws SyMException {
        List list = new ArrayList();
        try {
            SelectQuery query = getViewConfigSelectQuery(request);
            String columnName = request.getParameter("columnNameNext");
            String ascending = request.getParameter("ascendingNext");
            // Both sort values are replaced together when either is missing, so a column is never
            // paired with a stale direction. If only columnNameNext is given, the list still sorts
            // by MODIFIED_TIME descending.
            if (columnName == null || ascending == null) {
                columnName = "MODIFIED_TIME";
                ascending = "false";
            }
            SortColumn sortColumn = SYMClientUtil.getSortColumn(query, columnName, ascending);
            // A column the helper cannot map leaves the query unsorted; the details are only
            // logged.
            if (sortColumn != null) {
                out.log(Level.INFO, "in getCollectionIDs sortColumn is not null...");
                query.addSortColumn(sortColumn);
            } else {
                out.log(Level.WARNING, "in getCollectionIDs sortColumn is null...");
                out.log(Level.INFO, "in getCollectionIDs query is :" + query);
                out.log(Level.INFO, "in getCollectionIDs columnName is:" + columnName);
                out.log(Level.INFO, "in getCollectionIDs ascending is :" + ascending);
            }
            String searchTableName = request.getParameter("searchTableName");
            if (searchTableName != null && !searchTableName.equals("")) {
                String searchColumnName = request.getParameter("searchColumnName");
                String searchValue = request.getParameter("searchValue");
                request.setAttribute("searchTableName", searchTableName);
                request.setAttribute("searchColumnName", searchColumnName);
                request.setAttribute("searchValue", searchValue);
                // The search value is wrapped in * wildcards for a LIKE match and ANDed with the
                // criteria already on the query, so "lab" becomes "*lab*".
                Criteria criteria = new Criteria(Column.getColumn(searchTableName, searchColumnName), "*" + searchValue + "*", QueryConstants.LIKE, false);
                Criteria queryCrit = query.getCriteria();
                if (queryCrit != null) {
                    criteria = criteria.and(queryCrit);
                }
                query.setCriteria(criteria);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator it = dataObject.getRows("Collection");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                long collectionId = (Long) row.get("COLLECTION_ID");
                if (!SWPackageUtil.getInstance().isPrePostCollection(collectionId)) {
                    list.add(row.get("COLLECTION_ID"));
                }
            }
            request.setAttribute("columnNameNext", columnName);
            request.setAttribute("ascendingNext", ascending);
            return list;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting collectionIDs list in getCollectionIDs", ex);
            throw new SyMException(1001, ex);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting collectionIDs list in getCollectionIDs", e);
            throw new SyMException(1002, e);
        }

    }

    /**
     * Builds the collection list query for the configuration view and records the chosen filters
     * as request attributes. It resolves the view name between the selectcfgview parameter and the
     * session attribute, and saves a changed domain or view as user settings. For the global view
     * it passes a null user ID to the query builder; any failure in that step also sets the user
     * ID to null.
     */
    public static SelectQuery getViewConfigSelectQuery(HttpServletRequest request) {
        HttpSession session = request.getSession();
        Long userID = getUserID(request);
        String configStatus = request.getParameter("selectedOption");
        String configName = request.getParameter("CONFIG_NAME");
        String configType = request.getParameter("CONFIG_TYPE");
        String swTab = request.getParameter("SW_TAB");
        String patchTab = request.getParameter("PATCH_TAB");
        String viewname = request.getParameter("selectcfgview");
        String selectcfgview = (String) session.getAttribute("selectcfgview");
        String domainName = request.getParameter("domainName");
        request.setAttribute("selectedOption", configStatus);
        request.setAttribute("configName", configName);
        request.setAttribute("configType", configType);
        try {
            // An absent domain means "All", and that value is also what gets saved as the user's
            // selected domain.
            if (domainName == null || domainName.equals("")) {
                domainName = "All";
            }
            String selectedDomain = SyMUtil.getUserParameter(userID, "VIEW_CONFIG_SELECTED_DOMAIN");
            if ((selectedDomain == null || !selectedDomain.equals(domainName)) && domainName != null) {
                SyMUtil.updateUserParameter(userID, "VIEW_CONFIG_SELECTED_DOMAIN", domainName);
            }
            request.setAttribute("domainName", domainName);

            // View resolution works like this. With only the parameter, it is stored in the
            // session. With only the session value, that value is used. With neither, both become
            // "myview" for this call without touching the session. Example: parameter "globalview"
            // with session "myview" reaches the check below, which updates the session and the
            // saved CONFIGURATION_VIEW setting.
            if (viewname == null && selectcfgview != null) {
                viewname = selectcfgview;
            } else if (selectcfgview == null && viewname != null) {
                selectcfgview = viewname;
                session.setAttribute("selectcfgview", selectcfgview);
            } else if (selectcfgview == null && viewname == null) {
                selectcfgview = "myview";
                viewname = "myview";
            }
            if (viewname != null && !viewname.equals(selectcfgview)) {
                session.setAttribute("selectcfgview", viewname);
                DCCoreUserHandler.updateUserSettings(userID, "CONFIGURATION_VIEW", viewname);
            }
            if (viewname != null && viewname.equals("globalview")) {
                userID = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            userID = null;
        }
        String configurationName = null;
        // The software tab takes precedence over the patch tab when both are present; with
        // neither, configurationName stays null.
        if (swTab != null && !swTab.equals("")) {
            configurationName = "WINDOWS_INSTALLER";
        } else if (patchTab != null && !patchTab.equals("")) {
            configurationName = "PATCH_INSTALL";
        }

        Long customerId = MSPWebClientUtil.getCustomerID(request);
        // Status, name, type, tab, user, domain and customer all go to the shared builder, and the
        // select columns below are added on top of what it selects.
        SelectQuery query = ConfigurationUtil.getInstance().getSelectQueryForCollectionList(configStatus, configName, configType, configurationName, userID, domainName,customerId);
        query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
        query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "OWNER_NAME"));
        query.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME"));
        query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
        query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_TYPE"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_ID"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "IMAGE_NAME", "StatusImage"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL", "StatusLabel"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_NAME"));
        query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
        return query;
    }
    
    /**
     * Returns the DC_USER_ID mapped to the collection, or the current user's ID when no mapping
     * row exists. Any failure is logged and yields null, so the query path never throws the
     * declared DataAccessException.
     */
    public static Long getUserIDForCollection(Long collectionID) throws DataAccessException {
        Long dc_user_id = null;

        try {
            Table baseTable = Table.getTable("DCUsersCollectionMapping");
            SelectQuery query = new SelectQueryImpl(baseTable);
            Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Row row = dataObject.getRow("DCUsersCollectionMapping");
            if (row != null) {
                dc_user_id = (Long) row.get("DC_USER_ID");
            } else {
                dc_user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Problem while getting userid for collection" + collectionID, ex);
        }
        return dc_user_id;
    }

    /**
     * Puts only the non-null arguments into the result, since Properties rejects null values.
     */
    public static Properties getConfigProperties(Long startTime, Long endTime, Long userID, String domainName, Long remoteOfficeID, Integer configType, Integer category, Integer configID, Integer platFormID, String viewType) {
            Properties configProperties = new Properties();
            if (startTime != null) {
                    configProperties.put("startTime", startTime);
            }
            if (endTime != null) {
                    configProperties.put("endTime", endTime);
            }
            if (userID != null) {
                    configProperties.put("userID", userID);
            }
            if (domainName != null) {
                    configProperties.put("domainName", domainName);
            }
            if (remoteOfficeID != null) {
                    configProperties.put("remoteOfficeID", remoteOfficeID);
            }
            if (configType != null) {
                    configProperties.put("configType", configType);
            }
            if (category != null) {
                    configProperties.put("category", category);
            }
            if (configID != null) {
                    configProperties.put("configID", configID);
            }
            if (platFormID != null) {
                    configProperties.put("platformID", platFormID);
            }
            if (viewType != null) {
                    configProperties.put("viewType", viewType);
            }
            return configProperties;
    }
    
    /**
     * Builds the role flags that ViewDataProvider counts take as userProperties. With a request,
     * the flags come from the container's isUserInRole. With a null request, the same roles are
     * checked by login ID through DCCoreUserHandler. On failure, the flags gathered so far are
     * returned.
     */
    public static Properties getUserProperties(HttpServletRequest request) {
        Properties userProperties = new Properties();
        try {
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            if (customerId != null) {
                userProperties.put("customerId", customerId);
            }

            userProperties.put("isROMappedUser", DCCoreUserHandler.isUserMappedWithRO(loginID));
            userProperties.put("isCGMappedUser", DCCoreUserHandler.isUserMappedWithCustomGroup(loginID));
            if(request!=null)
            {
                userProperties.put("isUserManagingAllComp", request.isUserInRole("All_Managed_Computer"));
                userProperties.put("isPatchRead", request.isUserInRole("PatchMgmt_Read"));
                userProperties.put("isSDRead", request.isUserInRole("SWDeploy_Read"));
                userProperties.put("isAdmin", request.isUserInRole("Common_Write"));
                userProperties.put("isStrictMode",request.isUserInRole("RESTRICT_USER_TASKS"));
            }
            else
            {
                userProperties.put("isUserManagingAllComp", DCCoreUserHandler.isUserManagingAllComputers(loginID));
                userProperties.put("isPatchRead", DCCoreUserHandler.isUserInRole(loginID,"PatchMgmt_Read"));
                userProperties.put("isSDRead", DCCoreUserHandler.isUserInRole(loginID,"SWDeploy_Read"));
                userProperties.put("isAdmin", DCCoreUserHandler.isUserInRole(loginID,"Common_Write"));
                userProperties.put("isStrictMode",DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS"));
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while fetching user properties", e);
        }
        return userProperties;
    }
    
    /**
     * Computes the status counts for the configuration view and stores them as session attributes,
     * then stores per-type counts and the showRTEHelpNote flag as request attributes. Filters come
     * from the two intervals, the session view ("myview" restricts to the current user), the SW or
     * patch tab, an optional config_name attribute and the domain parameter. Status groups:
     * draftCount is 1+9+25+15+13+14, inProgressCount is 3+10, executedCount is 4+11, and the rest
     * are single statuses. Status 25 counts in both draftCount and errorOccuredCount, and a null
     * status gives the total.
     */
    public static void getAndSetConfigCount(HttpServletRequest request, String statusInterval, String typeInterval,Properties userProperties) throws Exception 
    {

        int totalConfigCount = 0;
        Long startTime = null;
        Long endTime = null;
        Long userID = null;
        String viewType = null;
       
        HttpSession session = request.getSession();

        // Example: "lastWeek" at time T gives the range T − 604800000 to T, and "all" clears both
        // ends. Any other non-empty value leaves startTime null and endTime at T.
        if(statusInterval != null && !statusInterval.equals(""))
        { 
            long currentTime = System.currentTimeMillis();
            endTime = Long.valueOf(currentTime);
        
            // one week / thirty days in milliseconds
            if(statusInterval.equals("lastWeek"))
                startTime = Long.valueOf(currentTime - 604800000);
        
            else if(statusInterval.equals("lastMonth"))
                startTime = Long.valueOf(currentTime - 2592000000L);
        
            else if(statusInterval.equals("all"))
            {
                startTime = null;
                endTime = null;
            }
        }
        
        // Only "myview" limits counts to the current user, whose ID is cached in the session the
        // same way as in getUserID; any other view leaves userID null.
        String selectcfgview = (String)session.getAttribute("selectcfgview");
        if (selectcfgview != null && selectcfgview.equals("myview")) {
            userID = (Long)session.getAttribute("USER_ID");
            try{
                if(userID == null)
                {
                    userID = SyMUtil.getInstance().getLoggedInUserID();
                    session.setAttribute("USER_ID",userID );	
                }
            }catch (Exception exp){
                exp.printStackTrace();
            }
            
        }     
        
        String domainName = request.getParameter("domainName");
        
        boolean isSWConfig = false;
        String swTab = request.getParameter("SW_TAB");
        // Tab flags are read from the parameters first and from request attributes when the
        // parameter is absent.
        if(swTab == null)
        {
            swTab = (String)request.getAttribute("SW_TAB");
        }
	if( swTab != null && !swTab.equals("") ){
		isSWConfig = true;
	}
        boolean isPatchConfig = false;
        String patchTab = request.getParameter("PATCH_TAB");
        if(patchTab == null)
        {
            patchTab = (String)request.getAttribute("PATCH_TAB");
        }
         if( patchTab != null && !patchTab.equals("") ){
                isPatchConfig = true;
        }

        String configName = (String) request.getAttribute("config_name");
        Integer configID = null;
        if(isSWConfig)
        {
            configID = Integer.valueOf(124);
        }
        else if(isPatchConfig)
        {
            configID = Integer.valueOf(151);
        }
        // A config_name request attribute overrides the tab-derived ID, resolved through
        // ConfigUtil rather than this class's cache.
        if(configName != null && !configName.equals(""))
            configID = ConfigUtil.getConfigID(configName);
            
            String homeTabSelectView = request.getParameter("homeTabSelectView");    
            // In the global view, a user without the All_Managed_Computer role gets viewType
            // "scopetype", which is also exposed as selectViewTab.
            if (homeTabSelectView != null && homeTabSelectView.equals("globalview")){
                    boolean isadminorAllManageComp = (request.isUserInRole("All_Managed_Computer"))?true:false;
                    ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    if (!isadminorAllManageComp){
                            viewType = "scopetype";
                            request.setAttribute("selectViewTab", viewType);
                    }
                }    
        Properties configProperties = getConfigProperties(startTime, endTime,
                userID, domainName,null/*remoteOfficeID*/,
                null/*configType*/, null/*Category*/, configID,null/*platform*/,viewType);
            
            // Each getCollectionCount call is a separate count with the same filters, so this
            // block runs sixteen counts before the two by-type counts.
            int count = ViewDataProvider.getCollectionCount(1,configProperties,userProperties);
            count = count+ ViewDataProvider.getCollectionCount(9,configProperties,userProperties);
            count = count+ ViewDataProvider.getCollectionCount(25,configProperties,userProperties);
            count=count + ViewDataProvider.getCollectionCount(15,configProperties,userProperties);
            count=count + ViewDataProvider.getCollectionCount(13,configProperties,userProperties);
            count=count + ViewDataProvider.getCollectionCount(14,configProperties,userProperties);
            
            request.getSession().setAttribute("draftCount",count);
            count = ViewDataProvider.getCollectionCount(2,configProperties ,userProperties);
            int readyToExecuteCount = count;
            request.getSession().setAttribute("readyToExecuteCount", count);
            count = ViewDataProvider.getCollectionCount(3,configProperties,userProperties);
            count = ViewDataProvider.getCollectionCount(10,configProperties,userProperties) + count;
            request.getSession().setAttribute("inProgressCount",count);
            
            count = ViewDataProvider.getCollectionCount(4,configProperties,userProperties);
            count = ViewDataProvider.getCollectionCount(11,configProperties,userProperties) + count;
            request.getSession().setAttribute("executedCount", count);
            
            count = ViewDataProvider.getCollectionCount(5,configProperties,userProperties);
            request.getSession().setAttribute("suspendedCount", count);
            
            
            count = ViewDataProvider.getCollectionCount(75,configProperties,userProperties);
            request.getSession().setAttribute("expiredCount", count);
            
            count= ViewDataProvider.getCollectionCount(25,configProperties,userProperties);
            request.getSession().setAttribute("errorOccuredCount",count);
            
            count =ViewDataProvider.getCollectionCount(16,configProperties,userProperties);
            request.getSession().setAttribute("retryInProgressCount",count);
            
            count=ViewDataProvider.getCollectionCount(null,configProperties,userProperties);
            request.getSession().setAttribute("totalConfigCount", count);
        
    
            // The per-type counts use their own window from typeInterval, with the same rules as
            // statusInterval. They take only user and domain, not the config ID or view type.
            startTime = null;
            endTime = null;
            if(typeInterval != null && !typeInterval.equals(""))
            { 
                long currentTime = System.currentTimeMillis();
                endTime = Long.valueOf(currentTime);
        
                if(typeInterval.equals("lastWeek"))
                    startTime = Long.valueOf(currentTime - 604800000);
        
                else if(typeInterval.equals("lastMonth"))
                    startTime = Long.valueOf(currentTime - 2592000000L);
        
                else if(typeInterval.equals("all"))
                {
                    startTime = null;
                    endTime = null;
                }

            }
    
            // Type 2 is stored as userConfigCount and type 1 as computerConfigCount. This matches
            // populateConfigTemplateinForm, where CONFIG_TYPE 1 shows as Computer.
            request.getSession().setAttribute("userConfigCount", ViewDataProvider.getCollectionCountByType(Integer.valueOf(2), startTime, endTime, userID, domainName));
            request.getSession().setAttribute("computerConfigCount", ViewDataProvider.getCollectionCountByType(Integer.valueOf(1), startTime, endTime, userID, domainName));
        
            // The help note shows only when at least one collection has status 2.
            if(readyToExecuteCount > 0)
                request.setAttribute("showRTEHelpNote", "true");
            else
                request.setAttribute("showRTEHelpNote", "false");
    }
    
    
     /**
      * Lists security policy categories sorted by the CATEGORY_TITLE key, not the translated text.
      * type "Computer" or "User" restricts to the upper-case CATEGORY_TYPE; null or any other
      * value returns every category. Each entry holds the raw label under labelkey, and the
      * translated title and label under title and category. A row that fails is logged and
      * skipped.
      */
     public static ArrayList getSecPolicyCategory(String type) throws DataAccessException {

        Table table = Table.getTable("SecPolicyCategory");
        SelectQuery sq=new SelectQueryImpl(table);
        Column c1 = Column.getColumn("SecPolicyCategory", "CATEGORY_ID");
        Column c2 = Column.getColumn("SecPolicyCategory", "CATEGORY_LABEL");
        Column c3 = Column.getColumn("SecPolicyCategory", "CATEGORY_TITLE");

        ArrayList colList = new ArrayList();
        colList.add(c1);
        colList.add(c2);
        colList.add(c3);

        sq.addSelectColumns(colList);

        Criteria criteria = new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_ID"), null, QueryConstants.NOT_EQUAL);

        if(type != null) {
            if(type.equals("Computer"))
                criteria = criteria.and(new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_TYPE"), "COMPUTER", QueryConstants.EQUAL));
            else if(type.equals("User"))
                criteria = criteria.and(new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_TYPE"), "USER", QueryConstants.EQUAL));
        }
        sq.setCriteria(criteria);

        SortColumn sortColumn = new SortColumn("SecPolicyCategory", "CATEGORY_TITLE", true);
        sq.addSortColumn(sortColumn);

        DataObject dataObject = SyMUtil.getPersistence().get(sq);

        ArrayList policyList = new ArrayList();
        HashMap hash = null;
        for(Iterator iterator=dataObject.getRows("SecPolicyCategory");iterator.hasNext();){
        try{
            Row row = (Row) iterator.next();
            String title = (String)row.get("CATEGORY_TITLE");
            String label = (String)row.get("CATEGORY_LABEL");
            hash = new HashMap();
            hash.put("labelkey", label);
            hash.put("title", I18N.getMsg(title));
            hash.put("category", I18N.getMsg(label));
            policyList.add(hash);
            }catch(Exception ex)
            {
                out.log(Level.WARNING,"Caught exception while populating"+"security policy...",ex);
            }
        }
        return policyList;
    }
    
    
    /**
     * Copies the stored REBOOT_FLAG of a tools collection into REBOOT_CLIENT_COMPUTERS. A
     * non-empty DataObject is assumed to contain a SystemToolCfgOptions row.
     */
    public static void setToolsRebootValinForm(Long collectionID, DynaActionForm multipleConfigForm) throws Exception {
        //For Tools config  display the reboot option
        DataObject toolsRebootDO = CollectionUtil.getRebootDataObject(collectionID);
        if (!toolsRebootDO.isEmpty()) {
            Row rebootRow = toolsRebootDO.getRow("SystemToolCfgOptions");
            Integer dbRebootFlag = (Integer) rebootRow.get("REBOOT_FLAG");
            multipleConfigForm.set("REBOOT_CLIENT_COMPUTERS", dbRebootFlag);
        }
    }
    
    /**
     * Copies EXECUTION_OPTION from the collection's CollSchExecution row when one exists;
     * otherwise the form keeps its value.
     */
    public static void setscheduleExecSettingsinForm(
            Long collectionID, DynaActionForm multipleConfigForm) throws Exception 
    {
            DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
            if (!scheduleExecutionDO.isEmpty()) {
                Row scheduleExeRow = scheduleExecutionDO.getRow("CollSchExecution");
                Integer exeOpt = (Integer) scheduleExeRow.get("EXECUTION_OPTION");

                multipleConfigForm.set("EXECUTION_OPTION", exeOpt);
        }
    }
    
    /**
     * Convenience overload that takes the module configuration from the Struts mapping.
     */
    public static void populateConfigTemplateinForm(Long collectionID, boolean isSingleConfig, DynaActionForm multipleConfigForm,HttpServletRequest request, ActionMapping mapping) throws Exception 
    {
        ModuleConfig moduleConfig = mapping.getModuleConfig();
        populateConfigTemplateinForm(collectionID,isSingleConfig,multipleConfigForm,request,moduleConfig);
    }

    /**
     * Loads a saved collection into the MULTIPLE_CONFIG form for editing or cloning.
     * Collection-level fields and the retry, alert and schedule settings are set first. Each
     * configuration DataObject is then turned into form beans by its FormBeanIfc and stored under
     * the configuration name, with a <name>_COUNT companion. Targets are then prepared on the
     * request, and the form goes into the session, with the step list and step 0 for
     * multi-configuration collections. After the loop, configName holds the last configuration's
     * name, and the code below relies on that.
     */
    public static void populateConfigTemplateinForm(Long collectionID, boolean isSingleConfig,
            DynaActionForm multipleConfigForm, HttpServletRequest request, ModuleConfig moduleconfig) throws Exception {
        String sourceMethod = "populateConfigTemplateinForm";
        Boolean isConfigCollection = true;
        Boolean enableRetry = false;
        // -1 marks retry values not yet known; the loop fills in defaults only while they stay -1.
        int noOfRetries = -1, refreshMinRetry = -1, logonStartupMinRetry = -1;
        Integer applyAlways = null;
        String selectedTab = "Configurations";
        List configDOs = ConfigUtil.getConfigurations(collectionID);
        Properties configProps = null;
        List configList = new ArrayList();
        configProps = new Properties();
        // A multi-configuration collection starts the wizard with the addConfigList step, followed
        // by one step per configuration, then target, an optional scheduler and summary.
        if (!isSingleConfig) {
            configProps.setProperty("NAME", "addConfigList");
            configList.add(configProps);
        }
        //populate configurationform
        org.apache.struts.action.DynaActionForm collectionDynaForm = getDynaActionForm(moduleconfig, "CONFIGURATION_LIST");
        setToolsRebootValinForm(collectionID, multipleConfigForm);
        setscheduleExecSettingsinForm(collectionID, multipleConfigForm);
        populateActivePeriodSettings(multipleConfigForm, collectionID);
        boolean isTools = CollectionUtil.isToolsCollection(collectionID);
        if (isTools) {
            multipleConfigForm.set("IS_TOOLS", isTools);

        }
        Integer platformID = null;
        try {
            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            Row collectionRow = collectionDO.getRow("Collection");
            platformID = (Integer) collectionRow.get("PLATFORM_ID");
            // COLLECTION_NAME must be non-null here, as must DESCRIPTION below. A DESCRIPTION of
            // "--" is left out of the form.
            multipleConfigForm.set("LABEL", collectionRow.get("COLLECTION_NAME").toString());
            String description = (String) collectionRow.get("DESCRIPTION");
            isConfigCollection = (Boolean) collectionRow.get("IS_CONFIG_COLLECTION");
            applyAlways = (Integer) collectionRow.get("APPLY_TYPE");
            if (!description.equals("--")) {
                multipleConfigForm.set("DESCRIPTION", description);
            }
            multipleConfigForm.set("IS_SINGLE_CONFIG", collectionRow.get("IS_SINGLE_CONFIG"));
            multipleConfigForm.set("PLATFORM_ID", (Integer) collectionRow.get("PLATFORM_ID"));
            multipleConfigForm.set("IS_CONFIG_COLLECTION", isConfigCollection);
            multipleConfigForm.set("IS_TOOLS", isTools);
            multipleConfigForm.set("APPLY_ALWAYS", applyAlways);
            // Stored as the Integer 1 or 0, not as a Boolean.
            multipleConfigForm.set("CONTINUE_DEPLOYMENT", (new PatchConfigUtil().isContDeploymentEnabled(collectionID) ? 1 : 0));
            Long loginID = SYMClientUtil.getLoginId(request);
            boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            if (isTechMappedWithCG) {
                multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
            }
            // Retry values from a CollectionRetry row take priority; without one, the loop
            // supplies defaults.
            if (collectionDO.containsTable("CollectionRetry")) {
                Row collectionRetryRow = collectionDO.getRow("CollectionRetry");
                if (collectionRetryRow != null) {
                    enableRetry = (Boolean) collectionRetryRow.get("ENABLE_RETRY");
                    noOfRetries = (Integer) collectionRetryRow.get("NO_OF_RETRIES");
                    refreshMinRetry = (Integer) collectionRetryRow.get("REFRESH_MIN_RETRY");
                    logonStartupMinRetry = (Integer) collectionRetryRow.get("LOGON_STARTUP_MIN_RETRY");
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while populating formbean during configuration modification...", ex);
            throw new SyMException(1001, ex);
        }
        // patchForm and swPackForm collect forms across iterations, one slot per configuration
        // DataObject, with slot 0 reserved for a blank template. For installers, a single
        // DataObject gets a one-slot array with no template.
        DynaActionForm[] patchForm = new DynaActionForm[configDOs.size() + 1];
        DynaActionForm[] swPackForm = null;
        int configDOSize = configDOs.size();
        if (configDOSize > 1) {
            swPackForm = new DynaActionForm[configDOSize + 1];
        } else {
            swPackForm = new DynaActionForm[configDOSize];
        }
        int patchSize = 0;
        String configName = "";
        String config_Type = "User";
        for (int i = 0; i < configDOs.size(); i++) {
            DataObject configDO = (DataObject) configDOs.get(i);
            try {
                Row configDataRow = configDO.getRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                Long configDataID = (Long) configDataRow.get("CONFIG_DATA_ID");
                // CONFIG_TYPE 1 is shown as "Computer" and anything else as "User". The form field
                // is reset on each pass, so it reflects the last DataObject, while config_Type
                // stays "Computer" once any DataObject had type 1.
                int configType = (Integer) configDataRow.get("CONFIG_TYPE");
                multipleConfigForm.set("CONFIG_TYPE", "User");
                if (configType == 1) {
                    config_Type = "Computer";
                    multipleConfigForm.set("CONFIG_TYPE", "Computer");
                }
                configName = getConfigName(configID);
                configProps = ConfigUtil.getConfigurationParams(configID);
                // For single-configuration edits, each visit is also counted through the evaluator
                // API's click counter.
                if (isSingleConfig) {
                    ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration", configName);
                }
                request.setAttribute("configName", configName);
                boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
                multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable);
                // Patch configurations switch the session's selectedTab to PatchMgmt.
                if (configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL")) {
                    selectedTab = "PatchMgmt";
                    request.getSession().setAttribute("selectedTab", selectedTab);
                }
                if (configName.equals("FIREWALL")) {
                    request.setAttribute("isFirewallConfig", "true");
                }
                // Security policies load only the categories of the matching type: 1 asks for
                // Computer and 2 for User.
                if (configName.equals("SECURITY_POLICIES")) {
                    if (configType == 1) {
                        request.setAttribute("policyCategory", getSecPolicyCategory("Computer"));
                    } else if (configType == 2) {
                        request.setAttribute("policyCategory", getSecPolicyCategory("User"));
                    }
                }
                if (configName.equals("SERVICE")) {
                    request.setAttribute("serviceDetailsJSON", getServiceDetailsJSON());
                }
                // selectedTreeElem marks the navigation node for the page. Installers and patch
                // configurations each get their own node, and the patch variants also get the
                // applicable patch count.
                if (configName.equals("WINDOWS_INSTALLER")) {
                    if (configType == 1) {
                        request.setAttribute("selectedTreeElem", "WinInstComputer");
                    } else {
                        request.setAttribute("selectedTreeElem", "WinInstUser");
                    }
                } else if (configName.equals("MAC_INSTALLER")) {
                    request.setAttribute("selectedTreeElem", "MacInstComputer");
                } else if (configName.equals("LINUX_INSTALLER")) {
                    request.setAttribute("selectedTreeElem", "LinuxInstComputer");
                } else if (configName.equals("PATCH_INSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installPatch");
                } else if (configName.equals("PATCH_UNINSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "uninstallPatch");
                } else if (configName.equals("MAC_PATCH_INSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installMacPatch");
                } else if (configName.equals("LINUX_PATCH_INSTALL")) {
                    request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installLinuxPatch");
                } else if (configName.equals("SERVICEPACK_INSTALL")) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                    request.setAttribute("selectedTreeElem", "installServicePack");

                } else if (configName.equals("SECURE_USB")) {
                    // SECURE_USB and FILE_FOLDER prepare extra data before the form is filled: a
                    // draft table rebuilt for this config data ID, or source details placed on the
                    // request.
                    USBConfigUtil.getInstance().recreateDraftTable(configDataID);
                } else if (configName.equals("FILE_FOLDER")) {
                    ConfigurationUtil.getInstance().getFFSrcDetailsList(configDO, request);
                }

                setCredentialsInRequestConfig(request);
            } catch (DataAccessException ex) {
                out.log(Level.WARNING, "Caught exception while populating formbean during configuration modification...", ex);
                throw new SyMException(1001, ex);
            }

            // In a multi-configuration collection, each configuration becomes a wizard step and is
            // ticked in the CONFIGURATION_LIST form, except SCHEDULER in a collection not flagged
            // as a configuration collection. The retry defaults here are 2 retries, with 1 for
            // both minute settings.
            if (!isSingleConfig) {
                if (!(isConfigCollection == false && configName.equals("SCHEDULER"))) {
                    collectionDynaForm.set(configName, true);
                    configProps.setProperty("NAME", configName);
                    configList.add(configProps);
                    if (noOfRetries == -1) {
                        noOfRetries = 2;
                        refreshMinRetry = 1;
                        logonStartupMinRetry = 1;
                    }
                }
            } else {
                // A single configuration instead records CURRENT_CONFIG, exposes its parameters,
                // and takes its retry defaults from those parameters.
                multipleConfigForm.set("CURRENT_CONFIG", configName);
                request.setAttribute("configParams", configProps);
                // The key matches the "<type>_<name>" shape cached by fetchQuickNote, for example
                // "Computer_FIREWALL".
                request.setAttribute("QUICK_NOTE", getQuickNote(multipleConfigForm.get("CONFIG_TYPE") + "_" + configName));
                if (noOfRetries == -1) {
                    noOfRetries = (Integer) configProps.get("DEFAULT_RETRY_COUNT");
                    refreshMinRetry = (Integer) configProps.get("REFRESH_MIN_RETRY");
                    logonStartupMinRetry = (Integer) configProps.get("LOGON_STARTUP_MIN_RETRY");
                }
            }
            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
            // The sub-options follow the master switch: both are off when retry is off, both are
            // off when APPLY_TYPE is 2, and both are on otherwise.
            if (!enableRetry) {
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", false);
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
            } else if (applyAlways != null && applyAlways == 2) {
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", false);
            } else {
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", true);
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", true);
            }
            multipleConfigForm.set("REFRESH_MIN_RETRY", refreshMinRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", logonStartupMinRetry);
            DynaActionForm dynaForm = getDynaActionForm(moduleconfig, configName);
            FormBeanIfc formClass = (FormBeanIfc) dynaForm;
            DynaActionForm[] multiFormBean = null;
            String email = "";
            AlertsUtil alertUtil = null;
            alertUtil = new AlertsUtil();
            // With an alert setting stored, notification is on, and its email falls back to the
            // current user's contact email when the stored address is an empty string. With no
            // alert setting, notification is off and the contact email is prefilled.
            DataObject alertDO = alertUtil.getAlertSettingDO("config-alert", collectionID);
            if (alertDO != null && !alertDO.isEmpty()) {
                Row alertRow = alertDO.getRow("AlertSettings");
                email = (String) alertRow.get("EMAIL_ADDR");
                if (email != null && email.equals("")) {
                    Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
                    email = contactInfoProp.getProperty("EMAIL_ID");
                }
                multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
                multipleConfigForm.set("EMAIL_DURATION", (Integer) alertRow.get("PERIODIC_TIME"));
                multipleConfigForm.set("EMAIL_ENABLED_DAYS", (Integer) alertRow.get("ENABLED_DAYS"));
                multipleConfigForm.set("EMAIL", email);
            } else {
                Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
                email = contactInfoProp.getProperty("EMAIL_ID");
                multipleConfigForm.set("EMAIL", email);
                multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
            }
            // Stored as the string "true" or "false" for the page.
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
            // Most configurations populate from their own DataObject in this pass. The four listed
            // ones instead populate every DataObject of the collection now, one form each.
            if (!configName.equals("NETWORKSHARES_OSX") && !configName.equals("LOGINITEMS_OSX") && !configName.equals("FONTS_OSX") && !configName.equals("WEBCLIPS_OSX")) {
                multiFormBean = formClass.populateDynaForm(configDO, multipleConfigForm);
            } else {
                multiFormBean = new DynaActionForm[configDOs.size()];
                for (int l = 0; l < configDOs.size(); l++) {
                    DynaActionForm[] formBean = formClass.populateDynaForm((DataObject) configDOs.get(l), multipleConfigForm);
                    multiFormBean[l] = formBean[0];
                    // Setting i to the last index makes the outer loop end after this pass, since
                    // every DataObject has already been turned into a form here.
                    i = l;
                }
            }
            // For a clone, or a save as a user-defined template, existing item IDs (and
            // FILE_BACKUP pair IDs) are reset to -1 and the forms are marked as clones.
            if (request.getAttribute("clone") != null) {
                removeConfigDataItemIDForCloneConfig(multiFormBean, request, configName);
                if (configName.equals("FILE_BACKUP")) {
                    removepairIDForCloneFileBackupConfig(multiFormBean);
                }
            }
            Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
            if (isUserDefTemplate) {
                removeConfigDataItemIDForCloneConfig(multiFormBean, request, configName);
                if (configName.equals("FILE_BACKUP")) {
                    removepairIDForCloneFileBackupConfig(multiFormBean);
                }
            }
            // When there are no forms, a single blank form with count 0 is stored.
            if (multiFormBean == null) {
                DynaActionForm[] configForm = new DynaActionForm[1];
                multipleConfigForm.set(configName + "_COUNT", 0);
                configForm[0] = getDynaActionForm(moduleconfig, configName);
                configForm[0] = formClass.initializeBean();
                multipleConfigForm.set(configName, configForm);
            } else {
                // This is the array layout that constructConfigurationDO and validateConfiguration
                // rely on. Slot 0 is a blank template and real forms start at slot 1, with
                // <name>_COUNT giving their number; a count of 0 means one real form sits in slot
                // 0. Example: three forms give [blank, f1, f2, f3] and count 3, and one plain form
                // gives [f] and count 0.
                int size = multiFormBean.length;

                // These configurations keep the template layout even with one form: [blank, f] and
                // count 1.
                ArrayList<String> singleConfigNamesList = new ArrayList<>();
                singleConfigNamesList.add("SECURITY_POLICIES");
                singleConfigNamesList.add("NETWORKSHARES_OSX");
                singleConfigNamesList.add("LOGINITEMS_OSX");
                singleConfigNamesList.add("FONTS_OSX");
                singleConfigNamesList.add("WEBCLIPS_OSX");
                singleConfigNamesList.add("FIREWALL");
                singleConfigNamesList.add("WIRELESS");
                singleConfigNamesList.add("FONT");

                DynaActionForm[] configForm;
                // Installer and patch configurations that have a form also load deployment
                // settings. If the collection is tied to a deployment template, they load the
                // template details. Otherwise they load the reboot policy, progress and skip
                // settings, and the execution window.
                if (size == 0 || size == 1) {
                    if (size != 0
                            && (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") 
                            || configName.equals("LINUX_INSTALLER") || configName.equals("PATCH_INSTALL")
                            || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") 
                            || configName.equals("SERVICEPACK_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))) {
                        DataObject collToTemplateDO = getCollToTemplateDO(collectionID);
                        if (!collToTemplateDO.isEmpty()) {
                            Row r = collToTemplateDO.getRow("CollnToDeployTemplate");
                            Long templateId = (Long) r.get("TEMPLATE_ID");
                            multipleConfigForm.set("TEMPLATE_ID", templateId);
                            String tempName = new DeploymentTemplateHandler().getTemplateName(templateId);
                            multipleConfigForm.set("TEMPLATE_NAME", tempName);
                            Long userId = new DeploymentTemplateHandler().getTemplateUser(templateId);
                            multipleConfigForm.set("USER_ID", userId);
                        } else {
                            DataObject rebootDO = getRebootDO(collectionID);
                            if (!rebootDO.isEmpty()) {
                                Row r = rebootDO.getRow("RebootPolicy");
                                multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                                multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                                Integer tempTime = (Integer) r.get("REBOOTTIME");
                                multipleConfigForm.set("REBOOT_TIME", tempTime);
                                multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
                            }

                            DataObject configProgressDO = getConfigProgressDO(collectionID);
                            if (configProgressDO.size("CollectionSettings") > 0) {
                                Row r = configProgressDO.getRow("CollectionSettings");
                                multipleConfigForm.set("SHOW_PROGRESS", r.get("SHOW_PROGRESS"));
                                multipleConfigForm.set("SKIP_COLLECTION", r.get("SKIP_COLLECTION"));
                                // SKIP_TILL_TIME is in seconds, and -1 leaves the skip fields
                                // unset. Any other value is multiplied by 1000, formatted as
                                // "yyyy-MM-dd HH:mm:ss", and split at the space into the date and
                                // time fields.
                                long datetime = (long) r.get("SKIP_TILL_TIME");
                                if (datetime != -1) {
                                    datetime = datetime * 1000;
                                    String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss");
                                    String[] result = date_time.split(" ");
                                    multipleConfigForm.set("SKIP_COLL_TIME", "1");
                                    multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                                    multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                                }
                            }

                            DataObject configWindowDO = getConfigWindowDO(collectionID);
                            // The defaults cover the whole day when no window row exists.
                            String windowStartTime = "00:00:00";
                            String windowStopTime = "23:59:59";
                            if (configWindowDO.size("CollectionExecWindow") > 0) {
                                Row r = configWindowDO.getRow("CollectionExecWindow");
                                windowStartTime = (String) r.get("WINDOW_START_TIME");
                                windowStopTime = (String) r.get("WINDOW_END_TIME");
                            }
                            multipleConfigForm.set("WINDOW_START_TIME", windowStartTime);
                            multipleConfigForm.set("WINDOW_STOP_TIME", windowStopTime);

                        }
                    }

                    if ((configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER")
                            || configName.equals("LINUX_INSTALLER"))
                            && size != 0) {
                        // Each installer DataObject is populated in its own pass. With several
                        // packages, its form lands at slot i + 1 of swPackForm, slot 0 holds the
                        // template, and the count equals the number of DataObjects. A single
                        // package goes to slot 0 with count 0. Example: three packages give
                        // [blank, p1, p2, p3] and count 3.
                        configForm = new DynaActionForm[2];
                        if (configDOSize > 1) {
                            swPackForm[0] = getDynaActionForm(moduleconfig, configName);
                            swPackForm[0] = formClass.initializeBean();
                            System.arraycopy(multiFormBean, 0, swPackForm, i + 1, size);
                            multipleConfigForm.set(configName + "_COUNT", configDOs.size());
                        } else {
                            System.arraycopy(multiFormBean, 0, swPackForm, i, size);
                            multipleConfigForm.set(configName + "_COUNT", 0);
                        }
                        String swStoreChange = SyMUtil.getSyMParameter("swrepository_temp");
                        if (swStoreChange != null) {
                            request.setAttribute("isHTTPChanged", "true");
                        }
                    } else if ((configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL")
                            || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))
                            && size != 0) {
                        // Patch forms always use the template layout, even for one DataObject: one
                        // patch gives [blank, p1] with count 1.
                        configForm = new DynaActionForm[2];
                        patchForm[0] = getDynaActionForm(moduleconfig, configName);
                        patchForm[0] = formClass.initializeBean();
                        System.arraycopy(multiFormBean, 0, patchForm, i + 1, size);
                        multipleConfigForm.set(configName + "_COUNT", configDOs.size());
                    } else if (configName.equals("SERVICEPACK_INSTALL") && size != 0) {
                        // SERVICEPACK_INSTALL keeps the plain single-form layout with count 0.
                        configForm = new DynaActionForm[1];
                        multipleConfigForm.set(configName + "_COUNT", 0);
                    } else if (singleConfigNamesList.contains(configName) && size != 0) {
                        configForm = new DynaActionForm[size + 1];
                        multipleConfigForm.set(configName + "_COUNT", size);
                    } else {
                        configForm = new DynaActionForm[1];
                        multipleConfigForm.set(configName + "_COUNT", 0);
                    }
                } else {
                    configForm = new DynaActionForm[size + 1];
                    multipleConfigForm.set(configName + "_COUNT", size);
                }
                // Either fill the template slot and copy the real forms after it, or place the
                // single form directly.
                if (size != 1) {
                    configForm[0] = getDynaActionForm(moduleconfig, configName);
                    configForm[0] = formClass.initializeBean();
                    if (size != 0) {
                        System.arraycopy(multiFormBean, 0, configForm, 1, size);
                    }
                } else {
                    if (singleConfigNamesList.contains(configName) && size != 0) {
                        configForm[1] = multiFormBean[0];
                        configForm[0] = getDynaActionForm(moduleconfig, configName);
                        configForm[0] = formClass.initializeBean();
                    } else {
                        configForm[0] = multiFormBean[0];
                    }
                }

                // Installers and patches store the accumulated arrays, which later passes keep
                // filling; other configurations store the array built in this pass.
                if (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER")
                        || configName.equals("LINUX_INSTALLER")) {
                    multipleConfigForm.set(configName, swPackForm);
                } else if (configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL")
                        || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL")) {
                    multipleConfigForm.set(configName, patchForm);
                } else {
                    multipleConfigForm.set(configName, configForm);
                }
            }
        }
        // configName now holds the last configuration's name, so only its _COUNT decides whether
        // ID lists are loaded. A single installer has count 0 and gets no swPackStr.
        int pkgs_count = 0;
        int patch_count = 0;
        if (configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") 
                || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL")) {
            patch_count = (int) multipleConfigForm.get(configName + "_COUNT");
        }
        if (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")) {
            pkgs_count = (int) multipleConfigForm.get(configName + "_COUNT");
        }
        //Populate the package ids of the installer configuration into swPackStr.
        if (pkgs_count > 0) {
            // createSWPackageDO and createPatchDO split these comma-joined IDs again on save.
            String pkgIds = getPackageIds(collectionID);
            multipleConfigForm.set("swPackStr", pkgIds);
        }
        if (patch_count > 0) {
            //Populate the patch ids of the patch installation into patchStr.
            String patchIds = getPatchIds(collectionID);
            multipleConfigForm.set("patchStr", patchIds);
        }
        if (!isSingleConfig) {
            DynaActionForm[] configurationList = new DynaActionForm[1];
            configurationList[0] = collectionDynaForm;
            multipleConfigForm.set("CONFIGURATION_LIST", configurationList);

            configProps = new Properties();
            configProps.setProperty("NAME", "target");
            configList.add(configProps);
            //add Scheduler screen only for tools collections
            if (isTools) {
                configProps = new Properties();
                configProps.setProperty("NAME", "scheduler");
                configList.add(configProps);
            }
            configProps = new Properties();
            configProps.setProperty("NAME", "summary");
            configList.add(configProps);
        }
        /*For populating the targets,Target Tree information are to be set in the request scope*/
        int configType = CollectionUtil.getCollectionType(collectionID);
        String configTypeStr = null;
        if (configType == 2) {
            configTypeStr = "User";
        } else {
            configTypeStr = "Computer";
        }

        Long loginID = SYMClientUtil.getLoginId(request);
        // Falls back to a login_id request attribute when the helper finds no login.
        if (loginID == null) {
            loginID = (Long) request.getAttribute("login_id");
        }
        // A clone is saved as a new collection: the session action is "add" and the label gets a
        // localized copy suffix. Targets depend on cloneType. Null or "All" copies the original
        // filters. "Failed" takes resources whose CollnToResources STATUS is 7 or 16. "YetToApply"
        // takes STATUS 12. Anything else starts with no targets.
        if (request.getAttribute("clone") != null) { // Configuration cloned

            SyMLogger.info(out, sourceClass, sourceMethod, "Populating target for clone collection..");

            request.getSession().setAttribute("action", "add");
            request.setAttribute("isClone", "true");
            String cloneName = multipleConfigForm.get("LABEL") + "_" + I18N.getMsg("dc.conf.ffconfig.cpy", new Object[0]);
            multipleConfigForm.set("LABEL", cloneName);
            String cloneType = (String) request.getAttribute("cloneType");

            SyMLogger.info(out, sourceClass, sourceMethod, "Clone Target\t::\t" + cloneType);

            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, config_Type, platformID));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, config_Type, platformID));
            if ((cloneType == null) || (cloneType.equalsIgnoreCase("All"))) {
                FilterUtil.getFilters(collectionID);
                DCUserAuditUtil distechUserAuditUtil = DCUserAuditUtil.getInstance();
                distechUserAuditUtil.getOwnerLoginIDForCollection(collectionID);
                request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
            } else if (cloneType.equalsIgnoreCase("Failed") || cloneType.equalsIgnoreCase("YetToApply")) {
                Column collnStatusCol = Column.getColumn("CollnToResources", "STATUS");
                Criteria failedCriteria = null, retryCriteria = null, yetToApplyCriteria = null;
                List resList = new ArrayList();
                if (cloneType.equalsIgnoreCase("Failed")) {
                    failedCriteria = new Criteria(collnStatusCol, Integer.valueOf(7), QueryConstants.EQUAL);
                    retryCriteria = new Criteria(collnStatusCol, Integer.valueOf(16), QueryConstants.EQUAL);
                    resList = CollectionUtil.getTargetResourceIds(collectionID, (failedCriteria.or(retryCriteria)));
                } else {
                    yetToApplyCriteria = new Criteria(collnStatusCol, Integer.valueOf(12), QueryConstants.EQUAL);
                    resList = CollectionUtil.getTargetResourceIds(collectionID, (yetToApplyCriteria));
                }

                // An empty resource list yields an empty JSON object rather than a target built
                // from nothing.
                if (!resList.isEmpty()) {
                    request.setAttribute("targetData", TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList(config_Type, resList, loginID));
                } else {
                    request.setAttribute("targetData", new JSONObject());
                }

            } else {
                request.setAttribute("targetData", new JSONObject());
            }
            if (cloneType != null) {
                multipleConfigForm.set("CLONE_TYPE", cloneType);
            }
        } else {
            // Editing keeps the collection ID in the session for persistModifiedCollection, and
            // target choices are shown with the owner's login ID.
            request.getSession().setAttribute("collectionID", collectionID);
            request.getSession().setAttribute("action", "modify");
            DCUserAuditUtil distechUserAuditUtil = DCUserAuditUtil.getInstance();
            Long confOwnerTechLoginID = distechUserAuditUtil.getOwnerLoginIDForCollection(collectionID);
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, configTypeStr, confOwnerTechLoginID, platformID));
            request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID));
        }
        request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
        request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, configTypeStr, platformID));
        // The save path reads this session copy of the form back.
        request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
        if (!isSingleConfig) {
            // Only multi-configuration edits reset the wizard to its first step.
            request.getSession().setAttribute("configList", configList);
            request.getSession().setAttribute("currentStepNo", 0);
        }
    }

    /**
     * Fills the form and chooses the page. Multi-configuration collections go to the forward named
     * by the current wizard step, which is addConfigList right after loading. Single ones go to
     * "SINGLE_<CURRENT_CONFIG>" with optional suffixes. For example, FIREWALL with SW_TAB set
     * gives "SINGLE_FIREWALL_SW_TAB". With PATCH_TAB set it gives "SINGLE_FIREWALL_PATCH_TAB",
     * plus "_PMP" when CustomerInfoUtil.isPMP() is true.
     */
    public static ActionForward populate(Long collectionID, boolean isSingleConfig, HttpServletRequest request, ActionMapping mapping)
            throws DataAccessException, SyMException, Exception {
        String sourceMethod = "populate";

        String selectedTab = "Configurations";
        out.log(Level.INFO, "In populate method,  collectionID :" + collectionID + "\t isSingleConfig: " + isSingleConfig);

        DynaActionForm multipleConfigForm = getDynaActionForm(mapping, "MULTIPLE_CONFIG");
        populateConfigTemplateinForm(collectionID, isSingleConfig, multipleConfigForm, request, mapping);
        if (!isSingleConfig) {
            ActionForward fwd = mapping.findForward(getCurrentStep(request));
            return fwd;
        }

        String forwardToURL = "SINGLE_" + multipleConfigForm.get("CURRENT_CONFIG");
        String swDepTab = request.getParameter("SW_TAB");
        if (swDepTab != null && !swDepTab.equals("")) {
            forwardToURL = forwardToURL + "_SW_TAB";
            request.setAttribute("SW_TAB", "true");
            selectedTab = "SWDeploy";
        }
        String patchTab = request.getParameter("PATCH_TAB");
        // Both tabs can apply, giving "..._SW_TAB_PATCH_TAB". The selectedTab tested here is the
        // local value set above.
        if ((patchTab != null && !patchTab.equals("")) || "PatchMgmt".equalsIgnoreCase(selectedTab)) {
            forwardToURL = forwardToURL + "_PATCH_TAB";
            request.setAttribute("PATCH_TAB", "true");
            request.setAttribute("selectedMainTree", "deployment");
            request.setAttribute("selectedTreeElem", "viewConfig");
            selectedTab = "PatchMgmt";
            forwardToURL = (CustomerInfoUtil.isPMP()) ? forwardToURL.concat("_PMP") : forwardToURL;
        }

        // Overwrites any selectedTab that populateConfigTemplateinForm stored in the session.
        request.getSession().setAttribute("selectedTab", selectedTab);
        ActionForward forward = mapping.findForward(forwardToURL);
        return forward;
    }

    /*
     * This method os used to remove the config data id for clone config modifications
     */
    public static void removeConfigDataItemIDForCloneConfig(DynaActionForm[] multiFormBean, HttpServletRequest request,
            String configName) {
        // Acts only when ConfigUtil reports extended item data for the configuration. Each form
        // whose CONFIG_DATA_ITEM_ID is above -1 keeps that ID in OLD_CONFIG_DATA_ITEM_ID, is
        // marked IS_CLONE_CONFIG, and gets -1. Forms already at -1 are skipped, so a second call
        // changes nothing.
        Integer configID = getConfigID(configName);
        boolean isCofigDataItemExt = ConfigUtil.isConfigDataItemExtented(configID);
        if (isCofigDataItemExt && multiFormBean != null) {
            out.log(Level.INFO, "Removing eixst config data item id for configName {0} ",
                                   configName);
            for (int k = 0; k < multiFormBean.length; k++) {

                DynaActionForm dynaForm1 = multiFormBean[k];
                long configDataItemID = (Long) dynaForm1.get("CONFIG_DATA_ITEM_ID");
                if (configDataItemID > -1) {
                    dynaForm1.set("OLD_CONFIG_DATA_ITEM_ID", configDataItemID);
                    dynaForm1.set("IS_CLONE_CONFIG", true);
                    dynaForm1.set("CONFIG_DATA_ITEM_ID", -1L);
                }
            }
        }
    }

    /**
     * Resets each PAIR_ID above -1 to -1; unlike the item IDs, the old value is not kept.
     */
    public static void removepairIDForCloneFileBackupConfig(DynaActionForm[] multiFormBean) {
        if (multiFormBean != null) {
            out.log(Level.INFO, "Removing eixst pair id for FILE_BACKUP CONFIG");
            for (int k = 0; k < multiFormBean.length; k++) {

                DynaActionForm dynaForm1 = multiFormBean[k];
                long configDataItemID = (Long) dynaForm1.get("PAIR_ID");
                if (configDataItemID > -1) {
                    dynaForm1.set("PAIR_ID", -1L);
                }
            }
        }

    }

    /**
     * Returns -1 for an unknown name or when the cache cannot be loaded. The warning logs the
     * whole cached table next to the name that was not found.
     */
    public static int getConfigID(String configName) {
        if (fetchConfig()) {
            Integer confID = (Integer) configID.get(configName);
            if (confID == null) {
                out.log(Level.WARNING, "Config ID  is null for given config name: " + configName + "\t" +
                        " configID Hashtable present in the memory: " + configID);
                return -1;
            }

            return confID.intValue();
        }
        return -1;
    }

    /**
     * Returns null for an unknown ID or a failed load, logging the cached table in both cases.
     */
    public static String getConfigName(Integer configID) {
        String cfgName = null;

        if (fetchConfig()) {
            cfgName = (String) configName.get(configID);
        }
        if (cfgName == null) {
            out.log(Level.WARNING, "Config Name is null for given configID: " + configID + "\t" +
                    " configHash present in the memory: " + configName);
        }
        return cfgName;
    }

    /**
     * Builds the DataObject for one configuration of the collection from its form array in
     * MULTIPLE_CONFIG, found under CONFIG_NAME. The FormBeanIfc is taken from slot 0 before the
     * template is stripped. The config ID group then picks a builder for the ConfigData rows:
     * patch and software lists get one ConfigData/ConfigDataStatus pair per listed ID, a fixed
     * group gets one pair per form, and the rest get one pair. The form class then fills in the
     * configuration's own tables.
     */
    public static DataObject constructConfigurationDO(Properties configProps)
            throws DataAccessException, SyMException {
        DynaActionForm multipleConfigForm = (DynaActionForm) configProps.get("MULTIPLE_CONFIG");
        String configName = (String) configProps.get("CONFIG_NAME");
        DynaActionForm[] singleConfigForm = (DynaActionForm[]) multipleConfigForm.get(configName);
        FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
        int configCount = (Integer) multipleConfigForm.get(configName + "_COUNT");
        // From here on the array holds only the real forms, as described at configFormArray.
        singleConfigForm = configFormArray(singleConfigForm, configCount);

        // Construct ConfigData and ConfigDataStatus DO
        Object configDataID = null;
        int configid = getConfigID(configName);
        DataObject configDO = null;
        List configList = null;
        // A save as a user-defined template clears the item and pair IDs again, this time with no
        // request.
        Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("IS_USERDEF_TEMPLATE");
        if (isUserDefTemplate) {
            removeConfigDataItemIDForCloneConfig(singleConfigForm, null, configName);
            if (configName.equals("FILE_BACKUP")) {
                removepairIDForCloneFileBackupConfig(singleConfigForm);
            }
        }

        if ((configid == 151) || (configid == 401) || (configid == 153) || (configid == 800)) {
            configDO = createPatchDO(configProps);
        } else if ((configid == 124) || (configid == 451) || (configid == 803) || (configid == 452)) {
            configDO = createSWPackageDO(configProps);
        } else if ((configid == 409) || (configid == 408) || (configid == 411) || (configid == 413)) {
            configDO = createMultipleConfigDataDO(configProps, configCount);
        } else {
            configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
        }

        configDO = formClass.getDataObject(multipleConfigForm, singleConfigForm, configDO);
        return configDO;
    }

    /**
     * Builds [filter DataObject, index] pairs from the legacy VALIDATION_LOGIC forms. With
     * targetCount 0, only form 0 is used and a null DataObject is dropped. Otherwise forms 1 to
     * targetCount are used, and indices past the array end are skipped: count 2 with three forms
     * uses 1 and 2, and with two forms only 1. In that case a null DataObject is still added.
     */
    private static List getTargetDOList(DynaActionForm[] validationLogicForm, int targetCount,
            HttpServletRequest request)
            throws SyMException, Exception {

        //get filter DO list
        List filterDOList = new ArrayList();

        if (targetCount != 0) {
            // If there are more than one filters to be saved.
            for (int filterIndex = 1; filterIndex <= targetCount; filterIndex++) {
                Object[] filterObj = new Object[2];

                // Skip indices that lie beyond the submitted forms
                if (filterIndex < validationLogicForm.length) {
                    filterObj[0] = createTargetDO(validationLogicForm, filterIndex, request);
                    filterObj[1] = filterIndex;
                    filterDOList.add(filterObj);
                }
            }
        } else {
            // There is only one filter to be saved
            DataObject filterDO = createTargetDO(validationLogicForm, 0, request);
            if (filterDO != null) {
                Object[] filterObj = new Object[2];
                filterObj[0] = filterDO;
                filterObj[1] = 0;
                filterDOList.add(filterObj);
            }
        }
        out.log(Level.FINEST, "Constructed Filter DO list.");
        return filterDOList;
    }
    /**
     * Adds one ScopeFilter component per custom group listed in techSelectedCG, with the form's
     * environmentValue as the namespace. Filter indices continue from the vector's size, so two
     * existing components plus "CG1, CG2" give new indices 2 and 3. techSelectedCG must not be
     * null.
     */
    private static Vector addAddtionalComputerCGCriteria(DynaActionForm[] vlArray, int filterIndex, Vector typeVec) {
        DynaActionForm validationLogic = vlArray[filterIndex];
        String nameSpace = (String) validationLogic.get("environmentValue");			
        String includeType = (String) validationLogic.get("includeType");
        String includeValue = (String) validationLogic.get("includeValue");
        String includeValueDN = (String) validationLogic.get("includeValueDN");
        String techSelectedCGs = (String) validationLogic.get("techSelectedCG");
        String[] valueSTTemp = techSelectedCGs.split(",");
        for (int i = 0; i < valueSTTemp.length; i++) {
            includeValue = valueSTTemp[i].trim();
            String includeValueNS = nameSpace;
            out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[]{includeType,includeValue,includeValueDN,includeValueNS});


            String custGrpID = CustomGroupingHandler.getCustomGroupID(includeValue)+"";

            FilterComponent fct = FilterUtil.createFilterComponent("ScopeFilter", includeValue, custGrpID, includeValueNS);


            fct.setFilterIndex(typeVec.size());
            typeVec.add(fct);
        }
        return typeVec;
    }


    /**
     * Collects the target settings of one VALIDATION_LOGIC form into a Hashtable for
     * FilterHandler.constructFilterDO and returns its DataObject, or null when there are no filter
     * components. The component vector sits under the Integer key 100 alongside string keys. With
     * a null request, CONFIG_TYPE and IsTargetBasedConfig are not read, both technician flags stay
     * false, and no extra custom group components are added. Hashtable rejects null values, so
     * environmentValue, branchLabel and techSelectedCG must be set.
     */
    private static DataObject createTargetDO(DynaActionForm[] validationLogicForm, int filterIndex,
            HttpServletRequest request)
            throws SyMException, Exception {
        Hashtable filters = new Hashtable();
        String configType = null;
        Boolean isTargetBasedConfig = false;
        if(request!=null){
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            configType = (String) multipleConfigForm.get("CONFIG_TYPE");
            isTargetBasedConfig	= (Boolean) multipleConfigForm.get("IsTargetBasedConfig");
        }

        Vector typeVec = ConfigurationUtil.getInstance().getValLogicType(validationLogicForm, filterIndex);
        filters.put("isTechMappedwithCG",Boolean.FALSE);
        filters.put("isTechMappedwithRO",Boolean.FALSE);
        if(request!=null){
            // Called before the two technician attributes are read. Both must be present, or the
            // put or the unboxing below throws.
            ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
            filters.put("isTechMappedwithCG",request.getAttribute("isTechMappedWithCG"));
            filters.put("isTechMappedwithRO",request.getAttribute("isTechMappedWithRO"));
            // For User configurations, a technician mapped to custom groups also gets components
            // for the selected groups.
            if ((Boolean) request.getAttribute("isTechMappedWithCG") && (configType!= null && configType.equalsIgnoreCase("User"))) {
                typeVec = addAddtionalComputerCGCriteria(validationLogicForm, filterIndex, typeVec);
            }
        }
        filters.put(100, typeVec);
        filters.put("isTargetBasedConfig", isTargetBasedConfig);
        DynaActionForm validationLogic = validationLogicForm[filterIndex];
        // Target-based configurations also pass the form's includeValueDN as the target custom
        // group.
        if (isTargetBasedConfig) {
            String includeValueDN = (String) validationLogic.get("includeValueDN");
            filters.put("Target_CustomGroup_Id", includeValueDN);
        }
        int env = ((Integer) validationLogic.get("environmentType")).intValue();

        filters.put("ENVIRONMENT_TYPE", env);
        String envName = (String)validationLogic.get("environmentValue");

        filters.put("DOMAIN_NETBIOS_NAME", envName);
        String branchLabel = (String)validationLogic.get("branchLabel");
    
        filters.put("BRANCH_LABEL",branchLabel);
    filters.put("TECH_SELECTED_CG", (String) validationLogic.get("techSelectedCG"));
        if (typeVec.size() > 0) {

            DataObject filterDO = FilterHandler.getInstance().constructFilterDO(filters);
            out.log(Level.INFO, "Filter DO created..." + filterDO);
            return filterDO;
        }

        return null;
    }
    /**
     * Builds one ConfigData/ConfigDataStatus pair per package ID in swPackStr: a fresh DataObject
     * is created for each extra ID and its two rows are moved into the first. "5, 9, 12" gives
     * three pairs, and an empty or absent list gives one. Any exception is logged at FINEST, and
     * whatever was built so far, possibly null, is returned.
     */
    public static DataObject createSWPackageDO(Properties configProps) {
        DataObject configDO = null;
        try {
            String swPackStr = (String) configProps.get("swPackStr");
            if (swPackStr != null && !swPackStr.equals("")) {
                ArrayList packArray = convertAsLongList(swPackStr, ", ");
                for (int i = 0; i < packArray.size(); i++) {
                    if (configDO != null) {
                        DataObject configNewDo = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                        Row configrow = configNewDo.getRow("ConfigData");
                        Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
                        configDO.addRow(configrow);
                        configDO.addRow(configdataStatus);

                    }
                    else {
                        configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);

                    }
                }
            }
            else {
                configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
            }
        }
        catch (Exception e) {
            out.log(Level.FINEST, "createSWPackageDO - Multiple package addition.........");

        }
        return configDO;
    }

    /**
     * Works like createSWPackageDO, driven by patchStr: one pair per patch ID.
     */
    private static DataObject createPatchDO(Properties configProps) {
        DataObject configDO = null;
        try {
            String patchId = (String) configProps.get("patchStr");
            if (patchId != null && !patchId.equals("")) {
                ArrayList PatchArray = convertAsLongList(patchId, ", ");
                for (int i = 0; i < PatchArray.size(); i++) {
                    if (configDO != null) {
                        DataObject configNewDo = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                        Row configrow = configNewDo.getRow("ConfigData");
                        Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
                        configDO.addRow(configrow);
                        configDO.addRow(configdataStatus);

                    }
                    else {
                        configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                    }
                }
            }
            else {
                configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
            }
        }
        catch (Exception e) {
            out.log(Level.FINEST, "As Defined Configuration is patch, Merge the MSPatch and PatchStoreLocation Table Datas");

        }
        return configDO;
    }

    /**
     * Makes max(configCount, 1) pairs: count 0 gives one and count 3 gives three.
     */
    private static DataObject createMultipleConfigDataDO(Properties configProps, Integer configCount) {
        DataObject configDO = null;
        try {
            for (int i = 0; i < configCount || i == 0; i++) { //Atleast one data object need to be created
                if (configDO != null) {
                    DataObject configNewDo = ConfigurationUtil.getInstance().createConfigDataDO(configProps);
                    Row configrow = configNewDo.getRow("ConfigData");
                    Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
                    configDO.addRow(configrow);
                    configDO.addRow(configdataStatus);

                } else {
                    configDO = ConfigurationUtil.getInstance().createConfigDataDO(configProps);

                }
            }
        } catch (Exception e) {
            out.log(Level.FINEST, "Error adding multiple rows");

        }

        return configDO;
    }

    /**
     * Fetches service details from Database and returns consolidated JSONArray
     *
     * @return JSONArray
     **/
    public static JSONArray getServiceDetailsJSON() {

        // Each ServiceEntry row becomes a three-element array [SERVICE_NAME, display name,
        // description]. INPUT_TYPE 2 marks the two texts as I18N keys to translate; other rows
        // pass them through unchanged. Any failure is swallowed, and the entries built so far are
        // returned.
        JSONArray servJSONArray = new JSONArray();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ServiceEntry"));
            sq.addSelectColumn(new Column(null, "*"));

            DataObject servDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(sq);
            Iterator iter = servDO.getRows("ServiceEntry");

            while (iter.hasNext()) {
                Row servRow = (Row) iter.next();

                ArrayList serviceObj = new ArrayList();
                serviceObj.add(servRow.get("SERVICE_NAME"));

                String display_name = (String) servRow.get("DISPLAY_NAME");
                String description = (String) servRow.get("DESCRIPTION");

                if (((Integer) servRow.get("INPUT_TYPE")).intValue() == 2) {
                    display_name = I18N.getMsg(display_name, new Object[0]);
                    description = I18N.getMsg(description, new Object[0]);
                }

                serviceObj.add(display_name);
                serviceObj.add(description);
                servJSONArray.put(serviceObj);

            }
        } catch (Exception ex) {
        }

        return servJSONArray;
    }

    /**
     * Checks the target first, then each configuration step of the session's configList, skipping
     * the wizard's own steps. The && stops calling validateConfiguration after the first failure.
     * Needs configList and MULTIPLE_CONFIG in the session.
     */
    public static boolean validateCollection(HttpServletRequest request) {
        List configList = (List) request.getSession().getAttribute("configList");
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        boolean valid = false;

        valid = validateTarget(request);

        if (valid) {
            valid = true;
            for (int i = 0; i < configList.size();)
            {
                Properties cfgParams = (Properties) configList.get(i);

                String formName = cfgParams.getProperty("NAME");
                if (formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler")) {
                    i++;
                    continue;
                }

                valid = valid && validateConfiguration(multipleConfigForm, formName);
                i++;
            }

            if (valid) {
                out.log(Level.FINEST, "Collection Validation Success...");
            } else {
                out.log(Level.FINEST, "Collection Validation Failed...");
            }
        }

        return valid;
    }

    /**
     * Returns an error vector only when four things hold: IS_WFAS_DEFINED and IS_XP_DEFINED are
     * not 1; the domain, private and public profiles all have state, inbound and outbound equal to
     * 2; and FIREWALL_ACTION is 2. Otherwise it returns null, which means valid. Example: domain
     * all 2 but private inbound 1 gives null. A failure is logged and also gives null.
     */
    public static Vector validateFirewallConfiguration(DynaActionForm multipleConfigForm) {
        try {
            Vector errorCodes = new Vector();
            if (((Integer) multipleConfigForm.get("IS_WFAS_DEFINED")).intValue() == 1) {
                return null;
            }

            if (((Integer) multipleConfigForm.get("IS_XP_DEFINED")).intValue() == 1) {
                return null;
            }

            Integer state = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_STATE");
            Integer inbound = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_INBOUND");
            Integer outbound = (Integer) multipleConfigForm.get("FWRULE_DOMAIN_OUTBOUND");
            if (state.intValue() == 2 && inbound.intValue() == 2 && outbound.intValue() == 2) {
                state = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_STATE");
                inbound = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_INBOUND");
                outbound = (Integer) multipleConfigForm.get("FWRULE_PRIVATE_OUTBOUND");
                if (state.intValue() == 2 && inbound.intValue() == 2 && outbound.intValue() == 2) {
                    state = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_STATE");
                    inbound = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_INBOUND");
                    outbound = (Integer) multipleConfigForm.get("FWRULE_PUBLIC_OUTBOUND");
                    if (state.intValue() == 2 && inbound.intValue() == 2 && outbound.intValue() == 2) {
                        Integer firewallAction = (Integer) multipleConfigForm.get("FIREWALL_ACTION");
                        if (firewallAction.intValue() == 2) {
                            errorCodes.add(I18N.getMsg("dc.conf.firewall.config_any_settings", new Object[0]));
                            return errorCodes;
                        }
                    }
                }
            }

            return null;
        }
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while validating Firewall Configuration...", exp);
            return null;
        }
    }



    /**
     * A positive <name>_COUNT is accepted without checking each form. Otherwise slot 0 is checked
     * by its own FormBeanIfc, where a null result means valid. FIREWALL adds the profile check
     * above, and WIRELESS passes even when its bean check fails.
     */
    private static boolean validateConfiguration(DynaActionForm multipleConfigForm, String formName) {
        int count = (Integer) multipleConfigForm.get(formName + "_COUNT");
        if (count > 0) {
            out.log(Level.FINEST, "Multiple Configuration. Configuration Validation Success...");
            return true;
        }

        DynaActionForm[] singleConfigForm = (DynaActionForm[]) multipleConfigForm.get(formName);
        FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
        if (formClass.validateBean(singleConfigForm[0]) == null) {
            if (formName.equals("FIREWALL")) {
                if (validateFirewallConfiguration(multipleConfigForm) != null) {
                    return false;
                }
            }

            out.log(Level.FINEST, "Configuration Validation Success for " + formName + "...");
            return true;
        }
        if (formName.equals("WIRELESS")) {
            return true;
        }
        out.log(Level.FINEST, "Configuration Validation Failed for " + formName + "...");
        return false;

    }

    /**
     * The session's targetData must be a URL-encoded JSON object with a non-empty allTargets
     * array. Absent, "{}", unparsable, or an empty array all give false; a parse error is printed
     * first.
     */
    private static boolean validateTarget(HttpServletRequest request) {
        try {
            if (request.getSession().getAttribute("targetData") == null) {
                return false;
            }
            String targetString = (String) request.getSession().getAttribute("targetData");
            if (targetString.equalsIgnoreCase("{}")) {
                return false;
            }
            targetString = URLDecoder.decode(targetString, "UTF-8");
            JSONObject targets = new JSONObject(targetString);
            JSONArray allTargets = targets.getJSONArray("allTargets");
            int noOfTargetComponents = allTargets.length();
            if (noOfTargetComponents <= 0) {
                return false;
            }
            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    /**
     * Validates the CURRENT_CONFIG form. Only for status 1 does it also refresh and check the
     * target.
     */
    public static boolean validateSingleConfiguration(DynaActionForm multipleConfigForm, HttpServletRequest request, int status) {

        String formName = (String) multipleConfigForm.get("CURRENT_CONFIG");
        boolean valid = validateConfiguration(multipleConfigForm, formName);

        if (valid && status == 1) {
            ConfigDetailsAction.getInstance().setTarget(request, multipleConfigForm);
            valid = validateTarget(request);
        }

        return valid;
    }

    /**
     * This method adds the targets to be applied for the configuration.
     * @throws java.lang.Exception 
     */
    public static List addTargetData(DynaActionForm multipleConfigForm, HttpServletRequest request) throws SyMException, Exception {
        boolean isOldTask = false;
        if(request.getAttribute("ismigrateTask")!=null){
        isOldTask =        (Boolean) request.getAttribute("ismigrateTask");
        }        
        String targetString = "";
        if(!isOldTask){
        targetString = request.getParameter("targetData");
        if(targetString == null){
            targetString = (String) request.getAttribute("targetData");
        }
        }
        else{
           JSONObject jobj = (JSONObject) request.getAttribute("targetData");
            targetString   = jobj.toString();
        }
        String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
        Long loginID = SYMClientUtil.getLoginId(request);
        // The LOGINID attribute is used when no login is found on the request.
        loginID = loginID ==null?(Long)request.getAttribute("LOGINID"):loginID;
        List filterDOList;
        if(targetString != null && !targetString.equals("")){
            targetString = URLDecoder.decode(targetString,"UTF-8");
            JSONObject targets =  new JSONObject(targetString);
            out.log(Level.INFO, "Target data for collection is "+targetString.toString());
            filterDOList = PersistFilter.getInstance().getNewTargetDOList(targets,loginID,configType);
        }
        else {
            DynaActionForm[] validationLogicForm = (DynaActionForm[]) multipleConfigForm.get("VALIDATION_LOGIC");
            int targetCount = (Integer)multipleConfigForm.get("VALIDATION_LOGIC_COUNT");
             filterDOList  = getTargetDOList(validationLogicForm, targetCount, request);
        }        
        out.log(Level.INFO, "Target Data Added...");
        return filterDOList;
    }
    
    
        /**
     * This method adds the collection-related configurations to be applied.
     * @throws com.adventnet.persistence.DataAccessException 
     */
    public static DataObject addCollectionData(DynaActionForm multipleConfigForm, int status) throws DataAccessException, SyMException {
        DataObject collectionDO = ConfigurationUtil.getInstance().createCollectionDO(multipleConfigForm, status);
        out.log(Level.INFO, "Collection DO constructed ");
        return collectionDO;
    }

    /**
     * Collects everything ConfigRequestHandler needs to save a collection from the session's
     * MULTIPLE_CONFIG and configList. For status 1, the target and every configuration are
     * validated first, and any failure changes the status to 9 before anything is built. The
     * result holds the collection DataObject, a [DataObject, order] pair for each configuration in
     * step order, the target filters, type flags, the final status as actionToPerform, and the
     * acting user.
     */
    public static Properties constructCollectionProps(HttpServletRequest request, int status, boolean modify) throws DataAccessException, SyMException, Exception {
        Properties collProps = new Properties();
        Properties configProps = new Properties();
        List configDOList = new ArrayList();
        DataObject collectionDO = null;
        ArrayList configOrderList = (ArrayList) request.getSession().getAttribute("configList");
        int order = 0;
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        if (status == 1) {
            ConfigDetailsAction.getInstance().setTarget(request, multipleConfigForm);
            if (validateTarget(request)) {
                for (int i = 0; i < configOrderList.size(); i++) {
                    Properties cfgParams = (Properties) configOrderList.get(i);
                    String formName = cfgParams.getProperty("NAME");
                    if (!(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler"))) {
                        boolean valid = validateConfiguration(multipleConfigForm, formName);
                        if (!valid) {
                            status = 9;
                            break;
                        }
                    }
                }
            } else {
                status = 9;
            }
        }
        configProps.put("status", status);
        configProps.put("MULTIPLE_CONFIG", multipleConfigForm);

        // patch configuration details, when the form carries them
        String patchStr = (String) multipleConfigForm.get("patchStr");
        if (patchStr != null) {
            configProps.put("patchStr", patchStr);
        }
        // CUSTOMER_ID is filled only if missing. When isMSP is true and fromAPI is "true", it
        // comes from the thread-local customer; otherwise it comes from the request.
        if (multipleConfigForm.get("CUSTOMER_ID") == null) {
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && request.getAttribute("fromAPI") != null && request.getAttribute("fromAPI").equals("true")) {
                Long customerID = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
                multipleConfigForm.set("CUSTOMER_ID", customerID);
            } else {
                Long customerId = MSPWebClientUtil.getCustomerID(request);
                multipleConfigForm.set("CUSTOMER_ID", customerId);
            }
        }
        collectionDO = addCollectionData(multipleConfigForm, status);
        // These six flags default to false. Flags set only in the loop below, such as
        // isShortcutConfig, are absent unless a matching configuration is present.
        collProps.put("isFileFolderConfig", false);
        collProps.put("containsCustomScriptConfig", false);
        collProps.put("isSWConfig", false);
        collProps.put("isUSBConfig", false);
        collProps.put("isOSXConfig", false);
        collProps.put("isTargetBasedConfig", false);

        for (int i = 0; i < configOrderList.size(); i++) {
            Properties cfgParams = (Properties) configOrderList.get(i);
            String formName = cfgParams.getProperty("NAME");
            if (!(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary") || formName.equals("scheduler"))) {
                // Each configuration gets its order index in configList order, so the saved order
                // follows the wizard.
                int configid = getConfigID(formName);
                configProps.put("CONFIG_ID", configid);
                configProps.put("CONFIG_NAME", formName);
                DataObject configDO = constructConfigurationDO(configProps);
                Object[] configObj = new Object[2];
                configObj[0] = configDO;
                configObj[1] = order;
                configDOList.add(configObj);
                order++;

                // Flag the collection by the kind of configuration it contains
                int currentConfigID = getConfigID(formName);
                // Config IDs map to collection flags, and several IDs can set the same flag, such
                // as isOSXConfig.
                if (currentConfigID == 124) {
                    collProps.put("isSWConfig", true);
                } else if (currentConfigID == 121 || currentConfigID == 415 || currentConfigID == 815) {
                    collProps.put("containsCustomScriptConfig", true);
                } else if (currentConfigID == 171) {
                    collProps.put("isUSBConfig", true);
                } else if (currentConfigID == 130) {
                    collProps.put("isFileFolderConfig", true);
                } else if (currentConfigID == 114) {
                    collProps.put("isShortcutConfig", true);
                } else if (currentConfigID == 102) {
                    collProps.put("isDisplayConfig", true);
                } else if (currentConfigID == 132) {
                    collProps.put("isAppearanceAndPersonalizationConfig", true);
                } else if (currentConfigID == 137) {
                    collProps.put("isFontConfig", true);
                } else if (currentConfigID == 110) {
                    collProps.put("isCustomRegistryConfig", true);
                } else if (currentConfigID == 406) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 405) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 410) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 409) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 408) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 411) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 407) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 413) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 414) {
                    collProps.put("isOSXConfig", true);
                } else if (currentConfigID == 133) {
                    collProps.put("isWirelessConfig", true);
                } else if (currentConfigID == 135) {
                    collProps.put("isCertificateConfig", true);
                } else if (currentConfigID == 120) {
                    collProps.put("isIPPrinter", true);
                }
                out.log(Level.FINEST, "Configuration Data Added in DO... for property :" + formName);
            }
        }
        boolean isTools = (Boolean) multipleConfigForm.get("IS_TOOLS");
        collProps.put("isTools", isTools);

        // Tools collections add a SCHEDULER configuration last. The task name is set from the
        // collection label, and ACTION 1, OVERWRITE true and APPLN_NAME wscript.exe are fixed. The
        // form must contain a SCHEDULER array.
        if (isTools) {
            Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_CLIENT_COMPUTERS");
            collProps.put("rebootClientComputers", rebootValue);
            String property = "SCHEDULER";
            DynaActionForm[] schedulerFormArr = (DynaActionForm[]) multipleConfigForm.get(property);
            DynaActionForm schedulerForm = schedulerFormArr[0];
            String label = (String) multipleConfigForm.get("LABEL");
            schedulerForm.set("NAME_OF_TASK",label);
            schedulerForm.set("ACTION", 1);
            schedulerForm.set("OVERWRITE",Boolean.TRUE);
            schedulerForm.set("APPLN_NAME", "wscript.exe");
            int configid = getConfigID(property);
            configProps.put("CONFIG_ID", configid);
            configProps.put("CONFIG_NAME", property);
            DataObject configDO = constructConfigurationDO(configProps);
            Object[] configObj = new Object[2];
            configObj[0] = configDO;
            configObj[1] = order;
            configDOList.add(configObj);
            order++;
            out.log(Level.FINEST, "Configuration Data Added in DO... for property :" + property);
        }
        out.log(Level.INFO, "Configuration Data Added in DO...");
        List filterDOList = addTargetData(multipleConfigForm, request);
        collProps.put("isModified", modify);
        collProps.put("actionToPerform", status);
        collProps.put("isPatchConfig", Boolean.FALSE);
        collProps.put("isSPConfig", Boolean.FALSE);
        // Replaces the flag set in the loop with the result of containsCustomScriptConfig, which
        // checks the first CONFIG_ID of each built DataObject.
        collProps.put("containsCustomScriptConfig", containsCustomScriptConfig(configDOList));
        collProps.put("collectionDO", collectionDO);
        collProps.put("configDOList", configDOList);
        collProps.put("filterDOList", filterDOList);
        HttpSession session = request.getSession();
        // Caches USER_ID in the session the same way as getUserID, but resolves it through
        // SYMClientUtil.
        Long userID = (Long) session.getAttribute("USER_ID");
        if (userID == null) {
            userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            session.setAttribute("USER_ID", userID);
        }
        collProps.put("userID", userID);
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        if (loginName != null) {
            collProps.put("userName", loginName);
        }
        // Requests with fromSDP "true" are credited to a fixed system user looked up by name,
        // instead of the logged-in user.
        if (request.getAttribute("fromSDP") != null && request.getAttribute("fromSDP").equals("true")) {
            collProps.put("userID", DCCoreUserHandler.getUserID("SDP-SYSTEM-USER"));
            collProps.put("userName", "SDP-SYSTEM-USER");
        }
        return collProps;
    }
    
    /**
     * This method persists a new collection built from the configuration form in the session.
     * @throws com.adventnet.persistence.DataAccessException 
     * @throws java.lang.Exception 
     */
    public static void persistCollection(HttpServletRequest request, int status) throws DataAccessException, SyMException, Exception {
        // Saves a new collection. It builds the properties and asks ConfigRequestHandler for
        // request 2 when the final status is 2, and request 1 otherwise. It then stores the new
        // collection ID in the session, records template and clone details, and sets the result
        // message from the status the handler returns.
        out.log(Level.INFO, "Beginning collection addition in persistCollection...");
        boolean modify = false;
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        String configType = (String) multipleConfigForm.get("CONFIG_TYPE");
        Properties addCollProps = constructCollectionProps(request, status, modify);
        // CONFIG_TYPE is copied only when it is Computer or User, in any letter case.
        if("Computer".equalsIgnoreCase(configType)){
            addCollProps.put("CONFIG_TYPE", "Computer");
        } else if("User".equalsIgnoreCase(configType)){
            addCollProps.put("CONFIG_TYPE", "User");
        }
        Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
        ConfigRequestHandler crh = new ConfigRequestHandler();
        Properties collProps = null;
        if (actionToPerform.intValue() == 2) {
            collProps = crh.handleRequest(2, addCollProps);
        } else {
            collProps = crh.handleRequest(1, addCollProps);
        }
        Long collectionID = (Long) collProps.get("collectionId");
        request.getSession().setAttribute("collectionID", collectionID);
        long templateID = -1;
        if (multipleConfigForm.get("TEMPLATE_TYPE") != null) {
            // TEMPLATE_TYPE must parse as a long when present; when absent, -1 is used.
            templateID = Long.parseLong(multipleConfigForm.get("TEMPLATE_TYPE").toString());
        }

        // Clone type: 1 for all computers, 2 for failed ones, 3 otherwise
        int cloneType = -1;
        if (multipleConfigForm.get("CLONE_TYPE") != null) {
            String cloneTypeStr = multipleConfigForm.get("CLONE_TYPE").toString();
            // Null and "--" both leave -1.
            if (!cloneTypeStr.equalsIgnoreCase("--")) {
                if (cloneTypeStr.equalsIgnoreCase("All")) {
                    cloneType = 1;
                } else if (cloneTypeStr.equalsIgnoreCase("Failed")) {
                    cloneType = 2;
                } else {
                    cloneType = 3;
                }
            }
        }
        ConfigurationUtil.addConfigExtnDetails(collectionID, templateID, cloneType, false, 0);
        // The handler's status may differ from the one passed in, and the message uses the
        // handler's status.
        status = ((Integer) collProps.get("actionToPerform"));
        setInfoMessage((String) multipleConfigForm.get("LABEL"), null, status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
    }
    
    /**
     * This method modifies the collection-related configurations to be applied.
     * @throws com.adventnet.persistence.DataAccessException 
     * @throws java.lang.Exception
     */
    public static void persistModifiedCollection(HttpServletRequest request, int status) throws DataAccessException, SyMException, Exception {
        // Saves edits to the collection whose ID populateConfigTemplateinForm stored in the
        // session. Besides the built properties, it passes the current configuration step names
        // (the scheduler step included), the collection ID, targetChanged set to false and the
        // current time. It uses request 4 for status 2 and request 3 otherwise.
        out.log(Level.INFO, "Begining collection modification in persistModifiedCollection...");
        Long collectionID = (Long) request.getSession().getAttribute("collectionID");
        out.log(Level.INFO, "Modifying configuration with collection ID {0}...", new Object[]{collectionID});
        boolean modify = true;

        Properties modifyCollProps = constructCollectionProps(request, status, modify);
        Long time = System.currentTimeMillis();
        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        boolean targetChanged = Boolean.FALSE;

        Vector currentConfig = new Vector();
        List configList = (List) request.getSession().getAttribute("configList");
        for (int i = 0; i < configList.size(); i++) {
            Properties formProperty = (Properties) configList.get(i);
            String formName = formProperty.getProperty("NAME");
            if (!(formName.equals("addConfigList") || formName.equals("target") || formName.equals("summary"))) {
                currentConfig.add(formName.trim());
            }
        }
        modifyCollProps.put("currentConfigList", currentConfig);

        modifyCollProps.put("collectionId", collectionID);
        modifyCollProps.put("targetChanged", targetChanged);
        modifyCollProps.put("time", time);
        Integer actionToPerform = (Integer) modifyCollProps.get("actionToPerform");
        ConfigRequestHandler crh = new ConfigRequestHandler();
        Properties collProps = null;
        if (actionToPerform.intValue() == 2) {
            collProps = crh.handleRequest(4, modifyCollProps);
        } else {
            collProps = crh.handleRequest(3, modifyCollProps);
        }
        status = (Integer) collProps.get("actionToPerform");
        setInfoMessage((String) multipleConfigForm.get("LABEL"), "dc.conf.collist.modified", status, (String) multipleConfigForm.get("CONFIG_TYPE"), request);
    }

    /**
     * Reads the first ConfigData CONFIG_ID in each [DataObject, order] pair and returns true on
     * the first 121 or 415. A DataObject without a ConfigData row fails when the ID is unboxed.
     */
    public static boolean containsCustomScriptConfig(List configDOList) throws SyMException {
        boolean containsScriptConfig = false;
        try {
            for (int i = 0; i < configDOList.size(); i++) {
                Object[] configObj = (Object[]) configDOList.get(i);
                DataObject configDO = (DataObject) configObj[0];
                Integer configID = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                if (configID.intValue() == 121 || configID.intValue() == 415) {
                    containsScriptConfig = true;
                    break;
                }
            }
            return containsScriptConfig;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Exception while checking whether the configuration contains Custom Script Config.", ex);
            throw new SyMException(1001, "Exception while checking whether the configuration contains Custom Script Config.", ex);
        }
    }
    public static List getTemplateCollectionIDs() throws DataAccessException, SyMException{
         // Returns the COLLECTION_ID of every CollectionTemplate row, read with no criteria, and
         // also prints the list to standard output.
         DataObject dataObject = SyMUtil.getPersistence().get("CollectionTemplate", (Criteria) null);
        Iterator it = dataObject.getRows("CollectionTemplate");
        List collectionIDList = new ArrayList();
        while (it.hasNext()) {
                Row row = (Row) it.next();
                Long collectionID = (Long)row.get("COLLECTION_ID");                
                collectionIDList.add(collectionID);
        }
        System.out.println("template collectionIDList :"+collectionIDList);
        return collectionIDList;
    }
    
    /**
     * Uses the same status grouping as getAndSetConfigCount, without a time window, and returns
     * the counts as string properties. The patch flag wins over the software flag when both are
     * set, and a non-empty configName overrides both.
     */
    public static Properties getConfigCountByStatus(Long userID, String domainName, Long remoteOfficeID, Integer configType, boolean isSWConfig, boolean isPatchConfig,Integer category,String configName,Integer platFormID,
            String viewType,Properties userProps) throws Exception {
        Properties props = new Properties();
        Long startTime = null;
        Long endTime = null;
        Integer configID = null;
        if (isSWConfig) {
            configID = 124;
        }
        if (isPatchConfig) {
            configID = 151;
        }
        if(configName!= null && !configName.equals("")){
        configID = ConfigUtil.getConfigID(configName);
        }
        Properties configProperties = getConfigProperties(startTime, endTime, userID, domainName, remoteOfficeID, configType, category, configID, platFormID, viewType);
        int count = ViewDataProvider.getCollectionCount(1, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(9, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(25, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(15, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(13, configProperties,userProps);
        count += ViewDataProvider.getCollectionCount(14, configProperties,userProps);
        props.setProperty("draftCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(2, configProperties,userProps);
        props.setProperty("readyToExecuteCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(3, configProperties,userProps);
        count = ViewDataProvider.getCollectionCount(10, configProperties,userProps)+count;
        props.setProperty("inProgressCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(4, configProperties,userProps);
        count = ViewDataProvider.getCollectionCount(11, configProperties,userProps)+count;
        props.setProperty("executedCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(5, configProperties,userProps);
        props.setProperty("suspendedCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(75, configProperties,userProps);
        props.setProperty("expiredCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(25, configProperties,userProps);
        props.setProperty("errorOccuredCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(16, configProperties,userProps);
        props.setProperty("retryInProgressCount", String.valueOf(count));
        count = ViewDataProvider.getCollectionCount(null, configProperties,userProps);
        props.setProperty("totalConfigCount", String.valueOf(count));
        return props;
    }

    /**
     * Sets the overall total and the current user's total for the list, optionally limited to the
     * patch or software config ID. userID is added to the same Properties after the global count,
     * so the second count is the user-filtered one.
     */
    public static void setGlobalAndMyConfigCount(HttpServletRequest request, boolean config,String type,Properties userProps) throws Exception {
        Integer configID = null;
        if (config) {
            if (type.equals("PATCH_TAB")) {
                configID = 151;
            }else if(type.equals("SW_TAB")){
                configID = 124;
                   }

        }
        Properties configProps = new Properties();
        if (configID != null) {
            configProps.put("configID", configID);
        }
        int globalConfigCount = ViewDataProvider.getCollectionCount(null, configProps,userProps);
        request.setAttribute("currentusername", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
        Long userID = null;
                userID = (Long) request.getSession().getAttribute("USER_ID");
                try {
                    if (userID == null) {
                        userID = SyMUtil.getInstance().getLoggedInUserID();
                        request.getSession().setAttribute("USER_ID", userID);
                    }
                } catch (Exception exp) {
                    out.log(Level.WARNING, "Exception while getting user ID...", exp);
                }
            
            if (userID != null) {
                configProps.put("userID", userID);
            }
       int myConfigCount = ViewDataProvider.getCollectionCount(null, configProps,userProps);
       // With no patch configurations, count the patch scan configurations instead
       if(type.equals("PATCH_TAB") && globalConfigCount == 0){
           configID = 153;
           configProps.put("configID", configID);
           globalConfigCount = ViewDataProvider.getCollectionCount(null, configProps,userProps);
       }
        request.setAttribute("GLOBAL_CONFIG_TOTAL_COUNT", globalConfigCount);
        request.setAttribute("MY_CONFIG_TOTAL_COUNT", myConfigCount);
    }

    /**
     * Lists the names targeted by a collection: the distinct FILTER_TYPE_VALUE of its filters with
     * FILTER_TYPE 3, 4, 5 or 6. All-digit values are treated as branch IDs and replaced by the
     * branch name; other values are kept as text. Example: "12" becomes the name of branch 12,
     * while "CORP" stays "CORP". Every failure is rethrown as SyMException 1001.
     */
    public static ArrayList getRemoteOfficeList(Long collectionID) throws SyMException {
        out.log(Level.FINEST, "Inside getRemoteList method.., collection id : " + collectionID);
        ArrayList branchNameList = new ArrayList();
        try {
            DataObject resultDO = null;

            String baseTableName = "FilterToCollection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            Column selCol = new Column("Filter", "FILTER_TYPE_VALUE");
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            Criteria criteria = new Criteria(Column.getColumn(baseTableName, "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            Criteria envCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(3), QueryConstants.EQUAL);
            envCriteria = envCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(4), QueryConstants.EQUAL));
            Criteria envIdCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(5), QueryConstants.EQUAL);
            envIdCriteria = envIdCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(6), QueryConstants.EQUAL));
            criteria = criteria.and(envCriteria.or(envIdCriteria));
            query.setCriteria(criteria);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                // The connection is closed in finally whatever happens, and a close failure is
                // also rethrown.
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        boolean isNumeric = value.toString().matches("[0-9]*");
                        if (isNumeric) {
                            Long branchId = Long.parseLong(value.toString());
                            String branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
                            branchNameList.add(branchOfficeName);
                        } else {
                            branchNameList.add(value.toString());
                        }
                    }
                }
                ds.close();
            } catch (QueryConstructionException ex) {
                out.log(Level.SEVERE, "Caught exception while the remote office list for collection id: " + collectionID, ex);
                throw new SyMException(1001, "Exception occured while getting the remote office list", ex);
            } catch (SQLException ex2) {
                out.log(Level.SEVERE, "Caught exception while the remote office list for collection id : " + collectionID, ex2);
                throw new SyMException(1001, "Exception occured while getting the remote office list", ex2);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex3) {
                    throw new SyMException(1001, "Exception occured while getting the remote office list", ex3);
                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting the remote office list for collection id : " + collectionID, ex);
            throw new SyMException(1001, ex);
        }
        return branchNameList;
    }

    public static List getUserConfigurationsList(boolean isCollection, HttpServletRequest request) throws SyMException {
        return getConfigurationsList("User", isCollection, request);
    }

    public static List getComputerConfigurationsList(boolean isCollection, HttpServletRequest request) throws SyMException {
        return getConfigurationsList("Computer", isCollection, request);
    }

    //:Method for User/Computer specific configs
    public static List getConfigurationsList(String configType, boolean isCollection, HttpServletRequest request) throws SyMException {
        String isMac = request.getParameter("isMac");
        String isLinux = request.getParameter("isLinux");
        List configList = new ArrayList();
        List sortedConfigList = new ArrayList();
        try {
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            String productType = dcLicenseHandler.getProductType();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Configuration"));
            Join join = new Join("Configuration", "ConfigurationParams", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            join = new Join("ConfigurationParams", "ConfigurationScope", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            Criteria criteria;
            if (configType.equalsIgnoreCase("all")) {
                criteria = new Criteria(Column.getColumn("ConfigurationScope", "IS_ENABLED"), Boolean.TRUE, QueryConstants.EQUAL);
            } else {
                criteria = new Criteria(Column.getColumn("Configuration", "CONFIG_TYPE"), configType, QueryConstants.EQUAL, false);
                criteria = criteria.or(new Criteria(Column.getColumn("Configuration", "CONFIG_TYPE"), "USER_COMPUTER", QueryConstants.EQUAL, false));
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "IS_ENABLED"), Boolean.TRUE, QueryConstants.EQUAL));
            }
            if (isCollection) {
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "SHOW_IN_COLLECTION"), isCollection, QueryConstants.EQUAL));
            }
            // Product types outside both lists add no edition criterion.
            if (productType.equals("Professional") || productType.equals("Enterprise") || productType.equals("UEM") || productType.equals("Patch") || productType.equals("Tools_Standard") || productType.equals("Tools_Professional")) {
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "SHOW_IN_PROF_EDITION"), Boolean.TRUE, QueryConstants.EQUAL));
            } else if (productType.equals("Standard")) {
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "SHOW_IN_STD_EDITION"), Boolean.TRUE, QueryConstants.EQUAL));
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(new Column(null, "*"));
            sq.addSortColumn(new SortColumn(Column.getColumn("ConfigurationParams", "LABEL"), true));
            String sQuery = RelationalAPI.getInstance().getSelectSQL(sq);
            out.log(Level.WARNING, "MSI Inventory Query  ----- " + sQuery);
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            Iterator it = dataObject.getRows("Configuration");
            while (it.hasNext()) {
                int platFormId = 1; //Default Windows
                java.util.Hashtable hashtable = new java.util.Hashtable();
                Row row = (Row) it.next();
                Integer configid = (Integer) row.get("CONFIG_ID");
                String configname = (String) row.get("CONFIG_NAME");
                // Role checks: installers need SWDeploy_Write. In Computer or all lists,
                // SERVICEPACK_INSTALL is always dropped and patch installs need PatchMgmt_Write.
                // SECURE_USB needs SecUSB_Epr, and FILE_BACKUP needs Config_Epr.
                if (((configname.equalsIgnoreCase("WINDOWS_INSTALLER") || configname.equalsIgnoreCase("MAC_INSTALLER") || configname.equalsIgnoreCase("LINUX_INSTALLER")) && !request.isUserInRole("SWDeploy_Write"))
                        || ((configType.equalsIgnoreCase("Computer") || configType.equalsIgnoreCase("all")) && (configname.equalsIgnoreCase("SERVICEPACK_INSTALL") || ((configname.equalsIgnoreCase("PATCH_INSTALL") || configname.equalsIgnoreCase("MAC_PATCH_INSTALL") || configname.equalsIgnoreCase("LINUX_PATCH_INSTALL")) && !request.isUserInRole("PatchMgmt_Write"))))
                        || (configname.equalsIgnoreCase("SECURE_USB") && !request.isUserInRole("SecUSB_Epr"))
                        || (configname.equalsIgnoreCase("FILE_BACKUP") && !request.isUserInRole("Config_Epr"))) {
                    continue;
                }

                if (configname.equalsIgnoreCase("MAC_PATCH_INSTALL")) {
                    platFormId = 2; //Mac
                }
                
                if (configname.equalsIgnoreCase("LINUX_PATCH_INSTALL") || configname.equalsIgnoreCase("CUSTOMSCRIPT_LINUX") || configname.equalsIgnoreCase("MESSAGEBOX_LINUX")) {
                    platFormId = 3; //Linux
                }
                
                if (configname.equalsIgnoreCase("MAC_INSTALLER")) {
                    platFormId = 2; //Mac
                }
                
                if(configname.equalsIgnoreCase("LINUX_INSTALLER")) {
                    platFormId = 3; //Linux
                }

                if (configname.equalsIgnoreCase("LOGINWINDOW_OSX")
                        || configname.equalsIgnoreCase("GATEKEEPER_OSX")
                        || configname.equalsIgnoreCase("NETWORKSHARES_OSX")
                        || configname.equalsIgnoreCase("ENERGYSAVER_OSX")
                        || configname.equalsIgnoreCase("LOGINITEMS_OSX")
                        || configname.equalsIgnoreCase("FONTS_OSX")
                        || configname.equalsIgnoreCase("SYSTEMPREFERENCE_RESTRICTIONS_OSX")
                        || configname.equalsIgnoreCase("WEBCLIPS_OSX")
                        || configname.equalsIgnoreCase("MESSAGEBOX_OSX")
                        || configname.equalsIgnoreCase("CUSTOMSCRIPT_OSX")) {

                    platFormId = 2; //Mac
                }

                //Filter configs based in platform value
                if ((isMac != null && isMac.equals("true") && platFormId != 2)
                        || (isMac == null && platFormId == 2)
                        || (isLinux != null && isLinux.equals("true") && platFormId != 3)
                        || (isLinux == null && platFormId == 3)) {
                    // Platform rule: isMac "true" keeps only Mac (2) configurations, and an absent
                    // isMac drops them; isLinux works the same way for Linux (3). With no
                    // parameters only Windows configurations remain, and with both set to "true"
                    // nothing passes.
                    continue;
                }

                hashtable.put("CONFIG_ID", configid);
                hashtable.put("CONFIG_NAME", configname);
                Column colsub = Column.getColumn("ConfigurationParams", "CONFIG_ID");
                Criteria crisub = new Criteria(colsub, configid, QueryConstants.EQUAL);
                Iterator itsub = dataObject.getRows("ConfigurationParams", crisub);
                // If a configuration ID has several ConfigurationParams rows, the last one's
                // values remain.
                while (itsub.hasNext()) {
                    Row rowsub = (Row) itsub.next();
                    String configlabel = (String) rowsub.get("LABEL");
                    String description = (String) rowsub.get("DESCRIPTION");
                    String imagename = (String) rowsub.get("IMAGE_NAME");
                    String smallimagename = (String) rowsub.get("SMALL_IMAGE_NAME");
                    Boolean applyAlways = (Boolean) rowsub.get("APPLY_ALWAYS");
                    String confType = (String) row.get("CONFIG_TYPE");
                    hashtable.put("LABEL", I18N.getMsg(configlabel));
                    hashtable.put("DESCRIPTION", description);
                    hashtable.put("IMAGE_NAME", imagename);
                    hashtable.put("SMALL_IMAGE_NAME", smallimagename);
                    hashtable.put("APPLY_ALWAYS", applyAlways);
                    hashtable.put("CONFIG_TYPE", confType);
                }

                // The URL platform follows the requested platform flag, which may differ from the
                // platFormId derived above.
                if (isLinux != null && isLinux.equals("true")) {
                    platFormId = 3; //Linux
                }
                if (isMac != null && isMac.equals("true")) { //Mac                    
                    platFormId = 2;
                }

                String configUrl = "/configAction.do?actionToCall=initSingleConfig&configName=" + configname + "&ascending=false&platFormID=" + platFormId + "&configType=";
                hashtable.put("CONFIG_URL", configUrl);

                configList.add(hashtable);
            }
            
            // Selection sort by translated label, needed because the query sorted by the
            // untranslated key. Each pass moves the smallest remaining label to the result. Only a
            // strictly smaller label replaces the candidate, so equal labels keep their order.
            // Example: B, A, C gives A, then B, then C.
            while (configList.isEmpty() == false) {       //Sort the configs by label
                String labelVal = "";
                int indexVal = 0;
                
                for (int i = 0; i < configList.size(); i++) {
                    java.util.Hashtable hash = (java.util.Hashtable) configList.get(i);
                    String label = (String) hash.get("LABEL");
                    if (i == 0) {
                        labelVal = label;
                    } else {
                        if (labelVal.compareTo(label) > 0) {
                            labelVal = label;
                            indexVal = i;
                        }

                    }
                }
                sortedConfigList.add(configList.remove(indexVal));
            }
            return sortedConfigList;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while getting configurations List...", exp);
            throw new SyMException(1001, "Exception while getting configurations List", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting configurations List...", exp);
            throw new SyMException(1002, "Exception while getting configurations List", exp);
        }
    }
    
    //Method for User/Computer specific config under collection
    public static void getConfigListForCollection(HttpServletRequest request, String configType) throws SyMException {
        // Stores the User list when configType is "user" in any case, and the Computer list for
        // anything else, under CONFIG_LIST. Both lists are restricted to configurations shown in
        // collections.
        try {
            boolean isCollection = true;
            List toShowConfigList;
            if (configType.equalsIgnoreCase("user")) {
                toShowConfigList = getUserConfigurationsList(isCollection, request);
            } else {
                toShowConfigList = getComputerConfigurationsList(isCollection, request);
            }
            out.log(Level.INFO, configType + " config list size in collection :" + toShowConfigList.size());
            out.log(Level.FINEST, configType + " config list in collection :" + toShowConfigList);
            request.setAttribute("CONFIG_LIST", toShowConfigList);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting configurations List for Collection...", ex);
            throw new SyMException(1002, "Exception while getting configurations List for Colelction", ex);
        }
    }

    public static HashMap<String,Long> getAndSetConfigCountforHomePage() throws Exception {
        // Builds the home page chart data for the logged-in user without a request. Roles come
        // from DCCoreUserHandler, and a user who does not manage all computers gets viewType
        // "scopetype". The status groups match the other count methods. When the total is 0, the
        // returned map is empty.
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

        HashMap graphData = new HashMap();     // graphData is used for configuration graph
        String viewtype = null;
        boolean isUserManagingAllComputers = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        if (!isUserManagingAllComputers) {
            viewtype = "scopetype";
        }
        Properties userProperties = new Properties();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        if (customerId != null) {
            userProperties.put("customerId", customerId);
        }
        userProperties.put("isROMappedUser", DCCoreUserHandler.isUserMappedWithRO(loginID));
        userProperties.put("isUserManagingAllComp", isUserManagingAllComputers);
        userProperties.put("isCGMappedUser", DCCoreUserHandler.isUserMappedWithCustomGroup(loginID));
        userProperties.put("isPatchRead", DCCoreUserHandler.isUserInRole(loginID, "PatchMgmt_Read"));
        userProperties.put("isSDRead", DCCoreUserHandler.isUserInRole(loginID, "SWDeploy_Read"));
        userProperties.put("isAdmin", DCCoreUserHandler.isUserInRole(loginID, "Common_Write"));
        userProperties.put("isStrictMode", DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS"));

        Properties configProperties = new Properties();
        if (viewtype != null) {
            configProperties.put("viewType", viewtype);
        }

        // Draft Status      
        long count = ViewDataProvider.getCollectionCount(1, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(9, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(25, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(15, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(13, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(14, configProperties, userProperties);
        long draft = count;
        
        // Ready to Execute status               
        count = ViewDataProvider.getCollectionCount(2, configProperties, userProperties);
        long readyToExecuteCount = count;
        
        // in_progress                                    
        count = ViewDataProvider.getCollectionCount(3, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(10, configProperties, userProperties);
        long inprogress = count;
        
        // executed                                       
        count = ViewDataProvider.getCollectionCount(4, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(11, configProperties, userProperties);
        long executed = count;
        
        //suspended                                    
        count = ViewDataProvider.getCollectionCount(5, configProperties, userProperties);
        long suspended = count;                       
        
        //retry_in_progress
        count = ViewDataProvider.getCollectionCount(25, configProperties, userProperties);
        long retryInProgress = ViewDataProvider.getCollectionCount(16, configProperties, userProperties);
        long expired = ViewDataProvider.getCollectionCount(75, configProperties, userProperties);
        
        count = ViewDataProvider.getCollectionCount(null, configProperties, userProperties);
        
        out.log(Level.INFO, "GLOBAL CONFIG COUNT in HOME PAGE: " + count);
        if ((count) > 0L) {
            graphData.put("ready_to_execute",  readyToExecuteCount);
            graphData.put("in_progress",   inprogress);
            graphData.put("executed",       executed);
            graphData.put("suspended",      suspended);
            graphData.put("draft",         draft);
            graphData.put("retry_in_progress",   retryInProgress);
            graphData.put("expired", expired);
        }

        return graphData;
    }
    
    public static String getPatchIds(Long collectionID) {
        // Returns the PATCH_IDs of the collection's InstallPatchConfig rows as a comma-joined
        // string such as "101,102", which convertAsLongList can split. No rows, or any failure,
        // gives an empty string.
        String returnPatchIds = "";
        SelectQuery selectQuery = null;        
        
        try {                 
            selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installpatchjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection","*"));
            selectQuery.addSelectColumn(new Column("InstallPatchConfig","*"));
            selectQuery.setCriteria(collCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            
            if (!dataObject.isEmpty()) {
                Iterator installPatchIterator =  dataObject.getRows("InstallPatchConfig", (Criteria) null);
                StringBuilder returnPatchIdsBuilder = new StringBuilder();
                while(installPatchIterator.hasNext()) {
                    Row installPatchRow = (Row) installPatchIterator.next();
                    // A comma is added before every ID except the first.
                    if(returnPatchIdsBuilder.length() != 0) {
                        returnPatchIdsBuilder.append(",");
                    }
                    returnPatchIdsBuilder.append(installPatchRow.get("PATCH_ID"));
                }
                returnPatchIds = returnPatchIdsBuilder.toString();
            }
        } catch (Exception exp) {
            out.log(Level.INFO, "SYMConfigUtil.getPatchIds. " + exp);
        }
        return returnPatchIds;
    }    
    
    public static String getPackageIds(Long collectionID) {
        // Works like getPatchIds, for PACKAGE_ID in SWPackageConfig.
        String returnPackageIds = ""; 
        SelectQuery selectQuery = null;
        
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join installswpkgjoin = new Join("CfgDataToCollection", "SWPackageConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installswpkgjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection","*"));
            selectQuery.addSelectColumn(new Column("SWPackageConfig","*"));
            selectQuery.setCriteria(collCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);            
            
            if (!dataObject.isEmpty()) {
                Iterator swpkgIterator =  dataObject.getRows("SWPackageConfig", (Criteria) null);
                StringBuilder returnPackageIdsBuilder = new StringBuilder();
                while(swpkgIterator.hasNext()) {
                    Row swpkgRow = (Row) swpkgIterator.next();
                    if(returnPackageIdsBuilder.length() != 0) {
                        returnPackageIdsBuilder.append(",");
                    }
                    returnPackageIdsBuilder.append(swpkgRow.get("PACKAGE_ID"));
                }
                returnPackageIds = returnPackageIdsBuilder.toString();
            }
        } catch (Exception exp) {
             out.log(Level.INFO, "SYMConfigUtil.getPackageIds. " + exp);
        }
        return returnPackageIds;
    }        

	/**
	 * Will update the existing or add a new form for targets selected number of targets other than 1 returns a new form and
	 * sets the target properties
	 * 
	 * @param mapping
	 *            struts action mapping
	 * @param multipleConfigForm
	 *            the dyna action form bean after setting the new targets forms
	 * @param request
	 *            HttpServletRequest object
	 * @throws Exception
	 */
	public static void updateTargetsInBean(ActionMapping mapping, DynaActionForm multipleConfigForm, HttpServletRequest request, String configName, String configType)
		throws Exception
	{
		// Builds the VALIDATION_LOGIC target forms from Struts form beans of the mapping. When the
		// setTargetValues parameter and the includeValue attribute are both present, the
		// comma-separated resource IDs are grouped: by domain for User configurations, by custom
		// group for a technician mapped to groups, or by remote office otherwise. No group
		// restores the latest saved target into one form, and one group fills a single form.
		// Several groups fill a blank slot 0 plus one form per group, with VALIDATION_LOGIC_COUNT
		// set to the group count.
		String sourceMethod = "updateTargetsInBean";		
		String setTargetValues = request.getParameter("setTargetValues");
		String missingResource = (String)request.getAttribute("includeValue");
		String isDecline = (String)request.getAttribute("isDeclineView");
		String  configType_i18n=I18N.getMsg("dc.common.COMPUTER", new Object[0]);
		Hashtable targetEnvObject = new Hashtable();
		Long loginID = SYMClientUtil.getLoginId(request);
		boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
		if((setTargetValues != null) && (missingResource != null))
		{
			String[] res = missingResource.split(",");
			Long[] limitedres = new Long[res.length];
			for(int i =0;i<res.length;i++)
			{
				// Each ID must be a plain number; spaces around the commas make parseLong throw.
				limitedres[i] = Long.parseLong(res[i]);
			}
			if (configType.equalsIgnoreCase("User"))
			{
				configType_i18n =I18N.getMsg("dc.common.USER", new Object[0]);
				FilterHandler.getInstance();
       			targetEnvObject = FilterHandler.getDomainsGroupByResource(limitedres);
			}
			else if(isTechMappedWithCG)
			{
			targetEnvObject = FilterHandler.getInstance().getCgsGroupByResource(limitedres,loginID);
			}
			else
			{
				targetEnvObject = FilterHandler.getInstance().getRemoteOfficesGroupByResource(limitedres);
			}
		}
		LinkedHashMap somEnvObjects = ConfigurationUtil.getInstance().setServerEnvObjects(request);
		// mdSize is the number of groups; 0 and 1 both use a single form with count 0.
		int mdSize = targetEnvObject.size();
		DynaActionForm[] validationLogic = null;
		if( (mdSize == 0) || (mdSize == 1) )
		{
			validationLogic = new DynaActionForm[1];
			multipleConfigForm.set( "VALIDATION_LOGIC_COUNT", 0 );
		}
		else
		{
			validationLogic = new DynaActionForm[mdSize + 1];
		}
		int serverType = 2;
		boolean isBranch = false;
		if( mdSize == 0 )
		{
			request.removeAttribute("includeValue");
			request.removeAttribute("setTargetValues");
			DynaActionForm[] targetForm = new DynaActionForm[1];
			targetForm[0] = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
			Properties prop = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm[0]);
			serverType = (Integer)prop.get("serverEnvType");
			isBranch =  (Boolean)prop.get("isBranch");
			
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType ,isBranch);
			
			// The default target form is applied only when no latest target was found.
			if( prop.get("isLatest") == null ) { 
				ConfigurationUtil.getInstance().setTargetForm( request, targetForm[0], configName, configType);
			}
			
			// A custom-group technician editing a User configuration (type "User" or "2") starts
			// with an empty includeValue.
			if(isTechMappedWithCG && configType != null && !configType.equalsIgnoreCase("Computer"))
			{
				if(configType.equalsIgnoreCase("User")||configType.equalsIgnoreCase("2"))
				{
					targetForm[0].set( "includeValue" , "");
				}
			}
			
			multipleConfigForm.set(  "VALIDATION_LOGIC", targetForm );
		}
		else if( mdSize == 1 )
		{
			DynaActionForm vlForm = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				String server_env = "";
				
				if(isTechMappedWithCG)
				{
					// For custom-group technicians, group names carry the environment in
					// parentheses: "Sales (corp)" gives server_env "corp;<type>" and
					// techSelectedCG "Sales". Other names use the whole name, as in "corp;<type>".
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				String serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				request.setAttribute( "server_env", server_env );
				ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType ,isBranch);
				ConfigurationUtil.getInstance().setTargetFormForInitValue( vlForm, serverType, serverName,branchLabel);
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if( includeValue != null )
				{
					String resString = includeValue.toString();
					vlForm.set( "includeValue" , resString );
				}
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[0] = vlForm;
				multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
			}
		}
		else if( mdSize > 1 )
		{
			validationLogic[0] = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
			String serverName = "";
			int i = 0;
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				DynaActionForm vlForm = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
				String server_env = "";
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				if(isTechMappedWithCG)
				{
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				SyMLogger.info(out,sourceClass,sourceMethod, "somEnvObjects got while getting remote offices is ::"+somEnvObjects);
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				// With several groups, server types 5 and 6 are stored in the form as 1 and 2; the
				// single-group path keeps them as they are.
				if(serverType == 5) 
				{
					serverType = 1;
				}
				else if(serverType == 6)
				{
					serverType = 2;
				}
				vlForm.set("environmentType", serverType);
				vlForm.set("environmentValue", serverName );
				if(branchLabel != null) {
					vlForm.set("branchLabel", branchLabel );
				}
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if(includeValue != null){
					vlForm.set( "includeValue", includeValue.toString() );
				}
				
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[i + 1] = vlForm;
				validationLogic[i + 1].set( "environmentValue", serverName );
				i++;
				}
			DynaActionForm targetForm = validationLogic[0];
			ConfigurationUtil.getInstance().setServerEnvObjects(request);
			Properties serverProp = null;
			// When the isDeclineView attribute is "true", slot 0's server values come from
			// getServerPropFromDB and are always applied. Otherwise they come from getLatestTarget
			// and are applied only when no latest target exists.
			if( "true".equals(isDecline) ) {
				serverProp = ConfigurationUtil.getInstance().getServerPropFromDB(request);
			}else {
				serverProp = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm);
			}
			
			serverType = (Integer)serverProp.get("serverEnvType");
			String serverEnvName = (String)serverProp.get("serverEnvName");
			String branchLabel = (String)serverProp.get("branchLabel");
			isBranch =  (Boolean)serverProp.get("isBranch");
			if( (serverProp.get("isLatest") == null)  || ("true".equals(isDecline))) { 
				ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverType, serverEnvName,branchLabel);
			}
			multipleConfigForm.set( "VALIDATION_LOGIC_COUNT",  mdSize  );
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType, isBranch);
			multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
		}
	}

	/**
	 * Copies the collection's active period into the form. START_TIME and END_TIME are in seconds.
	 * Each is multiplied by 1000, formatted as "yyyy-MM-dd HH:mm", split at the space into date
	 * and time fields, and its enable flag is turned on. A null or -1 value turns the flag off.
	 * Nothing changes for a null ID or when no period row exists.
	 */
	public static void populateActivePeriodSettings(DynaActionForm multipleConfigForm, Long collnId) throws Exception {
		if (collnId != null) {
			DataObject activePeriodDobj = CollectionUtil.getCollnActivePeriod(collnId);
			if (!activePeriodDobj.isEmpty()) {
				Row activePeriodRow = activePeriodDobj.getRow("CollnActivePeriod");
				Long startTime = (Long) activePeriodRow.get("START_TIME");
				Long endTime = (Long) activePeriodRow.get("END_TIME");
				if ((startTime != null) && (startTime != -1)) {
					long datetime = startTime;
					datetime = datetime * 1000;
					String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm");
					String[] result = date_time.split(" ");
					multipleConfigForm.set("INS_AFTER_DATE", result[0]);
					multipleConfigForm.set("INS_AFTER_TIME", result[1]);
					multipleConfigForm.set("INS_AFTER_ENABLED", true);
				}
				else {
					multipleConfigForm.set("INS_AFTER_ENABLED", false);
				}

				if ((endTime != null) && (endTime != -1)) {
					long datetime = endTime;
					datetime = datetime * 1000;
					String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm");
					String[] result = date_time.split(" ");
					multipleConfigForm.set("EXPIRY_DATE", result[0]);
					multipleConfigForm.set("EXPIRY_TIME", result[1]);
					multipleConfigForm.set("EXPIRY_ENABLED", true);
				}
				else {
					multipleConfigForm.set("EXPIRY_ENABLED", false);
				}
			}
		}
	}
	public static void setCredentialsInRequest(HttpServletRequest request)
	{
		// Stores the domain credentials available to the logged-in user under DomainCredential.
		request.setAttribute("DomainCredential",new DCCredentialManager().getDomainTypeCredentialForUser(SYMClientUtil.getLoginId(request)));
	}
	public static void setCredentialsInRequestConfig(HttpServletRequest request)
	{
		// Sets the same attribute, but the lookup is also scoped to the request's customer;
		// populateConfigTemplateinForm uses this variant.
		request.setAttribute("DomainCredential",new DCCredentialManager().getDomainTypeCredentialForUserConfig(SYMClientUtil.getLoginId(request),MSPWebClientUtil.getCustomerID(request)));
	}
	/**
	 * Formats a credential as "<CREDENTIAL_NAME> / <CRD_USERNAME>", for example "Domain admin /
	 * svc". The Credential row must exist.
	 */
	public static String getCredentialDisplayValue(Long credential_id) throws Exception{
		String cred_display_val = "";		
		Row credRow = DBUtil.getRowFromDB("Credential", "CREDENTIAL_ID", credential_id);
		cred_display_val = credRow.get("CREDENTIAL_NAME") + " / "+credRow.get("CRD_USERNAME");
		return cred_display_val;
	}
	/**
	 * Will update the existing or add a new form for targets selected number of targets other than 1 returns a new form and
	 * sets the target properties
	 * 
	 * @param multipleConfigForm
	 *            the dyna action form bean after setting the new targets forms
	 * @param request
	 *            HttpServletRequest object
	 * @throws Exception
	 */
	public static void updateTargetsInBean( DynaActionForm multipleConfigForm, HttpServletRequest request, String configName, String configType)
	throws Exception
	{
		// Uses the same target-form logic as the overload above, with two differences:
		// setTargetValues is read from a request attribute instead of a parameter, and forms are
		// created through ConfigurationUtil.createDynaActionForm, so no Struts mapping is needed.
		String sourceMethod = "updateTargetsInBean";		
		String setTargetValues = (String)request.getAttribute("setTargetValues");
		String missingResource = (String)request.getAttribute("includeValue");
		String isDecline = (String)request.getAttribute("isDeclineView");
		String  configType_i18n=I18N.getMsg("dc.common.COMPUTER", new Object[0]);
		Hashtable targetEnvObject = new Hashtable();
		ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
		Long loginID = SYMClientUtil.getLoginId(request);
		boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
		if((setTargetValues != null) && (missingResource != null))
		{
			String[] res = missingResource.split(",");
			Long[] limitedres = new Long[res.length];
			for(int i =0;i<res.length;i++)
			{
				limitedres[i] = Long.parseLong(res[i]);
			}
			if (configType.equalsIgnoreCase("User"))
			{
				configType_i18n =I18N.getMsg("dc.common.USER", new Object[0]);
				FilterHandler.getInstance();
       			targetEnvObject = FilterHandler.getDomainsGroupByResource(limitedres);
			}
			else if(isTechMappedWithCG)
			{
			targetEnvObject = FilterHandler.getInstance().getCgsGroupByResource(limitedres,loginID);
			}
			else
			{
				targetEnvObject = FilterHandler.getInstance().getRemoteOfficesGroupByResource(limitedres);
			}
		}
		LinkedHashMap somEnvObjects = ConfigurationUtil.getInstance().setServerEnvObjects(request);
		int mdSize = targetEnvObject.size();
		DynaActionForm[] validationLogic = null;
		if( (mdSize == 0) || (mdSize == 1) )
		{
			validationLogic = new DynaActionForm[1];
			multipleConfigForm.set( "VALIDATION_LOGIC_COUNT", 0 );
		}
		else
		{
			validationLogic = new DynaActionForm[mdSize + 1];
		}
		int serverType = 2;
		boolean isBranch = false;
		if( mdSize == 0 )
		{
			request.removeAttribute("includeValue");
			request.removeAttribute("setTargetValues");
			DynaActionForm[] targetForm = new DynaActionForm[1];
			int applyType = 2;
			targetForm[0] = cfgUtil.createDynaActionForm( "VALIDATION_LOGIC" );
			Properties prop = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm[0]);
			serverType = (Integer)prop.get("serverEnvType");
			isBranch = (Boolean)prop.get("isBranch");
			
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType,isBranch);
			
			if( prop.get("isLatest") == null ) {
				ConfigurationUtil.getInstance().setTargetForm( request, targetForm[0], configName, configType);
			}
			
			if(isTechMappedWithCG && configType != null && !configType.equalsIgnoreCase("Computer"))
			{
				if(configType.equalsIgnoreCase("User")||configType.equalsIgnoreCase("2"))
				{
					targetForm[0].set( "includeValue" , "");
				}
			}
			
			multipleConfigForm.set(  "VALIDATION_LOGIC", targetForm );
		}
		else if( mdSize == 1 )
		{
			DynaActionForm vlForm = cfgUtil.createDynaActionForm("VALIDATION_LOGIC");
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				String server_env = "";
				if(isTechMappedWithCG)
				{
					// Group names for custom-group technicians are split as in the other overload:
					// the text inside the parentheses is the environment, and the text before it
					// is the group.
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				String serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				request.setAttribute( "server_env", server_env );
				ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType, isBranch);
				ConfigurationUtil.getInstance().setTargetFormForInitValue( vlForm, serverType, serverName, branchLabel);
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if( includeValue != null )
				{
					String resString = includeValue.toString();
					vlForm.set( "includeValue" , resString );
				}
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[0] = vlForm;
				multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
			}
		}
		else if( mdSize > 1 )
		{
			validationLogic[0] = cfgUtil.createDynaActionForm( "VALIDATION_LOGIC" );
			String serverName = "";
			int i = 0;
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				DynaActionForm vlForm = cfgUtil.createDynaActionForm("VALIDATION_LOGIC");
				String server_env = "";
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				if(isTechMappedWithCG)
				{
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				SyMLogger.info(out,sourceClass,sourceMethod, "somEnvObjects got while getting remote offices is ::"+somEnvObjects);
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				// As in the other overload, several groups store server types 5 and 6 as 1 and 2.
				if(serverType == 5)
				{
					serverType = 1;
				}
				else if(serverType == 6)
				{
					serverType = 2;
				}
				vlForm.set("environmentType", serverType);
				vlForm.set("environmentValue", serverName );
				if(branchLabel != null) { vlForm.set("branchLabel", branchLabel ); }
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if(includeValue != null){ vlForm.set( "includeValue", includeValue.toString() );}
				
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[i + 1] = vlForm;
				validationLogic[i + 1].set( "environmentValue", serverName );
				i++;
			}
			DynaActionForm targetForm = validationLogic[0];
			ConfigurationUtil.getInstance().setServerEnvObjects(request);
			Properties serverProp = null;
			if("true".equals(isDecline)) {
				serverProp = ConfigurationUtil.getInstance().getServerPropFromDB(request);
			}else {
				serverProp = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm);
			}
			serverType = (Integer)serverProp.get("serverEnvType");
			String serverEnvName = (String)serverProp.get("serverEnvName");
			String branchLabel = (String)serverProp.get("branchLabel");
			isBranch =  (Boolean)serverProp.get("isBranch");
			if( (serverProp.get("isLatest") == null)  || ("true".equals(isDecline))) { 
				ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverType, serverEnvName, branchLabel );
			}
			multipleConfigForm.set(  "VALIDATION_LOGIC_COUNT",  mdSize );
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType, isBranch);
			multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
		}
	}

	public static Long getDCUserID(HttpServletRequest request){
		// Returns the dc_user_id parameter when it is all digits. Otherwise it returns the largest
		// DC_USER_ID mapped to the collectionID parameter, and otherwise null.
		// StringUtils.isNumeric rejects null and signs, so "-5" falls through to the collection
		// lookup. Lookup failures are logged and give null.
		String sourceMethod = "getDCUserID";
		Long dc_user_id = null;
		String dc_user_id_str = request.getParameter("dc_user_id");
		if(StringUtils.isNumeric(dc_user_id_str)){
			dc_user_id = Long.parseLong(dc_user_id_str);
		}else{
			String collectionID_str = request.getParameter("collectionID");//No I18N
			if(StringUtils.isNumeric(collectionID_str)){
				Long collectionID = Long.parseLong(collectionID_str);
				Long coll_user_id = null;
				try {
					coll_user_id = (Long)com.me.devicemanagement.framework.server.util.DBUtil.getMaxOfValue("DCUsersCollectionMapping", "DC_USER_ID", new Criteria(new Column("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
				} catch (Exception ex) {
					SyMLogger.info(out,sourceClass,sourceMethod,"exception while gettind dc_user_id for collection id ::"+collectionID);
				}
				dc_user_id = coll_user_id;
			}
		}
		return dc_user_id ;
    }
	
	public static DataObject addSDPMappedDCTemplate(Long templateID) throws SyMException{
		// Adds an SDPMappedDCTemplate row for the template unless one already exists. It returns
		// the DataObject: either the existing rows or the one just added. Failures are logged, and
		// the DataObject as far as it got, possibly null, is returned.
		DataObject resultDO = null;
		try {
            Criteria criteria = new Criteria(Column.getColumn("SDPMappedDCTemplate", "TEMPLATE_ID"), templateID, QueryConstants.EQUAL);
            resultDO = SyMUtil.getPersistence().get("SDPMappedDCTemplate", criteria);
            if (resultDO.isEmpty()) {
                Row mapRow = new Row("SDPMappedDCTemplate");
                mapRow.set("TEMPLATE_ID", templateID);
                resultDO.addRow(mapRow);
                SyMUtil.getPersistence().add(resultDO);
            }
            else
            {
        		out.log(Level.INFO, "Template id has been already published to sdp : "+ templateID);
        	}
        }
        catch (Exception ex) {
    		out.log(Level.SEVERE, "Caught exception while adding templateid to sdp details : "+ templateID, ex);
        }
		return resultDO;
	}
    
}
