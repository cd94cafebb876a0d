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

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil{
    private static Logger out = Logger.getLogger("ConfigLogger");
    private static String sourceClass = "SYMConfigUtil";
    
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
    
    private SYMConfigUtil(){}
    
    public static String getCurrentStep(HttpServletRequest request){
        Properties cfgParams = getCurrentStepProperties(request);
        return cfgParams.getProperty("NAME");
    }
    
    public static Properties getCurrentStepProperties(HttpServletRequest request){
        List configList = (List)request.getSession().getAttribute("configList");
        // Unboxing throws NullPointerException if currentStepNo is not in the session. The step
        // number must be a valid index into configList.
        int currentStepNo = (Integer)request.getSession().getAttribute("currentStepNo");
        Properties cfgParams = (Properties)configList.get(currentStepNo);
        return cfgParams;
    }
    
    /**
     * The match is case-insensitive. Any action other than Deploy or ApplyNow yields draft (1). A
     * null action throws NullPointerException.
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
    private static Hashtable configKeyID = new Hashtable();
    private static Hashtable configKeyName = new Hashtable();
    
    /**
     * Loads both ConfigKey maps at most once per class load. A failed load leaves the flag set, so
     * the next call tries again, and it may keep any rows that were put into the maps before the
     * failure. The check-then-load is not synchronized, so concurrent first calls may each query
     * the table. The criteria selects rows whose LABEL is not null.
     */
    private static boolean fetchConfigKey(){
        if(fetchConfigKey){
            try{
                Criteria criteria = new Criteria(Column.getColumn("ConfigKey", "LABEL"), null, 1);
                DataObject merged = SyMUtil.getPersistence().get("ConfigKey", criteria);
                Iterator configKeyDOforWinDepend = merged.getRows("ConfigKey");
                
                while (configKeyDOforWinDepend.hasNext())
                {
                    Row tempConfigKeyRow = (Row) configKeyDOforWinDepend.next();
                    configKeyID.put(tempConfigKeyRow.get("LABEL"), tempConfigKeyRow.get("CONFIG_KEY_ID"));
                    configKeyName.put(tempConfigKeyRow.get("CONFIG_KEY_ID"), tempConfigKeyRow.get("LABEL"));
                }
                // The flag is cleared only after every row has been cached, so a load interrupted
                // by an exception is retried on a later call.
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
     * Returns -1 both when the label has no cached ID and when the cache could not be loaded, so
     * callers cannot tell these two cases apart.
     */
    public static int getConfigKeyID(String configName){
        if(fetchConfigKey()){
            if(configKeyID.get(configName)==null){
                out.log(Level.WARNING,"ConfigKey not available for the ConfigName {0}",new Object[]{configName});
                return -1;
            }else{
                return ((Integer)configKeyID.get(configName)).intValue();
            }
        }else{
            return -1;
        }
    }
    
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
    private static Hashtable configID = new Hashtable();
    private static Hashtable configName = new Hashtable();
    
    /**
     * Loads the Configuration name/ID maps the same way, at most once and retried after a failure.
     * No method shown reads configID or configName.
     */
    private static boolean fetchConfig(){
        if(fetchConfig){
            try{
                Criteria criteria = new Criteria(Column.getColumn("Configuration", "CONFIG_NAME"), null, 1);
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
     * Copies every entry of beanProps into the form. Each key must name a property of the form, or
     * getDynaProperty returns null and the type lookup fails. FormFile properties are never set.
     */
    public static DynaActionForm populateFormBean(Hashtable beanProps, DynaActionForm dynaForm){
        DynaClass dynaClass = dynaForm.getDynaClass();
        String formName = dynaClass.getName();
        for(Enumeration e=beanProps.keys();e.hasMoreElements();){
            String propName = (String)e.nextElement();
            DynaProperty dynaProperty = dynaClass.getDynaProperty(propName);
            out.log(Level.FINEST,"Populating the parameter {0}...",new Object[]{propName});
            String type = dynaProperty.getType().getName();
            if(type.equals("org.apache.struts.upload.FormFile"))
                continue;
            if(type.equals("java.lang.String")){
                String value = (String)beanProps.get(propName);
                // "--" marks a String value that is left unset in the form. The value must not be
                // null.
                if(!value.equals("--"))
                    dynaForm.set(propName, value);
            }else{
                if(type.equals("java.lang.Integer")){
                    Integer value = (Integer)beanProps.get(propName);
                    // Only positive Integers are copied, so 0 or a negative ID leaves the form's
                    // current value in place. A null value throws NullPointerException.
                    if(value.intValue()>0)
                        dynaForm.set(propName, value);
                }else{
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
                Row reg = new Row("RegistryConfig");
                reg.set("CONFIG_DATA_ID", configDataID);
                String property = dynaProperty[i].getName();
                String type = dynaProperty[i].getType().getName();
                if(!type.equals("java.lang.Boolean") && !property.equals("GLOBAL_ACTION") && !property.equals("PERSONAL_EXCLUDE") && !property.equals("LOCAL_FILE") && !property.equals("FILE_LOCATION_TYPE") && !property.equals("FILE_SELECTED")){
                    String value = (String)dynaForm.get(property);
                    if(value!=null){
                        // An unknown property label gets CONFIG_KEY_ID -1 rather than being
                        // skipped.
                        reg.set("CONFIG_KEY_ID", Integer.valueOf(getConfigKeyID(property)));
                        // The lookup matches on the values already set in reg, so a row that
                        // exists for this data ID and key is never added twice.
                        Row regRow = dataObject.getRow("RegistryConfig", reg);
                        if(regRow==null){
                            out.log(Level.INFO,"The dataobject not contains the row .");
                            out.log(Level.INFO,"So the row is added for property "+configKeyID);
                            reg.set("VALUE_DATA", value);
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
            throw new SyMException(1001,ex);
        }
        out.log(Level.INFO,"Config DO constructed for Registry Configuration...");
        out.log(Level.INFO,"Start of createRegistryConfigDO");
        return dataObject;
    }
    
    /**
     * Order matters here. Each existing row is updated, or marked for deletion when its form value
     * is empty, and its form field is then cleared. Deletions are applied only after the iteration
     * ends, so the row iterator is not disturbed. Any fields still non-empty afterwards are new
     * keys, and createRegistryConfigDO adds them.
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
                String configKeyName = getConfigKeyName(configKeyID);
                // If the key ID has no cached label, configKeyName is null and the form lookup
                // fails. A null form value makes the equals test below throw.
                String value = (String)dynaForm.get(configKeyName);
                out.log(Level.INFO,"value from dynaform for property :"+configKeyName+" is :"+value);
                if(value.equals("")){
                    out.log(Level.INFO,"value from dynaform for property "+configKeyName+" is empty");
                    deleteRows.add(registryConfig);
                    update = true;
                    out.log(Level.INFO,"RegistryConfig row deleted for {0}...",new Object[]{configKeyName});
                    continue;
                }
                else {
                    out.log(Level.INFO,"value from dynaform for property "+configKeyName+" is not empty");
                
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
                // Clearing the field marks the key as handled, so the add pass below does not
                // insert it again. Rows queued for deletion skip this step through continue, but
                // their field is already empty.
                dynaForm.set(configKeyName, "");
            } 
            
            out.log(Level.FINEST,"deleteRows vector :"+deleteRows);
            for(int i=0;i<deleteRows.size();i++){
                dataObject.deleteRow((Row)deleteRows.elementAt(i));
            }
            
            DynaClass dynaClass = dynaForm.getDynaClass();
            DynaProperty [] dynaProperty = dynaClass.getDynaProperties();
            boolean add = false;
            for(int i=0;i<dynaProperty.length;i++){
                String property = dynaProperty[i].getName();
                // The cast assumes every form property holds a String. A non-empty field of any
                // property triggers createRegistryConfigDO for the whole form.
                String value = (String)dynaForm.get(property);
                if(value!=null && !value.equals("") ){
                    add = true;
                }
            }
            out.log(Level.INFO,"add value is :"+add);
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
     * Returns the row only when at least one column differs from the form value, compared as
     * strings; otherwise it returns null. IS_DNS_NAME and MODEL_NAME are never copied from the
     * form. They are derived from PRINTER_NAME whenever PRINTER_NAME changes.
     */
    public static Row getModifiedPrinterRow(Row row,DynaActionForm dynaForm){
        boolean update = false;
        List columnList = row.getColumns();
        for(int j=0;j<columnList.size();j++){
            String columnName = (String)columnList.get(j);
            if(!(columnName.equals("IS_DNS_NAME") || columnName.equals("MODEL_NAME"))){
                DynaClass dynaClass = dynaForm.getDynaClass();
                DynaProperty dynaProperty = dynaClass.getDynaProperty(columnName);
                if(dynaProperty!=null){
                    Object dynaValue = dynaForm.get(columnName);
                    // A null form value or DO value throws here, so the null checks below never
                    // see null.
                    String stringDynaValue = dynaValue.toString();
                    Object doValue = row.get(columnName);
                    String stringDOValue = doValue.toString();
                    if(stringDynaValue!=null && stringDOValue!=null && !stringDynaValue.equals(stringDOValue)){
                        out.log(Level.FINEST,"Modified the parameter {0}...",new Object[]{columnName});
                        row.set(columnName, dynaValue);
                        update = true;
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
     * Maps each key label to its VALUE_DATA. Keys with no cached label are all stored under null,
     * and Hashtable rejects a null key.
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
     * Flattens the first row of every table not named in the exclusion list into one map, skipping
     * CONFIG_DATA_ID. The same column name in two tables keeps the last value read, and a null
     * column value makes Hashtable throw.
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
     * Returns null as soon as any non-excluded String property is non-empty. Otherwise it returns
     * a vector with one message. After an exception it returns an empty vector, not null.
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
     * A count of 0 keeps only element 0. A count of n copies elements 1 through n, so the input
     * must hold at least n+1 forms.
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
    
    public static void setInfoMessage(String configName, String configAction,int status, HttpServletRequest request){
        setInfoMessage(configName, configAction, status,null, request);
    }

    /**
     * Caches the logged-in user ID in the session on first use. It may return null if the lookup
     * throws before the ID is set.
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
        // The returned ID is not used here. The call only makes sure USER_ID is cached in the
        // session.
        getUserID(request);
        // Names longer than 25 characters are cut to their first 25 characters plus "...", so a
        // 30-character name shows as 28 characters; configFullName keeps the uncut name for the
        // template link and message.
        if (configName.length() > 25) {
            configName = configName.substring(0, 25) + "...";
        }
        String infoMessage = configName + " " +I18N.getMsg("dc.conf.conf_util.has_been")+" ";
        String infoMessageUrl = ""; 
        String infoMsgLinkLabel = "";


        if(configAction!=null){
            infoMessage += I18N.getMsg(configAction, new Object[0]);
            // The "and" joiner is added only for statuses that append a further phrase below. For
            // 13 and 25 the message is replaced outright, so no joiner is needed.
            if(status==2 || status==9 || status==1)
                infoMessage+=" "+I18N.getMsg("dc.common.AND")+" ";
          
        }
        
        if (status==2)
            infoMessage += I18N.getMsg("dc.conf.conf_util.dep_succs");
        else {
            if(status==1 || status==9){
                String msg = I18N.getMsg("dc.conf.conf_util.save_draft");
                Boolean isSavedAsTemplate= Boolean.valueOf(request.getParameter("IS_USERDEF_TEMPLATE"));
                // Boolean.valueOf never returns null, so only the second test decides. Any
                // parameter value other than "true" (ignoring case), including a missing
                // parameter, counts as false.
                if(isSavedAsTemplate!=null && isSavedAsTemplate)
                {
                	String tempLinkMsg = "_Template";
                	if(configFullName.toLowerCase().contains(tempLinkMsg.toLowerCase()))
                	{
                	// split takes a regular expression and matches case-sensitively, while the
                	// contains check above ignores case. A name holding "_template" in lower case
                	// passes the check but is not split, so configName stays whole. If the name
                	// begins with "_Template", arr[0] is an empty string.
                	String[] arr = configFullName.split( tempLinkMsg );               	
                	configName = arr[0];

                	}
                	infoMessage =configName + " " +I18N.getMsg("dc.conf.conf_util.has_been")+" ";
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
        if(status==2){
            if("User".equals(configType))
                infoMessage += " "+I18N.getMsg("dc.conf.conf_util.conf_in_next_logon");
            else
                infoMessage += " "+I18N.getMsg("dc.conf.conf_util.reboot_machine");
            infoMessage += " "+I18N.getMsg("dc.conf.conf_util.ref_pol");
        }
        // Status 25 replaces every message built above, including any configAction text. Status 13
        // likewise replaces the whole message rather than appending to it.
        if(status==25){
                infoMessage=I18N.getMsg("dc.conf.conf_util.err_occur")+"  "+configName+".";
        }
        // infoMessage is stored in the session, but the link URL and label are stored only on the
        // request, so they do not outlive this request.
        request.getSession().setAttribute("infoMessage", infoMessage);
        request.setAttribute("infoMessageUrl", infoMessageUrl);
        request.setAttribute("infoMsgLinkLabel", infoMsgLinkLabel);
        }
        catch (Exception ex) {
            Logger.getLogger(SYMConfigUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private static boolean fetchQuickNote = true;
    private static Hashtable ht = new Hashtable();
    
}
