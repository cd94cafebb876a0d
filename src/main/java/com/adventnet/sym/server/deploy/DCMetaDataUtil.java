package com.adventnet.sym.server.deploy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Product-level extension of the framework DCMetaDataUtil. It adds the RW, Mac and Linux metadata
 * key names and maps each metadata key to the client-data folder it is recorded under. The logger
 * used by the methods here is inherited from the framework class.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

	private Logger cglogger = Logger.getLogger("CustomGroupLogger");
	public static final Integer MASTER_REPOSITORY_LOCK = new Integer(1);
	public static final Integer CG_DELETED = new Integer(0);
	public static final Integer CG_ACTIVE = new Integer(1);
	public static final String OS_VERSION = "OS-Version";
    public static final Integer OS_VERSION_DATA = new Integer(100);
    public static final Integer DS_INFO_LOCK = new Integer(2);
    
    public static final String COMPUTER_META_DATA_RW = "ComputerMetaDataRW";
    public static final String COMPUTER_AA_META_DATA_RW = "ComputerAAMetaDataRW";
    public static final String USER_META_DATA_RW = "UserMetaDataRW";
    public static final String USER_AA_META_DATA_RW = "UserAAMetaDataRW";
    public static final String COMPUTER_MAC_META_DATA_RW = "ComputerMacMetaDataRW";
    public static final String COMPUTER_MAC_AA_META_DATA_RW = "ComputerMacAAMetaDataRW";
    public static final String USER_MAC_META_DATA_RW = "UserMacMetaDataRW";
    public static final String USER_MAC_AA_META_DATA_RW = "UserMacAAMetaDataRW";
    public static final String COMPUTER_LINUX_META_DATA_RW = "ComputerLinuxMetaDataRW";
    public static final String COMPUTER_LINUX_AA_META_DATA_RW = "ComputerLinuxAAMetaDataRW";
    public static final String USER_LINUX_META_DATA_RW = "UserLinuxMetaDataRW";
    public static final String USER_LINUX_AA_META_DATA_RW = "UserLinuxAAMetaDataRW";
    public static final String RH_YUM_CACHE_DETAILS = "RHYumCacheDetails";
    public static final String SUSE_TOKEN_CHECK = "SuseTokenCheck";
    
    public static final String INVENTORY_ANTIVIRUS_LIST = "InvAntivirusList";
    
	public static DCMetaDataUtil cfgUtil = null;
	
	public static final int APACHE_UPGRADED_BUILD_NUMBER=100229;
	
	/**
	 * Lazy singleton. The method is synchronized so that concurrent first calls still create only
	 * one instance. The methods below always reach shared state through this instance.
	 */
	public static synchronized DCMetaDataUtil getInstance(){
		if(cfgUtil == null){
			cfgUtil = new DCMetaDataUtil();
		}
		return cfgUtil;
	}
	
	/**
	 * Stamps the "DsWebSettingsInfoChanged" master parameter with the current time in
	 * milliseconds, but only when the status file's "dswebsettingschanged" property equals "true"
	 * exactly (case-sensitive). A non-MSP setup stamps only the default customer. An MSP setup
	 * stamps every customer in the DB.
	 */
	public void updateDsWebSettingsMetaData() {	    
	    final String clientDataFolderPath = DCMetaDataUtil.getInstance().getClientDataDir();
        final String dsWebSettingsChangedStatusFile = clientDataFolderPath + File.separator + "ds-data" + File.separator + "dswebsettingschangedstatus.conf";
        try {
            final Properties dsWebSettingsChangedProperties = FileAccessUtil.readProperties(dsWebSettingsChangedStatusFile);
            final String fileChangeStatus = dsWebSettingsChangedProperties.getProperty("dswebsettingschanged");
            logger.log(Level.INFO, "Is DswebSettingsFileChanged  {0}" + fileChangeStatus);     
            if(fileChangeStatus.equals("true")) {
               try{ 
                    Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    if(!isMSP) {
                         SelectQuery getDefaultCustomerQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
                         getDefaultCustomerQuery.addSelectColumn(new Column("CustomerInfo", "*"));
                         Criteria defaultCustCri = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), "DC_CUSTOMER", 0);
                         getDefaultCustomerQuery.setCriteria(defaultCustCri);
                                                  
                         DataObject defaultCustomerDO = (DataObject) SyMUtil.getPersistence().get(getDefaultCustomerQuery);
                         // If no CustomerInfo row matches, nothing is stamped and the success
                         // message below is still logged.
                         if(!defaultCustomerDO.isEmpty()) {
                             Row customerInfoFRow = defaultCustomerDO.getFirstRow("CustomerInfo");
                             Long defaultCustomerId  = new Long(customerInfoFRow.get("CUSTOMER_ID").toString());
                             
                             DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("DsWebSettingsInfoChanged" , (System.currentTimeMillis())+"", defaultCustomerId);
                         }
                     }
                     else {
                         Long []customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                         for (Long customerId : customerIds ) {                        
                         // Each customer gets its own System.currentTimeMillis() call, so the
                         // stamped values can differ slightly between customers.
                         DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("DsWebSettingsInfoChanged" , (System.currentTimeMillis())+"", customerId);
                        }
                     }
                     logger.log(Level.INFO, "DsWebSettings data parameter updated successfully {0}");
               }
               catch(SyMException ex)
               {
                   logger.log(Level.SEVERE, "Exception in getting customer ids from db {0}",ex);
               }  
            }
        }
        catch (Exception ex) {
            logger.log(Level.INFO,"Exception in updating DS websettings Meta data"+ex);
        }        	
	}
	
	 public String getScriptRepositoryDirRelative(){
	       return "scripts-repository";
	    }
	 public String getScriptRepositoryHome(Long customerId) {
		 	String scriptRepHome =  getClientDataDir(customerId)+File.separator+getScriptRepositoryDirRelative();
		 	return scriptRepHome;
	    }

	 public String getScriptRepositoryDir(){
	       // The folder name here must stay equal to getScriptRepositoryDirRelative(), or the
	       // customer-less and per-customer repository paths will drift apart.
	       String scriptTemplateDir = getClientDataDir()+File.separator+"scripts-repository";
	       return scriptTemplateDir;
	    }
	 /**
	  * A configId of -1 means "no configuration-specific routing", so the RW-type comparison
	  * decides which keys are touched.
	  */
	 public synchronized void addOrUpdateMetaData(final Long collectionId, final int collectionType, final int oldApplyType, final int newApplyType, final String domainNetBIOSName, final long customerID, final int platFormID,final Boolean oldRWType,final Boolean newRWType) throws SyMException {
	       this.addOrUpdateMetaData(collectionId, collectionType, oldApplyType, newApplyType, domainNetBIOSName, customerID,platFormID,-1,oldRWType,newRWType);
	 }
	 /**
	  * Passes false for both RW flags, so routing always takes the unchanged-RW branch with the
	  * plain (non-RW) key names.
	  */
	 public synchronized void addOrUpdateMetaData(final Long collectionId, final int collectionType, final int oldApplyType, final int newApplyType, final String domainNetBIOSName, final long customerID, final int platFormID,final Integer configId) throws SyMException {
		 addOrUpdateMetaData(collectionId, collectionType, oldApplyType, newApplyType, domainNetBIOSName, customerID, platFormID,configId,false,false);
	 }
    /**
     * Works out which metadata keys a collection change affects and refreshes each of them.
     * Platform 2 selects the Mac key names and platform 3 the Linux key names; any other value
     * keeps the default names. Collection type 2 touches user keys and 1 touches computer keys;
     * any other type touches nothing. Apply type 2 corresponds to the AA keys. Since configId is
     * unboxed in the comparison, a null configId throws NullPointerException.
     */
    public synchronized void addOrUpdateMetaData(final Long collectionId, final int collectionType, final int oldApplyType, final int newApplyType, final String domainNetBIOSName, final long customerID, final int platFormID,final Integer configId,final Boolean oldRWType,final Boolean newRWType) throws SyMException {
        String userMeta = "UserMetaData";
        String userAAMeta = "UserAAMetaData";
        String computerMeta = "ComputerMetaData";
        String computerAAMeta = "ComputerAAMetaData";
        if(platFormID == 2)
         {
        	 userMeta = "UserMacMetaData";
             userAAMeta = "UserMacAAMetaData";
             computerMeta = "ComputerMacMetaData";
             computerAAMeta = "ComputerMacAAMetaData";
         } else if(platFormID == 3){
        	 userMeta = "UserLinuxMetaData";
             userAAMeta = "UserLinuxAAMetaData";
             computerMeta = "ComputerLinuxMetaData";
             computerAAMeta = "ComputerLinuxAAMetaData";
         }
        // A configuration-specific call takes precedence over all RW and apply-type handling. Only
        // the AA key of the collection type is refreshed, and configIds 452 and 1902 redirect that
        // key to their own names.
        if(configId!=-1) {
            if (configId == 452) {
                userAAMeta = "SSPUserMetaData";
                computerAAMeta = "SSPComputerMetaData";
            } else if(configId == 1902) {
            	 computerAAMeta =  "BlockExecComputerMetaData";
            }
            if(collectionType == 2){
            addOrUpdateMetaData(userAAMeta, customerID, domainNetBIOSName);
            }else if(collectionType == 1){
                addOrUpdateMetaData(computerAAMeta, customerID, domainNetBIOSName);
            }
        }
        else if(oldRWType!= newRWType) {
            // These defaults are always overwritten in both branches below, so only the
            // assignments inside the branches matter.
            String oldUserMeta = "UserMetaDataRW";
            String oldUserAAMeta = "UserAAMetaDataRW";
            String oldComputerMeta = "ComputerMetaDataRW";
            String oldComputerAAMeta =  "ComputerAAMetaDataRW";
            // Moving from RW to non-RW: the "old" names are the RW variants and the current names
            // are the plain variants, both for the same platform.
            if(oldRWType){
                oldUserMeta = "UserMetaDataRW";
                oldUserAAMeta = "UserAAMetaDataRW";
                oldComputerMeta = "ComputerMetaDataRW";
                oldComputerAAMeta =  "ComputerAAMetaDataRW";
                userMeta = "UserMetaData";
                userAAMeta = "UserAAMetaData";
                computerMeta = "ComputerMetaData";
                computerAAMeta = "ComputerAAMetaData";
                if(platFormID == 2){
                    userMeta = "UserMacMetaData";
                    userAAMeta = "UserMacAAMetaData";
                    computerMeta = "ComputerMacMetaData";
                    computerAAMeta = "ComputerMacAAMetaData";
                    oldUserMeta = "UserMacMetaDataRW";
		    oldUserAAMeta="UserMacAAMetaDataRW";
		    oldComputerMeta="ComputerMacMetaDataRW";
		    oldComputerAAMeta="ComputerMacAAMetaDataRW";
                }
                else  if(platFormID == 3){
                    userMeta = "UserLinuxMetaData";
                    userAAMeta = "UserLinuxAAMetaData";
                    computerMeta = "ComputerLinuxMetaData";
                    computerAAMeta = "ComputerLinuxAAMetaData";
                    oldUserMeta = "UserLinuxMetaDataRW";
		    oldUserAAMeta="UserLinuxAAMetaDataRW";
		    oldComputerMeta="ComputerLinuxMetaDataRW";
		    oldComputerAAMeta="ComputerLinuxAAMetaDataRW";
                }
            }
            else{
                oldUserMeta = "UserMetaData";
		    oldUserAAMeta="UserAAMetaData";
		    oldComputerMeta="ComputerMetaData";
		    oldComputerAAMeta="ComputerAAMetaData";
                userMeta = "UserMetaDataRW";
                userAAMeta = "UserAAMetaDataRW";
                computerMeta = "ComputerMetaDataRW";
                computerAAMeta =  "ComputerAAMetaDataRW";
                if(platFormID == 2){
                    userMeta = "UserMacMetaDataRW";
                    userAAMeta = "UserMacAAMetaDataRW";
                    computerMeta = "ComputerMacMetaDataRW";
                    computerAAMeta = "ComputerMacAAMetaDataRW";
                    oldUserMeta = "UserMacMetaData";
		    oldUserAAMeta="UserMacAAMetaData";
		    oldComputerMeta="ComputerMacMetaData";
		    oldComputerAAMeta="ComputerMacAAMetaData";
                }
                else  if(platFormID == 3){
                    userMeta = "UserLinuxMetaDataRW";
                    userAAMeta = "UserLinuxAAMetaDataRW";
                    computerMeta = "ComputerLinuxMetaDataRW";
                    computerAAMeta = "ComputerLinuxAAMetaDataRW";
                    oldUserMeta = "UserLinuxMetaData";
		    oldUserAAMeta="UserLinuxAAMetaData";
		    oldComputerMeta="ComputerLinuxMetaData";
		    oldComputerAAMeta="ComputerLinuxAAMetaData";
                }
            }
            // When both the apply type and the RW flavour change, two keys are refreshed. One is
            // the key of the apply type being left, under the old flavour. The other is the key of
            // the apply type being entered, under the new flavour.
            if(newApplyType != oldApplyType)
            {
                if(collectionType == 2) 
		    {
                    if(newApplyType ==  2){
                        addOrUpdateMetaData(oldUserMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(userAAMeta, customerID, domainNetBIOSName);
    		    }else{
                        addOrUpdateMetaData(userMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(oldUserAAMeta, customerID, domainNetBIOSName);
    		    }
                }
                else if(collectionType == 1){
                    if(newApplyType ==  2){
                        addOrUpdateMetaData(oldComputerMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(computerAAMeta, customerID, domainNetBIOSName);
    		    }else{
                        addOrUpdateMetaData(computerMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(oldComputerAAMeta, customerID, domainNetBIOSName);
    		    }
                }
            }
            else
            {
                // With the apply type unchanged, the same key is refreshed under both flavours, so
                // both the old and new files are regenerated.
                if(collectionType == 2) 
		    {
                    if(newApplyType ==  2){
                        addOrUpdateMetaData(userAAMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(oldUserAAMeta, customerID, domainNetBIOSName);
    		    }else{
                        addOrUpdateMetaData(userMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(oldUserMeta, customerID, domainNetBIOSName);
    		    }
                }
                else if(collectionType == 1){
                    if(newApplyType ==  2){
                        addOrUpdateMetaData(computerAAMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(oldComputerAAMeta, customerID, domainNetBIOSName);
    		    }else{
                        addOrUpdateMetaData(computerMeta, customerID, domainNetBIOSName);
                        addOrUpdateMetaData(oldComputerMeta, customerID, domainNetBIOSName);
    		    }
                }
	    }
        }
        else
        {
            // RW flags are equal here, so oldRWType alone decides the flavour. When it is false,
            // the names chosen at the top are kept. A null flag throws NullPointerException on
            // unboxing.
            if(oldRWType){
                userMeta = "UserMetaDataRW";
                userAAMeta = "UserAAMetaDataRW";
                computerMeta = "ComputerMetaDataRW";
                computerAAMeta =  "ComputerAAMetaDataRW";
                if(platFormID == 2){
                    userMeta = "UserMacMetaDataRW";
                    userAAMeta = "UserMacAAMetaDataRW";
                    computerMeta = "ComputerMacMetaDataRW";
                    computerAAMeta = "ComputerMacAAMetaDataRW";
                }
                else  if(platFormID == 3){
                    userMeta = "UserLinuxMetaDataRW";
                    userAAMeta = "UserLinuxAAMetaDataRW";
                    computerMeta = "ComputerLinuxMetaDataRW";
                    computerAAMeta = "ComputerLinuxAAMetaDataRW";
                }
            }
           // A change of apply type moves the collection between the plain and AA keys, so both
           // keys are refreshed.
           if(newApplyType != oldApplyType)
           {
               if(collectionType == 2) 
		   {
                   addOrUpdateMetaData(userMeta, customerID, domainNetBIOSName);
                   addOrUpdateMetaData(userAAMeta, customerID, domainNetBIOSName);
	       }
               else if(collectionType == 1){
                   addOrUpdateMetaData(computerMeta, customerID, domainNetBIOSName);
                   addOrUpdateMetaData(computerAAMeta, customerID, domainNetBIOSName);
	       }
           }
           else
           {
               // Apply type unchanged: only the key for the current apply type is refreshed.
               if(collectionType == 2) 
		   {
                   if(newApplyType == 2){
                       addOrUpdateMetaData(userAAMeta, customerID, domainNetBIOSName);
		   }
                   else{
                       addOrUpdateMetaData(userMeta, customerID, domainNetBIOSName);
		   }
	       }
       else if(collectionType == 1){
                   if(newApplyType == 2){
                       addOrUpdateMetaData(computerAAMeta, customerID, domainNetBIOSName);
		   }
                   else{
                       addOrUpdateMetaData(computerMeta, customerID, domainNetBIOSName);
		   }
	       }
           }
        }
    }    
    
    /**
     * Records or refreshes one ClientMetaData row for the key, customer and domain, and then
     * updates the domain's master repository entry. Every failure inside is caught and logged, so
     * callers never receive an exception from this method.
     */
    public synchronized void addOrUpdateMetaData(final String metaDataKey, final long customerID, final String domainNetBIOSName) throws SyMException {

        try {
            String metaDataFilePath = "";
            final String prohibitedSWPath = "client-data"+File.separator + customerID + File.separator + "inventory" + File.separator + "prohibited-sw";
            final String uninstallSWPath = "client-data"+File.separator + customerID + File.separator + "inventory" + File.separator + "uninstall-sw";
            final String uninstallSWNotifyPath = "client-data"+File.separator + customerID + File.separator + "inventory" + File.separator + "settings";
            final String swMeteringPath = "client-data"+File.separator + customerID + File.separator + "inventory" + File.separator + "swmetering";
            final String usbReportPath = "client-data"+File.separator + customerID + File.separator + "report-settings";
            final String usbAlertReportPath = "client-data"+File.separator + customerID + File.separator + "report-settings";
            final String deploymentTemplatePath = "client-data"+File.separator + customerID + File.separator + "deployment-policies";
            final String declinePatchPath = "client-data"+File.separator + customerID + File.separator + "patch" + File.separator + "declined-patches";
            final String patchPath = "client-data"+File.separator + customerID + File.separator + "patch" ;
            final String approvedPatchPath = "client-data"+File.separator + customerID ;
            final String agentComSettingsPath = "client-data"+File.separator + customerID + File.separator + "agent";
            final String fileScanRulesPath= "client-data"+File.separator + customerID + File.separator + "inventory" + File.separator +"fileScanRules";
            // The OS-version file path contains no customer id, so all customers share the same
            // folder.
            final String OSVersionXmlPath= "client-data"+File.separator ;
            final String invScanSetting="client-data"+File.separator + customerID + File.separator + DCMetaDataConstants.INV_WMI_CLASSES_PATH;
          
            // Keys are matched case-insensitively. Any key not listed falls back to the per-domain
            // path. Adding a key that lives elsewhere needs a branch here, or its row will point
            // at the domain folder.
            if(metaDataKey.equalsIgnoreCase("AutoUninstallSWData")){
                metaDataFilePath = prohibitedSWPath;
            }
            else if(metaDataKey.equalsIgnoreCase("ProhibitedSWGlobalFilter")){
                metaDataFilePath = prohibitedSWPath;
            }
            else if(metaDataKey.equalsIgnoreCase("ProhibitedSWData")){
                metaDataFilePath = prohibitedSWPath + File.separator + "psw-resources";
            }
            else if(metaDataKey.equalsIgnoreCase("InvScanData")){
                metaDataFilePath = invScanSetting;
            }
            else if(metaDataKey.equalsIgnoreCase("swmeter-rules")){
        	metaDataFilePath =swMeteringPath;
            }
            else if(metaDataKey.equalsIgnoreCase("SilentUninstallSWData")){
                metaDataFilePath = uninstallSWPath;
            }
            else if(metaDataKey.equalsIgnoreCase("SoftwareNotificationData")){
                metaDataFilePath = uninstallSWNotifyPath;
            }else if(metaDataKey.equalsIgnoreCase("DiffNotificationData")){
                metaDataFilePath = uninstallSWNotifyPath;
            }else if(metaDataKey.equalsIgnoreCase("usb-settings")){
                metaDataFilePath = usbReportPath;
            }else if(metaDataKey.equalsIgnoreCase("usb-alert-settings")){
                metaDataFilePath = usbAlertReportPath;
            }else if(metaDataKey.equalsIgnoreCase("deployment-policies")){
                metaDataFilePath = deploymentTemplatePath;
            }else if(metaDataKey.equalsIgnoreCase("declined-family") || metaDataKey.equalsIgnoreCase("declined-applications") || metaDataKey.equalsIgnoreCase("declined-patches")){
                metaDataFilePath = declinePatchPath;
            }else if(metaDataKey.equalsIgnoreCase("RHYumCacheDetails") ||  metaDataKey.equalsIgnoreCase("SuseTokenCheck")){
		metaDataFilePath=patchPath;
	    }else if(metaDataKey.equalsIgnoreCase("approved-patches")){
		metaDataFilePath=approvedPatchPath;
	    }else if(metaDataKey.equalsIgnoreCase("AgentComponentSettings")){
		metaDataFilePath=agentComSettingsPath;
	    }else if(metaDataKey.equalsIgnoreCase("InvFileScanRules")){
		metaDataFilePath=fileScanRulesPath;
	    }else if(metaDataKey.equalsIgnoreCase(OS_VERSION)){
		metaDataFilePath=OSVersionXmlPath;
	    }
	    else {
                metaDataFilePath = getDomainsPath(customerID, domainNetBIOSName);
            }

            // At most one row is expected per key, domain and customer. An existing row is updated
            // in place rather than duplicated.
            final DataObject resultDO = getMetaData(metaDataKey, domainNetBIOSName, customerID);
            final String metaDataFileName = getMetaDataFileNameForKey(metaDataKey);
            logger.log(Level.INFO, "Final MetaData File Name : "+metaDataFileName);
            if (resultDO.isEmpty()) {
                final Row metaDataRow = new Row("ClientMetaData");
                metaDataRow.set("META_DATA_KEY", metaDataKey);
                metaDataRow.set("CUSTOMER_ID", customerID);
                metaDataRow.set("DOMAIN_NETBIOS_NAME", domainNetBIOSName);
                metaDataRow.set("META_DATA_FILE_NAME", metaDataFileName);
                metaDataRow.set("META_DATA_FILE_PATH", metaDataFilePath);
                // MODIFIED_TIME is stored in seconds, unlike the millisecond stamps written by
                // updateDsWebSettingsMetaData.
                metaDataRow.set("MODIFIED_TIME", System.currentTimeMillis() / 1000);

                resultDO.addRow(metaDataRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                final Row metaDataRow = resultDO.getRow("ClientMetaData");
                metaDataRow.set("META_DATA_KEY", metaDataKey);
                metaDataRow.set("CUSTOMER_ID", customerID);
                metaDataRow.set("DOMAIN_NETBIOS_NAME", domainNetBIOSName);
                metaDataRow.set("META_DATA_FILE_NAME", metaDataFileName);
                metaDataRow.set("META_DATA_FILE_PATH", metaDataFilePath);
                metaDataRow.set("MODIFIED_TIME", System.currentTimeMillis() / 1000);
                
                resultDO.updateRow(metaDataRow);
                SyMUtil.getPersistence().update(resultDO);

            }
    
            // The repository entry is keyed by the lowercased domain name. This applies even to
            // keys whose file path has no domain, so a null domainNetBIOSName fails here and the
            // failure is only logged. The ClientMetaData row has already been written at that
            // point.
            final String domainsDir = "domains"+File.separator+domainNetBIOSName.toLowerCase();
            // This runs only after the row was persisted. If persistence throws, the master
            // repository entry is left unchanged.
            this.addOrUpdateMasterRepository(domainNetBIOSName, domainsDir, getMetaDataFileNameForKey("metaData"), new Integer(300), customerID);
        } 
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while add/updating meta data for given Domain NetBIOS Name: " + domainNetBIOSName + " customerID: " + customerID, ex);
        }

    }    

}
