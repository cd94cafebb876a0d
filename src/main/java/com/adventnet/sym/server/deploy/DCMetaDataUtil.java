/*
 * Publishes server data as files under the client data folders and keeps the database rows that
 * index those files current. A typical change writes a file with one of the generateXML or
 * generateJSON variants and records it in one of two places. One is a ClientMetaData row written
 * by addOrUpdateMetaData, listed in the domain's meta-data.xml. The other is a MasterRepository
 * row written by addOrUpdateMasterRepository, listed in the customer's master-meta-data.xml.
 * generateMetaData then rebuilds meta-data.xml and generateMasterMetaData rebuilds
 * master-meta-data.xml, in that order, because the master entry for meta-data.xml gets a fresh
 * modified time. Callers share one instance from getInstance: many writers are synchronized on it,
 * and MASTER_REPOSITORY_LOCK and DS_INFO_LOCK guard the master repository rows and the per-branch
 * server info file.
 */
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
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.admin.SoMUtil;
import java.sql.Connection;
import java.util.List;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterConstants;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.ds.query.QueryConstructionException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;
import org.json.simple.parser.JSONParser;
import com.adventnet.sym.server.patch.util.PatchUtil;

/**
 * Product-level extension of the framework DCMetaDataUtil. It adds the RW, Mac and Linux metadata
 * key names and maps each metadata key to the client-data folder it is recorded under. The logger
 * used by the methods here is inherited from the framework class.
 *
 * Subclass of the framework DCMetaDataUtil that regenerates the per-namespace collection metadata
 * XML files when a collection's read-write flag or apply type changes.
 *
 * Collection metadata lookups on top of the framework DCMetaDataUtil. The logger and the path and
 * XML helpers used here come from that base class. Every lookup failure reaches callers as
 * SyMException code 1002, except in generateTrashMetaData, which only logs.
 *
 * Distribution server additions to the framework DCMetaDataUtil. It keeps the master agent version
 * row and the DS component row in step with the Apache zips under the client data "agent"
 * directory, and builds inventory WMI metadata.
 *
 * DCMetaDataUtil provide methods to retrieve,format and store the client data.
 *
 * Extends the framework metadata utility with file generation for custom groups, criteria groups,
 * collections, mobileconfig folders and agent settings. Every file lives under the customer's
 * client data directory.
 *
 * Adds and updates master repository entries for metadata files, for all
 * customers or for one customer, and reads a master repository entry by name.
 *
 * Patch-module additions to the framework metadata utility: per-customer patch XML files, their
 * registration and lookups of patch tables.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

	/**
	 * Logger used by the custom group and criteria group methods in place of the inherited logger,
	 * so their messages go to the "CustomGroupLogger" channel.
	 */
	private Logger cglogger = Logger.getLogger("CustomGroupLogger");
	/**
	 * Monitor shared by every instance: addOrUpdateMasterRepository and
	 * addOrUpdateMasterRepositoryForMetaData hold it while they read a MasterRepository row and
	 * then add or update it, so two threads cannot both find no row and insert two rows for one
	 * name. It is built with new Integer, so it is a distinct object and not a cached box that
	 * other code could also lock on.
	 */
	public static final Integer MASTER_REPOSITORY_LOCK = new Integer(1);
	/**
	 * Status values for CGMetaData.CG_STATUS; createCGMetaDataDetailsDO stores them in string form
	 * ("0" and "1"), and getCGMetaDataDO compares the status argument against CG_DELETED to decide
	 * whether to select CG_GROUP_TYPE.
	 */
	public static final Integer CG_DELETED = new Integer(0);
	public static final Integer CG_ACTIVE = new Integer(1);
	/**
	 * Metadata key for the OS version file. addOrUpdateMetaData stores its folder as plain
	 * client-data with no customer segment, and getMetaDataFileNameForKey maps it to
	 * OSVersion-build.xml.
	 */
	public static final String OS_VERSION = "OS-Version";
    public static final Integer OS_VERSION_DATA = new Integer(100);
    /**
     * Monitor for generateDSInfoXML, which reads, edits and rewrites a branch's
     * ds-server-info.xml; holding it keeps two concurrent parameter updates from each writing a
     * file that lacks the other's change. One lock covers every branch and customer.
     */
    public static final Integer DS_INFO_LOCK = new Integer(2);
    
    /**
     * Each of these keys maps through getMetaDataFileNameForKey to a file such as computer-rw.xml;
     * addOrUpdateMetaData swaps between them and the keys without the RW suffix when a
     * collection's RW flag changes.
     */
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
    /**
     * These two keys are stored by addOrUpdateMetaData under the customer's patch folder rather
     * than a domain folder, and addOrUpdateMasterRepository keeps the directory passed in for them
     * unchanged.
     */
    public static final String RH_YUM_CACHE_DETAILS = "RHYumCacheDetails";
    public static final String SUSE_TOKEN_CHECK = "SuseTokenCheck";
    
    /**
     * Repository name under which addMasterRepositoryEntries registers antivirus_list.json for
     * each customer.
     */
    public static final String INVENTORY_ANTIVIRUS_LIST = "InvAntivirusList";
    
	/**
	 * Lazily created shared instance. The field is public and not final, so any code that assigns
	 * it changes what every later getInstance call returns.
	 */
	public static DCMetaDataUtil cfgUtil = null;
	
	/**
	 * Build number boundary; canSupportXpDs compares DCServerBuildHistory.BUILD_NUMBER against the
	 * same value written there as a literal.
	 */
	public static final int APACHE_UPGRADED_BUILD_NUMBER=100229;
	
	/**
	 * Creates the instance on the first call. The method is synchronized on the class, so two
	 * threads making the first call at the same time still get one instance.
	 */
	public static synchronized DCMetaDataUtil getInstance(){
		if(cfgUtil == null){
			cfgUtil = new DCMetaDataUtil();
		}
		return cfgUtil;
	}
	
	/**
	 * Reads ds-data/dswebsettingschangedstatus.conf under the customer-less client data dir and,
	 * when its dswebsettingschanged property is "true", stamps the DsWebSettingsInfoChanged master
	 * parameter with the current time in milliseconds for the affected customers. The file is not
	 * changed here, so every call made while the flag stays "true" writes a new stamp.
	 */
	public void updateDsWebSettingsMetaData() {	    
	    final String clientDataFolderPath = DCMetaDataUtil.getInstance().getClientDataDir();
        final String dsWebSettingsChangedStatusFile = clientDataFolderPath + File.separator + "ds-data" + File.separator + "dswebsettingschangedstatus.conf";
        try {
            final Properties dsWebSettingsChangedProperties = FileAccessUtil.readProperties(dsWebSettingsChangedStatusFile);
            final String fileChangeStatus = dsWebSettingsChangedProperties.getProperty("dswebsettingschanged");
            logger.log(Level.INFO, "Is DswebSettingsFileChanged  {0}" + fileChangeStatus);     
            // A missing property leaves fileChangeStatus null, so this call throws; the outer
            // catch logs it at INFO and nothing is stamped.
            if(fileChangeStatus.equals("true")) {
               try{ 
                    // Non-MSP installs stamp only the customer whose CUSTOMER_NAME is DC_CUSTOMER;
                    // MSP installs stamp every customer id read from the database.
                    Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    if(!isMSP) {
                         SelectQuery getDefaultCustomerQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
                         getDefaultCustomerQuery.addSelectColumn(new Column("CustomerInfo", "*"));
                         Criteria defaultCustCri = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), "DC_CUSTOMER", QueryConstants.EQUAL);
                         getDefaultCustomerQuery.setCriteria(defaultCustCri);
                                                  
                         DataObject defaultCustomerDO = SyMUtil.getPersistence().get(getDefaultCustomerQuery);
                         if(!defaultCustomerDO.isEmpty()) {
                             Row customerInfoFRow = defaultCustomerDO.getFirstRow("CustomerInfo");
                             // Goes through toString so the id parses whatever numeric type the
                             // row returns.
                             Long defaultCustomerId  = new Long(customerInfoFRow.get("CUSTOMER_ID").toString());
                             
                             // The value is the millisecond clock written as a decimal string; it
                             // is saved to MasterMetaDataParams but master-meta-data.xml is not
                             // rebuilt here.
                             DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("DsWebSettingsInfoChanged" , (System.currentTimeMillis())+"", defaultCustomerId);
                         }
                     }
                     else {
                         Long []customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                         for (Long customerId : customerIds ) {                        
                         DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("DsWebSettingsInfoChanged" , (System.currentTimeMillis())+"", customerId);
                        }
                     }
                     logger.log(Level.INFO, "DsWebSettings data parameter updated successfully {0}");
               }
               catch(SyMException ex)
               {
                   // Failures of the customer lookups, which declare SyMException, are logged here
                   // at SEVERE; any other exception reaches the outer catch and is logged at INFO.
                   logger.log(Level.SEVERE, "Exception in getting customer ids from db {0}",ex);
               }  
            }
        }
        catch (Exception ex) {
            logger.log(Level.INFO,"Exception in updating DS websettings Meta data"+ex);
        }        	
	}
	
	 /**
	  * Folder name, relative to a customer's client data dir, that getScriptRepositoryHome
	  * appends.
	  */
	 public String getScriptRepositoryDirRelative(){
	       return "scripts-repository";
	    }
	 /**
	  * Builds <customer client data dir>/scripts-repository; the folder is not created here.
	  */
	 public String getScriptRepositoryHome(Long customerId) {
		 	String scriptRepHome =  getClientDataDir(customerId)+File.separator+getScriptRepositoryDirRelative();
		 	return scriptRepHome;
	    }

	 /**
	  * Same folder name under the customer-less client data dir returned by getClientDataDir().
	  */
	 public String getScriptRepositoryDir(){
	       String scriptTemplateDir = getClientDataDir()+File.separator+"scripts-repository";
	       return scriptTemplateDir;
	    }
	 /**
	  * Delegates with configId -1, which sends the main overload down its RW and apply-type
	  * branches instead of the config-specific branch.
	  */
	 public synchronized void addOrUpdateMetaData(final Long collectionId, final int collectionType, final int oldApplyType, final int newApplyType, final String domainNetBIOSName, final long customerID, final int platFormID,final Boolean oldRWType,final Boolean newRWType) throws SyMException {
	       this.addOrUpdateMetaData(collectionId, collectionType, oldApplyType, newApplyType, domainNetBIOSName, customerID,platFormID,-1,oldRWType,newRWType);
	 }
	 /**
	  * Passes false for both RW flags, so with configId -1 the main overload takes its
	  * unchanged-RW branch and uses the keys without the RW suffix.
	  */
	 public synchronized void addOrUpdateMetaData(final Long collectionId, final int collectionType, final int oldApplyType, final int newApplyType, final String domainNetBIOSName, final long customerID, final int platFormID,final Integer configId) throws SyMException {
		 addOrUpdateMetaData(collectionId, collectionType, oldApplyType, newApplyType, domainNetBIOSName, customerID, platFormID,configId,false,false);
	 }
    /**
     * Records in ClientMetaData which collection files of one domain changed after a collection
     * edit, choosing keys from platform, collection type, apply type and RW flag. When a
     * collection moves, both the file it left and the file it joined are registered, so both rows
     * get a fresh MODIFIED_TIME. For example, a Windows computer collection going from apply type
     * 1 to 2 with no RW change registers ComputerMetaData and ComputerAAMetaData. collectionType 1
     * uses computer keys and 2 user keys; any other value registers nothing.
     */
    public synchronized void addOrUpdateMetaData(final Long collectionId, final int collectionType, final int oldApplyType, final int newApplyType, final String domainNetBIOSName, final long customerID, final int platFormID,final Integer configId,final Boolean oldRWType,final Boolean newRWType) throws SyMException {
        String userMeta = "UserMetaData";
        String userAAMeta = "UserAAMetaData";
        String computerMeta = "ComputerMetaData";
        String computerAAMeta = "ComputerAAMetaData";
        // Windows names are the defaults; Mac and Linux replace all four keys here, and any other
        // platform id keeps the Windows names.
        if(platFormID == ConfigConstants.MAC_PF)
         {
        	 userMeta = "UserMacMetaData";
             userAAMeta = "UserMacAAMetaData";
             computerMeta = "ComputerMacMetaData";
             computerAAMeta = "ComputerMacAAMetaData";
         } else if(platFormID == ConfigConstants.LINUX_PF){
        	 userMeta = "UserLinuxMetaData";
             userAAMeta = "UserLinuxAAMetaData";
             computerMeta = "ComputerLinuxMetaData";
             computerAAMeta = "ComputerLinuxAAMetaData";
         }
        // A real configId skips the RW logic and registers one AA-style key only: the SSP keys for
        // WINDOWS_PUBLISHER, BlockExecComputerMetaData for computer collections of INV_BLOCK_EXEC,
        // otherwise the platform's AA key chosen above.
        if(configId!=-1) {
            if (configId == ConfigConstants.WINDOWS_PUBLISHER) {
                userAAMeta = "SSPUserMetaData";
                computerAAMeta = "SSPComputerMetaData";
            } else if(configId == ConfigConstants.INV_BLOCK_EXEC) {
            	 computerAAMeta =  "BlockExecComputerMetaData";
            }
            if(collectionType == 2){
            addOrUpdateMetaData(userAAMeta, customerID, domainNetBIOSName);
            }else if(collectionType == 1){
                addOrUpdateMetaData(computerAAMeta, customerID, domainNetBIOSName);
            }
        }
        else if(oldRWType!= newRWType) {
            // The RW flag changed: the old* keys name the files of the previous RW state and the
            // plain keys those of the new state, so both sides can be registered below.
            String oldUserMeta = "UserMetaDataRW";
            String oldUserAAMeta = "UserAAMetaDataRW";
            String oldComputerMeta = "ComputerMetaDataRW";
            String oldComputerAAMeta =  "ComputerAAMetaDataRW";
            // RW to non-RW: old keys carry the RW suffix and new keys drop it; the platform blocks
            // apply the same swap to the Mac and Linux names.
            if(oldRWType){
                oldUserMeta = "UserMetaDataRW";
                oldUserAAMeta = "UserAAMetaDataRW";
                oldComputerMeta = "ComputerMetaDataRW";
                oldComputerAAMeta =  "ComputerAAMetaDataRW";
                userMeta = "UserMetaData";
                userAAMeta = "UserAAMetaData";
                computerMeta = "ComputerMetaData";
                computerAAMeta = "ComputerAAMetaData";
                if(platFormID == ConfigConstants.MAC_PF){
                    userMeta = "UserMacMetaData";
                    userAAMeta = "UserMacAAMetaData";
                    computerMeta = "ComputerMacMetaData";
                    computerAAMeta = "ComputerMacAAMetaData";
                    oldUserMeta = "UserMacMetaDataRW";
		    oldUserAAMeta="UserMacAAMetaDataRW";
		    oldComputerMeta="ComputerMacMetaDataRW";
		    oldComputerAAMeta="ComputerMacAAMetaDataRW";
                }
                else  if(platFormID == ConfigConstants.LINUX_PF){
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
                // Non-RW to RW: the reverse swap, with old keys losing and new keys gaining the RW
                // suffix.
                oldUserMeta = "UserMetaData";
		    oldUserAAMeta="UserAAMetaData";
		    oldComputerMeta="ComputerMetaData";
		    oldComputerAAMeta="ComputerAAMetaData";
                userMeta = "UserMetaDataRW";
                userAAMeta = "UserAAMetaDataRW";
                computerMeta = "ComputerMetaDataRW";
                computerAAMeta =  "ComputerAAMetaDataRW";
                if(platFormID == ConfigConstants.MAC_PF){
                    userMeta = "UserMacMetaDataRW";
                    userAAMeta = "UserMacAAMetaDataRW";
                    computerMeta = "ComputerMacMetaDataRW";
                    computerAAMeta = "ComputerMacAAMetaDataRW";
                    oldUserMeta = "UserMacMetaData";
		    oldUserAAMeta="UserMacAAMetaData";
		    oldComputerMeta="ComputerMacMetaData";
		    oldComputerAAMeta="ComputerMacAAMetaData";
                }
                else  if(platFormID == ConfigConstants.LINUX_PF){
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
            // With a changed apply type the two registered files differ in both RW state and apply
            // type, e.g. a user collection going from RW to non-RW and from apply type 1 to 2
            // registers UserMetaDataRW (where it was) and UserAAMetaData (where it is now).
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
                // Same apply type: only the RW suffix differs, so the file of that apply type is
                // registered for both the new and the old RW state; newApplyType 2 selects the AA
                // pair and any other value the base pair.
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
            // RW flag unchanged: an RW collection switches to the RW keys of its platform,
            // otherwise the defaults chosen above stay.
            if(oldRWType){
                userMeta = "UserMetaDataRW";
                userAAMeta = "UserAAMetaDataRW";
                computerMeta = "ComputerMetaDataRW";
                computerAAMeta =  "ComputerAAMetaDataRW";
                if(platFormID == ConfigConstants.MAC_PF){
                    userMeta = "UserMacMetaDataRW";
                    userAAMeta = "UserMacAAMetaDataRW";
                    computerMeta = "ComputerMacMetaDataRW";
                    computerAAMeta = "ComputerMacAAMetaDataRW";
                }
                else  if(platFormID == ConfigConstants.LINUX_PF){
                    userMeta = "UserLinuxMetaDataRW";
                    userAAMeta = "UserLinuxAAMetaDataRW";
                    computerMeta = "ComputerLinuxMetaDataRW";
                    computerAAMeta = "ComputerLinuxAAMetaDataRW";
                }
            }
           // A changed apply type registers both the base and the AA file of the current RW state;
           // an unchanged one registers only the file matching newApplyType, where 2 means the AA
           // file.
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
     * Upserts the ClientMetaData row that tells a domain's meta-data.xml where one published file
     * lives, then refreshes the domain's meta-data.xml entry in MasterRepository. Known keys map
     * to fixed folders under client-data/<customerID>; any other key falls back to the domain
     * folder. For key ComputerMetaData, customer 7 and domain D1 the row holds computer.xml in
     * client-data/7/domains/d1. Failures are logged and not thrown, so callers cannot see a failed
     * update.
     */
    public synchronized void addOrUpdateMetaData(final String metaDataKey, final long customerID, final String domainNetBIOSName) throws SyMException {

        try {
            String metaDataFilePath = "";
            // Paths are relative to the client data parent and joined with File.separator, so
            // stored values use the server's separator.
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
            // OS-Version has no customer segment, so one folder serves every customer.
            final String OSVersionXmlPath= "client-data"+File.separator ;
            final String invScanSetting="client-data"+File.separator + customerID + File.separator + DCMetaDataConstants.INV_WMI_CLASSES_PATH;
          
            // Keys are matched ignoring case; the first matching branch wins, and some keys share
            // a folder, e.g. AutoUninstallSWData and ProhibitedSWGlobalFilter both use
            // prohibited-sw.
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
                // Default for collection, custom group and other domain-scoped keys: the relative
                // domain folder with the name lowercased.
                metaDataFilePath = getDomainsPath(customerID, domainNetBIOSName);
            }

            // Reads by key, domain and customer; an empty result means the key has not been
            // recorded for this domain yet.
            final DataObject resultDO = getMetaData(metaDataKey, domainNetBIOSName, customerID);
            // The file name comes from the key, and unknown keys are stored with the key itself as
            // file name.
            final String metaDataFileName = getMetaDataFileNameForKey(metaDataKey);
            logger.log(Level.INFO, "Final MetaData File Name : "+metaDataFileName);
            if (resultDO.isEmpty()) {
                // First registration builds a new row with all six columns; the add call saves it.
                final Row metaDataRow = new Row("ClientMetaData");
                metaDataRow.set("META_DATA_KEY", metaDataKey);
                metaDataRow.set("CUSTOMER_ID", customerID);
                metaDataRow.set("DOMAIN_NETBIOS_NAME", domainNetBIOSName);
                metaDataRow.set("META_DATA_FILE_NAME", metaDataFileName);
                metaDataRow.set("META_DATA_FILE_PATH", metaDataFilePath);
                // MODIFIED_TIME is stored in seconds, not milliseconds.
                metaDataRow.set("MODIFIED_TIME", System.currentTimeMillis() / 1000);

                resultDO.addRow(metaDataRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                // getRow takes the first ClientMetaData row of the result and overwrites every
                // column, including the path, so a key whose folder mapping changed gets the new
                // folder.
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
    
            // The domain's meta-data.xml lists this row, so its MasterRepository entry is
            // refreshed too; for an ordinary domain name the "domains/<domain>" directory falls to
            // addOrUpdateMasterRepository's default and becomes the customer's relative client
            // data dir plus that directory, with replication order 300.
            final String domainsDir = "domains"+File.separator+domainNetBIOSName.toLowerCase();
            this.addOrUpdateMasterRepository(domainNetBIOSName, domainsDir, getMetaDataFileNameForKey("metaData"), new Integer(300), customerID);
        } 
        catch (Exception ex) {
            // Any failure, including in the master repository step, ends here and is only logged.
            logger.log(Level.SEVERE, "Caught exception while add/updating meta data for given Domain NetBIOS Name: " + domainNetBIOSName + " customerID: " + customerID, ex);
        }

    }    
		

	
	/**
	 * 
	 * To fetch the metadataFile Name (like computer.xml,user.xml,computer-aa.xml) for the requested metaData Key.
	 * Unknown keys are returned unchanged.
	 * 	
	 * @param metaDataKey
	 * @return metadataFileName for the given metaDataKey
	 */
	
	public String getMetaDataFileNameForKey(String metaDataKey) {
		// Matching ignores case, so "computermetadata" still gives computer.xml; the result is a
		// bare file name with no folder.
		String fileName = metaDataKey;
		
		if (metaDataKey.equalsIgnoreCase("metaData")) {//NO I18N
			fileName = "meta-data.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMetaData")) {//NO I18N
			fileName = "computer.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerAAMetaData")) {//NO I18N
			fileName = "computer-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMetaData")) {//NO I18N
			fileName = "user.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserAAMetaData")) {//NO I18N
			fileName = "user-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacMetaData")) {//NO I18N
			fileName = "computer-mac.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxMetaData")) {//NO I18N
			fileName = "computer-linux.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacAAMetaData")) {//NO I18N
			fileName = "computer-mac-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxAAMetaData")) {//NO I18N
			fileName = "computer-linux-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacMetaData")) {//NO I18N
			fileName = "user-mac.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxMetaData")) {//NO I18N
			fileName = "user-linux.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacAAMetaData")) {//NO I18N
			fileName = "user-mac-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxAAMetaData")) {//NO I18N
			fileName = "user-linux-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMetaDataRW")) {//NO I18N
			fileName = "computer-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerAAMetaDataRW")) {//NO I18N
			fileName = "computer-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMetaDataRW")) {//NO I18N
			fileName = "user-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserAAMetaDataRW")) {//NO I18N
			fileName = "user-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacMetaDataRW")) {//NO I18N
			fileName = "computer-mac-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxMetaDataRW")) {//NO I18N
			fileName = "computer-linux-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacAAMetaDataRW")) {//NO I18N
			fileName = "computer-mac-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxAAMetaDataRW")) {//NO I18N
			fileName = "computer-linux-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacMetaDataRW")) {//NO I18N
			fileName = "user-mac-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxMetaDataRW")) {//NO I18N
			fileName = "user-linux-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacAAMetaDataRW")) {//NO I18N
			fileName = "user-mac-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxAAMetaDataRW")) {//NO I18N
			fileName = "user-linux-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("CustomGroupsMetaData")) {//NO I18N
			fileName = "custom-groups.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("CGMetaData")) {//NO I18N
			fileName = "cg-meta-data.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("DeletedCGMetaData")) {//NO I18N
			fileName = "deleted-cg.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("AutoUninstallSWData")) {//NO I18N
			fileName = "prohibited-sw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("InvScanData")) {//NO I18N
			fileName = "wmi-classes.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ProhibitedSWGlobalFilter")) {//NO I18N
			fileName = "global-filter.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("swmeter-rules")) {//NO I18N
			fileName = "swmeter-rules.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ProhibitedSWData")) {//NO I18N
			// ProhibitedSWData maps to "--" rather than a file name; its folder psw-resources is
			// set separately in addOrUpdateMetaData.
			fileName = "--"; //No I18N
		} else if (metaDataKey.equalsIgnoreCase("SilentUninstallSWData")) {
			fileName = "silent-uninstall-sw.xml";
		} else if (metaDataKey.equalsIgnoreCase("SoftwareNotificationData")) {
			fileName = "sw-notification-info.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("DiffNotificationData")) {
			fileName = "inv-common-settings.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("usb-settings")) {
			fileName = "usb-settings.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("usb-alert-settings")) {
			fileName = "usb-alert-settings.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("deployment-policies")){
			fileName = "deployment-policies.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("TrashMetaData")){
			fileName = "trash.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("declined-family"))
		{
			fileName = "declined-family.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("declined-applications"))
		{
			fileName = "declined-applications.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("declined-patches"))
		{
			fileName = "declined-patches.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("RHYumCacheDetails"))
		{
			fileName = "rh-yum-cache-details.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("SuseTokenCheck")){
			fileName = "suse-token-check.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("approved-patches")){
			fileName = "approved-patches.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("BlockExecComputerMetaData")){
			fileName = "computer-block-exec.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("AgentComponentSettings")) {
            // This key and InvFileScanRules are the only ones here that map to .json files.
            fileName = "AgentComponentSettings.json";
        }
		else if(metaDataKey.equalsIgnoreCase("SSPComputerMetaData")){		
    		fileName = "computer-ssp.xml";
    	}else if(metaDataKey.equalsIgnoreCase("SSPUserMetaData")) {		
    		fileName = "user-ssp.xml";		
    	}
		else if(metaDataKey.equalsIgnoreCase("InvFileScanRules")){
			fileName = "fileScanRules.json";
		}
        else if(metaDataKey.equalsIgnoreCase("OS-Version")){
            fileName = "OSVersion-build.xml";
        }
		return fileName;
	}


    /**
     * Convenience overload: a null customer updates the param for the managed domains of every
     * customer.
     */
    private void updateMetaDataParams(String paramName, String paramValue) throws SyMException {
        updateMetaDataParams(paramName, paramValue, null);
    }

    /**
     * To update the value of the metadata params table
     * 
     * @param paramName
     * @param paramValue
     * @param customerID customer to restrict the update to, or null for all customers
     * @throws SyMException
     */
    
	private void updateMetaDataParams(String paramName, String paramValue,Long customerID) throws SyMException {
		// Updates only MetaDataParams rows that already exist for the param. The derived table
		// limits them to domain and customer pairs present as resource type 5 rows that have a
		// ManagedDomain row, so rows of other domains keep their old value. Failures are logged at
		// WARNING and swallowed.
		try {
			logger.log(Level.FINE, "Inside Update Metadataparams"); 
			SelectQuery domainListQuery = new SelectQueryImpl(Table.getTable("Resource"));  
			domainListQuery.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			// Resource type 5 joined to ManagedDomain defines which domains count; the same pair
			// of conditions appears in addMetadataParams and
			// addOrUpdateMasterRepositoryForMetaData.
			Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL);
			// A non-null customer narrows the domain list, so only that customer's rows change.
			if(customerID!=null)
			{
				Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				resTypeCri = resTypeCri.and(customerTypeCri);
			}
			domainListQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			domainListQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			domainListQuery.setCriteria(resTypeCri);
			// The derived table is aliased "Resource", so the join below can match its
			// DOMAIN_NETBIOS_NAME and CUSTOMER_ID columns by those names.
			DerivedTable domailListDT = new DerivedTable("Resource", domainListQuery);
			
			UpdateQuery updateMetaDataQuery = new UpdateQueryImpl("MetaDataParams");//No I18N 
			// The inner join on both domain and customer keeps a domain name shared by two
			// customers from updating the other customer's row.
			Join join = new Join(Table.getTable("MetaDataParams"),domailListDT,new String[]{"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"},new String[]{"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"}, Join.INNER_JOIN);//NO I18N			
			updateMetaDataQuery.addJoin(join);
			
			Criteria c = new Criteria(new Column("MetaDataParams", "MD_PARAM_NAME"), paramName , QueryConstants.EQUAL,false);//No I18N
			
			updateMetaDataQuery.setCriteria(c);
			updateMetaDataQuery.setUpdateColumn("MD_PARAM_VALUE", paramValue); 
			// One bulk UPDATE runs in the database; nothing is read back first.
			SyMUtil.getPersistence().update(updateMetaDataQuery);
			
			// The SQL text is generated again only for the log line; the update has already run.
			String uQuery = com.adventnet.db.api.RelationalAPI.getInstance().getUpdateSQL(updateMetaDataQuery);
			logger.log(Level.INFO,"Metadaparams Update Query" + uQuery);
			logger.log(Level.INFO,"Updated metadataparams table successfully");//No I18N
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception while updating metadataparams" , e);//No I18N
			}		
	}
	
	/**
	 * Null customer: missing rows are added for the managed domains of every customer.
	 */
	private void addMetadataParams(String paramName, String paramValue)
			throws SyMException {
		addMetadataParams(paramName, paramValue, null);
	}
	
	/**
	 * To add the params for the managed domains that do not have them yet.
	 * 
	 * @param paramName
	 * @param paramValue
	 * @param customerID customer to restrict the insert to, or null for all customers
	 * @throws SyMException
	 */
	private void addMetadataParams(String paramName, String paramValue,Long customerID) throws SyMException {
		
		// Inserts the param for managed domains that have no row for it yet; paired with
		// updateMetaDataParams, it leaves every managed domain with the same value.
		try {
			logger.log(Level.FINE, "Inside Add Metadataparams for domains not present in table");//No I18N
			// Subquery of rows that already hold this param; the left join against it returns
			// nulls on its side for domains lacking one, which the criteria below select.
			SelectQuery subquery = new SelectQueryImpl(Table.getTable("MetaDataParams"));//No I18N
			Criteria paramnamecrit = new Criteria(Column.getColumn("MetaDataParams","MD_PARAM_NAME"), paramName, QueryConstants.EQUAL);//No I18N
			subquery.addSelectColumn(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"));//No I18N
			subquery.addSelectColumn(Column.getColumn("MetaDataParams", "CUSTOMER_ID"));//No I18N
			subquery.addSelectColumn(Column.getColumn("MetaDataParams", "MD_PARAM_NAME"));//No I18N
			subquery.setCriteria(paramnamecrit);
			DerivedTable metaDataParamsDT = new DerivedTable("MetaDataParams", subquery);
				
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));//No I18N 
			query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			// Joined on both domain and customer, so the same domain name under another customer
			// does not count as present.
			query.addJoin(new Join(Table.getTable("Resource"), metaDataParamsDT,new String[]{"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"}, new String[] {"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"}, Join.LEFT_JOIN));//No I18N
			
			// managed domains that have no row for this param yet
			Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL);//No I18N
			resTypeCri = resTypeCri.and(new Criteria(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"), null, QueryConstants.EQUAL));
			if (customerID!=null) {
				Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);// No I18N
				resTypeCri = resTypeCri.and(customerTypeCri);
			}
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));//NO I18N
			query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));//NO I18N
			query.addSelectColumn(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"));//No I18N
			query.setCriteria(resTypeCri); 
			
			// Built only for the log line.
			String sQuery = com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(query);
			logger.log(Level.INFO,"MetaDataParams Query to fetch domain not present in this table"+sQuery);
			
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(query, conn);
				// Each candidate is looked up again before the insert, so a row added after the
				// query ran is not duplicated.
				while (ds.next()) {
					String domain_netbios_name = (String) ds.getValue("DOMAIN_NETBIOS_NAME"); //No I18N	
					Long customer_id = (Long) ds.getValue("CUSTOMER_ID");//NO I18N
					Criteria criteria = new Criteria(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"), domain_netbios_name, QueryConstants.EQUAL, false);//No I18N	
					Criteria pnCri = new Criteria(Column.getColumn("MetaDataParams", "MD_PARAM_NAME"), paramName, QueryConstants.EQUAL, false);
					Criteria custCri = new Criteria(Column.getColumn("MetaDataParams", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL);
					criteria = criteria.and(pnCri).and(custCri);
					// The per-row lookup uses domain, param name and customer, the same three
					// columns the insert sets.
					DataObject mdDO = SyMUtil.getPersistence().get("MetaDataParams", criteria);				
					if (mdDO.isEmpty()) {
						Row metaDataRow = new Row("MetaDataParams");//No I18N
						metaDataRow.set("CUSTOMER_ID", customer_id);//No I18N
						metaDataRow.set("DOMAIN_NETBIOS_NAME", domain_netbios_name);//No I18N
						metaDataRow.set("MD_PARAM_NAME", paramName);//No I18N 
						metaDataRow.set("MD_PARAM_VALUE", paramValue);//No I18N 		
						mdDO.addRow(metaDataRow);		
						SyMUtil.getPersistence().add(mdDO);
						logger.log(Level.INFO,"Added new Data in MetadataParam table :" +metaDataRow.toString());
					}
				}
			} finally {
				// The DataSet is closed before its connection, in finally, so both are released
				// even when an insert fails.
				if (ds != null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			}

		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception while finding domain list",e);//No I18N
		}
	}

	/**
	 * Update first, then add: existing rows take the new value, managed domains without a row get
	 * one with the same value, and finally every meta-data.xml entry in MasterRepository gets a
	 * new modified time for all customers. The domain files themselves are not rebuilt here.
	 */
	public void addOrUpdateMetaDataParam(String paramName, String paramValue) throws SyMException {
		updateMetaDataParams(paramName, paramValue);
		addMetadataParams(paramName, paramValue);
		addOrUpdateMasterRepositoryForMetaData();
	}
	/**
	 * method to update metadata params
	 * 
	 * @param paramName
	 * @param paramValue
	 * @param customerID
	 * @throws SyMException
	 */
	public void addOrUpdateMetaDataParam(String paramName, String paramValue,Long customerID) throws SyMException {
		// Same three steps limited to one customer's domains and master repository entries.
		updateMetaDataParams(paramName, paramValue,customerID);
		addMetadataParams(paramName, paramValue,customerID);
		addOrUpdateMasterRepositoryForMetaData(customerID);
	}
 
	/**
	 * Upserts the param for one domain only, then refreshes that domain's meta-data.xml entry with
	 * DS_DOMAIN_WISE_DATA order. Unlike the other overloads it does not check that the domain is
	 * managed. Failures are logged, not thrown.
	 */
	public void addOrUpdateMetaDataParam(String paramName, String paramValue,String domainNBName,Long customerID) throws SyMException{
		try{
			Column dnCol = Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME");
			Criteria criteria = new Criteria(dnCol, domainNBName, QueryConstants.EQUAL, false);
			
			Column pnCol = Column.getColumn("MetaDataParams", "MD_PARAM_NAME");
			Criteria pnCri = new Criteria(pnCol, paramName, QueryConstants.EQUAL, false);
			
			Column custCol = Column.getColumn("MetaDataParams", "CUSTOMER_ID");
			Criteria custCri = new Criteria(custCol, customerID, QueryConstants.EQUAL);
			
			criteria = criteria.and(pnCri).and(custCri);
			// An empty result means the param is new for this domain and customer.
			DataObject mdDO = SyMUtil.getPersistence().get("MetaDataParams", criteria);
			if(mdDO.isEmpty()) {
				Row metaDataRow = new Row("MetaDataParams");
				metaDataRow.set("CUSTOMER_ID",customerID);
				metaDataRow.set("DOMAIN_NETBIOS_NAME",domainNBName);
				metaDataRow.set("MD_PARAM_NAME",paramName);
				metaDataRow.set("MD_PARAM_VALUE",paramValue);		
				mdDO.addRow(metaDataRow);
				SyMUtil.getPersistence().add(mdDO);
			} else {
				Row metaDataRow = mdDO.getRow("MetaDataParams");
				metaDataRow.set("CUSTOMER_ID",customerID);
				metaDataRow.set("DOMAIN_NETBIOS_NAME",domainNBName);
				metaDataRow.set("MD_PARAM_NAME",paramName);
				metaDataRow.set("MD_PARAM_VALUE",paramValue);		
				mdDO.updateRow(metaDataRow);
				SyMUtil.getPersistence().update(mdDO);
			}
			// Lowercased like the domain folders, so D1 is recorded under domains/d1.
			String domainsDir = "domains" + File.separator + domainNBName.toLowerCase();
			addOrUpdateMasterRepository(domainNBName,domainsDir, getMetaDataFileNameForKey("metaData"), DS_DOMAIN_WISE_DATA, customerID);
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while add/updating meta data params with domainNBname: "+domainNBName+"\t paramName: "+paramName+"\t paramValue: "+paramValue+"\t customerID: "+customerID , ex);
		}
	}
	/**
	 * Deletes the param row of every managed domain of every customer, one domain at a time; a
	 * failure for one domain throws SyMException 1001 and stops the loop.
	 */
	public void deleteMetaDataParam(String paramName) throws SyMException{
		List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();
		int mdSize = managedDomains.size();
		for(int s=0;s<mdSize;s++){
			Properties prop = (Properties)managedDomains.get(s);
			String domainName = (String)prop.get("DOMAIN_NETBIOS_NAME");
			// The Long is unboxed here and boxed again for the call, so a missing CUSTOMER_ID
			// throws.
			long customerID = (Long)prop.get("CUSTOMER_ID");
			deleteMetaDataParam(paramName, domainName, customerID);
		}
	}
	/**
	 * Deletes by domain, customer and param name. Unlike the writers it does not touch
	 * MasterRepository, so meta-data.xml is not marked changed here.
	 */
	public void deleteMetaDataParam(String paramName, String domainNBName,Long customerID) throws SyMException{
		try{
			Column dnCol = Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME");
			Criteria criteria = new Criteria(dnCol, domainNBName, QueryConstants.EQUAL, false);
			
			Column custCol = Column.getColumn("MetaDataParams", "CUSTOMER_ID");
			Criteria custCrit = new Criteria(custCol, customerID, QueryConstants.EQUAL, false);
			criteria = criteria.and(custCrit);
			
			Column pnCol = Column.getColumn("MetaDataParams", "MD_PARAM_NAME");
			Criteria pnCri = new Criteria(pnCol, paramName, QueryConstants.EQUAL, false);
			criteria = criteria.and(pnCri);
			
			DataAccess.delete(criteria);
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while deleting meta data param for given namespace: "+domainNBName+"\t with paramName: "+paramName+"\t customerID: "+customerID , ex);
			// Failures are logged and rethrown as SyMException 1001 with the original message.
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Returns the ClientMetaData rows for one key in one domain of one customer; an empty result
	 * is not an error. Lookup failures become SyMException 1001.
	 */
	private DataObject getMetaData(String metaDataKey,String domainNBName,Long customerID) throws SyMException{
		DataObject ClientMetaDataDO = null;
		try{
			Criteria crit = new Criteria(Column.getColumn("ClientMetaData", "DOMAIN_NETBIOS_NAME"),domainNBName,QueryConstants.EQUAL, false);
			Criteria criteria = new Criteria(Column.getColumn("ClientMetaData", "META_DATA_KEY"),metaDataKey,QueryConstants.EQUAL, false);
			Criteria custCri = new Criteria(Column.getColumn("ClientMetaData", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL, false);
			criteria = criteria.and(crit).and(custCri);
			ClientMetaDataDO = SyMUtil.getPersistence().get("ClientMetaData", criteria);
			return ClientMetaDataDO;
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while retrieving meta data for given namespace: "+domainNBName+"\t with metaDataKey: "+metaDataKey , ex);
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}


	/**
	 * Looks up ConfigFileName by CONFIG_ID using a row template and returns CONFIG_FILENAME of the
	 * first match; regenerateConfigXMLWithFilePathData uses it to name each config file.
	 */
	public String getConfigFileName(Integer configId) throws Exception{
		Row cfgNameRow = new Row("ConfigFileName");//NO I18N
		cfgNameRow.set("CONFIG_ID", configId);
		DataObject resultDO = SyMUtil.getPersistence().get("ConfigFileName", cfgNameRow);
		return (String)resultDO.getFirstValue("ConfigFileName", "CONFIG_FILENAME");
	}

    /**
     * Rewrites the collection XML files of one domain for one platform and target type. Both apply
     * types -1 regenerate the base and AA files of the target; otherwise it regenerates the file
     * for the old RW and apply-type combination and then the file for the new one. Each file is
     * rebuilt from the current database rows that match that file's own apply type and RW flag, so
     * a collection that moved drops out of the old file and appears in the new one. Failures are
     * logged, not thrown.
     */
    public void generateCollectionMetaData(Long customerID, String nameSpace, int targetType, int platFormID, Boolean oldRWTYpe, Boolean newRWType, int oldApplyType, int newApplyType) throws SyMException {
        try {
            String metaDataFile;
            String configMetaDataXMLFile = null;
            // Following Default values are for Windows
            String userMeta = "UserMetaData";
            String userAAMeta = "UserAAMetaData";
            String computerMeta = "ComputerMetaData";
            String computerAAMeta = "ComputerAAMetaData";
            String userMetaRW = "UserMetaDataRW";
            String userAAMetaRW = "UserAAMetaDataRW";
            String computerMetaRW = "ComputerMetaDataRW";
            String computerAAMetaRW = "ComputerAAMetaDataRW";
            DataObject collnMetaDO = null;
            if (platFormID == ConfigConstants.MAC_PF) {
                userMeta = "UserMacMetaData";
                userAAMeta = "UserMacAAMetaData";
                computerMeta = "ComputerMacMetaData";
                computerAAMeta = "ComputerMacAAMetaData";
                userMetaRW = "UserMacMetaDataRW";
                userAAMetaRW = "UserMacAAMetaDataRW";
                computerMetaRW = "ComputerMacMetaDataRW";
                computerAAMetaRW = "ComputerMacAAMetaDataRW";
            } else if (platFormID == ConfigConstants.LINUX_PF) {
                userMeta = "UserLinuxMetaData";
                userAAMeta = "UserLinuxAAMetaData";
                computerMeta = "ComputerLinuxMetaData";
                computerAAMeta = "ComputerLinuxAAMetaData";
                userMetaRW = "UserLinuxMetaDataRW";
                userAAMetaRW = "UserLinuxAAMetaDataRW";
                computerMetaRW = "ComputerLinuxMetaDataRW";
                computerAAMetaRW = "ComputerLinuxAAMetaDataRW";
            }

            // Both apply types -1 means a full rebuild: apply type 1 feeds the base file and apply
            // type 2 the AA file. The RW filter uses newRWType;
            // generateCollectionMetaDataForAllDomains passes false.
            if ((oldApplyType == -1) && (newApplyType == -1)) {
                if (targetType == 1) { // COMPUTER
                    metaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                    // The fifth argument is the apply type: 1 loads the collections of the base
                    // file.
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    // Only Windows files go through the .gz step; generateCompressedFileIfNeeded
                    // creates or removes the compressed copy according to the compression setting.
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    metaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    // Apply type 2 loads the collections of the AA file.
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                } else if (targetType == 2) { // USER
                    metaDataFile = this.getMetaDataFileNameForKey(userMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    // Only the user base file also carries announcement collections in
                    // COLLECTION_STATE 3, merged in when any exist.
                    DataObject announcementMetaDO = this.getTrashAnnouncemnetMetaData(customerID, nameSpace, targetType, 1, platFormID);
                    if (!(announcementMetaDO.isEmpty())) {
                        collnMetaDO.merge(announcementMetaDO);
                    }
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    metaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                }
            } else if (oldRWTYpe == newRWType) {
                if (oldRWTYpe) { //RW Type collection 
                    if (oldApplyType == newApplyType) {
                        // Apply type 1 selects the base file and any other value the AA file;
                        // targetType 2 switches the computer names to user names.
                        if (oldApplyType == 1) {
                            metaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);
                            if (platFormID == ConfigConstants.WINDOWS_PF) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        } else {
                            metaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);
                            if (platFormID == ConfigConstants.WINDOWS_PF) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        }
                    } else if (oldApplyType == 1) {
                        // Apply type 1 to 2: the base RW file loses the collection and the AA RW
                        // file gains it.
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        // Passes newRWType, which equals the old flag in this branch.
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);

                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);

                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }
                } else { //RO collection type (oldRWTYpe == newRWType == false)
                    // The same layout as the RW branch above, with the file names that have no RW
                    // suffix.
                    if (oldApplyType == newApplyType) {
                        if (oldApplyType == 1) {
                            metaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userMeta);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);

                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);

                            if (platFormID == ConfigConstants.WINDOWS_PF) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        } else {
                            metaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                            if (targetType == 2) {
                                metaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                            }
                            configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                            collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                            this.generateXML(collnMetaDO, configMetaDataXMLFile);

                            if (platFormID == ConfigConstants.WINDOWS_PF) {
                                this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                            }
                        }
                    } else if (oldApplyType == 1) {
                        // Apply type 1 to 2 without RW: computer.xml or user.xml loses the
                        // collection and the matching -aa file gains it.
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);

                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }

                }
            } else if (oldRWTYpe) { // old type is RW and new type is RO
                // Same apply type but the RW flag dropped: the RW file is rebuilt with the RW
                // filter and the plain file with the non-RW filter, e.g. a Windows user collection
                // with apply type 1 leaves user-rw.xml for user.xml.
                if (oldApplyType == newApplyType) {
                    if (oldApplyType == 1) {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMeta);

                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        // The old file is queried with oldRWTYpe and the new one with newRWType,
                        // so each file keeps only the collections that currently match its own RW
                        // state.
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);

                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);

                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }

                } else if (oldApplyType == 1) {
                    // Both changed: the old file has the RW name of the old apply type and the new
                    // file the plain name of the new apply type, e.g. computer-rw.xml to
                    // computer-aa.xml.
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                } else {
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                }
            } else { // old type is RO and new type is RW
                // Reverse of the RW-to-plain branch: the plain file loses the collection and the
                // RW file gains it, e.g. computer-aa.xml to computer-aa-rw.xml for apply type 2.
                if (oldApplyType == newApplyType) {
                    if (oldApplyType == 1) {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    } else {
                        String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                        String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);

                        if (targetType == 2) {
                            oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                            newMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);

                        }
                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                        DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                        this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }

                        configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                        collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                        this.generateXML(collnMetaDO, configMetaDataXMLFile);
                        if (platFormID == ConfigConstants.WINDOWS_PF) {
                            this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                        }
                    }

                } else if (oldApplyType == 1) {
                    // Both changed the other way: plain file of the old apply type to RW file of
                    // the new, e.g. user.xml to user-aa-rw.xml.
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerMeta);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerAAMetaRW);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userMeta);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userAAMetaRW);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                } else {
                    String oldMetaDataFile = this.getMetaDataFileNameForKey(computerAAMeta);
                    String newMetaDataFile = this.getMetaDataFileNameForKey(computerMetaRW);
                    if (targetType == 2) {
                        oldMetaDataFile = this.getMetaDataFileNameForKey(userAAMeta);
                        newMetaDataFile = this.getMetaDataFileNameForKey(userMetaRW);
                    }
                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, oldMetaDataFile);
                    DataObject oldCollnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 2, platFormID, oldRWTYpe);
                    this.generateXML(oldCollnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }

                    configMetaDataXMLFile = this.getXMLFilePathForDomain(customerID, nameSpace, newMetaDataFile);
                    collnMetaDO = this.getCollectionMetaData(customerID, nameSpace, targetType, 1, platFormID, newRWType);
                    this.generateXML(collnMetaDO, configMetaDataXMLFile);
                    if (platFormID == ConfigConstants.WINDOWS_PF) {
                        this.generateCompressedFileIfNeeded(configMetaDataXMLFile);
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure stops the remaining file writes of this call and is only logged, so
            // later files may keep their old content.
            logger.log(Level.WARNING, "Caught exception while generating config meta data for namespace: " + nameSpace + "\t with targetType: " + targetType + "\t customerID: " + customerID, ex);
        }
    }

    /**
     * Fetches announcement collections (CONFIG_ID ANNOUNCEMENT) in COLLECTION_STATE 3 for one
     * domain, customer, target type, apply type and platform, excluding statuses 1 and 9. It
     * selects the same tables the collection files carry, so the rows can be merged into them.
     * Failures become SyMException 1002.
     */
    private DataObject getTrashAnnouncemnetMetaData(Long customerID, String domainNBName, int targetType, int applyType, int platFormId) throws SyMException {
        DataObject resultDO = null;
        String baseTblName = "CollectionMetaData";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionVersion", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnActivePeriod", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), new Integer(targetType), QueryConstants.EQUAL);
            Criteria nsCri = new Criteria(Column.getColumn(baseTblName, "DOMAIN_NETBIOS_NAME"), domainNBName, QueryConstants.EQUAL, false);
            criteria = criteria.and(nsCri);
            Criteria custCri = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            criteria = criteria.and(custCri);
            // State 3 here, while getCollectionMetaData keeps only state 0, so these rows are not
            // already in the result they are merged into.
            Criteria trashCri = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(3), QueryConstants.EQUAL, false);
            criteria = criteria.and(trashCri);
            Criteria announcementCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(ConfigConstants.ANNOUNCEMENT), QueryConstants.EQUAL, false);
            criteria = criteria.and(announcementCriteria);
            Column collStatusCol = Column.getColumn("CollectionStatus", "STATUS");
            // The same status exclusion as getCollectionMetaData.
            Criteria collnStatusCri = new Criteria(collStatusCol, new Integer[]{1, 9}, QueryConstants.NOT_IN);
            criteria = criteria.and(collnStatusCri);

            Column applyTypeCol = Column.getColumn("Collection", "APPLY_TYPE");
            Criteria applyTypeCri = new Criteria(applyTypeCol, applyType, QueryConstants.EQUAL);
            criteria = criteria.and(applyTypeCri);

            Column platFormTypeCol = Column.getColumn("Collection", "PLATFORM_ID");
            Criteria platFormTypeCri = new Criteria(platFormTypeCol, new Integer(platFormId), QueryConstants.EQUAL);
            criteria = criteria.and(platFormTypeCri);


            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollectionVersion", "*"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollectionRetry", "*"));
            
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_FILE_PATH"));
            query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

            query.addSelectColumn(Column.getColumn("ConfigData", "*"));
            query.addSelectColumn(Column.getColumn("CollnActivePeriod", "*"));
            resultDO = SyMUtil.getPersistence().get(query);
            // MODIFIED_TIME is converted to seconds by ConfigUtil, as for the regular collection
            // rows.
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t targetType: " + targetType + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Lists collections of one domain and customer whose COLLECTION_STATE is anything but 0, the
     * rows that trash.xml carries; only ids, names, apply type, time, state and status are
     * selected.
     */
    private DataObject getTrashCollnMetaData(Long customerID, String domainNBName) throws SyMException {
        DataObject resultDO = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection", "CollectionMetaData", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));

            // State 0 rows are the ones getCollectionMetaData keeps, so trash.xml and the
            // collection files split collections by state.
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
            Criteria nsCri = new Criteria(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"), domainNBName, QueryConstants.EQUAL, false);
            criteria = criteria.and(nsCri);
            Criteria custCri = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            criteria = criteria.and(custCri);
            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_STATE"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));

            resultDO = SyMUtil.getPersistence().get(query);
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving trash meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }
    
    /**
     * Writes trash.xml in the domain folder from getTrashCollnMetaData; no ClientMetaData or
     * MasterRepository row is touched here.
     */
    public void generateTrashMetaData(Long customerID, String nameSpace) throws SyMException{
        try {
            String metaDataFile = getMetaDataFileNameForKey("TrashMetaData");
            // The file goes into the absolute domain folder with the domain name lowercased.
            String configMetaDataXMLFile = getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
            DataObject collnMetaDO = getTrashCollnMetaData(customerID, nameSpace);
            generateXML(collnMetaDO, configMetaDataXMLFile);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating trash meta data for namespace: " + nameSpace + "\t customerID: " + customerID, ex);
        }
    }
    
    /**
     * Returns the distinct non-null domain names that hold metadata rows for one collection, read
     * through a raw DataSet.
     */
    private List getNamespacesForCollection(Long collectionId) throws SyMException{
        List namespaces = new ArrayList();
        try {
            String baseTblName = "CollectionMetaData";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            Criteria criteria = new Criteria(Column.getColumn(baseTblName, "COLLECTION_ID"), collectionId, QueryConstants.EQUAL); 
            query.setCriteria(criteria);
            Column selCol = new Column(baseTblName, "DOMAIN_NETBIOS_NAME");
            // DISTINCT on the column, so a collection with several rows in one domain yields that
            // domain once.
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try{
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                while(ds.next()){
                    Object value = ds.getValue(1);
                    if(value != null){
                        namespaces.add(value);
                    }
                }
                ds.close();
            }catch(Exception ex){
                logger.log(Level.SEVERE, "Caught exception while retrieving namespaces for collection id: "+collectionId, ex);
                throw new SyMException(1001, "Exception occured while retrieving namespaces for collection id: "+collectionId, ex);
            }finally{
                // Connection and DataSet are closed in finally even when reading failed; a close
                // failure also becomes SyMException 1001, which the outer catch turns into 1002.
                try{
                    if(conn != null){
                        conn.close();
                    }
                    if(ds != null){
                        ds.close();
                    }
                }catch(SQLException ex){
                    throw new SyMException(1001, "Exception occured while retrieving namespaces for collection id: "+collectionId, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving namespaces for given collection id: "+collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return namespaces;
    }

    /**
     * Returns the distinct folders recorded for a collection as absolute paths: each stored
     * COLLECTION_FILE_PATH p becomes <client data parent>/p. The HashSet drops duplicates, so the
     * returned order is arbitrary.
     */
    private List getCollectionFolders(Long collectionId) throws SyMException {
        Set collectionFolders = new HashSet();
        try {
            String baseTblName = "CollectionMetaData";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            Criteria criteria = new Criteria(Column.getColumn(baseTblName, "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            Column selCol = new Column(baseTblName, "COLLECTION_FILE_PATH");
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            // Read once before the query, so every path gets the same prefix.
            String parentDir = getClientDataParentDir();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        collectionFolders.add(parentDir + File.separator + value);
                    }
                }
                ds.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "getCollectionFolders:Caught exception while retrieving collection folders for collection id: " + collectionId, ex);
                throw new SyMException(1001, "getCollectionFolders:Exception occured while retrieving collection folders for collection id: " + collectionId, ex);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                    if (ds != null) {
                        ds.close();
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "getCollectionFolders:Exception occured while retrieving collection folders for collection id: " + collectionId, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "getCollectionFolders:Caught exception while retrieving collection folders for given collection id: " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        // Copied into an ArrayList because callers receive a List.
        List newList = new ArrayList(collectionFolders);
        return newList;
    }

    /**
     * Builds the base filter for one file and completes it through
     * getCollectionMetaData(SelectQuery); any failure becomes SyMException 1002.
     */
    private DataObject getCollectionMetaData(Long customerID, String domainNBName, int targetType, int applyType, int platFormId, Boolean collnRWType) throws SyMException {
        DataObject resultDO = null;
        try {
            SelectQuery query = getCollectionMetaDataBaseQuery(customerID, domainNBName, targetType, applyType, platFormId, collnRWType);
            resultDO = getCollectionMetaData(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t targetType: " + targetType + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Base query shared with other callers: collections of one domain and customer with one target
     * type, platform and apply type, joined with version, customer, config and RW status rows.
     * collnRWType true keeps collections whose IS_REPWINDOW_ENABLED is true, and null adds no RW
     * filter. The returned query always carries criteria, which getCollectionMetaData(SelectQuery)
     * extends.
     */
    public SelectQuery getCollectionMetaDataBaseQuery(Long customerID, String domainNBName, int targetType, int applyType, int platFormId, Boolean collnRWType) throws SyMException {
        String baseTblName = "CollectionMetaData";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
        try {
            query.addJoin(new Join(baseTblName, "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionVersion", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            // A left join, so collections with no RW status row still qualify for the files
            // without the RW suffix.
            query.addJoin(new Join("Collection", "CollectionRWStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), new Integer(targetType), QueryConstants.EQUAL);
            Criteria nsCri = new Criteria(Column.getColumn(baseTblName, "DOMAIN_NETBIOS_NAME"), domainNBName, QueryConstants.EQUAL, false);
            criteria = criteria.and(nsCri);
            Criteria custCri = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            criteria = criteria.and(custCri);

            Column platFormTypeCol = Column.getColumn("Collection", "PLATFORM_ID");
            Criteria platFormTypeCri = new Criteria(platFormTypeCol, new Integer(platFormId), QueryConstants.EQUAL);
            criteria = criteria.and(platFormTypeCri);

            Column applyTypeCol = Column.getColumn("Collection", "APPLY_TYPE");
            Criteria applyTypeCri = new Criteria(applyTypeCol, new Integer(applyType), QueryConstants.EQUAL);
            criteria = criteria.and(applyTypeCri);
            // Only a non-null flag adds an RW condition.
            if(collnRWType != null){
                Column rwTypeCol = Column.getColumn("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
                if(collnRWType){
                    Criteria rwTypeCri = new Criteria(rwTypeCol, collnRWType, QueryConstants.EQUAL);
                    criteria = criteria.and(rwTypeCri);
                }else{
                    // Not enabled also covers collections without a CollectionRWStatus row
                    Criteria rwTypeCri = new Criteria(rwTypeCol, Boolean.TRUE, QueryConstants.NOT_EQUAL);
                    Criteria rwTypeCri1 = rwTypeCri.or(new Criteria(rwTypeCol, null, QueryConstants.EQUAL));
                    criteria = criteria.and(rwTypeCri1);
                }
            }
            // The criteria are set before return, so callers can add further conditions with and.
            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollectionVersion", "*"));
            query.addSelectColumn(Column.getColumn("CollectionRWStatus", "*"));
            
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_FILE_PATH"));
            query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t targetType: " + targetType + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return query;
    }

    /**
     * Completes a base query and runs it: adds status, active-period and retry joins, drops
     * statuses 1 and 9, keeps only COLLECTION_STATE 0, excludes the config ids from
     * excludeTargetBasedConfigIdCriteria and sets DISTINCT. The query must already carry criteria,
     * since they are read and extended here, and it is changed in place, so one query object
     * cannot be passed twice.
     */
    private DataObject getCollectionMetaData(SelectQuery query) throws SyMException {
        DataObject resultDO = null;
        try {
            // Status is an inner join, so a collection with no CollectionStatus row is left out;
            // period and retry are optional.
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnActivePeriod", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));

            Column collStatusCol = Column.getColumn("CollectionStatus", "STATUS");
            Criteria collnStatusCri = new Criteria(collStatusCol, new Integer[]{1, 9}, QueryConstants.NOT_IN);
            Criteria criteria = query.getCriteria();
            criteria = criteria.and(collnStatusCri);

            // Collections in any other state are listed in trash.xml by getTrashCollnMetaData
            // instead.
            Criteria trashCri = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL, false);
            criteria = criteria.and(trashCri);

            Criteria configIdCri = excludeTargetBasedConfigIdCriteria();
            criteria = criteria.and(configIdCri);

            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollectionRetry", "*"));
            query.addSelectColumn(Column.getColumn("CollnActivePeriod", "*"));
            query.setCriteria(criteria);
            // DISTINCT keeps one row per combination when the joins multiply rows, for example a
            // collection with several config data rows.
            query.setDistinct(true);
            resultDO = SyMUtil.getPersistence().get(query);
            // Times are converted to seconds before the rows reach the XML.
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Criterion that keeps ConfigData rows whose CONFIG_ID is neither 452 nor 1902;
     * getCollectionMetaData adds it to every collection file query.
     */
    public Criteria excludeTargetBasedConfigIdCriteria() {
        Integer[] excludeList = new Integer[2];
        excludeList[0] = 452;
        excludeList[1] = 1902;
        Criteria configIdCri = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), excludeList, QueryConstants.NOT_IN);
        return configIdCri;
    }

    /**
     * Returns the absolute folders recorded for the collection in CollectionMetaData, looked up by
     * collection id alone.
     */
    public List getDeployedCollectionFolders(Long collectionId, Long customerId) throws SyMException {
        List collnFolders = getCollectionFolders(collectionId);
        return collnFolders;
    }

    /**
     * Builds one folder per namespace as <customer client data dir>/domains/<lowercased
     * namespace>/<collectionId>; for namespaces D1 and D2 and collection 55 that gives
     * .../domains/d1/55 and .../domains/d2/55. Entries must be Strings.
     */
    public List getCollectionFoldersinNS(Long collectionId, List namespaces, Long customerId) throws SyMException {
        List collnFolders = new ArrayList();
        getClientDataDir();
        int size = namespaces.size();
        for (int s = 0; s < size; s++) {
            String ns = (String) namespaces.get(s);
            collnFolders.add(getDomainsPathWithParentDir(customerId, ns) + File.separator + collectionId);
        }
        return collnFolders;
    }

	/**
	 * Only collection type 2 (user.xml) and type 1 (computer.xml) have names; any other type
	 * returns null.
	 */
	public String getMetaDataFileNameForCollectionType(int collnType)
	{
		String fileName = null;
		if (collnType == 2)
		{
			fileName = "user.xml";
		}
		else if (collnType == 1)
		{
			fileName = "computer.xml";
		}
		return fileName;
	}

	/**
	 * Rebuilds meta-data.xml for every managed domain of every customer without per-domain master
	 * rebuilds, then rebuilds every customer's master-meta-data.xml once at the end. A failure for
	 * one domain throws and stops the loop before the master step.
	 */
	public void generateMetaData() throws SyMException
	{
		List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();
		int mdSize = managedDomains.size();
		for (int s = 0; s < mdSize; s++)
		{
			Properties prop = (Properties) managedDomains.get(s);
			String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
			long customerID = ((Long) prop.get("CUSTOMER_ID")).longValue();
			// false skips the master rebuild for each domain; the single call after the loop
			// covers all of them.
			this.generateMetaData(Long.valueOf(customerID), domainName, false);
		}
		generateMasterMetaDataForAllCustomers();
	}

	/**
	 * Returns <customer client data dir>/ds-data/<branchId> and creates it when missing; creation
	 * errors are only logged, so the returned folder may not exist. customerId must parse as a
	 * Long.
	 */
	private String createDSInfoDir(String branchId,String customerId)
	{
		String clientDataDir=getClientDataDir(new Long(customerId))+File.separator+"ds-data"+File.separator+branchId;
		try
		{
			if(!ApiFactory.getFileAccessAPI().isFileExists(clientDataDir))
			{
				ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception while creating distribution server info directory ", e );
		}
		return clientDataDir;
	}
	/**
	 * Writes a branch's ds-server-info.xml as AgentParams rows. With isReadReq false it replaces
	 * the file with one row per property, REMOTEOFFICEID and CUSTOMERID included; with isReadReq
	 * true it loads the existing file and sets only ParamName to ParamValue, adding the row when
	 * absent. Every row uses AGENT_PARAM_ID 1000, so rows differ only by PARAM_NAME.
	 */
	public void generateDSInfoXML(Properties xmlProps,Boolean isReadReq) throws Exception
	{
		Iterator keyItr=null;
		
		String branchId=String.valueOf(xmlProps.get("REMOTEOFFICEID"));
		// CUSTOMERID must be a String property, since it is cast; REMOTEOFFICEID may be any type
		// because it goes through String.valueOf.
		String customerId=(String)xmlProps.get("CUSTOMERID");
		String clientDataDir=createDSInfoDir(branchId, customerId);
		String metaDataXMLFile = clientDataDir+ File.separator + "ds-server-info.xml";
		DataObject data = SyMUtil.getPersistence().constructDataObject();
		logger.log(Level.FINEST, "Entering DS Info Lock..");
		// The read, edit and write happen under DS_INFO_LOCK, so two updates to one file cannot
		// interleave; the same lock serializes every branch.
		synchronized(DCMetaDataUtil.DS_INFO_LOCK){
			if(!isReadReq){
				// Generating DataObject
				keyItr=xmlProps.keySet().iterator();
				while(keyItr.hasNext())
				{
					String key=(String)keyItr.next();

					Row agentParamsRow = new Row("AgentParams");
					// Values are taken with get, so non-String property values are written as they
					// are.
					agentParamsRow.set("AGENT_PARAM_ID", new Integer(1000));
					agentParamsRow.set("PARAM_NAME", key);
					agentParamsRow.set("PARAM_VALUE", xmlProps.get(key));
					data.addRow(agentParamsRow);
				}
			}
			else{
				String paramName = (String)xmlProps.get("ParamName");
				String paramValue= (String)xmlProps.get("ParamValue");
				// Read mode needs the file to exist already; Xml2DoConverter parses it back into
				// rows.
				data = Xml2DoConverter.transform(metaDataXMLFile);
				Criteria crit  = new Criteria(Column.getColumn("AgentParams","PARAM_NAME"),paramName,QueryConstants.EQUAL,false);
				// Matched by PARAM_NAME; an existing row keeps its id and only its value changes.
				Row agentParamsRow = data.getRow("AgentParams",crit);
				if(agentParamsRow==null){
					agentParamsRow = new Row("AgentParams");
					agentParamsRow.set("AGENT_PARAM_ID", new Integer(1000));
					agentParamsRow.set("PARAM_NAME", paramName);
					agentParamsRow.set("PARAM_VALUE", paramValue);
					data.addRow(agentParamsRow);
				}
				else{
					agentParamsRow.set("PARAM_VALUE", paramValue);
					data.updateRow(agentParamsRow);
				}
			}
			generateXML(data, metaDataXMLFile);
		}
		logger.log(Level.FINEST, "Leaving DS Info Lock..");
	}
	
	/**
	 * Writes branch-patches.xml for one branch; the properties must hold BRANCH_OFFICE_ID and
	 * CUSTOMER_ID as Long values and the rows under BRANCH_PATCHES_DO.
	 */
	public void generateBranchPatchesXML(Properties xmlProps) throws Exception{
		String branchId = String.valueOf((Long)xmlProps.get("BRANCH_OFFICE_ID"));
		String customerId = String.valueOf((Long)xmlProps.get("CUSTOMER_ID"));
		DataObject branchPatchesDO = (DataObject)xmlProps.get("BRANCH_PATCHES_DO");
		String clientDataDir=createDSInfoDir(branchId, customerId);
		String metaDataXMLFile = clientDataDir+ File.separator + "branch-patches.xml";
		generateXML(branchPatchesDO , metaDataXMLFile);
	}
	
	/**
	 * Same pattern for branch-languages.xml from BRANCH_LANGUAGES_DO.
	 */
	public void generateBranchLanguagesXML(Properties xmlProps) throws Exception{
		String branchId = String.valueOf((Long)xmlProps.get("BRANCH_OFFICE_ID"));
		String customerId = String.valueOf((Long)xmlProps.get("CUSTOMER_ID"));
		DataObject branchLanguagesDO = (DataObject)xmlProps.get("BRANCH_LANGUAGES_DO");
		String clientDataDir=createDSInfoDir(branchId, customerId);
		String metaDataXMLFile = clientDataDir+ File.separator + "branch-languages.xml";
		generateXML(branchLanguagesDO , metaDataXMLFile);
	}
	
	/**
	 * Goes through createDSInfoDir, so checking for the file also creates the branch folder when
	 * it is missing.
	 */
	public boolean isBranchLanguageFileExists(Long branchId,Long customerId){
		String clientDataDir=createDSInfoDir(String.valueOf(branchId), String.valueOf(customerId));
		String metaDataXMLFile = clientDataDir+ File.separator + "branch-languages.xml";
		return ApiFactory.getFileAccessAPI().isFileExists(metaDataXMLFile);
	}
	
	/**
	 * Rebuilds the domain file and then the customer's master file.
	 */
	public synchronized void generateMetaData(Long customerID, String nameSpace) throws SyMException
	{
		generateMetaData(customerID, nameSpace, true);
	}

	/**
	 * Builds meta-data.xml for one domain from every ClientMetaData and MetaDataParams row of the
	 * domain, agent minor versions, a SERVER_OFFSET row, an isNATConfigured row and the adjusted
	 * server info row. The extra rows exist only in the written XML; nothing here is saved. Pass
	 * genMasterMD false when looping over many domains and rebuild the master file once
	 * afterwards. Failures become SyMException 1002.
	 */
	public synchronized void generateMetaData(Long customerID, String nameSpace, boolean genMasterMD) throws SyMException
	{
		try
		{
			// checkAndCreateDomainDir makes sure the lowercased domain folder exists before the
			// write.
			String metaDataXMLFile = checkAndCreateDomainDir(customerID, nameSpace) + File.separator + getMetaDataFileNameForKey("metaData");
			String baseTblName = "ClientMetaData";
			Column nsCol = Column.getColumn(baseTblName, "DOMAIN_NETBIOS_NAME");
			Criteria nameSpaceCrit = new Criteria(nsCol, nameSpace, QueryConstants.EQUAL, false);
			Criteria custCri = new Criteria(Column.getColumn(baseTblName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			nameSpaceCrit = nameSpaceCrit.and(custCri);
			DataObject metaDataDO = SyMUtil.getPersistence().get(baseTblName, nameSpaceCrit);

			nsCol = Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME");
		        nameSpaceCrit = new Criteria(nsCol, nameSpace, QueryConstants.EQUAL, false);
			custCri = new Criteria(Column.getColumn("MetaDataParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			nameSpaceCrit = nameSpaceCrit.and(custCri);
			DataObject metaDataParamsDO = SyMUtil.getPersistence().get("MetaDataParams", nameSpaceCrit);
			// Params are merged into the ClientMetaData result, so one file carries both tables.
			metaDataDO.merge(metaDataParamsDO);

			// Rows are added only for agent files that exist and hold a version.
			DataObject agentQfixParamsDO = getQfixAgentVersions(customerID,nameSpace);
			if(!agentQfixParamsDO.isEmpty()) {
				metaDataDO.merge(agentQfixParamsDO);
			}
					
			Row serverOffsetRow = new Row("MetaDataParams");
			serverOffsetRow.set("CUSTOMER_ID", customerID);
			serverOffsetRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
			serverOffsetRow.set("MD_PARAM_NAME", "SERVER_OFFSET");
			// The offset comes from WakeOnLanDataUpdator and is computed fresh for each write.
			serverOffsetRow.set("MD_PARAM_VALUE", WakeOnLanDataUpdator.getServerOffsetTime());
			metaDataDO.addRow(serverOffsetRow);
			
			Row natFlagRow = getNatSettingsFlagParams(customerID, nameSpace);
			metaDataDO.addRow(natFlagRow);
			
			DataObject dcServerInfoDO = SyMUtil.getDCServerInfoDO();
			// NAT data is applied first and the primary address choice second, so a configured
			// primary-address parameter can also replace the NAT address.
			dcServerInfoDO = updateNatConfToDCServerInfo(dcServerInfoDO);
			dcServerInfoDO = updateServerInfoBasedOnServerParams(dcServerInfoDO);
			metaDataDO.merge(dcServerInfoDO);
			
			generateXML(metaDataDO, metaDataXMLFile);
			
			// The master rebuild follows the domain write, so the master file is built after this
			// domain's data is in place.
			if(genMasterMD){
				generateMasterMetaData(customerID);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating meta data for namespace: " + nameSpace + " customerID: " + customerID, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * Row carrying the current NAT setting as a Boolean; it is only written into the XML, never
	 * saved.
	 */
	private Row getNatSettingsFlagParams(Long customerID, String nameSpace) throws Exception{
		Row natFlagRow = new Row("MetaDataParams");
		natFlagRow.set("CUSTOMER_ID", customerID);
		natFlagRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
		natFlagRow.set("MD_PARAM_NAME", "isNATConfigured");
		natFlagRow.set("MD_PARAM_VALUE", Boolean.valueOf(SettingsUtil.isNATConfigured()));
		return natFlagRow;
	}
	
	/**
	 * Copies one address column of the server info row into all four address columns, chosen by
	 * server parameter DCServerInfoPrimaryIPValue: 1001 SERVER_MAC_IPADDR, 1002 SERVER_MAC_NAME,
	 * 1003 SERVER_SEC_IPADDR, 1004 SERVER_FQDN. For 1004 the FQDN ends up in all four. Any other
	 * number keeps the four values; a missing parameter or empty input returns the input
	 * unchanged, and a parse failure is logged and returns it too.
	 */
	private DataObject updateServerInfoBasedOnServerParams(DataObject dcServerInfoDO) {
		try{
			DataObject dcServerInfoDONew = SyMUtil.getPersistence().constructDataObject();
			String serverInfoPrimaryValue = SyMUtil.getServerParameter("DCServerInfoPrimaryIPValue");
			// The new DataObject is built before this check but is discarded when the check
			// returns early.
			if(serverInfoPrimaryValue == null || dcServerInfoDO.isEmpty()){
				return dcServerInfoDO;
			}
			Row DCServerInfoRow = dcServerInfoDO.getFirstRow("DCServerInfo");
			String ipToReplace = "--";
			Integer primaryIpValue = Integer.parseInt(serverInfoPrimaryValue);
			if(primaryIpValue == 1001){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_MAC_IPADDR");
			}else if(primaryIpValue == 1002){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_MAC_NAME");
			}else if(primaryIpValue == 1003){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_SEC_IPADDR");
			}else if(primaryIpValue == 1004){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_FQDN");
			}
			// The new row carries only the listed columns, so any other DCServerInfo column is
			// left out of the output.
			Row dcServerInfoRowNew = new Row("DCServerInfo");
			dcServerInfoRowNew.set("SERVER_ID", DCServerInfoRow.get("SERVER_ID"));
			dcServerInfoRowNew.set("AGENT_VERSION", DCServerInfoRow.get("AGENT_VERSION"));
			dcServerInfoRowNew.set("HTTPS_PORT", DCServerInfoRow.get("HTTPS_PORT"));
			dcServerInfoRowNew.set("LINUX_AGENT_VERSION", DCServerInfoRow.get("LINUX_AGENT_VERSION"));
			dcServerInfoRowNew.set("MAC_AGENT_VERSION", DCServerInfoRow.get("MAC_AGENT_VERSION"));
			dcServerInfoRowNew.set("OS_NAME", DCServerInfoRow.get("OS_NAME"));
			dcServerInfoRowNew.set("SERVER_HASH_ID", DCServerInfoRow.get("SERVER_HASH_ID"));
			dcServerInfoRowNew.set("SERVER_INSTANCE_ID", DCServerInfoRow.get("SERVER_INSTANCE_ID"));
			dcServerInfoRowNew.set("SERVER_PORT", DCServerInfoRow.get("SERVER_PORT"));
			// "--" is the marker for no choice; any real value, including the chosen column's own,
			// is copied to all four.
			if(!ipToReplace.equals("--")){
				dcServerInfoRowNew.set("SERVER_MAC_IPADDR", ipToReplace);
				dcServerInfoRowNew.set("SERVER_MAC_NAME", ipToReplace);
				dcServerInfoRowNew.set("SERVER_SEC_IPADDR", ipToReplace);
				dcServerInfoRowNew.set("SERVER_FQDN", ipToReplace);
			}else{
				dcServerInfoRowNew.set("SERVER_MAC_IPADDR", DCServerInfoRow.get("SERVER_MAC_IPADDR"));
				dcServerInfoRowNew.set("SERVER_MAC_NAME", DCServerInfoRow.get("SERVER_MAC_NAME"));
				dcServerInfoRowNew.set("SERVER_SEC_IPADDR", DCServerInfoRow.get("SERVER_SEC_IPADDR"));
				dcServerInfoRowNew.set("SERVER_FQDN", DCServerInfoRow.get("SERVER_FQDN"));
			}
			dcServerInfoDONew.addRow(dcServerInfoRowNew);
			return dcServerInfoDONew;
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception while updating DCServerInfo based on serverparamns",ex);
		}
		return dcServerInfoDO;
	}
	
	/**
	 * For MSP installs that have NAT properties, rebuilds the server info row from
	 * SyMUtil.getDCServerInfo with NAT_ADDRESS as SERVER_MAC_IPADDR, the previous
	 * SERVER_MAC_IPADDR moved to SERVER_SEC_IPADDR, and NAT_HTTPS_PORT as HTTPS_PORT. Otherwise
	 * the input is returned unchanged.
	 */
	private DataObject updateNatConfToDCServerInfo(DataObject dcServerInfoDO) throws Exception {
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if (isMSP){
			Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
			if(natProps != null && !natProps.isEmpty()){
				DataObject dcServerInfoDONew = SyMUtil.getPersistence().constructDataObject();
				Properties existingProps = SyMUtil.getDCServerInfo();

				// The old address is read before it is overwritten, so it survives as the
				// secondary address.
				Object existingMacAddress = existingProps.get("SERVER_MAC_IPADDR");
				existingProps.put("SERVER_MAC_IPADDR", natProps.get("NAT_ADDRESS"));
				existingProps.put("SERVER_SEC_IPADDR", existingMacAddress);
				existingProps.put("HTTPS_PORT", natProps.get("NAT_HTTPS_PORT"));
				// Every property name becomes a column of the row, so the property keys must match
				// DCServerInfo column names.
				Row  DCServerInfoRow=new Row("DCServerInfo");
				Enumeration serverInfoProperty = existingProps.propertyNames();

				while(serverInfoProperty.hasMoreElements()){
					String propName = (String) serverInfoProperty.nextElement();
					Object existingPropValue = existingProps.get(propName);
					if(existingProps != null) {
						DCServerInfoRow.set(propName,existingPropValue);
					}
				}
				dcServerInfoDONew.addRow(DCServerInfoRow);

				// The passed-in object is replaced, not changed, so callers see the NAT values
				// only through the return value.
				dcServerInfoDO = dcServerInfoDONew;
			}
		}
		return dcServerInfoDO;
	}
	
	/**
	 * Removes, from the DataObject passed in, the FilterComponentParams rows whose USAGE_PATTERN
	 * marks server-side use; the change stays in the caller's object. Failures are logged.
	 */
	public void removeServerUsageInFilterCompParamsRow(DataObject filterDO) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("FilterComponentParams", "USAGE_PATTERN"), FilterConstants.FILTER_COMP_PARAMS_SERVER_SIDE_USE, QueryConstants.EQUAL);
			filterDO.deleteRows("FilterComponentParams", criteria);
		}
		catch (Exception exp){
			logger.log(Level.WARNING, "Exception while closing stream", exp);
		}
	}

	/**
	 * Writes <configDirName>/filter.xml without the server-side params and returns its path.
	 * generateXML logs its own failures, so the path is returned even when the write failed.
	 */
	public String generateFilterXML(DataObject filterDO, String configDirName) throws SyMException
	{
		String fileName = null;

		try
		{
			fileName = configDirName + File.separator + "filter.xml";
			removeServerUsageInFilterCompParamsRow(filterDO);
			generateXML(filterDO, fileName);
			return fileName;
		}
		catch (Exception ex)
		{
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}

	/**
	 * Writes a DataObject as XML under an explicit root tag. data must be a WritableDataObject,
	 * since it is cast before conversion. Any failure, the cast included, is logged and not
	 * thrown, and the file is then not written.
	 */
	public void generateXML(DataObject data, String fileName, String root) throws SyMException
	{
		ByteArrayOutputStream outStream = null;
		try
		{
			// we should clear all the operations in the DO
			((WritableDataObject) data).clearOperations();
			outStream = new ByteArrayOutputStream();
			// The XML is built fully in memory first, so a conversion failure never leaves a
			// half-written file.
			Do2XmlConverter.transform(data, outStream, root, true);
			ApiFactory.getFileAccessAPI().writeFile(fileName, outStream.toByteArray());
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating XML with data: " + data + "\t fileName: " + fileName, ex);
		}
		finally
		{
			try
			{
				if (outStream != null)
				{
					outStream.close();
				}
			}
			catch (IOException e)
			{
				logger.log(Level.WARNING, "Exception while closing stream", e);
			}
		}
	}
	
	/**
	 * Logs the path of each generated XML and .gz file at WARNING, apart from the inherited
	 * logger.
	 */
	private static Logger xmlCreationLogger = Logger.getLogger("xmlCreationLogger");
	
	/**
	 * Same as the three-argument form but takes the root tag from the file name through
	 * getRootTagName, so .../computer.xml gets the root computer; failures go to
	 * xmlCreationLogger.
	 */
	public void generateXML(DataObject data, String fileName) throws SyMException
	{
		ByteArrayOutputStream os = null;
		try
		{
			xmlCreationLogger.log(Level.WARNING,"{0} ",fileName);
			// we should clear all the operations in the DO
			((WritableDataObject) data).clearOperations();
			os = new ByteArrayOutputStream();
			// The root tag depends on the file name, so renaming a file also renames the XML root
			// the readers see.
			String rootTagName = getRootTagName(fileName);
			Do2XmlConverter.transform(data, os, rootTagName, true);
			ApiFactory.getFileAccessAPI().writeFile(fileName, os.toByteArray());
		}
		catch (Exception ex)
		{
			xmlCreationLogger.log(Level.WARNING, "Caught exception while generating XML with data: " + data + "\t fileName: " + fileName, ex);
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException e)
			{
				logger.log(Level.WARNING, "Exception while closing stream", e);
			}
		}
	}
	
	/**
	 * Writes custom group members as JSON. data maps a key to an ArrayList; grpType 1 writes the
	 * map as is, other types wrap it under the group id. With the tables from createCustomGroupDO,
	 * computer group 42 gives {"42":["101","102"]} and a user group 42 gives {"42":{"d1":["u1"]}},
	 * so both start with the group id. A value that is not an ArrayList fails the cast, which is
	 * logged.
	 */
	public void generateJSON(Hashtable<String,Object> data, String fileName,Long resourceID,int grpType) throws SyMException
	{
		JSONObject jsonObject = new JSONObject();
		JSONObject resourceDetails =new JSONObject();
		String domain = null;
		try
		{
			// Hashtable enumeration order is unspecified, so key order in the JSON can vary
			// between runs.
			Enumeration domains = data.keys();

			while(domains.hasMoreElements()) {
				domain = (String) domains.nextElement();
				JSONArray jsonArray = new JSONArray((ArrayList)data.get(domain));
				resourceDetails.put(domain,jsonArray);
			}
			String jsonData;
			// group type 1: write the per-domain details without the resource wrapper
			if(grpType == 1){
				jsonData = resourceDetails.toString();
			}else{
				jsonObject.put(resourceID.toString(),resourceDetails);
				jsonData = jsonObject.toString();
			}
			// getBytes uses the platform default charset.
			ApiFactory.getFileAccessAPI().writeFile(fileName, jsonData.getBytes());
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating json for " + "\t fileName: " + fileName, ex);
		}
	}
	
	/**
	 * Like generateXML with an explicit root, but the path is logged to xmlCreationLogger and
	 * failures to the inherited logger.
	 */
	public void generateXMLFile(DataObject data, String fileName, String rootTagName) throws SyMException {
        ByteArrayOutputStream os = null;
        try {
            xmlCreationLogger.log(Level.WARNING, "{0} ", fileName);
            // we should clear all the operations in the DO
            ((WritableDataObject) data).clearOperations();
            os = new ByteArrayOutputStream();
            Do2XmlConverter.transform(data, os, rootTagName, true);
            ApiFactory.getFileAccessAPI().writeFile(fileName, os.toByteArray());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating XML File with data: " + data + "\t fileName: " + fileName, ex);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "Exception while closing stream", e);
            }
        }
    }

	/**
	 * Returns the file name without its extension, for use as the XML root tag: "computer.xml"
	 * gives "computer", and a name without .xml, such as "fileScanRules.json", loses the text from
	 * its last dot, giving "fileScanRules".
	 */
	public String getRootTagName(String filePath)
	{
		// Only the last path element is used, so the folders play no part in the tag.
		String fileName = ApiFactory.getFileAccessAPI().getFileName(filePath);
		int index = fileName.lastIndexOf(".xml");
		if (index < 0)
		{
			index = fileName.lastIndexOf(".");
		}
		index = index > 0 ? index : fileName.length() - 1;
		fileName = fileName.substring(0, index);

		return fileName;
	}

    /**
     * Keeps the MasterAgentVersionInfo row in step with the product properties and with apache.zip
     * in the client data agent folder, then does the same for the second zip through
     * updateOrAddDSComponents. VALID_LICENSE is true for license type "T" and for type "R" with
     * one of the four listed product types, and false otherwise. Nothing happens when the
     * distributionserversion property is missing.
     */
    public void updateMasterAgentVersionInfo() 
    {
                
    	
       String masteragentVersion = SyMUtil.getProductProperty("distributionserversion");
       String fileServerVersion  = SyMUtil.getProductProperty("dsfileserversion");
       String licenseType = DCLicenseHandler.getInstance().getLicenseType();
       logger.log(Level.INFO, "updateMasterAgentVersionInfo: LicenseType -- "+licenseType);
       String productType = DCLicenseHandler.getInstance().getProductType();
       logger.log(Level.INFO, "updateMasterAgentVersionInfo: ProductType -- "+productType);
       // Computed once from the license before any file or row work, and written into both
       // branches.
       boolean ds_license_valid=true;
       if(licenseType.equalsIgnoreCase("T")){
    	   ds_license_valid = true;
       }else if((productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equals("Patch") || productType.equalsIgnoreCase("Tools_Professional")) && licenseType.equalsIgnoreCase("R")){
    	   ds_license_valid = true;    	   
       }else{
	   ds_license_valid = false;    	   
       }
       if(masteragentVersion != null)
        {
            try 
            {

                // Runs first, so on installs with no recorded build below the threshold both
                // apache zips are removed before the swap logic looks for them.
                canSupportXpDs();
                // Read with no criteria: the table is treated as holding a single row.
                DataObject maversionDO = SyMUtil.getPersistence().get("MasterAgentVersionInfo", (Criteria)null);

                boolean regenMSVessionReq = false;
                // No row yet: the new row records the version, and records the fileserver version
                // and checksum only when the temp zip was renamed over apache.zip and its checksum
                // is not "--".
                if(maversionDO.isEmpty() || maversionDO.size("MasterAgentVersionInfo")<=0)
                {
                	logger.log(Level.INFO, "maversionDO empty");
                    Row maversionRow = new Row("MasterAgentVersionInfo");
                    maversionRow.set("VERSION", masteragentVersion);
                    
                    // Without a dsfileserversion property the zips are not touched and no
                    // fileserver columns are set.
                    if(fileServerVersion !=null) {
                    	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache.zip";
                        String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache-temp.zip";
                        File existingApacheFile = new File(dsApacheURL);
                        File tempApacheFile = new File(dsApacheTempURL);
                        
                    	boolean deleteFlag = true;
                        // The old zip is deleted only when the temp zip is also present; if only
                        // the old zip exists, the rename below fails and the old zip stays.
                        if(existingApacheFile.exists() && tempApacheFile.exists()) {
                        	deleteFlag = existingApacheFile.delete();
                        	if(!deleteFlag){
                        		logger.log(Level.SEVERE, "Unable to delete the old Apache file...");
                        	}
                        }
                        else {
                        	logger.log(Level.INFO, "Old Apache.zip not available");
                        }
                        
                        // deleteFlag is false only when deleting the old zip failed; then no
                        // rename is tried and web settings are not refreshed.
                        if(deleteFlag) {
                        	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                        	if(renameFlag) {
                        		logger.log(Level.INFO, "Apache zip renamed successfully");
                        		// BranchOfficeWebclientUtil computes and stores the checksum, and
                        		// it is read back from there; "--" comes back when no valid
                        		// checksum was stored.
                        		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                            	String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                            	if(!checksumValue.equalsIgnoreCase("--")){
                                    maversionRow.set("FILESERVER_CHECKSUM",checksumValue);
                                    maversionRow.set("FILESERVER_VERSION", fileServerVersion);
                                }else{
                                	logger.log(Level.SEVERE, "updateMasterAgentVersionInfo: DS apache checksum is invalid...");
                                }
                        	}
                        	else {
                        		logger.log(Level.INFO, "Unable to rename the Apache zip..");
                        	}

                            Properties wsProps = null;
                            try {
                                wsProps = WebServerUtil.getWebServerSettings();

                            } catch (Exception ex) {
                                logger.log(Level.SEVERE, "Exception in getting webserver settings", ex);
                            }
                            // Here the flag file is read before updateDsWebSettings runs; the
                            // existing-row branch below calls the two in the opposite order.
                            updateDsWebSettingsMetaData();
                            WebServerUtil.updateDsWebSettings(wsProps);
                            logger.log(Level.INFO, "Called update ds web settings on dsfileserverversion changa");
                        }
                    }
                    
                    // The license flag is written on every call, so a license change takes effect
                    // on the next call even without a version change.
                    if(ds_license_valid){
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: License valid");
                    	maversionRow.set("VALID_LICENSE",true);
                    }else{
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: Not valid license");
                    	maversionRow.set("VALID_LICENSE",false);
                    }
                    maversionDO.addRow(maversionRow);
                } else {
                    //Version already exists in DB, so updating the same
                    Row maversionRow = maversionDO.getRow("MasterAgentVersionInfo");
                    // Existing row: the version is always refreshed, but the zip swap runs only
                    // when compareDSFileServerVersion says the stored fileserver version is older
                    // ("lesser") than the product property. FILESERVER_VERSION is written only
                    // after a successful swap with a valid checksum, so a failed swap leaves the
                    // older value and is tried again on the next call.
                    maversionRow.set("VERSION", masteragentVersion);

                    String fileServerVersionInDB = (String) maversionRow.get("FILESERVER_VERSION");
                    String compareResult = compareDSFileServerVersion(fileServerVersionInDB, fileServerVersion);
                    // A null result, from a parse failure, counts as no upgrade, and so do "equal"
                    // and "greater".
                    if((compareResult != null) && (compareResult.equalsIgnoreCase("lesser"))){
                    	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache.zip";
                        String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache-temp.zip";
                        File existingApacheFile = new File(dsApacheURL);
                        File tempApacheFile = new File(dsApacheTempURL);
                        
                        // Here the old zip is deleted whenever the temp zip exists, unlike the
                        // no-row branch.
                        if(tempApacheFile.exists()) {
                        	boolean deleteFlag = true;
                            if(existingApacheFile.exists()) {
                            	deleteFlag = existingApacheFile.delete();
                            	if(!deleteFlag){
                            		logger.log(Level.SEVERE, "Unable to delete the old Apache file...");
                            	}
                            }
                            else {
                            	logger.log(Level.INFO, "Old Apache.zip not available");
                            }
                            
                            if(deleteFlag) {
                            	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                            	if(renameFlag) {
                            		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                                    String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                                    if(!checksumValue.equalsIgnoreCase("--")){
                                        maversionRow.set("FILESERVER_CHECKSUM",checksumValue);
                                        maversionRow.set("FILESERVER_VERSION", fileServerVersion);
                                    }else{
                                    	logger.log(Level.SEVERE, "DS apache checksum is invalid...");
                                    }
                            	}
                            	else {
                            		logger.log(Level.SEVERE, "Unable to rename the Apache file...");
                            	}
                            }
                        }
                        else {
                        	logger.log(Level.SEVERE, "Apache-temp.zip file not available...");
                        }
                        
                        Properties wsProps = null;
                        try {
                            wsProps = WebServerUtil.getWebServerSettings();
                            
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, "Exception in getting webserver settings", ex);
                        }                       
                        
                        // Web settings are refreshed on every detected upgrade, even when the temp
                        // zip was missing.
                        WebServerUtil.updateDsWebSettings(wsProps);
                        updateDsWebSettingsMetaData();
                        logger.log(Level.INFO, "Called update ds web settings on dsfileserverversion change");                        
                    }                                                            
                    
                    if(ds_license_valid){
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: License valid");
                    	maversionRow.set("VALID_LICENSE",true);
                    }else{
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: Not valid license");
                    	maversionRow.set("VALID_LICENSE",false);
                    }
                    maversionDO.updateRow(maversionRow);
                }
                // One save covers both branches.
                SyMUtil.getPersistence().update(maversionDO);
                logger.log(Level.INFO, "maversionDO added.");
            } 
            catch (Exception ex) 
            {
                // Only a message is logged; updateOrAddDSComponents runs after either outcome.
                logger.log(Level.WARNING, "Exception occurred while storing master agent version to DB.");
            }
            
            // Runs whenever the master version property exists, even if the steps above failed.
            updateOrAddDSComponents();
            
        }
        else
        {
            logger.log(Level.INFO, "Master agent version not found !");
        }
    }
    
    /**
     * Checks DCServerBuildHistory for any build below 100229. If none exists, apache-temp.zip and
     * apache.zip are deleted from the client data agent folder; if one does, both files stay. A
     * lookup failure is logged and counts as no older build, so the files are deleted.
     */
    public void canSupportXpDs() {

    	boolean supportXp = false;
    	try {
    		Criteria buildCriteria = new Criteria(Column.getColumn("DCServerBuildHistory", "BUILD_NUMBER"), 100229, QueryConstants.LESS_THAN);
    		DataObject apacheversionDO = SyMUtil.getPersistence().get("DCServerBuildHistory", buildCriteria);
    		logger.log(Level.INFO, "apacheversionDO Size : "+apacheversionDO.size("DCServerBuildHistory"));
    		
    		// One older build row is enough to keep the files.
    		if(apacheversionDO.size("DCServerBuildHistory")>0){
    			//This ds can connect to XP ds.
    			supportXp = true;
    		}
    		
    	}
    	catch (DataAccessException e) {
    		logger.log(Level.WARNING, "Exception occurred in canSupportXpDs()"+e);
		}
    	
    	logger.log(Level.INFO, "supportXp : "+supportXp);
    	// Delete results are only logged, so a file that could not be removed stays in place
    	// silently for callers.
    	if(!supportXp){
    		
    		String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache-temp.zip";
            File tempApacheFile = new File(dsApacheTempURL);
            //delete apache-temp.zip if exist
            if(tempApacheFile.exists()) {
            	logger.log(Level.INFO, "tempApacheFile exist");
            	boolean deleteFlag = tempApacheFile.delete();
            	logger.log(Level.INFO, "tempApacheFile deleteFlag : "+deleteFlag);
            }
            
            String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache.zip";
            File dsApacheFile = new File(dsApacheURL);
            //delete apache.zip if exist
            if(dsApacheFile.exists()) {
            	logger.log(Level.INFO, "dsApacheFile exist");
            	boolean deleteFlag = dsApacheFile.delete();
            	logger.log(Level.INFO, "dsApacheFile deleteFlag : "+deleteFlag);
            }
            
    	}
    }
    
    /**
     * Same pattern for the "dsapacheversion" component in DSComponentDetails with apache2.zip and
     * apache2-temp.zip. Returns true once the row is saved and false when a DataAccessException
     * occurs.
     */
    public boolean updateOrAddDSComponents() {
    	boolean updated = false;
    	try {
    		String componentName="";
    		String componentVersion="";
    		
    		
    		/**
    		 * Updating or Adding apacheversion for DS.
    		 */
    		componentName="dsapacheversion";
    		// A missing dsapacheversion property still inserts a row, but one with only
    		// COMPONENT_NAME set.
    		componentVersion  = SyMUtil.getProductProperty("dsapacheversion");
    		Criteria componentsCriteria = new Criteria(Column.getColumn("DSComponentDetails", "COMPONENT_NAME"), componentName,QueryConstants.EQUAL);
    		DataObject apacheversionDO = SyMUtil.getPersistence().get("DSComponentDetails", componentsCriteria);
    		if(apacheversionDO.isEmpty() || apacheversionDO.size("DSComponentDetails")<=0)
            {
            	logger.log(Level.INFO, "DSComponentDetails empty");
                Row componentDetailsRow = new Row("DSComponentDetails");
                componentDetailsRow.set("COMPONENT_NAME", componentName);
                // On first insert an existing apache2.zip is deleted even if no temp zip is
                // present, and version and checksum are set only after a successful rename with a
                // checksum other than "--".
                if(componentVersion!=null) {
                	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2.zip";
                    String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2-temp.zip";
                    File existingApacheFile = new File(dsApacheURL);
                    File tempApacheFile = new File(dsApacheTempURL);
                    
                	boolean deleteFlag = true;
                    if(existingApacheFile.exists()) {
                    	deleteFlag = existingApacheFile.delete();
                    	if(!deleteFlag){
                    		logger.log(Level.SEVERE, "Unable to delete the old Apache2 file...");
                    	}
                    }
                    else {
                    	logger.log(Level.INFO, "Old Apache2.zip not available");
                    }
                    
                    if(deleteFlag) {
                    	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                    	if(renameFlag) {
                    		logger.log(Level.INFO, "Apache2 zip renamed successfully");
                    		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                        	String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                        	if(!checksumValue.equalsIgnoreCase("--")){
                                componentDetailsRow.set("COMPONENT_CHECKSUM",checksumValue);
                                componentDetailsRow.set("COMPONENT_VERSION", componentVersion);
                            }else{
                            	logger.log(Level.SEVERE, "updateOrAddDSComponents: DS apache2 checksum is invalid...");
                            }
                    	}
                    	else {
                    		logger.log(Level.INFO, "Unable to rename the Apache2 zip..");
                    	}
                    }
                }

                
                apacheversionDO.addRow(componentDetailsRow);
                
                
            } else {
                //Version already exists in DB, so updating the same
                Row componentDetailsRow = apacheversionDO.getRow("DSComponentDetails");
                
                String componentVersionInDB = (String) componentDetailsRow.get("COMPONENT_VERSION");
                // An existing row triggers a swap whenever the two versions differ in any way,
                // compared ignoring case, not only when the new one is higher; a null on either
                // side skips it.
                if((componentVersion != null) && (componentVersionInDB != null) && !(componentVersion.equalsIgnoreCase(componentVersionInDB))){
                	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2.zip";
                    String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2-temp.zip";
                    File existingApacheFile = new File(dsApacheURL);
                    File tempApacheFile = new File(dsApacheTempURL);
                    
                    // The old apache2.zip is removed only when the temp zip is there to replace
                    // it.
                    if(tempApacheFile.exists()) {
                    	boolean deleteFlag = true;
                        if(existingApacheFile.exists()) {
                        	deleteFlag = existingApacheFile.delete();
                        	if(!deleteFlag){
                        		logger.log(Level.SEVERE, "Unable to delete the old Apache2.zip file...");
                        	}
                        }
                        else {
                        	logger.log(Level.INFO, "Old Apache2.zip not available");
                        }
                        
                        if(deleteFlag) {
                        	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                        	if(renameFlag) {
                        		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                                String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                                if(!checksumValue.equalsIgnoreCase("--")){
                                	componentDetailsRow.set("COMPONENT_VERSION", componentVersion);
                                	componentDetailsRow.set("COMPONENT_CHECKSUM",checksumValue);
                                }else{
                                	logger.log(Level.SEVERE, "DS apache checksum is invalid...");
                                }
                        	}
                        	else {
                        		logger.log(Level.SEVERE, "Unable to rename the Apache2 file...");
                        	}
                        }
                    }
                    else {
                    	logger.log(Level.SEVERE, "Apache2-temp.zip file not available...");
                    }
                }
                

                
                
                apacheversionDO.updateRow(componentDetailsRow);
                
            }
    		// One save covers both branches; updated turns true only after it returns.
    		SyMUtil.getPersistence().update(apacheversionDO);
    		updated = true;
    		logger.log(Level.INFO, "apacheversionDO added.");
    	}
    	catch (DataAccessException e) {
    		
            logger.log(Level.INFO, "apacheversionDO added.");
        }
    	return updated;
    }
    
    /**
     * Compares the stored fileserver version with the one from the product properties and returns
     * "greater", "lesser" or "equal" from the stored side, or null when parsing fails, a null
     * argument included. The first comma part is compared number by number; only if it ties is the
     * second part compared, first by its digits and dots, then by its first other character.
     * Example: "1.2.3,4.5a" against "1.2.3,4.5b" ties on 1.2.3 and on 4.5 and gives "lesser" from
     * 'a' < 'b'.
     */
    private String compareDSFileServerVersion(String versionFromSetup, String versionFromPPM) {
    	// A stored version of "--" is always treated as older.
    	if (null != versionFromSetup && "--".equals(versionFromSetup)) {
    		return "lesser";
    	}
    	String result = null;
    	try {
    		/*
    		 * The version string holds the Apache version and the OpenSSL version separated by a comma.
    		 */

    		String[] splittedVersionFromSetup = versionFromSetup.split(",");

    		String[] splittedVersionFromPPM = versionFromPPM.split(",");
    		
    		// Underscores become dots before splitting, so "1_2_3" and "1.2.3" compare equal.
    		String[] splittedApacheVersionFromSetup = splittedVersionFromSetup[0].replaceAll("_",".").split("\\.");
    		String[] splittedApacheVersionFromPPM = splittedVersionFromPPM[0].replaceAll("_",".").split("\\.");
    		int maxLength = splittedApacheVersionFromSetup.length;
    		/*
    		 * Pad the shorter array with zeros so both have the same length.
    		 */
    		if(splittedApacheVersionFromSetup.length < splittedApacheVersionFromPPM.length){
    			maxLength = splittedApacheVersionFromPPM.length;
    			splittedApacheVersionFromSetup = updateArrayLength(splittedApacheVersionFromSetup, maxLength);
    		}else if (splittedApacheVersionFromSetup.length > splittedApacheVersionFromPPM.length){
    			splittedApacheVersionFromPPM = updateArrayLength(splittedApacheVersionFromPPM, maxLength);
    		}
    		
    		int apacheVersionFromSetup = 0, apacheVersionFromPPM = 0;

    		// After padding, "1.2" against "1.2.0" ties, while "1.2" against "1.2.1" gives
    		// "lesser" at the third place.
    		for (int index = 0; index < maxLength; index++) {
    			// parseInt throws on a part that is not a number, which the catch turns into a
    			// null result.
    			apacheVersionFromSetup = Integer.parseInt(splittedApacheVersionFromSetup[index]);
    			apacheVersionFromPPM = Integer.parseInt(splittedApacheVersionFromPPM[index]);
    			if (apacheVersionFromSetup > apacheVersionFromPPM) {
    				result = "greater";
    				return result;
    			} else if (apacheVersionFromSetup < apacheVersionFromPPM) {
    				result = "lesser";
    				return result;
    			}
    		}
    		// Reached only when the first parts tie.
    		if(splittedVersionFromSetup.length>1){
    			if(splittedVersionFromPPM.length>1){
    				// Stripping digits and dots leaves the other characters, whose first one is
    				// compared last; stripping everything else leaves the numeric part, so "4.5a"
    				// gives 'a' and ["4","5"].
    				char opensslVersionCharSetup = splittedVersionFromSetup[1].replaceAll("[\\d.]", "").charAt(0); 
    				char bundledOpensslVersionCharmPPM = splittedVersionFromPPM[1].replaceAll("[\\d.]", "").charAt(0);
    				String[] splittedOpensslVersionFromSetup = splittedVersionFromSetup[1].replaceAll("[^\\d.]","").split("\\.");
    				String[] splittedOpensslVersionFromPPM = splittedVersionFromPPM[1].replaceAll("[^\\d.]","").split("\\.");
    				int maxArrayLength = splittedOpensslVersionFromSetup.length;
    				/*
    	    		 * Pad the shorter array with zeros so both have the same length.
    	    		 */
    	    		if(splittedOpensslVersionFromSetup.length < splittedOpensslVersionFromPPM.length){
    	    			maxArrayLength = splittedOpensslVersionFromPPM.length;
    	    			splittedOpensslVersionFromSetup = updateArrayLength(splittedOpensslVersionFromSetup, maxArrayLength);
    	    		}else if (splittedOpensslVersionFromSetup.length > splittedOpensslVersionFromPPM.length){
    	    			splittedOpensslVersionFromPPM = updateArrayLength(splittedOpensslVersionFromPPM, maxArrayLength);
    	    		}
    	    		
    				int opensslVersionFromSetup = 0, opensslVersionFromPPM = 0;
    				
    				for (int index = 0; index < maxArrayLength; index++) {
    					opensslVersionFromSetup = Integer.parseInt(splittedOpensslVersionFromSetup[index]);
    					opensslVersionFromPPM = Integer.parseInt(splittedOpensslVersionFromPPM[index]);
    					if (opensslVersionFromSetup > opensslVersionFromPPM) {
    						return "greater";
    					} else if (opensslVersionFromSetup < opensslVersionFromPPM) {
    						return "lesser";
    					}
    				}
    				
    				// The numbers tied, so the letters decide, and equal letters give "equal".
    				return compareCharacter(opensslVersionCharSetup, bundledOpensslVersionCharmPPM);
    			}else{
    				// The stored value has a second part and the other does not.
    				result = "greater";
    				return result;
    			}
    		}else{
    			// The stored value has no second part, which gives "lesser" whether or not the
    			// other has one.
    			result = "lesser";
    			return result;
    		}
    	} catch (Exception ex) {
    		// Logged only; result is still null here, so the caller does not swap.
    		logger.log(Level.WARNING, "Exception occurred while comparing DS file Server version. Exception : ", ex);
    	}
		return result;

    }
    /**
     * Copies versionArray into a new array of the given length and fills the rest with "0", so
     * ["2","4"] with length 3 gives ["2","4","0"]. Callers pass a length at least as large as the
     * input.
     */
    private String[] updateArrayLength(String[] versionArray, int length){
    	String[] result = new String[length];
    	try {
    		int existLength = versionArray.length;
    		for(int index=0; index < existLength; index++){
				result[index] = versionArray[index];
			}
			for (int index = existLength; index < length; index++) {
				result[index] = "0";
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured while splitting Apache version for comparing. Exception : "
					, ex);
		}
		return result;
    }
    /**
     * Compares the two characters by code value, so 'b' against 'a' gives "greater" and uppercase
     * letters sort before lowercase.
     */
    private String compareCharacter(char firstChar, char secondChar) {
        Character firstCharacter = new Character(firstChar);
        Character secondCharacter = new Character(secondChar);
        if(firstCharacter.compareTo(secondCharacter)>0)
        {
        	return "greater";
        }
        else if(firstCharacter.compareTo(secondCharacter)<0)
        {
        	return "lesser";
        }
        else
        {
        	return "equal";
        }
    }
    
    /**
     * Escapes each single quote with a backslash, so a'b becomes a\'b; createCustomGroupDO applies
     * it to domain names before building the native SQL text.
     */
    private String removeSingeCote(String string)
	  {
	    String replacedString = "";
	    try
	    {
	      replacedString = string.replaceAll("\\'", "\\\\\\'");
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return replacedString;
	  }
    
    /**
     * Regenerates the customer's wmi-classes file, records the InvScanData key for each of the
     * customer's managed domains and rebuilds those domains' meta-data.xml, then registers the
     * file in MasterRepository with order 292 and rebuilds the master file once.
     */
    public void generateInvWmiClassesXML(Long customerID) throws Exception {
        generateWMIClassesXML(customerID);
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        List domainNames = SoMADUtil.getInstance().getManagedDomainNames(criteria);
        for (Object domainName : domainNames) {
            // The key's folder is the customer's INV_WMI_CLASSES_PATH, the same for every domain.
            addOrUpdateMetaData("InvScanData", customerID.longValue(), (String) domainName);
            generateMetaData(customerID, (String) domainName, false);
        }
        // The repository directory INV_WMI_CLASSES_PATH matches a special case in
        // addOrUpdateMasterRepository and becomes client-data/<customer>/<path lowercased>.
        addOrUpdateMasterRepository("InvScanData", DCMetaDataConstants.INV_WMI_CLASSES_PATH, "wmi-classes.xml", 292, customerID);
        generateMasterMetaData(customerID);
    }
    
    //Conversion of wmi properties to XML format and writing to file
    public void generateWMIClassesXML(Long customerID) throws Exception { 
        // Reads the class list from InvScanSettingsUtil and writes it to the path that class
        // chooses, with the root tag taken from that file name.
        logger.log(Level.INFO,"going to regenerate wmi-classes");
        DataObject resultDO = InvScanSettingsUtil.getWMIClassDO(customerID);
        String metaDataFilePath = InvScanSettingsUtil.getXMLFilePath(customerID);
        generateXML(resultDO, metaDataFilePath);
     }
    
    /**
     * Returns <client data parent>/<INV_WMI_CLASSES_PATH>/<name> and creates the folder when
     * missing; this folder has no customer segment.
     */
    private String CreateXMLFile(String metaDataFileName){
	 	String fileName = getClientDataParentDir()+File.separator+DCMetaDataConstants.INV_WMI_CLASSES_PATH;
       	try{
       		if (!ApiFactory.getFileAccessAPI().isFileExists(fileName))
            {
       			ApiFactory.getFileAccessAPI().createDirectory(fileName);
            }
       	} catch (Exception e) {
            logger.log(Level.WARNING,"Exception while creating directory ",e);
        }
        return fileName+File.separator+metaDataFileName;
	 
	}

	/**
	 * Records the key for every managed domain of every customer; addOrUpdateMetaData logs its own
	 * failures, so one domain's failure does not stop the loop.
	 */
	public void addOrUpdateClientMetaData(final String paramName) throws SyMException {
		final List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();

		for (int mdSize = managedDomains.size(), s = 0; s < mdSize; ++s) {
			final Properties prop = (Properties) managedDomains.get(s);
			final String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
			final long customerID = (long) prop.get("CUSTOMER_ID");

			addOrUpdateMetaData(paramName, customerID, domainName);

		}
	}

////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////            CUSTOM GROUP DATA STARTS             /////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

	/**
	* createCustomGroupDO() - Get the customgroup data from Database
	* Joins CustomGroupMemberRel with Resource, and with ManagedComputer for computer groups (type 1),
	* criteria = domain NetBIOS name equal domainName and resource type = type and customer_id
	*
	* @param customerID CustomerID of customer of which the Data is to be Retrieved.
	* @param domainName NetBIOS name of the domain
	* @param type resource type of the group members
	* @return the DataObject containing the custom group members of the domain for the respective Customer
	* @throws Exception
	*/
	private DataObject createCustomGroupDO(final Long customerID, final String domainName, final int type) throws Exception {
		// Starts as null and stays null if the query fails, since the catch below only logs.
		DataObject resultDO = null;
		final String baseTblName = "CustomGroupMemberRel";
		String nativeQuery = "";
		final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
		query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		// These criteria filter by the members' domain, type and customer; the group itself is not
		// restricted.
		Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, QueryConstants.EQUAL, false);
		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), (Object) type, QueryConstants.EQUAL, false));
		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, QueryConstants.EQUAL, false));
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "NAME"));

		// The escaped copy goes only into the native SQL text; the SelectQuery criteria above use
		// the raw name.
		final String tempDomName = removeSingeCote(domainName);

		// Computer groups (type 1) add the ManagedComputer join and the scope criteria; any other
		// type uses the user SQL with no extra join.
		if (type == 1) {
			nativeQuery = getCustomGroupComputersSQL(tempDomName, customerID);
			query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
			query.setCriteria(query.getCriteria().and(SoMUtil.getInstance().getScopeCriteria()));

		} else {
			nativeQuery = getCustomGroupUserSQL(tempDomName, customerID);
		}

		final RelationalAPI r = RelationalAPI.getInstance();
		Connection c = null;
		DataSet ds = null;
		try {
			c = r.getConnection();
			// Both the built query and the native SQL text are passed to executeQuery, and the
			// rows are wrapped in a WritableDataObject so generateXML can cast it.
			ds = r.executeQuery(query, c, nativeQuery);
			resultDO = (DataObject) new WritableDataObject(ds);
			ds.close();
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception while Getting data for domainName : " + domainName, e);
		} finally {
			try {
				if (c != null)
					c.close();
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e2) {
				this.logger.log(Level.WARNING, "Exception while Closing Connection : ", e2);
			}
		}
		this.logger.log(Level.INFO, "Custom group of type: " + type);
		this.logger.log(Level.FINE, "Custom group info retrieved from DB: " + resultDO);
		this.logger.log(Level.INFO, "Query used to retrieve custom group info from DB: " + query);
		return resultDO;
	}

	// Members of the given custom group: member ids for computer groups (grpType 1), member names per domain otherwise
	private Hashtable<String, Object> createCustomGroupDO(final Long resourceID, final int grpType) throws Exception {
		// Returns an empty table when the query fails; the connection and DataSet are closed in
		// finally either way.
		Hashtable<String, Object> dsProperties = new Hashtable<String, Object>();

		final String baseTblName = "CustomGroupMemberRel";
		final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
		query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		final Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), (Object) resourceID, QueryConstants.EQUAL);
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
		query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		// Sorting on the domain keeps each domain's rows together, which getHashForUserCG needs to
		// group them.
		query.addSortColumn(new SortColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), false));

		final RelationalAPI r = RelationalAPI.getInstance();
		Connection c = null;
		DataSet ds = null;
		try {
			c = r.getConnection();
			ds = r.executeQuery(query, c);
			// Computer groups get a flat id list; every other type is grouped by domain.
			if (grpType == 1) {
				dsProperties = getHashForComputerCG(ds, resourceID);
			} else {
				dsProperties = getHashForUserCG(ds);
			}
			ds.close();
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception while Getting data", e);
		} finally {
			try {
				if (c != null)
					c.close();
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e2) {
				this.logger.log(Level.WARNING, "Exception while Closing Connection : ", e2);
			}
		}
		return dsProperties;
	}

	/**
	 * Collects every RESOURCE_ID of the result as a string under the single key
	 * resourceID.toString(), so group 42 with members 101 and 102 gives {"42":["101","102"]}. The
	 * list is stored only after the loop, so a read failure returns an empty table.
	 */
	public Hashtable<String, Object> getHashForComputerCG(final DataSet ds, final Long resourceID) throws SyMException {
		final ArrayList<String> resource = new ArrayList<String>();
		final Hashtable<String, Object> dsProperties = new Hashtable<String, Object>();
		try {
			while (ds.next()) {
				resource.add(ds.getValue("RESOURCE_ID").toString());
			}
			dsProperties.put(resourceID.toString(), resource);
		} catch (Exception ex) {
			this.logger.log(Level.WARNING, "Exception while Getting hash data for computer custom group", ex);
		}
		return dsProperties;
	}

	// Rows are expected to be sorted by domain; member names are collected per domain
	public Hashtable<String, Object> getHashForUserCG(final DataSet ds) throws SyMException {
		// Walks rows already sorted by domain and starts a new list at each change of
		// DOMAIN_NETBIOS_NAME, compared ignoring case: rows (d1,u1), (d1,u2), (d2,u3) give
		// {d1:[u1,u2], d2:[u3]}. flag becomes 1 when next() runs out, which ends both loops.
		final Hashtable<String, Object> dsProperties = new Hashtable<String, Object>();
		int flag = 0;
		try {
			// Moves to the first row; the loop below always reads the current row before
			// advancing.
			ds.next();
			while (flag == 0) {
				final String domain = ds.getValue("DOMAIN_NETBIOS_NAME").toString();
				final ArrayList<String> resource = new ArrayList<String>();
				// The inner loop leaves the cursor on the first row of the next domain, so the
				// outer loop reads that row's domain without advancing.
				while (domain.equalsIgnoreCase(ds.getValue("DOMAIN_NETBIOS_NAME").toString()) && flag == 0) {
					resource.add(ds.getValue("NAME").toString());
					if (!ds.next()) {
						flag = 1;
						break;
					}
				}
				// The key keeps the case of the first row of each run.
				dsProperties.put(domain, resource);
			}
		} catch (Exception ex) {
			this.logger.log(Level.WARNING, "Exception while Getting hash data for user custom group", ex);
		}
		return dsProperties;
	}

	/**
	 * Builds the SQL text for members of resource type 2 in one domain and customer, selecting the
	 * member name in upper case. The function column needs an explicit data type, taken from the
	 * Resource.NAME definition or, when that has none, CHAR on SAS installs and NCHAR otherwise.
	 */
	public String getCustomGroupUserSQL(final String domainName, final Long customerID) throws Exception {
		try {
			final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));

			final Column nameCol = Column.getColumn("Resource", "NAME");
			// Wrapping NAME in UPPER makes the column a function, which is why a data type is set
			// on it below.
			final Column resName = Column.createFunction("UPPER", new Object[] { nameCol });
			String dataType = MetaDataUtil.getTableDefinitionByName("Resource").getColumnDefinitionByName("NAME").getDataType();
			if (dataType == null) {
				dataType = (CustomerInfoUtil.getInstance().isSAS() ? "CHAR" : "NCHAR");
			}
			resName.setDataType(dataType);
			selectQuery.addSelectColumn(resName);

			selectQuery.addJoin(new Join(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"), Table.getTable("Resource", "Resource"), new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			final Criteria criteria1 = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), (Object) 2, QueryConstants.EQUAL);
			final Criteria criteria2 = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, QueryConstants.EQUAL);
			final Criteria criteria3 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria1.and(criteria2).and(criteria3));
			final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return sql;
		} catch (Exception e) {
			this.logger.log(Level.INFO, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}

	/**
	 * Same for computer members, adding ManagedComputer and its upper-cased FULL_NAME with the
	 * same data type fallback.
	 */
	public String getCustomGroupComputersSQL(final String domainName, final Long customerID) throws Exception {
		try {
			final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));

			final Column nameCol = Column.getColumn("Resource", "NAME");
			final Column resName = Column.createFunction("UPPER", new Object[] { nameCol });
			String dataType = MetaDataUtil.getTableDefinitionByName("Resource").getColumnDefinitionByName("NAME").getDataType();
			if (dataType == null) {
				dataType = (CustomerInfoUtil.getInstance().isSAS() ? "CHAR" : "NCHAR");
			}
			resName.setDataType(dataType);
			selectQuery.addSelectColumn(resName);

			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));

			final Column fullNameCol = Column.getColumn("ManagedComputer", "FULL_NAME");
			final Column fullName = Column.createFunction("UPPER", new Object[] { fullNameCol });
			dataType = MetaDataUtil.getTableDefinitionByName("ManagedComputer").getColumnDefinitionByName("FULL_NAME").getDataType();
			if (dataType == null) {
				dataType = (CustomerInfoUtil.getInstance().isSAS() ? "CHAR" : "NCHAR");
			}
			fullName.setDataType(dataType);
			selectQuery.addSelectColumn(fullName);

			selectQuery.addJoin(new Join(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"), Table.getTable("Resource", "Resource"), new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			// The MANAGED_STATUS criterion below needs a ManagedComputer row, so this left join
			// keeps only members that have one with status MANAGED.
			selectQuery.addJoin(new Join(Table.getTable("Resource", "Resource"), Table.getTable("ManagedComputer", "ManagedComputer"), new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));

			final Criteria criteria1 = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object) SoMUtil.MANAGED, QueryConstants.EQUAL);
			final Criteria criteria2 = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, QueryConstants.EQUAL);
			final Criteria criteria3 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria1.and(criteria2).and(criteria3));
			final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return sql;
		} catch (Exception e) {
			this.logger.log(Level.INFO, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}

	/**
	 * Loads a criteria group with its filter, expressions, components and values for one customer;
	 * any failure is logged at INFO and an empty DataObject is returned.
	 */
	private DataObject createCriteriaCustomGroupDO(final Long customerID, final Long cGResourceID) throws Exception {
		DataObject criteriaDO = SyMUtil.getPersistence().constructDataObject();
		try {
			final Table resourceTable = new Table("Resource");
			final SelectQuery criQuery = (SelectQuery) new SelectQueryImpl(resourceTable);
			final Join resCusGroupJoin = new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			final Join cGFilterRelJoin = new Join("CustomGroup", "CustomGroupFilterRel", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
			final Join filterJoin = new Join("CustomGroupFilterRel", "Filter", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN);
			final Join filterExpJoin = new Join("Filter", "FilterExpression", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN);
			final Join filterExpCompJoin = new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.INNER_JOIN);
			final Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, Join.INNER_JOIN);
			criQuery.addJoin(resCusGroupJoin);
			criQuery.addJoin(cGFilterRelJoin);
			criQuery.addJoin(filterJoin);
			criQuery.addJoin(filterExpJoin);
			criQuery.addJoin(filterExpCompJoin);
			criQuery.addJoin(filterCompValueJoin);
			criQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			criQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			criQuery.addSelectColumn(Column.getColumn("Filter", "FILTER_ID"));
			criQuery.addSelectColumn(Column.getColumn("Filter", "FILTER_TYPE"));
			criQuery.addSelectColumn(Column.getColumn("FilterExpression", "*"));
			criQuery.addSelectColumn(Column.getColumn("FilterComponentExpr", "*"));
			criQuery.addSelectColumn(Column.getColumn("FilterComponentValue", "*"));
			criQuery.addSelectColumn(Column.getColumn("CustomGroupFilterRel", "*"));
			final Criteria criCG = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), (Object) cGResourceID, QueryConstants.EQUAL);
			final Criteria criCus = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, QueryConstants.EQUAL, false);
			final Criteria cri = criCG.and(criCus);
			criQuery.setCriteria(cri);
			// The whole chain uses inner joins, so a group missing any level, such as a filter
			// without components, yields no rows.
			criteriaDO = SyMUtil.getPersistence().get(criQuery);
		} catch (Exception ex) {
			this.logger.log(Level.INFO, "Exception in createCriteriaCustomGroupDO", ex);
		}
		return criteriaDO;
	}

	/**
	 * Upserts the CGCriteriaList row of a group with the relative criteria file path and a new
	 * CRITERIA_VERSION; failures are logged at INFO and not thrown.
	 */
	private void createCriteriaDetailsDO(final Long cGResourceID, final String cgFilePath, final Long customerID) throws Exception {
		DataObject criteriaDetailsDO = SyMUtil.getPersistence().constructDataObject();
		try {
			final Criteria criDetail = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"), (Object) cGResourceID, QueryConstants.EQUAL);
			criteriaDetailsDO = SyMUtil.getPersistence().get("CGCriteriaList", criDetail);
			// An empty result is replaced with a fresh DataObject so the new row is added to a
			// clean object.
			if (criteriaDetailsDO.isEmpty()) {
				criteriaDetailsDO = SyMUtil.getPersistence().constructDataObject();
				final Row newCriRow = new Row("CGCriteriaList");
				newCriRow.set("GROUP_RESOURCE_ID", (Object) cGResourceID);
				newCriRow.set("CRITERIA_FILE_PATH", (Object) cgFilePath);
				// The version is the current time in seconds, cast to int, so each regeneration
				// gives a larger value.
				newCriRow.set("CRITERIA_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
				criteriaDetailsDO.addRow(newCriRow);
				SyMUtil.getPersistence().add(criteriaDetailsDO);
			} else {
				final Row criRow = criteriaDetailsDO.getRow("CGCriteriaList", criDetail);
				criRow.set("CRITERIA_FILE_PATH", (Object) cgFilePath);
				criRow.set("CRITERIA_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
				criteriaDetailsDO.updateRow(criRow);
				SyMUtil.getPersistence().update(criteriaDetailsDO);
			}
		} catch (Exception ex) {
			this.logger.log(Level.INFO, "Exception in createCriteriaDetailsDO", ex);
		}
	}

	/**
	 * Upserts a CGMetaData row from the table's keys resourceID and customerID (Long), CG_STATUS,
	 * domainName and grpType (Integer). CG_STATUS is stored in string form, so CG_ACTIVE gives
	 * "1", and CG_VERSION is the time in seconds as an int. An empty table does nothing; failures
	 * are logged at SEVERE.
	 */
	public void createCGMetaDataDetailsDO(final Hashtable<String, Object> data) throws Exception {
		DataObject criteriaDetailsDO = SyMUtil.getPersistence().constructDataObject();
		try {
			if (!data.isEmpty()) {
				final Long cGResourceID = (Long) data.get("resourceID");
				final Long customerId = (Long) data.get("customerID");
				final String status = data.get("CG_STATUS").toString();
				final String domainName = data.get("domainName").toString();
				// The cast to int needs an Integer value under grpType.
				final int grpType = (int) data.get("grpType");
				// The stored path is relative, client-data/<customer>/custom-groups/<group>.json,
				// matching the file generateCustomGroupsFile writes.
				final String cgFilePath = "client-data" + File.separator + customerId + File.separator + "custom-groups" + File.separator + cGResourceID + ".json";
				final Criteria criDetail = new Criteria(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"), (Object) cGResourceID, QueryConstants.EQUAL);
				criteriaDetailsDO = SyMUtil.getPersistence().get("CGMetaData", criDetail);
				if (criteriaDetailsDO.isEmpty()) {
					criteriaDetailsDO = SyMUtil.getPersistence().constructDataObject();
					final Row newCriRow = new Row("CGMetaData");
					newCriRow.set("GROUP_RESOURCE_ID", (Object) cGResourceID);
					newCriRow.set("CG_FILE_PATH", (Object) cgFilePath);
					newCriRow.set("CG_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
					newCriRow.set("CG_STATUS", (Object) status);
					newCriRow.set("CG_GROUP_TYPE", (Object) grpType);
					newCriRow.set("DOMAIN_NETBIOS_NAME", (Object) domainName);
					newCriRow.set("CUSTOMER_ID", (Object) customerId);
					criteriaDetailsDO.addRow(newCriRow);
					SyMUtil.getPersistence().add(criteriaDetailsDO);
				} else {
					final Row criRow = criteriaDetailsDO.getRow("CGMetaData", criDetail);
					criRow.set("CG_FILE_PATH", (Object) cgFilePath);
					criRow.set("CG_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
					criRow.set("CG_STATUS", (Object) status);
					criRow.set("CG_GROUP_TYPE", (Object) grpType);
					criRow.set("DOMAIN_NETBIOS_NAME", (Object) domainName);
					criRow.set("CUSTOMER_ID", (Object) customerId);
					criteriaDetailsDO.updateRow(criRow);
					SyMUtil.getPersistence().update(criteriaDetailsDO);
				}
			}
		} catch (Exception ex) {
			this.logger.log(Level.SEVERE, "Exception in createCGMetaDataDetailsDO", ex);
		}
	}

////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////            CUSTOM GROUP ENDS                /////////////////////
////////////////////////////////////////////////////////////////////////////////////////////
  
    public DataObject getCGCriteriaMetaDataDO(Long customerID) throws SyMException
    {
        // Returns only CGCriteriaList columns, for groups whose Resource row belongs to the
        // customer; the Resource join only filters. Failures become SyMException 1002.
        try
        {
            //Join the tables and generate the data object
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGCriteriaList"));

            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Join join = new Join("CGCriteriaList", "Resource", new String[]
            {
                "GROUP_RESOURCE_ID"
            }, new String[]
            {
                "RESOURCE_ID"
            }, Join.INNER_JOIN);

            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("CGCriteriaList","*"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            return dataObject;
        }

        catch (Exception ex)
        {
            logger.log(Level.INFO, "Exception occurred while generating criteria custom group meta data: "+ " customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
     /**
      * Writes custom-groups.xml for a domain from the customer's computer (type 1) and user (type
      * 2) member rows, records the key, and rebuilds meta-data.xml and the master file. Failures
      * are logged to the custom group logger and rethrown as SyMException 1002.
      */
     public void generateCustomGroupsMetaData(Long customerID,String domainName) throws SyMException
    {
        try
        {
            
            DataObject dataObject = createCustomGroupDO(customerID, domainName, 1);
            DataObject dataObjectUser = createCustomGroupDO(customerID, domainName, 2);
           
            // append adds the user rows to the computer rows so one file carries both types.
            dataObject.append(dataObjectUser);
           
            String metaDataFileName = getMetaDataFileNameForKey("CustomGroupsMetaData");
            String metaDataFilePath = checkAndCreateDomainDir(customerID,domainName) + File.separator + metaDataFileName;
            generateXML(dataObject, metaDataFilePath);
   
            // The key is registered after the file write, and generateMetaData then also rebuilds
            // the master file.
            addOrUpdateMetaData("CustomGroupsMetaData", customerID.longValue(), domainName);
            generateMetaData(customerID,domainName);
            cglogger.log(Level.INFO, "custom-groups.xml created/modified sucessfully");
        }
        catch (Exception ex)
        { 
            cglogger.log(Level.SEVERE, "Exception occured while generating meta data for groups for given domain: "+domainName+" customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Writes <customer client data dir>/custom-groups/<group>.json from the current members, then
     * marks the group active in CGMetaData with a new version. The write logs its own failures, so
     * the row is updated even if the write failed.
     */
    public void generateCustomGroupsFile(Long resourceID, Long customerID, int grpType,String domainName) throws SyMException
    {
        try
        {    
            Hashtable<String, Object> dataObject = createCustomGroupDO(resourceID,grpType);
            // Creates the custom-groups folder when missing before the file is written.
            String filePath = checkAndCreateDomainDir(customerID);
            filePath = filePath+File.separator+resourceID+".json";
            generateJSON(dataObject, filePath, resourceID, grpType);
            // The same variable is reused for the metadata table handed to
            // createCGMetaDataDetailsDO.
            dataObject = new Hashtable<>();
            dataObject.put("resourceID",resourceID);
            dataObject.put("CG_STATUS", CG_ACTIVE);
            dataObject.put("customerID", customerID);
            dataObject.put("domainName", domainName);
            dataObject.put("grpType",grpType);
            createCGMetaDataDetailsDO(dataObject);
            logger.log(Level.INFO,"Created/Modified CG json file for CGID:"+resourceID);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while generating custom group data for groups for customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
     /**
      * Writes the file for key into the domain folder (CGMetaData gives cg-meta-data.xml,
      * DeletedCGMetaData gives deleted-cg.xml), listing the CGMetaData rows of the given status.
      * Failures are logged, not thrown.
      */
     public void generateCGMetaData(Long customerID,String domainName,String key,int status) throws Exception
    {
        try {
            String  metaDataFileName = getMetaDataFileNameForKey(key);
            String metaDataFilePath = checkAndCreateDomainDir(customerID, domainName) + File.separator + metaDataFileName;
            DataObject dataObject = getCGMetaDataDO(customerID, domainName, status);
            generateXML(dataObject, metaDataFilePath);
            cglogger.log(Level.INFO, "cg-meta-data.xml created/modified for domain: "+domainName);
        }
        catch(Exception ex)
        {
            cglogger.log(Level.SEVERE, "Exception occurred while generating meta data for groups...", ex);
        }
    }
     
      /**
       * Records the key in ClientMetaData, then rebuilds the domain's meta-data.xml and the master
       * file; failures are logged.
       */
      public void generateCGMasterMetaData(Long customerID,String domainName,String key) throws Exception
    {
        try {
           addOrUpdateMetaData(key, customerID.longValue(), domainName);
           generateMetaData(customerID,domainName);
        }
        catch(Exception ex)
        {
            cglogger.log(Level.SEVERE, "Exception occurred while generating meta data for groups...", ex);
        }
    }
    
    /**
     * Writes cg<group>.xml under the customer's criteria-group folder, records its relative path
     * in CGCriteriaList, then rebuilds criteria-details.xml and the master file. For group 42 of
     * customer 7 the stored path is client-data/7/criteria-group/cg42.xml.
     */
    public void generateCriteriaCustomGroupsMetaData(Long customerID, Long cGResourceID)
            throws SyMException
    {
        try {
            //Get the data object for Criteria

            String fileName = "cg" + String.valueOf(cGResourceID) + ".xml";
             String crFolderName = "criteria-group";
            String criteriaFilePath = getClientDataDir(customerID) + File.separator + crFolderName + File.separator + fileName;
            // The absolute path is used for writing and the relative one for the database row.
            String sourceFilePath = "client-data" + File.separator + customerID + File.separator + crFolderName + File.separator + fileName;
           
            DataObject criteriaDO = createCriteriaCustomGroupDO(customerID, cGResourceID);
            generateXML(criteriaDO, criteriaFilePath);
            //constructing the criteria details entry
            createCriteriaDetailsDO(cGResourceID, sourceFilePath, customerID);
            // Rebuilds the summary after the detail row exists, so the new group appears in
            // criteria-details.xml.
            generateDynamicCGAndMasterMetadata(customerID);
                   
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while generating meta data for Criteria groups: "+ " customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    /**
     * Deletes the criteria file first, then the CGCriteriaList rows, then rebuilds the summary; a
     * database failure after the file is gone becomes SyMException 1002 with the file already
     * removed.
     */
    public void deleteCriteriaCustomGroupMetaData(Long customerID, Long cGResourceID) throws SyMException
    {
        try
        {
            //delete the file
             String crFolderName = "criteria-group";
            String metaDataFilePath =  getClientDataDir(customerID) + File.separator + crFolderName + File.separator + "cg" + String.valueOf(cGResourceID) + ".xml";
            // deleteDirectory is given the file path here.
            ApiFactory.getFileAccessAPI().deleteDirectory(metaDataFilePath);
            //Entry for criteria custom groups
            Criteria criteria = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"), cGResourceID, QueryConstants.EQUAL);
            SyMUtil.getPersistence().delete(criteria);
            //Updating metadata entry
            generateDynamicCGAndMasterMetadata(customerID);
        }

        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while deleting meta data for Criteria groups: "+" customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Writes criteria-details.xml listing every criteria group of the customer, registers it as
     * CriteriaGroupMetaData and rebuilds the master file. That name matches no special case in
     * addOrUpdateMasterRepository, so the stored path is the customer's relative client data dir
     * plus criteria-group. Failures are logged, not thrown.
     */
    public void generateDynamicCGAndMasterMetadata(Long customerID)throws Exception
    {
        try {
           //generating summary file for criteria groups
            String summaryFileName = "criteria-details.xml";
            String crFolderName= "criteria-group";
            String summaryFilePath = getClientDataDir(customerID)+ File.separator + crFolderName + File.separator + summaryFileName;
            DataObject summaryDO = getCGCriteriaMetaDataDO(customerID);
            // The summary is written before the repository row is refreshed, so the row's time
            // follows the file.
            generateXML(summaryDO, summaryFilePath);
            //creating meta data xml
            addOrUpdateMasterRepository("CriteriaGroupMetaData", crFolderName, summaryFileName, DS_GLOBAL_DATA, customerID);
            generateMasterMetaData(customerID);
            
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while generating meta data for Criteria groups: "+" customerID: "+customerID, ex);
        }
    }
    
 /**
  * Removes the group's JSON file and marks its CGMetaData row CG_DELETED, keeping the row so a
  * deleted-group file built by generateCGMetaData can list it.
  */
 public void deleteCustomGroupFile(Long customerID, Long cGResourceID,String domainName,int grpType) throws SyMException
    {
        Hashtable<String, Object> dataObject = new Hashtable<>();
        try
        {
            //delete the file
            String fileName = cGResourceID+".json";
            String metaDataFilePath =  getClientDataDir(customerID) + File.separator + "custom-groups" + File.separator + fileName;
            // Same folder that generateCustomGroupsFile writes to.
            ApiFactory.getFileAccessAPI().deleteDirectory(metaDataFilePath);
            // create/update cg metadata details
            dataObject.put("resourceID",cGResourceID);
            dataObject.put("CG_STATUS", CG_DELETED);
            dataObject.put("customerID", customerID);
            dataObject.put("domainName", domainName);
            dataObject.put("grpType",grpType);
            createCGMetaDataDetailsDO(dataObject);
            logger.log(Level.INFO,"CG json file is deleted for CGID:"+cGResourceID);
        }

        catch (Exception ex)
        {
               logger.log(Level.SEVERE, "Exception occurred while deleting Custom groups: "+" customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
      /**
       * Returns group id, version and file path of the customer's CGMetaData rows in one domain
       * with the given status; deleted groups also carry CG_GROUP_TYPE. Failures become
       * SyMException 1002.
       */
      public DataObject getCGMetaDataDO(Long customerID,String domain,int status) throws Exception
    {
        DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGMetaData"));
            Criteria cusCri = new Criteria(Column.getColumn("CGMetaData", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
             cusCri = cusCri.and(new Criteria(Column.getColumn("CGMetaData","CG_STATUS"),Integer.valueOf(status),QueryConstants.EQUAL,false));
             cusCri = cusCri.and(new Criteria(Column.getColumn("CGMetaData","DOMAIN_NETBIOS_NAME"),domain,QueryConstants.EQUAL,false));
           
            selectQuery.setCriteria(cusCri);
            selectQuery.addSelectColumn(new Column("CGMetaData","GROUP_RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("CGMetaData","CG_VERSION"));
            selectQuery.addSelectColumn(new Column("CGMetaData","CG_FILE_PATH"));
           // Compares with the int value, so any status equal to CG_DELETED adds the column.
           if(status==CG_DELETED.intValue())
           {
            selectQuery.addSelectColumn(new Column("CGMetaData","CG_GROUP_TYPE"));//Adding the CG_GROUP_TYPE, while deleting CG          
           }                      
            dataObject = SyMUtil.getPersistence().get(selectQuery);
           
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while generating Custom group metadata for customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return dataObject;
    }

    /**
     * Returns the absolute domain folder with the name lowercased and creates it when missing;
     * creation errors are only logged.
     */
    public String checkAndCreateDomainDir(Long customerID,String domainName){
        String metaDataDirStr = getDomainsPathWithParentDir(customerID, domainName);
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }
     
    /**
     * Despite the shared name, returns and creates <customer client data dir>/custom-groups, not a
     * domain folder.
     */
    public String checkAndCreateDomainDir(Long customerID){
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + "custom-groups";
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }

    /**
     * Returns <customer client data dir>/collections/<id>, creating it when missing; errors are
     * only logged.
     */
    public String checkAndCreateCollnDir(Long customerID, Long CollnID) {
        String metaDataDirStr = getCollnDirFullPath(customerID, CollnID);
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating collection directory ", e);
        }
        return metaDataDirStr;
    }

    /**
     * Same under the customer-less client data dir.
     */
    public String checkAndCreateCollnDir(Long CollnID) {
        String metaDataDirStr = getCollnDirFullPath(CollnID);
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating collection directory ", e);
        }
        return metaDataDirStr;
    }

    /**
     * Path only; nothing is created.
     */
    public String getCollnDirFullPath(Long customerID, Long CollnID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + "collections" + File.separator + CollnID;
        return metaDataDirStr;
    }

    /**
     * Customer-less form of the same path; nothing is created.
     */
    public String getCollnDirFullPath(Long CollnID) {

        String metaDataDirStr = getClientDataDir() + File.separator + "collections" + File.separator + CollnID;

        return metaDataDirStr;
    }
	 
	 /**
	  * Path only; the lowercase call leaves the literal unchanged.
	  */
	 public String getMobileconfigDir(Long customerID, Long CollnID) {
        return getClientDataDir(customerID) + File.separator + "mobileconfigs".toLowerCase() + File.separator + CollnID;
    }
	 
	 /**
	  * Always leaves an empty folder: an existing one is deleted with its contents and created
	  * again, so callers must write the profile files after this call.
	  */
	 public String checkAndCreatemobileconfigDir(Long customerID, Long CollnID) {
        String metaDataDirStr = getClientDataDir(customerID)+ File.separator + "mobileconfigs".toLowerCase() + File.separator + CollnID;

        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            } else {
                ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr);
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
            logger.log(Level.INFO, "Created folder " + metaDataDirStr);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating mdm profile directory ", e);
        }
        return metaDataDirStr;
    }
    
	    public String getmobileconfigRelativeFilePath(Long customerID, Long col_id,String fileName) {
       String metaDataDirStr = File.separator + DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator +  customerID   + File.separator + "mobileconfigs" + File.separator + col_id + File.separator + fileName;
        return metaDataDirStr;      
	}
   
    
    /**
     * Absolute domain folder; the name is lowercased, so names that differ only by case share one
     * folder.
     */
    public String getDomainsPathWithParentDir(Long customerID,String domainName) {
        String domainPath = getClientDataDir(customerID) + File.separator + "domains" + File.separator + domainName.toLowerCase();
        return domainPath;
    }

    /**
     * Relative form stored in ClientMetaData rows, e.g. client-data/7/domains/d1.
     */
    private String getDomainsPath(Long customerID,String domainName) {
        String domainPath = "client-data" + File.separator + customerID + File.separator + "domains" + File.separator + domainName.toLowerCase();
        return domainPath;
    }
    
     /**
      * Absolute path of a file inside a domain folder; the folder is not created here.
      */
     public String getXMLFilePathForDomain(Long customerID, String domainName, String fileName)
    {
        String filePath = getDomainsPathWithParentDir(customerID,domainName) + File.separator + fileName;
        return filePath;
    }
     
     /**
      * Absolute path of a file inside a collection folder.
      */
     public String getXMLFilePathForColln(Long customerID, Long CollnID, String fileName)
    {
        String filePath = getCollnDirFullPath(customerID,CollnID) + File.separator + fileName;
        return filePath;
    }
     
     /**
      * Relative collection folder as stored in the database, e.g. client-data/7/collections/55.
      */
     public String getCollnFolderPath(Long customerID, Long CollnID)
    {
        String filePath = "client-data" + File.separator + customerID + File.separator + "collections" + File.separator + CollnID;
        return filePath;
    }
    
    /**
     * Builds agent-settings.xml for a customer by merging agent settings and help desk rows,
     * post-install settings, common settings, rebranding, configuration settings, agent metadata,
     * the checksum row of the dotnet file, SSP settings and, on non-SAS installs, enabled
     * application servers except one excluded APPNAME. Rows are read and edited only in memory,
     * then written and registered with a null directory, which addOrUpdateMasterRepository turns
     * into the customer's relative client data dir. Failures become SyMException 1002.
     */
    public void generateAgentSettingsXML(Long customerId) throws SyMException {
        try {
        	final String baseTblName = "AgentSettings";
        	SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
        	query.addJoin(new Join(baseTblName, "AgentSettingsToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"},Join.LEFT_JOIN));
        	query.addJoin(new Join(baseTblName, "HelpDeskSettings", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"},Join.LEFT_JOIN));
        	query.addJoin(new Join(baseTblName, "HelpDeskMailToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"},Join.LEFT_JOIN));
         	// The criterion on the left-joined AgentSettingsToCustRel keeps only settings linked
         	// to this customer.
         	Criteria criteria = new Criteria(Column.getColumn("AgentSettingsToCustRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
         	query.setCriteria(criteria);
        	// A null table with "*" selects every column of every joined table.
        	query.addSelectColumn(Column.getColumn(null, "*"));
        	DataObject resultDO =  SyMUtil.getPersistence().get(query);
       
        	if (resultDO != null){ 
            //Prefix the help desk mail subject and content with "::"
                Iterator iterator =resultDO.getRows("HelpDeskMailToCustRel");
                while(iterator.hasNext())
                {
                Row ticketrow=(Row)iterator.next();
                 String subject=(String)ticketrow.get("SUBJECT");
		         String content=(String)ticketrow.get("CONTENT");
		         
		        
                   // The "::" prefix is added only when subject and content are both non-null;
                   // updateRow marks the change in memory and nothing is saved.
                   if(subject != null && content != null){
		          subject="::"+subject;
                  content="::"+content;
		          ticketrow.set("SUBJECT",subject);
		          ticketrow.set("CONTENT",content);
		          resultDO.updateRow(ticketrow);
		          }

                }
            
        	}
			// Post-install settings are limited to this customer, while the common settings and
			// agent metadata below are read for everyone.
			criteria = new Criteria(Column.getColumn("AgentPostInstSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        	DataObject agentSettingsDO = SyMUtil.getPersistence().get("AgentPostInstSettings",criteria);
			resultDO.merge(agentSettingsDO); 
       
        	DataObject agentCommonSettingsDO = SyMUtil.getPersistence().get("AgentCommonSettings", (Criteria) null);
        	resultDO.merge(agentCommonSettingsDO);
        	//Adding rebranding info
            DataObject rebrandDataObject = getRebrandDataObject(customerId);
            if (rebrandDataObject != null && !rebrandDataObject.isEmpty()) {
            	resultDO.merge(rebrandDataObject);
            }
        
           //Adding ConfigurationSettings 
            final String tableName = "ConfigurationSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject configSettingsDO = SyMUtil.getPersistence().get(tableName, custCrit);
            resultDO.merge(configSettingsDO);
            
        	DataObject agentMetaDataDO = SyMUtil.getPersistence().get("AgentMetaData", (Criteria) null);
			resultDO.merge(agentMetaDataDO);
        	
    		 // The agent parameter dotnet_filepath selects which ChecksumValues row is included.
    		 String download_url = SyMUtil.getAgentMetaDataParameter("dotnet_filepath");

        	criteria = new Criteria(Column.getColumn("ChecksumValues", "DOWNLOAD_URL"), download_url, QueryConstants.EQUAL);
        	DataObject checkSumDO = SyMUtil.getPersistence().get("ChecksumValues",criteria);
			resultDO.append(checkSumDO);
        	
        	// Adding SSPSettings information to the XML
        	custCrit = new Criteria(new Column("SSPSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject sspSettingsDO = SyMUtil.getPersistence().get("SSPSettings", custCrit);
            resultDO.merge(sspSettingsDO);
             
            // Application server rows are added only on non-SAS installs, and only enabled ones.
            if(!CustomerInfoUtil.getInstance().isSAS()){
             query = new SelectQueryImpl(Table.getTable("ApplnServerSettings"));
             Criteria sdpCrit = new Criteria(new Column("ApplnServerSettings","IS_ENABLED"),Boolean.valueOf(true),QueryConstants.EQUAL);
             Criteria sdpCrit1 = new Criteria(new Column("ApplnServerSettings","APPNAME"),"AssetExplorer",QueryConstants.NOT_EQUAL);
             query.setCriteria(sdpCrit.and(sdpCrit1));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "SERVER"));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "PORT"));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "PROTOCOL"));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "APPNAME"));
             DataObject applnServerDO = SyMUtil.getPersistence().get(query);
             resultDO.merge(applnServerDO);
            }
            logger.log(Level.FINEST, "AGENT-SETTINGS --> DataObject : "+resultDO );
            String XMLFile = getClientDataDir(customerId)+File.separator+"agent-settings.xml";
            
            generateXML(resultDO, XMLFile);
            // A null directory with name agent-settings stores the customer's relative client data
            // dir as the path.
            addOrUpdateMasterRepository("agent-settings", null, "agent-settings.xml", DS_GLOBAL_DATA, customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating Agent Setting XML: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    /**
     * Null customer: refreshes and adds meta-data.xml entries for all customers.
     */
    public void addOrUpdateMasterRepositoryForMetaData() throws SyMException {
        addOrUpdateMasterRepositoryForMetaData(null);
    }

    /*
     * Add or Update MasterRepository for metadata.xml
     */
    public void addOrUpdateMasterRepositoryForMetaData(Long customerID) throws SyMException {
        // Runs two passes: first it sets a new REPOSITORY_MODIFIED_TIME in seconds on existing
        // meta-data.xml entries whose REPOSITORY_NAME matches a managed domain of the customer, or
        // of every customer when customerID is null; then it adds entries for managed domains that
        // have none. Each pass logs its own failure, so the second runs even when the first fails.
        try {
            this.logger.log(Level.FINE, "Inside Update MasterRepository");
            SelectQuery query1 = new SelectQueryImpl(Table.getTable("Resource"));
            query1.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(5), QueryConstants.EQUAL);
            if(customerID!=null){
            Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            resTypeCri=resTypeCri.and(customerTypeCri);
            }
            query1.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query1.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query1.setCriteria(resTypeCri);
            DerivedTable domailListDT = new DerivedTable("Resource", query1);
            // Only the update runs under the lock; the domain list is a subquery inside it.
            synchronized (MASTER_REPOSITORY_LOCK){
            UpdateQuery updateQueryMasterRepo = new UpdateQueryImpl("MasterRepository");
            // The repository name of a meta-data.xml entry is the domain name, so it is joined
            // against DOMAIN_NETBIOS_NAME and CUSTOMER_ID.
            Join join = new Join(Table.getTable("MasterRepository"), domailListDT, new String[] { "REPOSITORY_NAME", "CUSTOMER_ID" },
            		new String[] { "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID" }, Join.INNER_JOIN);
            updateQueryMasterRepo.addJoin(join);
            Criteria repository_filename = new Criteria(new Column("MasterRepository", "REPOSITORY_FILE_NAME"),
                    "meta-data.xml", QueryConstants.EQUAL, false);
            updateQueryMasterRepo.setCriteria(repository_filename);
            // Seconds, the same unit addOrUpdateMasterRepository stores.
            Long currentTime = System.currentTimeMillis() / 1000L;
            updateQueryMasterRepo.setUpdateColumn("REPOSITORY_MODIFIED_TIME", currentTime);
            SyMUtil.getPersistence().update(updateQueryMasterRepo);
            String uQuery = RelationalAPI.getInstance().getUpdateSQL(updateQueryMasterRepo);
            this.logger.log(Level.INFO, "MasterRepository Update Query" + uQuery);
            this.logger.log(Level.INFO, "Updated masterRepository table for metadata.xml successfully");
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Exception while updating master repository", e);
        }
        // Declared outside the try so finally can close them.
        Connection conn = null;
        DataSet masterRepoDS = null;
        try {
            this.logger.log(Level.INFO, "Inside Add MasterRepository for domains not present in table");
            // Subquery of existing meta-data.xml entries; the left join below pairs each managed
            // domain with its entry, if any.
            SelectQuery subquery = new SelectQueryImpl(Table.getTable("MasterRepository"));
            Criteria filenamecrit = new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_FILE_NAME"),
                    DCMetaDataUtil.getInstance().getMetaDataFileNameForKey("metaData"), QueryConstants.EQUAL);
            subquery.addSelectColumn(Column.getColumn("MasterRepository", "REPOSITORY_NAME"));
            subquery.addSelectColumn(Column.getColumn("MasterRepository", "CUSTOMER_ID"));
            subquery.addSelectColumn(Column.getColumn("MasterRepository", "REPOSITORY_FILE_NAME"));
            subquery.setCriteria(filenamecrit);
            DerivedTable masterRepoDT = new DerivedTable("MasterRepository", subquery);
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            // Left join: domains without a metadata entry come back with a null repository name
            query.addJoin(new Join(Table.getTable("Resource"), masterRepoDT,
                    new String[] { "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID" },
                    new String[] { "REPOSITORY_NAME", "CUSTOMER_ID" }, Join.LEFT_JOIN));
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(5), QueryConstants.EQUAL);
            resTypeCri = resTypeCri
                    .and(new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), null, QueryConstants.EQUAL));
            if (customerID != null) {
                Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                resTypeCri = resTypeCri.and(customerTypeCri);
            }
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("MasterRepository", "REPOSITORY_NAME"));
            query.setCriteria(resTypeCri);
            // Built only for the log line.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(query);
            this.logger.log(Level.INFO,
                    "Master Repository query to fetch domain list for which entry is not present in this table :"
                            + sQuery);
            conn = RelationalAPI.getInstance().getConnection();
            masterRepoDS = RelationalAPI.getInstance().executeQuery(query, conn);
            while (masterRepoDS.next()) {
                String domain_netbios_name = (String) masterRepoDS.getValue("DOMAIN_NETBIOS_NAME");
                Long customer_id = (Long) masterRepoDS.getValue("CUSTOMER_ID");
                // getMasterMetaData is run again under the lock and matches any row with the
                // domain's name for the customer, whatever its file, so an existing row of that
                // name prevents the insert.
                synchronized (MASTER_REPOSITORY_LOCK){
                DataObject masterRepoDO = getMasterMetaData(domain_netbios_name, customer_id);
                // For domain D1 of customer 7 this is <relative client data dir of 7>/domains/d1.
                String repositoryFilePath = getClientDataDirRelative(customer_id) + File.separator + "domains" + File.separator + domain_netbios_name.toLowerCase();
                if(masterRepoDO.isEmpty()){
                Row masterRepoRow = new Row("MasterRepository");
                masterRepoRow.set("REPOSITORY_NAME", domain_netbios_name);
                masterRepoRow.set("REPOSITORY_FILE_NAME", getMetaDataFileNameForKey("metaData"));
                masterRepoRow.set("REPOSITORY_FILE_PATH", repositoryFilePath);
                masterRepoRow.set("ORDER_OF_REPLICATION", DS_DOMAIN_WISE_DATA);
                masterRepoRow.set("REPOSITORY_MODIFIED_TIME", Long.valueOf(System.currentTimeMillis() / 1000L));
                masterRepoRow.set("CUSTOMER_ID", customer_id);
                masterRepoDO.addRow(masterRepoRow);
                SyMUtil.getPersistence().add(masterRepoDO);
                this.logger.log(Level.INFO, "Added row in Master Repository table : " + masterRepoRow.toString());
                }
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Exception while finding domain list", e);
        } finally {
            // DataSet and connection are closed separately, so a failure closing one does not skip
            // the other.
            try{
                if(masterRepoDS!=null)
                masterRepoDS.close();
            }
            catch(SQLException e){
                this.logger.log(Level.WARNING, "Exception while closing DataSet", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                this.logger.log(Level.WARNING, "Exception while closing connection", e);
            }

        }
    }
    
    /**
     * Upserts the MasterRepository row for repositoryName and customerId under
     * MASTER_REPOSITORY_LOCK, with REPOSITORY_MODIFIED_TIME in seconds. The stored path depends on
     * the directory and the name: certain cases keep the given directory or prefix client-data,
     * and everything else goes under the customer's relative client data dir. With a null
     * directory, agent-settings gets the customer dir and any other name plain "client-data".
     * Failures are logged, not thrown.
     */
    public void addOrUpdateMasterRepository(String repositoryName, String repositoryDirectory,
            String metaDataFileName, Integer order, Long customerId) throws SyMException {
        this.logger.log(Level.INFO,"Updating master repository - Entering synchronized block");
        synchronized (MASTER_REPOSITORY_LOCK) {
        try {
            // Looked up by name and customer; with a null customerId any customer's row of that
            // name matches.
            DataObject resultDO = this.getMasterMetaData(repositoryName,customerId);

            String metaDataFilePath;
            // Directory checks come before name checks, so INV_WMI_CLASSES_PATH becomes
            // client-data/<customer>/<dir lowercased> whatever the name.
            if (repositoryDirectory != null) {
                if(repositoryDirectory.equalsIgnoreCase(DCMetaDataConstants.UNINSTALL_SW_PATH)){
                	metaDataFilePath = repositoryDirectory;
                }else if(repositoryDirectory.equalsIgnoreCase(DCMetaDataConstants.INV_WMI_CLASSES_PATH)){
                	metaDataFilePath = "client-data"+File.separator+customerId+File.separator+repositoryDirectory.toLowerCase();
                }else if(repositoryDirectory.equalsIgnoreCase("patch-resources")){
                	// patch-resources gets no customer segment, so every customer's row points at
                	// one shared folder.
                	metaDataFilePath = "client-data"+File.separator+repositoryDirectory.toLowerCase();
                }else if(repositoryDirectory.equalsIgnoreCase("ProhibitedSWData")){
                	metaDataFilePath = "client-data"+File.separator+customerId+File.separator+"inventory"+File.separator+"prohibited-sw"+File.separator+"psw-resources";
                }else if(repositoryName.equalsIgnoreCase("AutoUninstallSWData")){
                	metaDataFilePath = "client-data"+File.separator+customerId+File.separator+"inventory"+File.separator+"prohibited-sw";
                }else if(repositoryName.equalsIgnoreCase("criteria-group")){
                    metaDataFilePath = "client-data"+File.separator+customerId;
                }else if(repositoryName.equalsIgnoreCase("ProhibitedSWGlobalFilter")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("branch-domains")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("branch-platform")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("branch-os")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("ad-connector")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("boundary-list")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("deletedglobalswpkg")){
                    metaDataFilePath = "client-data"+File.separator+repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("swmeter-rules")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("usb-settings")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("usb-alert-settings")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("deployment-policies")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("declined-family")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("declined-applications")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("declined-patches")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("RHYumCacheDetails")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("SuseTokenCheck")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("SilentUninstallSWData")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("SoftwareNotificationData")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("DiffNotificationData")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("approved-patches")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("collnpatchversion"))
                {
                	metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("InvFileScanRules")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("OS-Version")){
                    metaDataFilePath = repositoryDirectory;
                }
                else{
                	// Default, e.g. name D1 with directory domains/d1 for customer 7 gives
                	// <relative client data dir of 7>/domains/d1.
                	metaDataFilePath = getClientDataDirRelative(customerId) + File.separator + repositoryDirectory;
                }
            } else {
                if(repositoryName.equals("agent-settings")){
                    metaDataFilePath=getClientDataDirRelative(customerId);
                }else{
                    metaDataFilePath="client-data";
                }
            }
            // An existing row has every column overwritten, so order, file name and path always
            // follow the latest call.
            if (resultDO.isEmpty()) {
                Row metaDataRow = new Row("MasterRepository");
                metaDataRow.set("REPOSITORY_NAME", repositoryName);
                metaDataRow.set("REPOSITORY_FILE_NAME", metaDataFileName);
                metaDataRow.set("REPOSITORY_FILE_PATH", metaDataFilePath);
                metaDataRow.set("ORDER_OF_REPLICATION", order);
                metaDataRow.set("REPOSITORY_MODIFIED_TIME", System.currentTimeMillis() / 1000L);
                metaDataRow.set("CUSTOMER_ID", customerId);
                resultDO.addRow(metaDataRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                Row metaDataRow = resultDO.getRow("MasterRepository");
                metaDataRow.set("REPOSITORY_NAME", repositoryName);
                metaDataRow.set("REPOSITORY_FILE_NAME", metaDataFileName);
                metaDataRow.set("REPOSITORY_FILE_PATH", metaDataFilePath);
                metaDataRow.set("ORDER_OF_REPLICATION", order);
                metaDataRow.set("REPOSITORY_MODIFIED_TIME", System.currentTimeMillis() / 1000L);
                metaDataRow.set("CUSTOMER_ID", customerId);
                resultDO.updateRow(metaDataRow);
                SyMUtil.getPersistence().update(resultDO);
            }
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Caught exception while add/updating repository meta data for given repository name : " + repositoryName + " customerId: " + customerId, ex);
        }
        }
        this.logger.log(Level.INFO,"Updated master repository successfully- Left synchronized block");
    }
    

    /**
     * Repeats the upsert for every customer from getCustomerInfoList; each call logs its own
     * failures, so one customer's failure does not stop the loop.
     */
    public synchronized void addOrUpdateMasterRepositoryForAllCustomers(String repositoryName, String repositoryDirectory,
            String metaDataFileName, Integer order) throws SyMException {
        try {
            List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
            for (int i = 0; i < customers.size(); i++) {
                Properties customerProp = (Properties) customers.get(i);
                Long customerId = (Long) customerProp.get("CUSTOMER_ID");
                addOrUpdateMasterRepository(repositoryName, repositoryDirectory, metaDataFileName, order,customerId);
            }
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Caught exception while add/updating repository meta data for given repository name : " + repositoryName, ex);
        }
    }
    
       
    /**
     * Returns MasterRepository rows by name, limited to the customer when customerId is not null.
     * When the thread's skip-customer-filter flag is "false" it is set to "true" for the read and
     * restored in finally; a null or "true" flag is left as it is. Failures become SyMException
     * 1001.
     */
    public DataObject getMasterMetaData(String repositoryName,Long customerId) throws SyMException {
        DataObject MasterMetaDataDO = null;
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        boolean flagSet = false;
        try {
            // flagSet records whether this call changed the flag, so only a change made here is
            // undone.
            if (skipCustomerFilter != null && skipCustomerFilter.equals("false")) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                flagSet = true;
            }
            Criteria criteria = new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), repositoryName, QueryConstants.EQUAL, false);
            if(customerId != null){
            	Criteria customerCrit = new Criteria(Column.getColumn("MasterRepository", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            	criteria = criteria.and(customerCrit);
            }
            MasterMetaDataDO = SyMUtil.getPersistence().get("MasterRepository", criteria);
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Caught exception while retrieving master meta data for given repository name : " + repositoryName+" customerId: "+customerId, ex);
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        } finally {
            if (flagSet) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return MasterMetaDataDO;
    }

	
	/**
	 * Writes <customer client data dir>/master-meta-data.xml from the customer's MasterRepository
	 * rows, adjusted server info, the customer's MasterMetaDataParams, every
	 * MasterAgentVersionInfo row, both zip versions and checksums, agent minor versions and
	 * SERVER_OFFSET. Returns the MASTER_META_DATA_VERSION written, the current time in
	 * milliseconds. The added rows exist only in the file. Failures become SyMException 1002.
	 */
	public synchronized long generateMasterMetaData(Long customerId) throws SyMException
	{
		long masterMetaDataVersion = 0;
		try
		{
			String metaDataXMLFile = getClientDataDir(customerId)+File.separator+"master-meta-data.xml";
			String baseTblName = "MasterRepository";
			Criteria crit = new Criteria(Column.getColumn("MasterRepository", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			DataObject metaDataDO = SyMUtil.getPersistence().get(baseTblName,crit);
			
			//Get DCServer Info and append it in the Master meta data
			DataObject dcServerInfoDO = SyMUtil.getDCServerInfoDO();
			// The same NAT and primary-address adjustments as the domain files, in the same order.
			dcServerInfoDO = updateNatConfToDCServerInfo(dcServerInfoDO);
			dcServerInfoDO = updateServerInfoBasedOnServerParams(dcServerInfoDO);
			metaDataDO.merge(dcServerInfoDO);
			
			//Get Master Meta data Params and append it in the Master meta data
			crit = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			DataObject masterMetaDataParamsDO = SyMUtil.getPersistence().get("MasterMetaDataParams",crit);
			// append adds the param rows to the repository rows so one file carries both tables.
			metaDataDO.append(masterMetaDataParamsDO);
			
			SelectQuery query=new SelectQueryImpl(Table.getTable("MasterAgentVersionInfo"));
			Column selCol1= new Column("MasterAgentVersionInfo", "VERSION");
			Column selCol2=new Column("MasterAgentVersionInfo", "VALID_LICENSE");
			Column selCol3=new Column("MasterAgentVersionInfo", "VERSION_ID");
			query.addSelectColumn(selCol1);
			query.addSelectColumn(selCol2);
			query.addSelectColumn(selCol3);
			// Only version, license flag and id columns, from every row, since no criteria are
			// set.
			DataObject maversionDO= SyMUtil.getPersistence().get(query);
			metaDataDO.append(maversionDO);
			
			String dsApacheVersion = "--";
			String dsApacheChecksum = "--";
			// This read has no criteria, so it covers every customer's rows, and only the first
			// row is used. A null FILESERVER_VERSION or FILESERVER_CHECKSUM is written as "--".
			DataObject dsApacheVersionDO = SyMUtil.getPersistence().get("MasterAgentVersionInfo", (Criteria) null);
			if(!dsApacheVersionDO.isEmpty())
			{
				Row maRow =  dsApacheVersionDO.getFirstRow("MasterAgentVersionInfo");
				dsApacheVersion = Objects.toString(maRow.get("FILESERVER_VERSION"), "--");
				dsApacheChecksum = Objects.toString(maRow.get("FILESERVER_CHECKSUM"), "--");
			}
			String dsApache2Version = "--";
			String dsApache2Checksum = "--";
			Criteria componentsCriteria = new Criteria(Column.getColumn("DSComponentDetails","COMPONENT_NAME"),"dsapacheversion",QueryConstants.EQUAL);
			DataObject apacheversionDO = SyMUtil.getPersistence().get("DSComponentDetails", componentsCriteria);
			if(!apacheversionDO.isEmpty())
			{
				// Unlike the first pair, these values are copied as they are, so a null column
				// stays null in the output.
				Row componentDetailsRow = apacheversionDO.getRow("DSComponentDetails");
				dsApache2Version = (String) componentDetailsRow.get("COMPONENT_VERSION");
				dsApache2Checksum = (String) componentDetailsRow.get("COMPONENT_CHECKSUM");
			}

			// A fresh timestamp on every call, so the version changes whenever the file is
			// rebuilt, even with unchanged content.
			masterMetaDataVersion = System.currentTimeMillis();
			Row masterMetaDataVersionRow = new Row("MasterMetaDataParams");
			masterMetaDataVersionRow.set("MMD_PARAM_NAME","MASTER_META_DATA_VERSION");
			masterMetaDataVersionRow.set("MMD_PARAM_VALUE",masterMetaDataVersion);
			metaDataDO.addRow(masterMetaDataVersionRow);
			
			Row dsApacheVersionRow = new Row("MasterMetaDataParams");
			dsApacheVersionRow.set("MMD_PARAM_NAME","APACHE_VERSION");
			dsApacheVersionRow.set("MMD_PARAM_VALUE",dsApacheVersion);
			metaDataDO.addRow(dsApacheVersionRow);
			
			Row dsApacheChecksumRow = new Row("MasterMetaDataParams");
			dsApacheChecksumRow.set("MMD_PARAM_NAME","APACHE_CHECKSUM");
			dsApacheChecksumRow.set("MMD_PARAM_VALUE",dsApacheChecksum);
			metaDataDO.addRow(dsApacheChecksumRow);
			
			Row dsApache2VersionRow = new Row("MasterMetaDataParams");
			dsApache2VersionRow.set("MMD_PARAM_NAME","APACHE2_VERSION");
			dsApache2VersionRow.set("MMD_PARAM_VALUE",dsApache2Version);
			metaDataDO.addRow(dsApache2VersionRow);
			
			Row dsApache2ChecksumRow = new Row("MasterMetaDataParams");
			dsApache2ChecksumRow.set("MMD_PARAM_NAME","APACHE2_CHECKSUM");
			dsApache2ChecksumRow.set("MMD_PARAM_VALUE",dsApache2Checksum);
			metaDataDO.addRow(dsApache2ChecksumRow);
			
			// Agent minor versions, including the master agent's, added only when their info files
			// exist.
			DataObject qFixVersionDO = this.getQfixAgentVersionsForMM(customerId);
			
			if(!qFixVersionDO.isEmpty())
			{	
				metaDataDO.merge(qFixVersionDO);
			}
			
			Row serverOffsetRow = new Row("MasterMetaDataParams");
			serverOffsetRow.set("MMD_PARAM_NAME","SERVER_OFFSET");
			serverOffsetRow.set("MMD_PARAM_VALUE",WakeOnLanDataUpdator.getServerOffsetTime());
			metaDataDO.addRow(serverOffsetRow);
			
			String mastermetaDataDirStr = getClientDataDir()+File.separator+customerId;
			if(!ApiFactory.getFileAccessAPI().isFileExists(mastermetaDataDirStr))
			{
				ApiFactory.getFileAccessAPI().createDirectory(mastermetaDataDirStr);
			}
			generateXML(metaDataDO, metaDataXMLFile);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating master meta data .. customerId: " + customerId, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}

		return masterMetaDataVersion;
	}
	
	/**
	 * Rebuilds each customer's master file in turn; the first failure is rethrown as SyMException
	 * 1002 and stops the remaining customers.
	 */
	public synchronized void generateMasterMetaDataForAllCustomers() throws SyMException
	{
		try
		{
			List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
			for(int i=0; i<customers.size(); i++)
			{
				Properties customerProp = (Properties)customers.get(i);
				Long customerId = ((Long)customerProp.get("CUSTOMER_ID"));
				generateMasterMetaData(customerId);
			}

		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating master meta data for all customers.", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * addOrUpdateMasterMetaDataParam logs its own failures, so every customer is attempted; only
	 * listing the customers can raise SyMException 1002. master-meta-data.xml is not rebuilt here.
	 */
	public void addOrUpdateMasterMetaDataParamForAllCustomers(String paramName, String paramValue) throws SyMException{
		try {
			List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
			for(int i=0; i<customers.size(); i++)
			{
				Properties customerProp = (Properties)customers.get(i);
				Long customerId = ((Long)customerProp.get("CUSTOMER_ID"));
				addOrUpdateMasterMetaDataParam(paramName, paramValue, customerId);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while generating master meta data for all customers.", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Upserts a MasterMetaDataParams row by name and customer; with a null customerId the lookup
	 * matches the name in any customer. It does not rebuild master-meta-data.xml, which callers
	 * such as generateADConnectorXML do afterwards. Failures are logged.
	 */
	public void addOrUpdateMasterMetaDataParam(String paramName, String paramValue, Long customerId) throws SyMException{
		try {
			Column pnCol = Column.getColumn("MasterMetaDataParams", "MMD_PARAM_NAME");
			Criteria criteria = new Criteria(pnCol,paramName,QueryConstants.EQUAL, false);
			if(customerId != null){
				Criteria customerCrit = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
				criteria = criteria.and(customerCrit);
			}
			DataObject mdDO = SyMUtil.getPersistence().get("MasterMetaDataParams", criteria);
			if (mdDO.isEmpty()){
				Row metaDataRow = new Row("MasterMetaDataParams");
				metaDataRow.set("MMD_PARAM_NAME",paramName);
				metaDataRow.set("MMD_PARAM_VALUE",paramValue);
				metaDataRow.set("CUSTOMER_ID", customerId);
				mdDO.addRow(metaDataRow);
				SyMUtil.getPersistence().add(mdDO);
			}else{
				Row metaDataRow = mdDO.getRow("MasterMetaDataParams");
				metaDataRow.set("MMD_PARAM_NAME",paramName);
				metaDataRow.set("MMD_PARAM_VALUE",paramValue);
				metaDataRow.set("CUSTOMER_ID", customerId);
				mdDO.updateRow(metaDataRow);
				SyMUtil.getPersistence().update(mdDO);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while add/updating master meta data params with paramName: "+paramName+"\t paramValue: "+paramValue+"\t customerId: "+customerId,ex);
		}
	}
	
	/**
	 * Deletes by name, and by customer when one is given; with a null customerId the rows of that
	 * name for every customer go. Failures are logged.
	 */
	public void deleteMasterMetaDataParam(String paramName, Long customerId) throws SyMException{
		try {
			Column pnCol = Column.getColumn("MasterMetaDataParams", "MMD_PARAM_NAME");
			Criteria criteria = new Criteria(pnCol,paramName, QueryConstants.EQUAL, false);
			if(customerId != null){
				Criteria customerCrit = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
				criteria = criteria.and(customerCrit);
			}
			SyMUtil.getPersistence().delete(criteria);

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while deleting master meta data params with paramName: "+paramName+"\t customerId: "+customerId,ex);
		}
	}
	
	/**
	 * Deletes <client data dir>/<lowercased name> when present; failures are logged at SEVERE.
	 */
	public void checkAndDeleteDomainDir(String domainName)
	{
		logger.log(Level.INFO, "checkAndDeleteDomainDir domainName : "+domainName);
		String metaDataDirStr = getClientDataDir()+File.separator+domainName.toLowerCase();
		try {
			if(ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr))
			{
				ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Caught exception while deleting domain directory : "+ metaDataDirStr, e);
		}
		logger.log(Level.INFO, "Deleted the metaDataDir : "+ metaDataDirStr+ " for domainName : "+domainName +" successfully!!!");
			
	}
	
	/**
	 * Registers global-meta-data.xml with DS_PREGLOBAL_DATA order and agent-slot-info.xml and
	 * antivirus_list.json with DS_GLOBAL_DATA for one customer; the null directories make each
	 * stored path plain "client-data".
	 */
	public synchronized void addMasterRepositoryEntries(Long customerId) throws SyMException
	{
		try{
			addOrUpdateMasterRepository("globalmetadata", null, "global-meta-data.xml", DS_PREGLOBAL_DATA, customerId);
			addOrUpdateMasterRepository("agent-slot-info", null, "agent-slot-info.xml", DS_GLOBAL_DATA, customerId);
			addOrUpdateMasterRepository("InvAntivirusList", null, "antivirus_list.json", DS_GLOBAL_DATA,customerId);
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Caught exception while adding master repository entries for customerID : "+customerId);
		}
		
		
	}
	
	/**
	 * For each config of types 102, 109 and 121, rewrites the config's XML into the folder
	 * recorded in its collection's CollectionMetaData row, named by getConfigFileName for that
	 * type. Configs whose collection has no CollectionMetaData row are skipped. Failures become
	 * SyMException 1002.
	 */
	public void regenerateConfigXMLWithFilePathData(Long customerId) throws SyMException
	{
		try
		{
			// The file name is looked up once per type and shared by every config of that type.
			Integer[] configType = {102, 109, 121};
			for(int i=0;i<configType.length;i++)
			{
				List configIds = ConfigUtil.getConfigurationIds(configType[i]);
				String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configType[i]);
				for(int j=0;j<configIds.size();j++)
				{
					Long configDataId = (Long)configIds.get(j);
					String filePath = "";
					
					Long collnId = null;
					DataObject configDO = ConfigUtil.getConfigurationDO(configDataId);
					if(configDO.containsTable("CfgDataToCollection"))
					{
						// Takes the first CfgDataToCollection row, so a config linked to several
						// collections is written to one collection's folder only.
						Row cfgRow = configDO.getRow("CfgDataToCollection", (Criteria) null);
						collnId = (Long)cfgRow.get("COLLECTION_ID");
					}
					Criteria crit = new Criteria(Column.getColumn("CollectionMetaData", "COLLECTION_ID"), collnId, QueryConstants.EQUAL);
					DataObject collnMetaDataDO = SyMUtil.getPersistence().get("CollectionMetaData", crit);
					if(collnMetaDataDO != null && !collnMetaDataDO.isEmpty())
					{
						crit = null;
						Row collnMetaDataRow = collnMetaDataDO.getRow("CollectionMetaData", crit);
						filePath = (String)collnMetaDataRow.get("COLLECTION_FILE_PATH");
					}
					else
					{
						// No metadata row means the collection has no recorded folder, so there is
						// nowhere to write.
						continue;
					}
					
					// Stored paths are relative, so the parent dir is prefixed: p becomes
					// <parent>/p/<config file name>.
					filePath = getClientDataParentDir() + File.separator + filePath + File.separator + configFileName;
					
					generateXML(configDO, filePath);
				}
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating master meta data .. customerId: " + customerId, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}

        /**
         * Rebuilds meta-data.xml for each managed domain of one customer, then that customer's
         * master file once.
         */
        public void generateMetaData(Long customerID)
                throws SyMException {
            List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customerID);

            for (int mdSize = managedDomains.size(), s = 0; s < mdSize; s++) {

                Properties prop = (Properties) managedDomains.get(s);
                String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");

                generateMetaData(customerID, domainName, false);
            }

            generateMasterMetaData(customerID);

        }	
        
        /**
         * Returns <crsBaseUrl>/<DEFINITION_FILE_PATH>/<fileName>, taking the path from the
         * DefinitionMetaData row of patch-scan-data-gunzip.7z; base B, path p and file f give
         * B/p/f. Returns null when the row is missing or the lookup fails.
         */
        public String downloadUrlForGZIP(String fileName) {
            String url = null;
            try {
                logger.log(Level.INFO,"Entering downloadUrl formation for GZIP");
                String patchScanGzipFileName = "patch-scan-data-gunzip.7z";
                SelectQuery definitionMetaQuery = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
                definitionMetaQuery.addSelectColumn(new Column("DefinitionMetaData", "*"));
                Criteria fileCriteria = new Criteria(new Column("DefinitionMetaData", "DEFINITION_FILE_NAME"), patchScanGzipFileName, QueryConstants.EQUAL);
                definitionMetaQuery.setCriteria(fileCriteria);
                DataObject selectObject = DataAccess.get(definitionMetaQuery);

                if (selectObject != null && !selectObject.isEmpty()) {
                    Row firstRow = selectObject.getFirstRow("DefinitionMetaData");
                    url = (String) firstRow.get("DEFINITION_FILE_PATH");
                    String crsbaseUrl = DBSyncHandler.getCrawlerParam("crsBaseUrl");
                    // Joined with "/" rather than File.separator, since the result is a URL.
                    url = crsbaseUrl + "/" + url + "/" + fileName;
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error in extracting the patch-scan-data.7z", e);
                e.printStackTrace();
            }
            return url;
        }

    /**
     * Upserts a GlobalMetaData row from properties. The "patchresource" key is matched by
     * DATA_FILE_NAME and, on SAS installs, gets EXTERNAL_DOWNLOAD_URL set in the caller's
     * properties; other keys are matched by DATA_KEY. DATA_VERSION is the time in seconds.
     * ORDER_OF_REPLICATION, DATA_STATUS and PLATFORM must hold Integer values. Failures print a
     * stack trace.
     */
    public void addOrUpdateGlobalMetaData(java.util.Properties properties) {

        DataObject globalMetaDO = null;
        try {
            String key = (String) properties.get("DATA_KEY");
            // A missing DATA_KEY makes this call throw, which the catch prints.
            if (key.equals("patchresource")) {
                String fileName = (String) properties.get("DATA_FILE_NAME");
                if (CustomerInfoUtil.getInstance().isSAS()) {
                String downloadUrl = downloadUrlForGZIP(fileName);
                if(downloadUrl != null)
                {
                    // setProperty writes into the caller's Properties, so the URL is still there
                    // after the call.
                    properties.setProperty("EXTERNAL_DOWNLOAD_URL", downloadUrl);
                }
                }
                Criteria crit = new Criteria(Column.getColumn("GlobalMetaData", "DATA_FILE_NAME") , fileName , QueryConstants.EQUAL);
                globalMetaDO = SyMUtil.getPersistence().get("GlobalMetaData", crit);
            } else {
                Criteria crit = new Criteria(Column.getColumn("GlobalMetaData", "DATA_KEY") , key , QueryConstants.EQUAL);
                globalMetaDO = SyMUtil.getPersistence().get("GlobalMetaData", crit);
            }
            // Updates set every column but DATA_KEY, so a patchresource row found by file name
            // keeps its original key.
            if (globalMetaDO.isEmpty()) {
                globalMetaDO = SyMUtil.getPersistence().constructDataObject();
	    	    Row globalMetaDataRow = new Row("GlobalMetaData");
	    	    globalMetaDataRow.set("DATA_KEY",key);
	    	    globalMetaDataRow.set("DATA_FILE_NAME",(String)properties.get("DATA_FILE_NAME"));
	    	    globalMetaDataRow.set("DATA_FILE_PATH",(String)properties.get("DATA_FILE_PATH"));
	    	    globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	    globalMetaDataRow.set("ORDER_OF_REPLICATION", (Integer)properties.get("ORDER_OF_REPLICATION"));
	    	    globalMetaDataRow.set("DATA_STATUS", (Integer)properties.get("DATA_STATUS"));
	    	    globalMetaDataRow.set("PLATFORM_ID",(Integer)properties.get("PLATFORM"));
	    	    globalMetaDataRow.set("EXTERNAL_DOWNLOAD_URL", properties.getProperty("EXTERNAL_DOWNLOAD_URL"));
	    	    globalMetaDO.addRow(globalMetaDataRow);
	    	    SyMUtil.getPersistence().add(globalMetaDO);
	    	} else {
	    	    Row globalMetaDataRow = globalMetaDO.getRow("GlobalMetaData");
	    	    globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	    globalMetaDataRow.set("DATA_STATUS", (Integer)properties.get("DATA_STATUS"));
	    	    globalMetaDataRow.set("DATA_FILE_NAME",(String)properties.get("DATA_FILE_NAME"));
	    	    globalMetaDataRow.set("DATA_FILE_PATH",(String)properties.get("DATA_FILE_PATH"));
	    	    globalMetaDataRow.set("ORDER_OF_REPLICATION", (Integer)properties.get("ORDER_OF_REPLICATION"));
	    	    globalMetaDataRow.set("DATA_STATUS", (Integer)properties.get("DATA_STATUS"));
	    	    globalMetaDataRow.set("PLATFORM_ID",(Integer)properties.get("PLATFORM"));
	    	    globalMetaDataRow.set("EXTERNAL_DOWNLOAD_URL", properties.getProperty("EXTERNAL_DOWNLOAD_URL"));
	    	    globalMetaDO.updateRow(globalMetaDataRow);
		    SyMUtil.getPersistence().update(globalMetaDO);
	    	}
        } catch (Exception ee) {
	    ee.printStackTrace();
	}
    }

    /**
     * Upserts by DATA_KEY; an update changes file name, version, status and platform but keeps the
     * stored DATA_FILE_PATH and ORDER_OF_REPLICATION.
     */
    public void addOrUpdateGlobalMetaData(String dataKey, int dataStatus, String fileName, String filePath, int replicationOrder, Integer platform) {
	
	DataObject globalMetaDO = null;
	try {
	    Criteria crit = new Criteria(Column.getColumn("GlobalMetaData", "DATA_KEY") , dataKey , QueryConstants.EQUAL);
	    globalMetaDO = SyMUtil.getPersistence().get("GlobalMetaData", crit);
	    if(globalMetaDO.isEmpty())
	    {
	    	globalMetaDO = SyMUtil.getPersistence().constructDataObject();
	    	Row globalMetaDataRow = new Row("GlobalMetaData");
	    	globalMetaDataRow.set("DATA_KEY",dataKey);
	    	globalMetaDataRow.set("DATA_FILE_NAME",fileName);
	    	globalMetaDataRow.set("DATA_FILE_PATH",filePath);
	    	globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	globalMetaDataRow.set("ORDER_OF_REPLICATION", replicationOrder);
	    	globalMetaDataRow.set("DATA_STATUS",dataStatus);
	    	globalMetaDataRow.set("PLATFORM_ID",platform);
	    	globalMetaDO.addRow(globalMetaDataRow);
	    	SyMUtil.getPersistence().add(globalMetaDO);
	    }else
	    {
	    	Row globalMetaDataRow = globalMetaDO.getRow("GlobalMetaData");
	    	globalMetaDataRow.set("DATA_FILE_NAME",fileName);
	    	globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	globalMetaDataRow.set("DATA_STATUS",dataStatus);
	    	globalMetaDataRow.set("PLATFORM_ID",platform);
	    	globalMetaDO.updateRow(globalMetaDataRow);
	    	SyMUtil.getPersistence().update(globalMetaDO);
	    }
	} catch (Exception ee) {
	    ee.printStackTrace();
	}
    }

    /**
     * Writes global-meta-data.xml once into the shared client data dir, registers it for every
     * customer and rebuilds every customer's master file; failures print a stack trace.
     */
    public void generateGlobalMetaData() {
    	
        try {
			String globalMetaDataXMLFile = getClientDataDir() + File.separator + "global-meta-data.xml";
			DataObject metaDataDO = SyMUtil.getPersistence().get("GlobalMetaData",(Criteria) null);
			generateXML(metaDataDO,globalMetaDataXMLFile);
			logger.log(Level.INFO,"generateGlobalMetaData::=> generate globalmetadata.xml");
			addOrUpdateMasterRepositoryForAllCustomers("globalmetadata", null, "global-meta-data.xml", DS_PREGLOBAL_DATA);
			generateMasterMetaDataForAllCustomers();
		} catch (Exception ex) {
	    ex.printStackTrace();
		}
    }

    /**
     * Returns the AdvPatchScanDetails rows, creating them only when the table is empty; existing
     * rows are returned as they are. New rows are built only when the patch-scan-details-gunzip
     * module has a non-empty SCHEMA_VERSION, each with the path client-data/patch-resources. A
     * DataAccessException is logged and the object built so far is returned.
     */
    public DataObject createOrUpdatePatchScanDataTable() {
        DataObject patchScanDataDO = null;
        try {
            logger.log(Level.INFO, "Entering values for advpatchscandetails...");
            // The two arrays pair by index, e.g. index 1 stores key applicationdetails with file
            // applications.xml.gz, so they must keep the same length and order.
            String[] file_Names = new String[]{"patchresource.xml.gz", "applications.xml.gz", "patch-dependency-details.xml.gz", "patchtodepfiles.xml.gz", "hardware.json.gz"};
            String[] key_Names = new String[]{"patchresourcedetails", "applicationdetails", "patchdependencydetails", "patchtodepfiles", "hardware"};
            Column selectAll = new Column("AdvPatchScanDetails", "*");
            SelectQuery selectAllRows = new SelectQueryImpl(Table.getTable("AdvPatchScanDetails"));
            selectAllRows.addSelectColumn(selectAll);
            patchScanDataDO = SyMUtil.getPersistence().get(selectAllRows);
            if (!patchScanDataDO.isEmpty()) {
                return patchScanDataDO;
            }
            patchScanDataDO = new WritableDataObject();
            SelectQuery selectCRSModuleVersionRow = new SelectQueryImpl(Table.getTable("CRSModuleVersions"));
            selectCRSModuleVersionRow.addSelectColumn(Column.getColumn("CRSModuleVersions", "*"));
            DataObject schemaDO = SyMUtil.getPersistence().get(selectCRSModuleVersionRow);
            Criteria moduleNameCriteria = new Criteria(Column.getColumn("CRSModuleVersions", "MODULE_NAME"), "patch-scan-details-gunzip", QueryConstants.EQUAL);
            // getRow with the module criterion picks the schema row from all CRSModuleVersions
            // rows read above.
            Row schemaRow = schemaDO.getRow("CRSModuleVersions", moduleNameCriteria);
            String schemaVersion = (String) schemaRow.get("SCHEMA_VERSION");
            if (schemaVersion != null && !schemaVersion.isEmpty()) {
                for (int i = 0; i < key_Names.length; i++) {
                    Row patchScanDataRow = new Row("AdvPatchScanDetails");
                    patchScanDataRow.set("DATA_KEY", key_Names[i]);
                    // A fixed "/" separator, not File.separator.
                    patchScanDataRow.set("DATA_FILE_PATH", "client-data/patch-resources");
                    patchScanDataRow.set("DATA_FILE_NAME", file_Names[i]);
                    patchScanDataRow.set("DATA_VERSION", System.currentTimeMillis() / 1000);
                    patchScanDataRow.set("SCHEMA_VERSION", schemaVersion);
                    patchScanDataDO.addRow(patchScanDataRow);
                }
            }
            DataAccess.add(patchScanDataDO);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Caught exception retrieving do for patchscandatatable ...", e);
            return patchScanDataDO;
        }
        return patchScanDataDO;
    }

    /**
     * Generate common CollectionMetaData for all domains.
     */
    public void generateCollectionMetaDataForAllDomains() throws SyMException {
        // For every customer and every domain name found in Filter, rebuilds user and computer
        // files for platforms 1, 2 and 3 as full non-RW rebuilds (apply types -1), then records
        // the base and AA keys of that platform. Failures are logged; generateCollectionMetaData
        // also logs its own.
        try {
            List nameSpaces = getNameSpacesForAllCollection(); // nameSpaces corresponds to domains
            int size = nameSpaces.size();
            ArrayList customerList = CustomerInfoUtil.getInstance().getCustomerIdList();
            Long customerID = null;
            if (customerList != null) {
                for (int j = 0; j < customerList.size(); j++) {
                    customerID = (Long) customerList.get(j);
                    for (int i = 0; i < size; i++) {
                        String nameSpace = (String) nameSpaces.get(i);

                        // The key names registered after each pair show which platform the number
                        // stands for in these calls.
                        int platFormID = 1;

                        int targetType = 2;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);

                        targetType = 1;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);
                        // Registered after both targets are written, so the rows' times follow the
                        // files.
                        addOrUpdateMetaData("UserMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("UserAAMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerAAMetaData", customerID.longValue(), nameSpace);

                        platFormID = 2;
                        targetType = 2;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);

                        targetType = 1;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);
                        addOrUpdateMetaData("UserMacMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("UserMacAAMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerMacMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerMacAAMetaData", customerID.longValue(), nameSpace);

                        platFormID = 3;
                        targetType = 2;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);

                        targetType = 1;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);
                        addOrUpdateMetaData("UserLinuxMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("UserLinuxAAMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerLinuxMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerLinuxAAMetaData", customerID.longValue(), nameSpace);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating config meta data for all domains: ", ex);
        }
    }

    /**
     * Returns the distinct non-null Filter.DOMAIN_NETBIOS_NAME values. Query and SQL errors become
     * SyMException 1001 inside and 1002 outside.
     */
    private List getNameSpacesForAllCollection() throws SyMException {
        List nameSpaces = new ArrayList();
        try {
            String baseTblName = "Filter";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            Column selCol = new Column("Filter", "DOMAIN_NETBIOS_NAME");
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        nameSpaces.add((String) value);
                    }
                }
                // Closed here on success; the connection is closed in finally either way.
                ds.close();
            } catch (QueryConstructionException ex) {
                logger.log(Level.SEVERE, "Caught exception while getting distict domain names from filter table : ", ex);
                throw new SyMException(1001, "Exception occured while getting distict domain names from filter table", ex);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "Caught exception while getting distict domain names from filter table : ", ex);
                throw new SyMException(1001, "Exception occured getting distict domain names from filter table", ex);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "Exception occured while getting distict domain names from filter table", ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting distict domain names from filter table ", ex);
            throw new SyMException(1002, "Exception occured while getting distict domain names from filter table", ex);
        }
        return nameSpaces;
    }

    /**
     * Generate the datagrid xml used for replication
     */
    public void generateBranchToDomainRelXML(Long customerID) {
        // Writes <client data dir>/<customer>/ds-data/branch-domains.xml from BranchToDomainRel
        // with each domain's resource name. MasterRepository is not touched here;
        // generateBranchDomainXML does that. Failures are logged.
        String sourceMethod = "DCMetaDataUtil::generateBranchToDomainRelXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating BranchToDomainRel XMLs (used in for binary replications)");
        try {
            String baseTblName = "BranchToDomainRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn(baseTblName, "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            DataObject branchToDomainRelDetails = SyMUtil.getPersistence().get(query);
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "branch-domains.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(branchToDomainRelDetails, filePath);
            logger.log(Level.INFO, sourceMethod + " Data Object :BranchToDomainRel " + branchToDomainRelDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
    }

    /**
     * Writes branch-platform.xml listing OS_PLATFORM per branch office, for branches linked to the
     * customer's domains through BranchToDomainRel. Failures are logged.
     */
    public void generateBranchToPlatformRelXML(Long customerID) {
        String sourceMethod = "DCMetaDataUtil::generateBranchToPlatformRelXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating BranchToPlatformRel XMLs (used in for DS replications)");
        try {
            String baseTblName = "BranchToPlatformRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "BranchToDomainRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "OS_PLATFORM"));
            query.addSelectColumn(Column.getColumn(baseTblName, "BRANCH_OFFICE_ID"));
            DataObject branchToPlatformRelDetails = SyMUtil.getPersistence().get(query);
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "branch-platform.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(branchToPlatformRelDetails, filePath);
            logger.log(Level.INFO, sourceMethod + " Data Object : BranchToPlatformRel " + branchToPlatformRelDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of BranchToPlatformRel details...", e);
        }
    }

    /**
     * Writes ad-connector.xml with the customer's ADConnector rows and their branch offices plus
     * one SoMParams row DIFFStatus, true when any DomainSynchStatus row of resource type 5 exists
     * for the customer. It then registers the file with order 100, seeds DiffFrequency and
     * RefreshFrequency only when absent so stored values are kept, and rebuilds the master file.
     * Failures are logged.
     */
    public void generateADConnectorXML(Long customerID) {
        String sourceMethod = "DCMetaDataUtil::generateADConnectorXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating AD Connector XMLs (Tells the DS which one should be used as ad connector.)");
        try {
            String baseTblName = "ADConnector";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "DisServerResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("DisServerResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("DisServerResource", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("DisServerResource", "RESOURCE_ID"));
            DataObject adConnectorDetails = SyMUtil.getPersistence().get(query);

            SelectQuery sq = new SelectQueryImpl(Table.getTable("DomainSynchStatus"));
            sq.addJoin(new Join("DomainSynchStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(Column.getColumn("DomainSynchStatus", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("DomainSynchStatus", "RESOURCE_TYPE"));
            // criteria now holds both the customer filter and the type filter and is reused for
            // the second query.
            criteria = criteria.and(new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_TYPE"), 5, QueryConstants.EQUAL, false));
            sq.setCriteria(criteria);
            DataObject somSynchDO = SyMUtil.getPersistence().get(sq);

            Row r = new Row("SoMParams");
            // The SoMParams row exists only in the written file, never in the database.
            if (!somSynchDO.isEmpty()) {
                r.set("PARAM_NAME", "DIFFStatus");
                r.set("PARAM_VALUE", true);
            } else {
                r.set("PARAM_NAME", "DIFFStatus");
                r.set("PARAM_VALUE", false);
            }
            if (r != null) {
                adConnectorDetails.addRow(r);
            }
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "ad-connector.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(adConnectorDetails, filePath);

            String domainsDir = "client-data" + File.separator + customerID.toString() + File.separator + "ds-data";
            addOrUpdateMasterRepository("ad-connector", domainsDir, "ad-connector.xml", new Integer(100), customerID);

            // getMasterMetaDataParam returns null for a missing row, and also after a read
            // failure, in which case a default is written.
            if (getMasterMetaDataParam("DiffFrequency", customerID) == null) {
                addOrUpdateMasterMetaDataParam("DiffFrequency", "259200000", customerID);
            }
            if (getMasterMetaDataParam("RefreshFrequency", customerID) == null) {
                addOrUpdateMasterMetaDataParam("RefreshFrequency", "86400000", customerID);
            }
            // Rebuilt last, so the new repository row and any seeded params appear in the master
            // file.
            generateMasterMetaData(customerID);

            logger.log(Level.INFO, sourceMethod + " Data Object : ADConnectorDetails " + adConnectorDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of ad connector details...", e);
        }
    }

    /**
     * Generate the datagrid xml used for replication
     */
    public void generateBranchToOsRelXML(Long customerID) {
        // Writes branch-os.xml listing PRODUCT_ID per branch office, for branches linked to the
        // customer's domains. Failures are logged.
        String sourceMethod = "DCMetaDataUtil::generateBranchToOsRelXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating BranchToOsRel XMLs (used in for DS replications)");
        try {
            String baseTblName = "BranchToOsRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "BranchToDomainRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "PRODUCT_ID"));
            query.addSelectColumn(Column.getColumn(baseTblName, "BRANCH_OFFICE_ID"));
            DataObject branchToOsRelDetails = SyMUtil.getPersistence().get(query);
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "branch-os.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(branchToOsRelDetails, filePath);
            logger.log(Level.INFO, sourceMethod + " Data Object : BranchToOsRel " + branchToOsRelDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of BranchToOsRel details...", e);
        }
    }

    /**
     * For each customer in the database, writes and registers branch-domains.xml only when the
     * file does not exist yet, then rebuilds that customer's master file; existing files are left
     * as they are.
     */
    public void generateBranchDomainXML() {
        try {
            String sourceMethod = "DCMetaDataUtil::generateBranchDomainXML";
            logger.log(Level.INFO, sourceMethod + " -> Generating BranchToDomainRel XMLs for all customer during startup");
            Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            if (customers != null && customers.length > 0) {
                for (int i = 0; i < customers.length; i++) {
                    String clientDataDirName = getClientDataDir() + File.separator + customers[i].toString() + File.separator + "ds-data" + File.separator + "branch-domains.xml";
                    logger.log(Level.INFO, "Generating BranchToDomainRel XMLs for all customer. XML Path :" + clientDataDirName);
                    // Existence of the file is the only check, so changed branch data does not
                    // refresh an existing file here.
                    if (!ApiFactory.getFileAccessAPI().isFileExists(clientDataDirName)) {
                        generateBranchToDomainRelXML(customers[i]);
                        String domainsDir = "client-data" + File.separator + customers[i].toString() + File.separator + "ds-data";
                        addOrUpdateMasterRepository("branch-domains", domainsDir, "branch-domains.xml", new Integer(100), customers[i]);
                        generateMasterMetaData(customers[i]);
                    }
                }
            } else {
                logger.log(Level.INFO, sourceMethod + " ->No customer present to generate branch-domian.xml");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while creating branch-domains.xml", ex);
        }
    }

    /**
     * <client data parent>/server-data/<customer>; path only.
     */
    public String getServerDataDir(Long customerID) {
        String serverDataDirPath = getServerDataDir() + File.separator + customerID;
        return serverDataDirPath;
    }

    /**
     * <client data parent>/server-data; path only.
     */
    public String getServerDataDir() {
        String serverDataDir = getClientDataParentDir() + File.separator + "server-data";
        return serverDataDir;
    }

    /**
     * Relative name server-data/<customer>.
     */
    public String getClientDataRepocitoryName(Long customerId) {
        String customer_client_rep_data_dir = "server-data" + File.separator + customerId;
        return customer_client_rep_data_dir;
    }

    /**
     * Returns the absolute <client data parent>/server-data, creating it when missing; the result
     * is the same for every customer.
     */
    public String getClientDataRepocitoryDirRelative(Long customerId) {
        String clientDataDir = getClientDataParentDir() + File.separator + "server-data";
        if (!ApiFactory.getFileAccessAPI().isFileExists(clientDataDir)) {
            ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
        }
        return clientDataDir;
    }

    /**
     * Creates <client data parent>/server-data/<customer> through createDirectory without an
     * existence check.
     */
    public String getClientDataRepocitoryDirAbsolute(Long customerId) {
        String clientDataDir = getClientDataParentDir() + File.separator + "server-data" + File.separator + customerId;
        ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
        return clientDataDir;
    }

    /**
     * Same for the folder without a customer segment.
     */
    public String getClientDataRepocitoryDirAbsolute() {
        String clientDataDir = getClientDataParentDir() + File.separator + "server-data";
        ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
        return clientDataDir;
    }

    /**
     * <canonical server.home>/dc-temp/<customer>, created when missing.
     */
    public String getDCTempDirectory(Long customerId) throws Exception {
        String baseDir = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
        String fs = File.separator;
        baseDir += fs + "dc-temp" + fs + customerId;
        if(!ApiFactory.getFileAccessAPI().isFileExists(baseDir)) {
            ApiFactory.getFileAccessAPI().createDirectory(baseDir);
        }
        return baseDir;
    }

    /**
     * <canonical server.home>/dc-temp, created when missing.
     */
    public String getDCTempDirectory() throws Exception {
        String baseDir = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
        String fs = File.separator;
        baseDir += fs + "dc-temp";
        if(!ApiFactory.getFileAccessAPI().isFileExists(baseDir)) {
            ApiFactory.getFileAccessAPI().createDirectory(baseDir);
        }
        return baseDir;
    }

    /**
     * <client data parent>/osxfiles/fonts; path only.
     */
    public static String getProfileFontsFolderPath() throws Exception {
        String webappsDir = getInstance().getClientDataParentDir();
        String osxfontPath = webappsDir + File.separator + "osxfiles" + File.separator + "fonts";
        return osxfontPath;
    }

	/**
	 * <client data parent>/osxfiles/webclips; path only.
	 */
	public static String getProfileWebClipsFolderPath() throws Exception {
		
		String webappsDir = getInstance().getClientDataParentDir();
		String appCatalogWebClipsImagePath = webappsDir + File.separator + "osxfiles" + File.separator + "webclips";
		return appCatalogWebClipsImagePath;
	}
	/**
	 * Reads the customer's DCRebrand row; returns null on failure, which generateAgentSettingsXML
	 * checks before merging.
	 */
	private DataObject getRebrandDataObject(Long customerId)
	{
		DataObject clientobj;
		try {
		    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCRebrand"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "CUSTOMER_ID"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "BRAND_TEXT"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "IS_REBRANDED"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "MODIFIEDTIME"));
		    selectQuery.setCriteria(new Criteria(new Column("DCRebrand", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
		    
		     clientobj  = DataAccess.get(selectQuery);
		   
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception in getting the rebrand DataObject",ex);
			clientobj = null;
		}
		
		return clientobj;
	}
	
	
	/**
	 * Upserts AgentMetaData by DATA_KEY; generateAgentSettingsXML later merges the whole table
	 * into agent-settings.xml. Failures print a stack trace.
	 */
	public void addOrUpdateAgentMetaData(String dataKey,String dataValue){
		DataObject agentMetaDO = null;
		try{
			Criteria crit = new Criteria(Column.getColumn("AgentMetaData", "DATA_KEY"), dataKey, QueryConstants.EQUAL);
			agentMetaDO = SyMUtil.getPersistence().get("AgentMetaData", crit);
			if(agentMetaDO.isEmpty()){
				agentMetaDO = SyMUtil.getPersistence().constructDataObject();
				Row agentMetaDataRow = new Row("AgentMetaData"); 
				agentMetaDataRow.set("DATA_KEY", dataKey);
				agentMetaDataRow.set("DATA_VALUE", dataValue);
				agentMetaDO.addRow(agentMetaDataRow);
				SyMUtil.getPersistence().add(agentMetaDO);
			}else{
				Row agentMetaDataRow = agentMetaDO.getRow("AgentMetaData"); 
				agentMetaDataRow.set("DATA_VALUE", dataValue);
				agentMetaDO.updateRow(agentMetaDataRow);
				SyMUtil.getPersistence().update(agentMetaDO);
			}
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * To Retrieve the CGIds for a group of resource IDs
	 * and other details from CG
	 * @param resourceIds Long Array of resourceIds
	 * @return a list consisting of Hashtables with CGIds and other details
	 * @throws Exception
	 */
	public ArrayList getCGIdsForResourceIds(Long[] resourceIds) throws Exception {
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
    	Connection connection = null;
		DataSet dataSet = null;
		ArrayList cgDetailsList = new ArrayList();
		try {
			Hashtable<String, Object> cgDetailsHash = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
			query.addJoin(new Join("CustomGroup", "Resource",
                        new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CustomGroup", "CustomGroupMemberRel",
					new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
			// The distinct group id is aliased RESOURCE_ID so the DataSet can read it by that
			// name.
			Column resource_id = new Column("CustomGroup","RESOURCE_ID").distinct();
			resource_id.setColumnAlias("RESOURCE_ID");
			query.addSelectColumn(resource_id);
			query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("CustomGroup", "GROUP_TYPE"));
			query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceIds,QueryConstants.IN));
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(query,connection);
			// Each result row becomes one Hashtable with keys CGID, GRP_TYPE, CUSTOMER_ID and
			// DOMAIN_NAME; failures are logged and the list built so far is returned.
			while(dataSet.next()){
				cgDetailsHash = new Hashtable<String, Object>();
				cgDetailsHash.put("CGID", dataSet.getValue("RESOURCE_ID"));
				cgDetailsHash.put("GRP_TYPE", dataSet.getValue("GROUP_TYPE"));
				cgDetailsHash.put("CUSTOMER_ID", dataSet.getValue("CUSTOMER_ID"));
				cgDetailsHash.put("DOMAIN_NAME", dataSet.getValue("DOMAIN_NETBIOS_NAME"));
				cgDetailsList.add(cgDetailsHash);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception in getting CG Ids for resource Ids",ex);
		}finally{
			try{
				  if(connection != null){
					  connection.close();
				  }
				  if(dataSet != null){
					  dataSet.close();
				  }
			}catch(Exception ex){
				logger.log(Level.WARNING, "Exception while Closing Connection : ",ex);
			}
		  }
		return cgDetailsList;
	}

    /**
     * Pulls CGID from each Hashtable in list order; a failure is logged and the ids collected so
     * far are returned.
     */
    public List getCGIdListFromDetailsList(List cgDetailsList) throws Exception
    {
        List cgIdList = new ArrayList();

        try {
            for (Object cgDetails : cgDetailsList) {
                Hashtable<String, Object> cgDetailsHash = (Hashtable) cgDetails;
                cgIdList.add(cgDetailsHash.get("CGID"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting cg id list from cg details list",ex);
        }

        return cgIdList;
    }

	/**
	 * To delete the CG metadata for a customer directory
	 * @param customerId
	 * @throws Exception
	 */
	public void deleteCGForCustomer(Long customerId) throws Exception{
		// Removes the criteria-group and custom-groups folders, then the per-domain group files:
		// custom-groups.xml when the isCGNewFlow parameter holds anything other than "true",
		// otherwise (missing or "true") cg-meta-data.xml and deleted-cg.xml. Failures are logged.
		try{
			String metaDataDirStr = getClientDataDir(customerId) + File.separator; 
			ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr+"criteria-group");
			
			
			//Remove the cg file of domain
			String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");	
			ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr + "custom-groups");
			if(isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")){
				deleteCGFileForCustomer(customerId, false);
			}else{
				deleteCGFileForCustomer(customerId, true);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception in deleting CG files for Customer..."+ex);
		}
	}
	
	/**
	 * Walks each entry of the customer's domains folder with java.io.File and deletes the chosen
	 * files inside it; a missing domains folder does nothing. Failures are logged.
	 */
	public void deleteCGFileForCustomer(Long customerId,boolean isNewCG) throws Exception{
		try{
			String filePath = getClientDataDir(customerId) + File.separator + "domains" + File.separator ;
			  File folder = new File(filePath);
			  if(folder.exists()){
				  File[] listOfFiles = folder.listFiles();
				  for (File files : listOfFiles) {
					  String tempPath=filePath+files.getName()+ File.separator;
					  if(isNewCG){
						  ApiFactory.getFileAccessAPI().deleteDirectory(tempPath + "cg-meta-data.xml");
						  ApiFactory.getFileAccessAPI().deleteDirectory(tempPath + "deleted-cg.xml");
					  }else{
						  ApiFactory.getFileAccessAPI().deleteDirectory(tempPath + "custom-groups.xml");
					  }
				  }
			  }			
		 }catch(Exception ex){
			 logger.log(Level.SEVERE, "Exception while deleting cg metadata for domain..."+ex);
	     }
	}
	/**
	 * Used to delete Client data parameters
	 * @param metaDataKey
	 * @throws Exception
	 */
	public void deleteClientMetaData(String metaDataKey) throws Exception{
		// Deletes every ClientMetaData row of the key across all domains and customers;
		// MasterRepository is not touched, so no meta-data.xml is marked changed here.
		try {
			Criteria crt = new Criteria(Column.getColumn("ClientMetaData", "META_DATA_KEY"), metaDataKey, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("ClientMetaData", crt);
			if(dataObject != null && !dataObject.isEmpty()){
				SyMUtil.getPersistence().delete(crt);
			}
			logger.log(Level.INFO,"Deleted entry in ClientMetaData for metadatakey:"+metaDataKey);
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while deleting client data params..."+ex);
		}
	}
	
	public void generateCompressedFileIfNeeded(String fileName){
		
		boolean needcompressedXML = Boolean.FALSE;
		try{
			String agentGzipCompression = System.getProperty("agent.gzip.compression");
			if(agentGzipCompression == null ) {
				Properties props = WebServerUtil.getWebServerSettings();
				if(props != null) {
					String agentGzipComp = props.getProperty("agent.gzip.compression");
					needcompressedXML = Boolean.valueOf(agentGzipComp);
					// Caching in a system property means a later change to the web server settings
					// is not seen until the property is cleared.
					System.setProperty("agent.gzip.compression", String.valueOf(needcompressedXML));
					logger.log(Level.INFO, "Load Web Server Settings to System.");
				}
			} else {
				needcompressedXML = Boolean.valueOf(agentGzipCompression);
			}
			
			logger.log(Level.WARNING, "Current agent Gzip Compression Property : {0}", needcompressedXML);
			if(needcompressedXML)
				generateCompressedFile(fileName);
			else {
				String gzfileName = null;
				
				gzfileName = fileName + ".gz";
				
				File currentGzipFile = new File(gzfileName);
				// Removing the old .gz keeps it from carrying older content than the freshly
				// written file.
				if(currentGzipFile.exists() && currentGzipFile.isFile()) {
					currentGzipFile.delete();
					logger.log(Level.INFO, "Since compressed (.gz) version of given file already exists, we are deleting it.");
				}
				
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while checking for file Compression {0} ",e);	
		}
	}
	
	public void generateCompressedFile(String fileName){
		
		generateCompressedFile(fileName, false);
		
	}
	
	/**
	 * Streams fileName into <fileName>.gz in 1024-byte chunks, replacing any previous .gz, and
	 * deletes the source afterwards when deleteFile is true. On failure the partial .gz is removed
	 * and the source is kept.
	 */
	public void generateCompressedFile(String fileName, boolean deleteFile){
    	 FileInputStream in =null;
    	  try{
    		    byte[] buffer = new byte[1024];
    	 
    		    String SOURCE_FILE = fileName;
    	        String OUTPUT_GZIP_FILE = SOURCE_FILE + ".gz";
    	        File source = new File (fileName);
    	        if(source.isDirectory()){
    	        	logger.log(Level.WARNING, "Compression can't be done, since given filepath is detected as Directory.");
    	        	
    	        }
    	        File outputGzipFile = new File(OUTPUT_GZIP_FILE);
    	        if(outputGzipFile.exists()){
    	        	outputGzipFile.delete();
    	        }
    	        outputGzipFile.createNewFile();

    	        in = new FileInputStream(SOURCE_FILE);
    	        
    	        GZIPOutputStream gzos = 
    	            new GZIPOutputStream(new FileOutputStream(OUTPUT_GZIP_FILE));
    	 
    	        int len;
    	        
    	        while ((len = in.read(buffer)) > 0) {
    	        	gzos.write(buffer, 0, len);
    	        }

    	        in.close();

    	    	// finish writes the gzip trailer before close; the .gz is complete only after
    	    	// this.
    	    	gzos.finish();
    	    	gzos.close();

                xmlCreationLogger.log(Level.WARNING, "[XMLGZ] : {0} " , OUTPUT_GZIP_FILE);
                
                if(deleteFile){
                	File delFile = new File(SOURCE_FILE);
                	if(delFile.exists()){
                		boolean deleteStatus = delFile.delete();
                		if(deleteStatus){
                			xmlCreationLogger.log(Level.INFO,"Successfully deleted the file:"+fileName+"after gzip conversion");
                		}else{
                			xmlCreationLogger.log(Level.INFO,"CouldN't delete the file:"+fileName);
                		}
                	}
                }

    	   }catch(Exception e){
    		   logger.log(Level.SEVERE, "Exception occurred while Compressing {0} : {1}",new Object[]{fileName, e});
    		   File outputGzipFile = new File(fileName+ ".gz");
   	        	if(outputGzipFile.exists()){
   	        		outputGzipFile.delete();
   	        	}
    	   }finally{
    		   if(in!=null){
        		   try{
        		   in.close();
        		   }catch(Exception ex){
         		   logger.log(Level.SEVERE,"Caught exception while closing the FileInputStream "+ex);
         	   }
        	   }
    	   }
    }

    /**
     * Builds MasterMetaDataParams rows for the Windows, Mac and Linux agent minor versions and the
     * master agent version, one row per non-empty value; the rows are not saved. Failures are
     * logged and the rows built so far are returned.
     */
    private DataObject getQfixAgentVersionsForMM(Long customerID){
    	DataObject dataObj = new WritableDataObject();
    	try{
    		 String winAgentQfixVersion = getQFixAgentVersion(1,Boolean.FALSE);
             if(winAgentQfixVersion!=null && !winAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "windows_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", winAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String macAgentQfixVersion = getQFixAgentVersion(2,Boolean.FALSE);
             if(macAgentQfixVersion!=null && !macAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "mac_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", macAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String linuxAgentQfixVersion = getQFixAgentVersion(3,Boolean.FALSE);
             if(linuxAgentQfixVersion!=null && !linuxAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "linux_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", linuxAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             // Platform 1 with TRUE reads the master agent file instead of the Windows one.
             String dsQfixVersion = getQFixAgentVersion(1,Boolean.TRUE);
             if(dsQfixVersion!=null && !dsQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "master_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", dsQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, "Caught exception while getting agent minor version "+ex);
    	}
    	return dataObj;
    }
    
    /**
     * Same three agent versions as MetaDataParams rows for one domain, without the master agent
     * version.
     */
    private DataObject getQfixAgentVersions(Long customerID,String nameSpace){
    	DataObject dataObj = new WritableDataObject();
    	try{
    		 String winAgentQfixVersion = getQFixAgentVersion(1,Boolean.FALSE);
             if(winAgentQfixVersion!=null && !winAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
	     		 agentQfixRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
 	     		 agentQfixRow.set("MD_PARAM_NAME", "windows_agent_version");
 	     		 agentQfixRow.set("MD_PARAM_VALUE", winAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String macAgentQfixVersion = getQFixAgentVersion(2,Boolean.FALSE);
             if(macAgentQfixVersion!=null && !macAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
	     		 agentQfixRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
 	     		 agentQfixRow.set("MD_PARAM_NAME", "mac_agent_version");
 	     		 agentQfixRow.set("MD_PARAM_VALUE", macAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String linuxAgentQfixVersion = getQFixAgentVersion(3,Boolean.FALSE);
             if(linuxAgentQfixVersion!=null && !linuxAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
	     		 agentQfixRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
 	     		 agentQfixRow.set("MD_PARAM_NAME", "linux_agent_version");
 	     		 agentQfixRow.set("MD_PARAM_VALUE", linuxAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, "Caught exception while getting agent minor version "+ex);
    	}
    	return dataObj;
    }
    
    // platForm: 1 = windows, 2 = mac, 3 = linux
    private String getQFixAgentVersion(int platForm,Boolean isMasterAgent){
    	// Reads agent_action_info.agent_minor_version from the platform's agent info JSON in the
    	// server's agent QuickFix folder, or master_agent_info.json when isMasterAgent is
    	// Boolean.TRUE. Any platform other than Mac or Linux reads the Windows file. Returns null
    	// when the file is missing or cannot be parsed.
    	String qFixAgentVersion = null;
    	try{
    		String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
    		String qFixAgentDir = serverHome+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"agent"+File.separator+"QuickFix";
    		String qFixAgentInfoFile = qFixAgentDir+File.separator+"windows_agent_info.json";
    		if(isMasterAgent == Boolean.TRUE){
    			qFixAgentInfoFile = qFixAgentDir+File.separator+"master_agent_info.json";
    		}else{
        		if(platForm == ConfigConstants.MAC_PF ){
        			qFixAgentInfoFile = qFixAgentDir+File.separator+"mac_agent_info.json";
        		}else if( platForm == ConfigConstants.LINUX_PF ){
        			qFixAgentInfoFile = qFixAgentDir+File.separator+"linux_agent_info.json";
        		}
    		}
    		
    		try {
    			File jsonFile = new File(qFixAgentInfoFile);
	            if(jsonFile.exists()){
	            	org.json.simple.JSONObject jsonObjectFromFile=null;
		            JSONParser jsonParserObj = new JSONParser();
		            byte[] jsonFileAsByte = null;
		            // The bytes are turned into a String with the platform default charset before
		            // parsing.
		            jsonFileAsByte = ApiFactory.getFileAccessAPI().readFileContentAsArray(qFixAgentInfoFile);
		            String filecontent=null;
		            if (jsonFileAsByte != null) 
		            {
		            	filecontent = new String(jsonFileAsByte);
		            }
		            if (filecontent != null) 
		            {
		            	jsonObjectFromFile = (org.json.simple.JSONObject) jsonParserObj.parse(filecontent);
		                org.json.simple.JSONObject actionInfoObj=(org.json.simple.JSONObject)jsonObjectFromFile.get("agent_action_info");
		                qFixAgentVersion = (String)actionInfoObj.get("agent_minor_version");
		            }
	            }else{
	            	logger.log(Level.FINE, "File not exist : "+qFixAgentInfoFile);
	            }
	        } catch (Exception ex) {
	        	logger.log(Level.WARNING, "Caught Exception while loading json file : ",ex);
	        }
    	}catch(Exception ex){
    		logger.log(Level.WARNING, "Exception while getting qFix agent version ",ex);
    	}
    	return qFixAgentVersion;
    }

  /**
   * Writes suse-token-check.xml under the customer's patch folder from SuseProductKeys with root
   * tag SuseTokenCheck, registers it, records the key for every managed domain and rebuilds each
   * domain file without the master, then rebuilds the master once. Failures are logged.
   */
  public void generateSUSETokenCheckXML(Long customer_id) {
      try {
        //generate the xml for the SuseTokenCheck
        SelectQuery query=new SelectQueryImpl(Table.getTable("SuseProductKeys"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "KEY_ID"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "IS_VALID"));
        query.addSelectColumn(Column.getColumn("SuseProductKeys", "OS_EDITION"));
        query.setCriteria(new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"), customer_id,QueryConstants.EQUAL));
        DataObject suseKeysDO = SyMUtil.getPersistence().get(query);
        String directory = getClientDataDir(customer_id)+File.separator+"patch";
        String filename = getMetaDataFileNameForKey("SuseTokenCheck");
        String filepath = directory+File.separator+filename;
        String webpath = "client-data"+File.separator+customer_id+File.separator+"patch";
        generateXMLFile(suseKeysDO,filepath,"SuseTokenCheck");
        // The web path is passed as the directory, and the SuseTokenCheck name keeps it unchanged
        // in MasterRepository.
        getInstance().addOrUpdateMasterRepository("SuseTokenCheck", webpath , filename, DS_GLOBAL_DATA, customer_id);
        List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customer_id);
        int mdSize = managedDomains.size();
        for (int s=0;s<mdSize;s++){
             Properties prop = (Properties)managedDomains.get(s);

            String domain_name = (String)prop.get("DOMAIN_NETBIOS_NAME");
            addOrUpdateMetaData("SuseTokenCheck",customer_id.longValue(),domain_name);
            generateMetaData(customer_id,domain_name,false);
        }
        generateMasterMetaData(customer_id);
      }catch(Exception ex) {
          logger.log(Level.SEVERE, "Exception at generateSUSETokenCheckXML "+ex);
      }
  }

    /**
     * This method is used to generate the RHYumCacheDetails xml under patch folder under client-data of the customer_id.
     * @param customer_id
     */
    public void generateRedhatNominationXML(Long customer_id) {
        // Same flow for rh-yum-cache-details.xml, merging the NominatedAgents rows of the
        // customer's resources with the customer's RHEditionInNw rows.
        try {
        String redhatNominationKey = "RHYumCacheDetails";
        //generate the xml for the NominatedAgents
        SelectQuery nominationQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
        nominationQuery.addJoin(new Join("NominatedAgents", "Resource", new String[] {"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
        nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "OS_EDITION"));
        nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "SUBSCRIPTION_STATUS"));
        nominationQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customer_id,QueryConstants.EQUAL));
        DataObject nominatedDO = SyMUtil.getPersistence().get(nominationQuery);
        //adding the data of RHEditionInNw
        SelectQuery rhEditionQuery = new SelectQueryImpl(Table.getTable("RHEditionInNw"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "RH_EDITION_ID"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "ARCHITECTURE"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "OS_VERSION"));
		rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "OS_EDITION"));
        rhEditionQuery.setCriteria(new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"), customer_id,QueryConstants.EQUAL));
        DataObject rhEditionDO = SyMUtil.getPersistence().get(rhEditionQuery);
        nominatedDO.merge(rhEditionDO);
        
        String directory = getClientDataDir(customer_id)+File.separator+"patch";
        String filename = getMetaDataFileNameForKey(redhatNominationKey);
        String filepath = directory+File.separator+filename;
        String webpath = "client-data"+File.separator+customer_id+File.separator+"patch";
        generateXMLFile(nominatedDO,filepath,redhatNominationKey);
        getInstance().addOrUpdateMasterRepository(redhatNominationKey, webpath , filename, DS_GLOBAL_DATA, customer_id);
        List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customer_id);
        int mdSize = managedDomains.size();
        for (int s=0;s<mdSize;s++){
             Properties prop = (Properties)managedDomains.get(s);
            String domain_name = (String)prop.get("DOMAIN_NETBIOS_NAME");
            addOrUpdateMetaData(redhatNominationKey,customer_id.longValue(),domain_name);
            generateMetaData(customer_id,domain_name,false);
        }
        generateMasterMetaData(customer_id);
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception at generateRedhatNominationXML "+ex);
        }
    }
    
    /**
     * This method is used to fill the DSInfo param with specific values.
     * @param xmlProps
     */
    public void addParamsToDSInfoXML(Properties xmlProps) {
        // Adds the patch DB parameter DirectDownloadEnabled to the caller's properties; Properties
        // rejects a null value, so a missing parameter makes put throw.
        String dsDirectDownloadEna = PatchUtil.getInstance().getPatchDBParameter("DirectDownloadEnabled");
        xmlProps.put("DirectDownloadEnabled",dsDirectDownloadEna);
    }
    
    
    
    /**
     * Get the Value of a Master Meta Data Parameter.
     * @param paramName - the name of the parameter
     * @param customerID - the customer ID
     * @return String - the parameter value
     */
    public String getMasterMetaDataParam(String paramName, Long customerID) {
        // Returns the first MMD_PARAM_VALUE for the name and customer, or null when none exists or
        // the read fails; generateADConnectorXML relies on that null to decide whether to seed a
        // default.
        String masterMetaParam = null;
        SelectQuery mmdSq = new SelectQueryImpl(Table.getTable("MasterMetaDataParams"));
        mmdSq.addSelectColumn(Column.getColumn(null, "*"));
        Criteria mmdCri = new Criteria(Column.getColumn("MasterMetaDataParams", "MMD_PARAM_NAME"), paramName, QueryConstants.EQUAL);
        mmdCri = mmdCri.and(new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        mmdSq.setCriteria(mmdCri);
        try {
            DataObject mmdDo = SyMUtil.getPersistence().get(mmdSq);
            if (mmdDo != null && !mmdDo.isEmpty()) {
                Row mmdRow = mmdDo.getFirstRow("MasterMetaDataParams");
                masterMetaParam = (String) mmdRow.get("MMD_PARAM_VALUE");
            }
        }catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception fetching the master meta data parameter"+ex);
        }
        return masterMetaParam;
    }

     /**
     * Get hardware Patch Details Dataobject
     * @return DO
     */

    public DataObject getHardwarePatchDo() {
        // Returns every HardwarePatchDetails row, or null when the read fails.
        DataObject hardwareDetailsDO =null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("HardwarePatchDetails"));
            selectQuery.addSelectColumn(Column.getColumn("HardwarePatchDetails", "*"));
            hardwareDetailsDO= SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in retrieving the data for the hardwareDetails. ",ex);
        }
        return hardwareDetailsDO;
    }

}
