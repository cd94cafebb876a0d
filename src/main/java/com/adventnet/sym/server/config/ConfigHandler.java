package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.SystemException;

public class ConfigHandler implements ConfigOperations
{
	private static ConfigHandler cfgHandler = null;
	private static Logger cfglogger = Logger.getLogger("ConfigLogger");
	private Logger logger = Logger.getLogger(ConfigHandler.class.getName());
	private Logger applycfglogger = Logger.getLogger("ApplyNowConfig");
	private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
	private DCEventLogUtil eventutil=null;
	private static String sourceClass = "ConfigHandler";
	private List configCustomizerList = new ArrayList();
	private Logger agentReqLogger = Logger.getLogger("AgentReqProcessor");
	/**
	 * Every handler starts with a ConfigValueCustomizer in its customizer list.
	 */
	public ConfigHandler(){
		eventutil = new DCEventLogUtil();
		this.configCustomizerList.add(new ConfigValueCustomizer());
	}
	/**
	 * Lazily creates a single shared handler. Synchronization keeps two threads from each
	 * constructing one.
	 */
	public static synchronized ConfigHandler getInstance()
	{
		if(cfgHandler == null)
		{
			cfgHandler = new ConfigHandler();
		}
		return cfgHandler;
	}
	@Override
	public Properties persistCollection(Properties collectionProps) throws SyMException{
		Long collectionID = null; 
		String collectionName = null;
		try{
			logger.log(Level.INFO, "persistCollection: Begining a transaction for collection addition...");
			SyMUtil.getUserTransaction().begin();

			//Adding Collection and getting the collectionID...
			DataObject collectionDO = (DataObject)collectionProps.get("collectionDO");
			logger.log(Level.INFO,"collectionDO before adding to DB:"+collectionDO);
			collectionDO = SyMUtil.getPersistence().add(collectionDO);
			logger.log(Level.INFO,"collectionDO after adding to DB:"+collectionDO);
			Row collectionRow = collectionDO.getRow("Collection");
			collectionID = (Long)collectionRow.get("COLLECTION_ID");

			List configDOList = (List) collectionProps.get("configDOList");
			List finalConfigList = saveConfigData(collectionID, configDOList);

			//Adding Filter and getting the filterID...
			List filterDOList = (List) collectionProps.get("filterDOList");
			List finalFilterList = saveFilterData(collectionID, filterDOList);

			SyMUtil.getUserTransaction().commit();
			logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}", new Object[] {collectionID});
			// Status 9 is kept as given. Any other action stores status 1. This runs after commit,
			// so it is not part of the rolled-back work.
			int status = ((Integer)collectionProps.get("actionToPerform")).intValue();
			if(status == 9){
				CollectionUtil.updateCollectionStatus(collectionID, 9);
			}
			else{
				CollectionUtil.updateCollectionStatus(collectionID, 1);
			}
			logger.log(Level.INFO,"Collection staus updated as draft for configuration with collectionID :"+collectionID);
			// The creating user is recorded after commit, as are the values written back into
			// collectionProps.
			Long userID=(Long)collectionProps.get("userID");
			DCUserAuditUtil.getInstance().addUserToCollection(collectionID, userID);
			collectionName = (String)collectionRow.get("COLLECTION_NAME");
			// The returned props carry the persisted DataObject, the generated ID and name, and
			// the saved config and filter lists, which deployCollection reads.
			collectionProps.put("collectionDO", collectionDO);
			collectionProps.put("collectionId", collectionID);
			collectionProps.put("collectionName",collectionName);
			collectionProps.put("configDOList", finalConfigList);
			collectionProps.put("filterDOList", finalFilterList);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while adding a collection with props: Rolling back"+collectionProps,ex);

			// If the rollback itself fails, code 1001 is thrown instead of 1002, and the original
			// exception is only logged.
			try{
				SyMUtil.getUserTransaction().rollback();
			} catch (SystemException e){
				logger.log(Level.WARNING,"SystemException while rolling back a collection addition.", e);
				throw new SyMException(1001, e);
			}

			throw new SyMException(1002, ex);
		}
		return collectionProps;
	}

	@Override
	public Properties persistAndDeployCollection(Properties collectionProps)
	throws SyMException
	{
		collectionProps = persistCollection(collectionProps);
		collectionProps = deployCollection(collectionProps);
		return collectionProps;
	}
	@Override
	public Properties persistModifiedCollection(Properties collectionProps)
	throws SyMException {
		try{
			logger.log(Level.INFO, "START of persistModifiedCollection... in ConfigHandler");
			Long collectionID = (Long)collectionProps.get("collectionId");
			logger.log(Level.INFO, "Modification for the collectionID :"+collectionID);

			// Collection props are refreshed from the stored collection before the transaction
			// starts.
			collectionProps = updateCollectionProps(collectionProps, collectionID);
			logger.log(Level.INFO, "collectionProps updated, now the collectionProps :"+collectionProps);
			
			try{
				logger.log(Level.INFO, "Begining a transaction for configuration modification...");
				SyMUtil.getUserTransaction().begin();

				// Collection, config and target updates and the last-modified user run in one
				// transaction. A failure in any of them rolls all of them back.
				collectionProps = modifyAndUpdateCollectionData(collectionProps);
				logger.log(Level.INFO, "Collection Data Modified and Updated...");

				collectionProps = modifyAndUpdateConfigData(collectionProps);
				logger.log(Level.INFO, "Config Data Modified and Updated...");

				collectionProps = modifyAndUpdateTargetData(collectionProps);
				logger.log(Level.INFO, "Target Data Modified and Updated...");

				Long userID=(Long)collectionProps.get("userID");
				DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionID, userID);
				logger.log(Level.INFO, "Last Modified User Detail Modified and Updated...");

				SyMUtil.getUserTransaction().commit();
				logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}", new Object[] {collectionID});

				// Status, metadata and agent request cleanup run only after a successful commit.
				updateCollectionStatus(collectionID, collectionProps);
				logger.log(Level.INFO, "Collection Status updated");

				generateMetaDataForCollProps(collectionProps);
				logger.log(Level.INFO, "Meta data generated...");
				String requestKey  = "Collection:"+collectionID;
				// Drops pending agent requests cached under this collection's key so agents pick
				// up the modified collection.
				AgentRequestHandler.getInstance().removeRequest(requestKey);
			}
			catch (Exception ex) {
				logger.log(Level.SEVERE,"Caught exception while adding a collection with props: Rolling back"+collectionProps,ex);

				try{
					SyMUtil.getUserTransaction().rollback();
				} catch (SystemException e){
					logger.log(Level.WARNING,"SystemException while rolling back a collection addition.", e);
					throw new SyMException(1001, e);
				}

				throw new SyMException(1002, ex);
			}
			
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: "+collectionProps, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return collectionProps;
	}
	@Override
	public Properties persistAndDeployModifiedCollection(Properties collectionProps)
	throws SyMException {
		// Persist runs with generateMetaData off, and deploy then runs with it on. Without this,
		// metadata would be written once on save and again on deploy.
		collectionProps.put("generateMetaData", "false");
		collectionProps = persistModifiedCollection(collectionProps);
		collectionProps.put("generateMetaData", "true");
		collectionProps = deployCollection(collectionProps);
		return collectionProps;
	}
	@Override
	public Properties deployCollection(Long collectionId, String userName) throws SyMException{
		Properties props = null;
		try{
			props = constructConfigProps(collectionId);
			// Deploys with no user name are attributed to the system user.
			if(userName==null){
				userName="DC-SYSTEM-USER"; 
			}
			props.put("userName", userName);
			int collectionType = CollectionUtil.getCollectionType(collectionId);
			// Collection type 1 is deployed as a Computer configuration and type 2 as a User
			// configuration. Other types set no CONFIG_TYPE.
			if(collectionType == 1){
				props.put("CONFIG_TYPE","Computer");
			}
			else if(collectionType == 2){
				props.put("CONFIG_TYPE","User");
			}
			props = deployCollection(props);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: "+props, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return props;
	}
	
	public void deleteAPDCollections(ArrayList<Long> collectionIDArray) throws SyMException{
		configActionLog.log(Level.INFO,"deleteAPDCollections called for APD Collections : "+collectionIDArray.toArray());
		try{
			// Only the first collection's customer is looked up, and it is used for every
			// collection in the list, so all IDs must belong to that customer. An empty list
			// throws here, and the catch rethrows it as SyMException.
			Long collnID = collectionIDArray.get(0);
			Long customerID = (Long)DBUtil.getValueFromDB("CollnToCustomerRel", "COLLECTION_ID",collnID,"CUSTOMER_ID");
			SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
			query.addJoin(new Join("Collection","CollectionMetaData",new String [] {"COLLECTION_ID"}, new String [] {"COLLECTION_ID"}, 2));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
			query.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
			query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
			query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),	collectionIDArray.toArray(),
					8));
			DataObject collnDO = SyMUtil.getPersistence().get(query);
			Iterator iter;
			// domain -> platform -> collection type -> apply types, used to regenerate metadata after deletion
			HashMap<String,HashMap> domainMap = new HashMap<String,HashMap> ();
			// The combinations are read before the loop below deletes the rows. Afterwards the
			// query would no longer find them.
			if(!collnDO.isEmpty()){
				iter = collnDO.getRows("CollectionMetaData");
				Row collnMetaRow;
				while(iter.hasNext()){
					collnMetaRow = (Row) iter.next();
					Criteria collnCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),	
							collnMetaRow.get("COLLECTION_ID"), 0);
					Row collnRow = collnDO.getRow("Collection", collnCriteria);
					Integer applyType = (Integer) collnRow.get("APPLY_TYPE");
					Integer collnType = (Integer) collnRow.get("COLLECTION_TYPE");
					Integer platformID = (Integer) collnRow.get("PLATFORM_ID");
					String domainNetBIOSName = (String)collnMetaRow.get("DOMAIN_NETBIOS_NAME");
					HashMap<Integer,HashMap> platformMap;
					if(domainMap.containsKey(domainNetBIOSName)){
						platformMap = domainMap.get(domainNetBIOSName);
					}
					else{
						platformMap = new HashMap<Integer,HashMap>();
					}
					HashMap<Integer,HashSet> collnTypeMap;
					if(platformMap.containsKey(platformID)){
						collnTypeMap = platformMap.get(platformID);
					}
					else{
						collnTypeMap = new HashMap<Integer,HashSet>();
					}
					HashSet<Integer> applyTypeSet;
					if(collnTypeMap.containsKey(collnType)){
						applyTypeSet = collnTypeMap.get(collnType);
					}
					else{
						applyTypeSet = new HashSet<Integer>();
					}
					applyTypeSet.add(applyType);
					collnTypeMap.put(collnType, applyTypeSet);
					platformMap.put(platformID, collnTypeMap);
					domainMap.put(domainNetBIOSName, platformMap);
				}
			}

			iter = collectionIDArray.iterator();
			while(iter.hasNext()){
				Long collectionId = (Long) iter.next();
				WakeOnLanDataUpdator.getInstance().deleteWOLTasks(collectionId);
				constructConfigProps(collectionId);
				String reqKey="Collection:"+collectionId; 
				AgentRequestHandler.getInstance().removeRequest(reqKey);
				// Deployed folders are looked up while the collection rows still exist, and the
				// folders are removed only after the DB delete.
				List collnFolders  = DCMetaDataUtil.getInstance().getDeployedCollectionFolders(collectionId, customerID);
				CollectionUtil.deleteCollection(collectionId);
				cfglogger.log(Level.INFO, "Collection removed from DB ");
				logger.log(Level.INFO,"DeleteCollection: colln folders: "+collnFolders+"\t for collectionId: "+collectionId +"\t customerID: "+customerID);
				
				deleteCollectionMetaDataFolders(collnFolders);
			}
			if(!collnDO.isEmpty()){
				for(Map.Entry<String, HashMap> domainEntry : domainMap.entrySet() ){
					String domainNetBIOSName = domainEntry.getKey();
					HashMap<Integer,HashMap> platformMap = domainEntry.getValue();
					for(Map.Entry<Integer, HashMap> platformEntry : platformMap.entrySet() ){
						Integer platformID = platformEntry.getKey();
						HashMap<Integer,HashSet> collnTypeMap = platformEntry.getValue();
						for(Map.Entry<Integer, HashSet> collnTypeEntry : collnTypeMap.entrySet() ){
							Integer collnType = collnTypeEntry.getKey();
							HashSet<Integer> applyTypeSet = collnTypeEntry.getValue();
							for (Integer applyType : applyTypeSet) {
								// Apply type is passed for both the old and the new value, because
								// no other type is involved in a delete.
								DCMetaDataUtil.getInstance().addOrUpdateMetaData(null, collnType, applyType, applyType, domainNetBIOSName, customerID, platformID,true, true);
								DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, domainNetBIOSName, collnType, platformID, true, true, applyType, applyType);
							}
						}
					}
					// Domain-level metadata is regenerated once per domain, after all its
					// combinations. Master metadata is regenerated once, after all domains.
					DCMetaDataUtil.getInstance().generateMetaData(customerID, domainNetBIOSName, false);
				}
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			}
		}
		catch(Exception ex){
			configActionLog.log(Level.SEVERE,"Caught exception while deleting collections : "+collectionIDArray.toArray(),ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}

	@Override
	public Properties deleteCollection(Long collectionId)throws SyMException{
		Properties props = null;
		try{
			cfglogger.log(Level.INFO, "Permanent delete invoked for collection Id -> "+collectionId);
			WakeOnLanDataUpdator.getInstance().deleteWOLTasks(collectionId);
			props = constructConfigProps(collectionId);
			DataObject collectionDO = null;
			List configDOList = (List) props.get("configDOList");
			// Removing all previous request maps for this collection
			String reqKey="Collection:"+collectionId; 
			// Pending agent requests are removed before the delete so no queued request refers to
			// the deleted collection.
			AgentRequestHandler.getInstance().removeRequest(reqKey);
			collectionDO = (DataObject) props.get("collectionDO");
			Integer collectionType = null;
			Integer platFormID=null;
			Integer collnState = null;
			Long customerID = null;
			Boolean rwType = Boolean.FALSE;
			// Type, platform, state, customer and RW flag stay null/false when the collection data
			// is missing or empty.
			if((collectionDO != null) && (!collectionDO.isEmpty())){
				collectionType = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
				platFormID = (Integer)collectionDO.getFirstValue("Collection", "PLATFORM_ID");
				collnState = (Integer) collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
				if((collectionDO.containsTable("CollnToCustomerRel"))&&collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID")!=null)
				{
					customerID= (Long)collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
				}
				if(collectionDO.containsTable("CollectionRWStatus"))
				{
					rwType = (Boolean)collectionDO.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
				}
			}
			List filterDOList = (List) props.get("filterDOList");
			List nameSpaces = null;
			Integer filterType = FilterUtil.getFilterType(collectionId);
			// For filter types 12 and 10, the namespaces are every domain of the customer rather
			// than those named in the filters.
			if(filterType == 12 || filterType == 10 ) {
				nameSpaces = this.getDomainNetBIOSNames(customerID);
			} else {
				nameSpaces = this.getDomainNetBIOSNames(filterDOList);
			}
			
			// Folders are resolved before CollectionUtil.deleteCollection, which removes the data
			// they are looked up from.
			List collnFolders  = DCMetaDataUtil.getInstance().getDeployedCollectionFolders(collectionId, customerID);
			logger.log(Level.INFO,"DeleteCollection: colln folders: "+collnFolders+"\t for collectionId: "+collectionId +"\t customerID: "+customerID);
			
			deleteCollectionMetaDataFolders(collnFolders);
			
			CollectionUtil.deleteCollection(collectionId);
			cfglogger.log(Level.INFO, "Collection removed from DB ");
			// Metadata is refreshed only when the collection's data was loaded. Collection type,
			// platform and state come from that data, and it is otherwise skipped.
			if((collectionDO != null) && (!collectionDO.isEmpty())){
				int nsSize = nameSpaces.size();
				for(int s=0;s<nsSize;s++){
					String ns = (String) nameSpaces.get(s);
					this.addOrUpdateAffectedMetaData(configDOList, collectionId, collectionType, customerID, ns, rwType);
				}
				cfglogger.log(Level.INFO, "trash.xml version updated. included domains->"+nameSpaces);
				// Asks generateMetaDataXMLs to also regenerate the trash metadata.
				props.put("genereteTrashMeta", true);
				this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
				
			}
			// This customerId comes from CustomerInfoUtil, not from the collection's
			// CollnToCustomerRel row (customerID). The script log and mobileconfig paths below use
			// this one.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			String desFileDir = 
				ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(collectionId);
			// Uses the per-customer repository directory when the collection has a customer.
			// Otherwise the directory without a customer is used.
			if(customerID!=null){
				desFileDir = ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(customerID,collectionId);
			}
			ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
			// The script log directory is deleted only if it exists.
			desFileDir = ScriptLogUtil.getCollectionLogDirectory(customerId, collectionId);
			if(ApiFactory.getFileAccessAPI().isDirectory(desFileDir)){
				logger.log(Level.INFO,"Deleting Custom Script Logs Folder: "+desFileDir); 
				ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
			}
			String mobileconfigdir = DCMetaDataUtil.getInstance().getMobileconfigDir(customerId,collectionId);
			// The mobileconfig directory is deleted only if it exists.
			if(ApiFactory.getFileAccessAPI().isFileExists(mobileconfigdir))
			{
				logger.log(Level.INFO,"DeleteCollection: colln mobileconfig folders: "+mobileconfigdir);
				ApiFactory.getFileAccessAPI().deleteDirectory(mobileconfigdir);
			}
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while deleting a collection with collectionId: "+collectionId, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());

		}
		return props;
	}
	
	/**
	 * Marks trash metadata, then the platform metadata of at most one platform, for one domain.
	 * Exceptions are only logged, so a failure here does not stop the caller's delete.
	 */
	protected void addOrUpdateAffectedMetaData(List configDOList, Long collectionId, int collectionType, Long customerID, String domainName, Boolean rwType) throws SyMException {
		String metaDataKey = "TrashMetaData";
		try {
			DCMetaDataUtil.getInstance().addOrUpdateMetaData(metaDataKey, customerID, domainName);
			int configSize = configDOList.size();
			int configID = 0;
			// Stop at the first config whose platform metadata needs to be refreshed
			for(int k=0;k<configSize;k++){
				DataObject configDO = (DataObject) configDOList.get(k);
				if(!configDO.isEmpty()){
					configID = ((Integer)configDO.getFirstValue("ConfigData", "CONFIG_ID")).intValue();
					if( configID == 151 || configID == 162 || configID == 153 ||
							configID == 200 || configID == 201 || configID == 202 ||
							configID == 401 || configID == 403 || configID == 800 ||
							configID == 802 || configID == 154 || configID == 454 || configID == 854 ||
							configID == 163 || configID == 461 || configID == 804 )
					{
						break;
					}
				}
			}
			// Windows config IDs pick the computer metadata. The RW variant is chosen when the
			// collection's replication window flag was set.
			if( configID == 151 || configID == 162 || configID == 153 || 
					configID == 200 || configID == 201 || configID == 202 ||configID==154 || configID == 163)
			{
				if(rwType){
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMetaDataRW", customerID, domainName);
				}else{
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMetaData", customerID, domainName);
				}
			}
			// Mac config IDs pick the Mac computer metadata, with the same RW choice.
			if(configID == 401 || configID == 403 || configID==454 || configID == 461)
			{
				if(rwType){
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMacMetaDataRW", customerID, domainName);
				}else{
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMacMetaData", customerID, domainName);
				}
			}
			// Linux config IDs pick the Linux computer metadata, with the same RW choice.
			if(configID == 800 || configID == 802 || configID==854 || configID == 804)
			{
				if(rwType){
				DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerLinuxMetaDataRW", customerID, domainName);
				}else{
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerLinuxMetaData", customerID, domainName);
				}
			}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Exception while getting while updating metadata :", ex);
		}
	}
	
}
