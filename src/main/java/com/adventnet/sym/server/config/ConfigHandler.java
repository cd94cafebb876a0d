/*
 * Creates, changes, deploys, suspends, resumes, trashes, restores and deletes configuration
 * collections, and keeps the XML files and per-domain metadata in step with the database.
 * Operations pass a Properties map keyed by collectionId, collectionDO, configDOList and
 * filterDOList. constructConfigProps builds that map from the database, and the persist and modify
 * methods fill it inside a user transaction. deployCollection and generateAllDependentXMLs then
 * turn it into config, filter and collection.xml files plus metadata for each domain NetBIOS name
 * the filters reach. generateMetaDataXMLs caches the customer's master metadata version per
 * collection, and initiateOnDemandTask reads it back later. Branch-office rename helpers and
 * scheduled jobs for expiry, auto trash and trash cleanup reuse these steps.
 */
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
import com.adventnet.sym.server.util.EventConstant;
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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import java.io.File;
import java.io.IOException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import java.util.Set;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Hashtable;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.filter.FilterConstants;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;

/**
 * Shared instance comes from getInstance. Each instance holds the event log helper used by
 * deployCollection and the ordered customizer list that customizeConfigDO runs.
 */
public class ConfigHandler implements ConfigOperations
{
	/**
	 * Created lazily on the first getInstance call and kept for the life of the class. The
	 * constructor is public, so code that calls new ConfigHandler() gets a separate instance with
	 * its own customizer list.
	 */
	private static ConfigHandler cfgHandler = null;
	private static Logger cfglogger = Logger.getLogger("ConfigLogger");
	private Logger logger = Logger.getLogger(ConfigHandler.class.getName());
	private Logger applycfglogger = Logger.getLogger("ApplyNowConfig");
	private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
	/**
	 * Set in the constructor. deployCollection uses it to record the success or failure event
	 * against the collection.
	 */
	private DCEventLogUtil eventutil=null;
	private static String sourceClass = "ConfigHandler";
	/**
	 * Customizers run in insertion order by customizeConfigDO. Each one receives the list returned
	 * by the one before it. The constructor registers ConfigValueCustomizer as the only entry.
	 */
	private List configCustomizerList = new ArrayList();
	private Logger agentReqLogger = Logger.getLogger("AgentReqProcessor");
	public ConfigHandler(){
		eventutil = new DCEventLogUtil();
		this.configCustomizerList.add(new ConfigValueCustomizer());
	}
	/**
	 * Synchronized so that two threads making the first call at the same time cannot both see null
	 * and build two instances.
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
			// add returns the persisted DataObject with the generated COLLECTION_ID. The next
			// lines read that id, and every config and filter row below is linked through it.
			collectionDO = SyMUtil.getPersistence().add(collectionDO);
			logger.log(Level.INFO,"collectionDO after adding to DB:"+collectionDO);
			Row collectionRow = collectionDO.getRow("Collection");
			collectionID = (Long)collectionRow.get("COLLECTION_ID");

			List configDOList = (List) collectionProps.get("configDOList");
			// The list returned is re-read from the database, so it holds the rows as stored, with
			// their CfgDataToCollection links.
			List finalConfigList = saveConfigData(collectionID, configDOList);

			//Adding Filter and getting the filterID...
			List filterDOList = (List) collectionProps.get("filterDOList");
			List finalFilterList = saveFilterData(collectionID, filterDOList);

			// The commit covers only the collection, config and filter inserts. The status and
			// audit updates that follow are not part of this transaction.
			SyMUtil.getUserTransaction().commit();
			logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}", new Object[] {collectionID});
			// actionToPerform 9 keeps status 9. Any other value stores status 1, which the log
			// calls draft. For example, 3 gives 1. A missing actionToPerform fails the unboxing
			// and lands in the rollback path.
			int status = ((Integer)collectionProps.get("actionToPerform")).intValue();
			if(status == 9){
				CollectionUtil.updateCollectionStatus(collectionID, 9);
			}
			else{
				CollectionUtil.updateCollectionStatus(collectionID, 1);
			}
			logger.log(Level.INFO,"Collection staus updated as draft for configuration with collectionID :"+collectionID);
			Long userID=(Long)collectionProps.get("userID");
			DCUserAuditUtil.getInstance().addUserToCollection(collectionID, userID);
			collectionName = (String)collectionRow.get("COLLECTION_NAME");
			// The map goes back to the caller holding the stored DataObject, the new id and name,
			// and the re-read lists. This is what lets persistAndDeployCollection hand the same
			// map to deployCollection.
			collectionProps.put("collectionDO", collectionDO);
			collectionProps.put("collectionId", collectionID);
			collectionProps.put("collectionName",collectionName);
			collectionProps.put("configDOList", finalConfigList);
			collectionProps.put("filterDOList", finalFilterList);
		}
		catch(Exception ex){
			// Any failure leads to a rollback attempt. If the rollback itself throws
			// SystemException, code 1001 is raised with that cause. Otherwise code 1002 wraps the
			// original exception.
			logger.log(Level.SEVERE,"Caught exception while adding a collection with props: Rolling back"+collectionProps,ex);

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
		// The order is required: deployCollection reads collectionId, collectionName and
		// collectionDO, which persistCollection has only just put into the map.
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

			// Runs before the transaction so that the old apply type, repwindow flag and status
			// are read before the edits overwrite them. generateMetaDataXMLs and
			// generateAllDependentXMLs later compare them with the new values.
			collectionProps = updateCollectionProps(collectionProps, collectionID);
			logger.log(Level.INFO, "collectionProps updated, now the collectionProps :"+collectionProps);
			
			try{
				logger.log(Level.INFO, "Begining a transaction for configuration modification...");
				SyMUtil.getUserTransaction().begin();

				// Collection row first, then configs, then targets. modifyAndUpdateTargetData
				// stores oldFilterDOList in the map, and generateAllDependentXMLs uses it to clean
				// up domains that dropped out.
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

				// Status and metadata are written after the commit. A failure here still goes to
				// the rollback handler below, with the edits already committed.
				updateCollectionStatus(collectionID, collectionProps);
				logger.log(Level.INFO, "Collection Status updated");

				// Skipped when generateMetaData is anything other than null or "true".
				// persistAndDeployModifiedCollection sets it to "false" because its deploy step
				// regenerates everything anyway.
				generateMetaDataForCollProps(collectionProps);
				logger.log(Level.INFO, "Meta data generated...");
				String requestKey  = "Collection:"+collectionID;
				// Drops any queued agent request keyed Collection:<id>, so agents are not served
				// the request built from the pre-edit collection.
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
			// Also catches the SyMException thrown by the inner handler. Callers therefore always
			// see code 1002, even when the rollback failed with 1001.
			logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: "+collectionProps, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return collectionProps;
	}
	@Override
	public Properties persistAndDeployModifiedCollection(Properties collectionProps)
	throws SyMException {
		// Suppresses metadata generation inside persistModifiedCollection. The value is set back
		// to "true" before deployCollection, which regenerates all dependent XMLs itself.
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
			if(userName==null){
				userName="DC-SYSTEM-USER"; 
			}
			props.put("userName", userName);
			int collectionType = CollectionUtil.getCollectionType(collectionId);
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
	
	/**
	 * The list must be non-empty. Every collection is treated as belonging to the customer of the
	 * first id. Domain, platform, collection type and apply type are gathered before deletion
	 * because the rows they come from are removed in the loop below.
	 */
	public void deleteAPDCollections(ArrayList<Long> collectionIDArray) throws SyMException{
		configActionLog.log(Level.INFO,"deleteAPDCollections called for APD Collections : "+collectionIDArray.toArray());
		try{
			Long collnID = collectionIDArray.get(0);
			// The customer is read from the first id only and reused for every folder lookup and
			// metadata regeneration below.
			Long customerID = (Long)DBUtil.getValueFromDB("CollnToCustomerRel", "COLLECTION_ID",collnID,"CUSTOMER_ID");
			SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
			// The inner join keeps only collections that have a CollectionMetaData row, so
			// collections that were never written to a domain add nothing to the regeneration map.
			query.addJoin(new Join("Collection","CollectionMetaData",new String [] {"COLLECTION_ID"}, new String [] {"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
			query.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
			query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
			query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),	collectionIDArray.toArray(),
					QueryConstants.IN));
			DataObject collnDO = SyMUtil.getPersistence().get(query);
			Iterator iter;
			// domain -> platform -> collection type -> apply types, used to regenerate metadata after deletion
			HashMap<String,HashMap> domainMap = new HashMap<String,HashMap> ();
			// Builds domain → platform → collection type → set of apply types. For example,
			// collection A (domain D1, platform 1, type 1, apply 0) and collection B (D1, 1, 1,
			// apply 2) give {D1:{1:{1:{0,2}}}}. Each combination is regenerated once, however many
			// collections share it.
			if(!collnDO.isEmpty()){
				iter = collnDO.getRows("CollectionMetaData");
				Row collnMetaRow;
				while(iter.hasNext()){
					collnMetaRow = (Row) iter.next();
					// A collection spread over two domains has two metadata rows, so it is counted
					// once under each domain.
					Criteria collnCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),	
							collnMetaRow.get("COLLECTION_ID"), QueryConstants.EQUAL);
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
					// The inner maps are put back after each update, so newly created levels join
					// the tree while existing ones are just replaced by themselves.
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
				// The folder list is read while the collection rows still exist. The folders are
				// removed only after the database delete.
				List collnFolders  = DCMetaDataUtil.getInstance().getDeployedCollectionFolders(collectionId, customerID);
				CollectionUtil.deleteCollection(collectionId);
				cfglogger.log(Level.INFO, "Collection removed from DB ");
				logger.log(Level.INFO,"DeleteCollection: colln folders: "+collnFolders+"\t for collectionId: "+collectionId +"\t customerID: "+customerID);
				
				deleteCollectionMetaDataFolders(collnFolders);
			}
			// Regeneration runs only when metadata rows were found, since an empty collnDO leaves
			// domainMap empty.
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
								// A null collection id is passed because the collections are
								// already gone. Each combination refreshes its metadata entry and
								// collection metadata with the repwindow flags set to true.
								DCMetaDataUtil.getInstance().addOrUpdateMetaData(null, collnType, applyType, applyType, domainNetBIOSName, customerID, platformID,true, true);
								DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, domainNetBIOSName, collnType, platformID, true, true, applyType, applyType);
							}
						}
					}
					// Domain-level metadata is rebuilt once per domain after all its platform and
					// type combinations. The customer master metadata is rebuilt once after all
					// domains.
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
			AgentRequestHandler.getInstance().removeRequest(reqKey);
			collectionDO = (DataObject) props.get("collectionDO");
			Integer collectionType = null;
			Integer platFormID=null;
			Integer collnState = null;
			Long customerID = null;
			// Defaults to false when the collection has no CollectionRWStatus row. This selects
			// the non-RW metadata key in addOrUpdateAffectedMetaData.
			Boolean rwType = Boolean.FALSE;
			if((collectionDO != null) && (!collectionDO.isEmpty())){
				collectionType = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
				platFormID = (Integer)collectionDO.getFirstValue("Collection", "PLATFORM_ID");
				collnState = (Integer) collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
				// customerID stays null when there is no customer relation. Folder lookup and path
				// building below then use their customer-less forms.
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
			// Filter types 12 and 10 reach every managed domain of the customer. Any other type
			// uses only the domains named in the collection's filter rows.
			if(filterType == 12 || filterType == 10 ) {
				nameSpaces = this.getDomainNetBIOSNames(customerID);
			} else {
				nameSpaces = this.getDomainNetBIOSNames(filterDOList);
			}
			
			List collnFolders  = DCMetaDataUtil.getInstance().getDeployedCollectionFolders(collectionId, customerID);
			logger.log(Level.INFO,"DeleteCollection: colln folders: "+collnFolders+"\t for collectionId: "+collectionId +"\t customerID: "+customerID);
			
			// Deployed folders are removed before the database rows, using the list fetched just
			// above.
			deleteCollectionMetaDataFolders(collnFolders);
			
			CollectionUtil.deleteCollection(collectionId);
			cfglogger.log(Level.INFO, "Collection removed from DB ");
			// Metadata is refreshed only when the snapshot had collection rows. The loop bumps
			// trash and platform metadata for each domain the collection reached.
			if((collectionDO != null) && (!collectionDO.isEmpty())){
				int nsSize = nameSpaces.size();
				for(int s=0;s<nsSize;s++){
					String ns = (String) nameSpaces.get(s);
					this.addOrUpdateAffectedMetaData(configDOList, collectionId, collectionType, customerID, ns, rwType);
				}
				cfglogger.log(Level.INFO, "trash.xml version updated. included domains->"+nameSpaces);
				// genereteTrashMeta=true makes the namespace loop in generateMetaData rebuild
				// trash metadata for every domain, not just collection and domain metadata.
				props.put("genereteTrashMeta", true);
				this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
				
			}
			// customerId is the customer from CustomerInfoUtil, not from the collection. It is
			// used for the script log and mobileconfig paths. The collection's own customerID is
			// used for the config repository folder when it is known.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			String desFileDir = 
				ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(collectionId);
			if(customerID!=null){
				desFileDir = ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(customerID,collectionId);
			}
			ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
			desFileDir = ScriptLogUtil.getCollectionLogDirectory(customerId, collectionId);
			if(ApiFactory.getFileAccessAPI().isDirectory(desFileDir)){
				logger.log(Level.INFO,"Deleting Custom Script Logs Folder: "+desFileDir); 
				ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
			}
			String mobileconfigdir = DCMetaDataUtil.getInstance().getMobileconfigDir(customerId,collectionId);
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
	 * Always bumps TrashMetaData for the domain. It then picks at most one platform computer
	 * metadata key from the collection's configs. Failures are logged and swallowed, so a delete
	 * still completes when this step fails.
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
					if( configID == ConfigConstants.PATCH_INSTALL || configID == ConfigConstants.AUTO_PATCH_INSTALL || configID == ConfigConstants.PATCH_UNINSTALL ||
							configID == ConfigConstants.DISK_DEFRAGMENTER || configID == ConfigConstants.CHECK_DISK || configID == ConfigConstants.CLEAN_UP_DISK ||
							configID == ConfigConstants.MAC_PATCH_INSTALL || configID == ConfigConstants.AUTO_MAC_PATCH_INSTALL || configID == ConfigConstants.LINUX_PATCH_INSTALL ||
							configID == ConfigConstants.AUTO_LINUX_PATCH_INSTALL || configID == ConfigConstants.TESTGROUP_DEPLOY_WINDOWS || configID == ConfigConstants.TESTGROUP_DEPLOY_MAC || configID == ConfigConstants.TESTGROUP_DEPLOY_LINUX ||
							configID == ConfigConstants.AUTO_PATCH_DEPLOY || configID == ConfigConstants.AUTO_MAC_PATCH_DEPLOY || configID == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY )
					{
						break;
					}
				}
			}
			// Windows patch install, uninstall, disk tools, Windows test-group deploy and auto
			// patch deploy choose the Windows computer metadata. rwType selects the RW variant.
			// For example, CHECK_DISK with rwType true bumps ComputerMetaDataRW.
			if( configID == ConfigConstants.PATCH_INSTALL || configID == ConfigConstants.AUTO_PATCH_INSTALL || configID == ConfigConstants.PATCH_UNINSTALL || 
					configID == ConfigConstants.DISK_DEFRAGMENTER || configID == ConfigConstants.CHECK_DISK || configID == ConfigConstants.CLEAN_UP_DISK ||configID==ConfigConstants.TESTGROUP_DEPLOY_WINDOWS || configID == ConfigConstants.AUTO_PATCH_DEPLOY)
			{
				if(rwType){
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMetaDataRW", customerID, domainName);
				}else{
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMetaData", customerID, domainName);
				}
			}
			// Mac patch ids choose the Mac key. For example, configs [X, MAC_PATCH_INSTALL] break
			// at the second entry and bump ComputerMacMetaData, or its RW form.
			if(configID == ConfigConstants.MAC_PATCH_INSTALL || configID == ConfigConstants.AUTO_MAC_PATCH_INSTALL || configID==ConfigConstants.TESTGROUP_DEPLOY_MAC || configID == ConfigConstants.AUTO_MAC_PATCH_DEPLOY)
			{
				if(rwType){
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMacMetaDataRW", customerID, domainName);
				}else{
					DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerMacMetaData", customerID, domainName);
				}
			}
			// Linux patch ids choose the Linux key in the same way. Only one of the three platform
			// branches can match a given configID.
			if(configID == ConfigConstants.LINUX_PATCH_INSTALL || configID == ConfigConstants.AUTO_LINUX_PATCH_INSTALL || configID==ConfigConstants.TESTGROUP_DEPLOY_LINUX || configID == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY)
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
        
    /**
     * Deletes each listed folder only if it exists. The first failure stops the loop and is
     * rethrown as 1002, so later folders are left in place.
     */
    public void deleteCollectionMetaDataFolders(List collnFolders) throws SyMException 
    {
        try {
            int size = collnFolders.size();
            for (int s = 0; s < size; s++) {
                String foldername = (String) collnFolders.get(s);
                logger.log(Level.INFO,"Going to delete collection folder: "+foldername);
                logger.log(Level.INFO,"Invoking DeleteFile: "+foldername);
                if (ApiFactory.getFileAccessAPI().isFileExists(foldername)) {
                    ApiFactory.getFileAccessAPI().deleteDirectory(foldername);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting collection in ConfigOperationsNonADImpl:", ex);
            throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Suspends the collection without recording a modifying user.
     * @param collectionId
     * @return props
     * @throws SyMException 
     */
    @Override
    public Properties suspendCollection(Long collectionId) throws SyMException{
        Properties props = null;
        try {
            // The user-less call passes null, so no last-modified user is written. Any failure is
            // wrapped once more as 1002.
            props = suspendCollection(collectionId,null);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }

    /**
     * Suspends the collection i.e., updates the status of the collection and regenerates
     * its metadata and config data files.
     * @param collectionId 
     * @param userId 
     * @return props
     * @throws SyMException 
     */
    @Override
    public Properties suspendCollection(Long collectionId,Long userId) throws SyMException{
        Properties props = null;
        try {
            props = constructConfigProps(collectionId);
            int oldStatus = CollectionUtil.getCollectionStatus(collectionId);
            CollectionUtil.updateCollectionModifiedTime(collectionId);
            
            CollectionUtil.addToSuspendedCollnList(collectionId, oldStatus);
            // suspended status
            int currStatus = 5;
            CollectionUtil.updateCollectionStatus(collectionId, currStatus);
            
            if(userId != null) {
                DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionId, userId);
            }
            
            DataObject collectionDO   = (DataObject)props.get("collectionDO");
            if(collectionDO != null && !collectionDO.isEmpty()) {
                Integer collectionType    = (Integer)  collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                Integer applyType         = (Integer)  collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                Integer platFormID        = (Integer)  collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                Integer collnState        = (Integer)  collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
               
                // Defaults to false when there is no CollectionRWStatus row. The same flag is
                // passed as both old and new, since suspending does not change it.
                Boolean collectionRWType = Boolean.FALSE;
                Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                if (collRWRow != null) { 
                    collectionRWType = (Boolean) collRWRow.get("IS_REPWINDOW_ENABLED");
                }
                Long customerID           = (Long)     collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                List filterDOList = (List) props.get("filterDOList");
                List nameSpaces = getDomainNetBIOSNames(filterDOList);
                int nsSize = nameSpaces.size();
                // Apply type is passed as both old and new value, so each domain's metadata entry
                // is refreshed without an apply-type change.
                for (int s = 0; s < nsSize; s++) {
                    String ns = (String) nameSpaces.get(s);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, applyType, applyType, ns, customerID, platFormID, collectionRWType, collectionRWType);
                }
                
                List configDOList = (List) props.get("configDOList");
                configDOList = customizeConfigDO(configDOList);
                
                // collection.xml is rewritten only when CollectionMetaData holds a file path,
                // meaning the collection was deployed into a folder earlier. Otherwise only the
                // metadata XMLs are regenerated.
                String collnRelPath = getcollectionPathfromMeta(collectionId);
                if (collnRelPath != null) {
                    String collnAbsolutePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + collnRelPath;
                    createApplyNowConfigDataFiles(configDOList, collnAbsolutePath, collectionId);
                }
                generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID,collnState,props);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while suspending a collection with collectionId: "+collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }
    
    /**
     * Resumes the collection without recording a modifying user.
     * @param collectionId
     * @return props
     * @throws SyMException 
     */
    @Override
    public Properties resumeCollection(Long collectionId) throws SyMException{
        Properties props = null;
        try {
            // Passes null as the user, so no last-modified user is recorded. Any failure is
            // wrapped as 1002.
            props = resumeCollection(collectionId,null);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }
    
    /**
     * Resumes the suspended collection. Updates the status of the resumed collection.
     * @param collectionId 
     * @param userId 
     * @throws SyMException 
     */
    @Override
    public Properties resumeCollection(Long collectionId,Long userId) throws SyMException{
        Properties props = null;
        try {
            props = constructConfigProps(collectionId);
            
            int oldStatus = CollectionUtil.deleteFromSuspendedCollnList(collectionId);
            int currStatus = CollectionUtil.getCollectionStatus(collectionId);
            // suspended status
            if (currStatus == 5) {
                CollectionUtil.updateCollectionStatus(collectionId, oldStatus);
            }
            CollectionUtil.updateCollectionModifiedTime(collectionId);
            // Bumps the target version and regenerates both metadata XMLs and collection.xml, so
            // agents see the collection as active again.
            updateTargetVersion(collectionId,Boolean.TRUE,Boolean.TRUE);
            
            if(userId != null) {
                DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionId, userId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while resuming a suspended collection with collectionId: "+collectionId,ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }
    
    /**
     * VERSION becomes the current epoch time in whole seconds, cast to int; for example
     * 1,700,000,000,123 ms gives 1,700,000,000. A missing CollectionVersion row is inserted
     * instead of updated.
     */
    public Properties updateCollectionVersion(Long collectionId,Boolean isGenerateXML) throws SyMException{
        Properties props = null;
        try {
            Row collnVerRow = new Row("CollectionVersion");
            collnVerRow.set("COLLECTION_ID", collectionId);
            DataObject collnVerDO = SyMUtil.getPersistence().get("CollectionVersion", collnVerRow);
            if (!collnVerDO.isEmpty()) {
                collnVerRow.set("VERSION", ((int) (System.currentTimeMillis() / (1000))));
                collnVerDO.updateRow(collnVerRow);
                SyMUtil.getPersistence().update(collnVerDO);
            } else {
                collnVerRow.set("VERSION", ((int) (System.currentTimeMillis() / (1000))));
                collnVerDO.addRow(collnVerRow);
                SyMUtil.getPersistence().add(collnVerDO);
            }
            // The map is rebuilt after the version write so that generateMetaData reads the
            // current rows. That private helper logs failures instead of throwing them.
            props = constructConfigProps(collectionId);
           
            if(isGenerateXML)
            {
                generateMetaData(props);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while resuming a suspended collection with collectionId: "+collectionId,ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }

    /**
     * Only acts when a CollectionVersion row exists. Otherwise it logs and returns null, so
     * callers using the result must accept null.
     */
    public Properties updateTargetVersion(Long collectionId,Boolean isGenerateXML,Boolean isGenerateCollnXML) throws SyMException{
        Properties props = null;
        try {
            Row collnVerRow = new Row("CollectionVersion");
            collnVerRow.set("COLLECTION_ID", collectionId);
            DataObject collnVerDO = SyMUtil.getPersistence().get("CollectionVersion", collnVerRow);
            if (!collnVerDO.isEmpty()) {
                collnVerRow = collnVerDO.getRow("CollectionVersion");
                // TARGET_VERSION uses the same seconds-as-int value as updateCollectionVersion.
                // VERSION and RESET_VERSION are left as they are.
                collnVerRow.set("TARGET_VERSION", ((int) (System.currentTimeMillis() / (1000))));
                collnVerDO.updateRow(collnVerRow);
                SyMUtil.getPersistence().update(collnVerDO);
                props = constructConfigProps(collectionId);
                DataObject collectionDO   = (DataObject)props.get("collectionDO");
                if(collectionDO != null && !collectionDO.isEmpty()) {
                    Integer collectionType    = (Integer)  collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                    Integer applyType         = (Integer)  collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                    Integer platFormID        = (Integer)  collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                    Integer collnState        = (Integer)  collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
                    Long customerID           = (Long)     collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                    Boolean collectionRWType = Boolean.FALSE;
                    Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                    if (collRWRow != null) { 
                        collectionRWType = (Boolean) collRWRow.get("IS_REPWINDOW_ENABLED");
                    }

                    List filterDOList = (List) props.get("filterDOList");
                    List nameSpaces = getDomainNetBIOSNames(filterDOList);
                    int nsSize = nameSpaces.size();
                    // Each domain's metadata entry is refreshed with unchanged apply type and
                    // repwindow flag, whether or not isGenerateXML is set.
                    for (int s = 0; s < nsSize; s++) {
                        String ns = (String) nameSpaces.get(s);
                        DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, applyType, applyType, ns, customerID, platFormID, collectionRWType, collectionRWType);
                    }
                    if(isGenerateXML) {
                        generateMetaDataXMLs(nameSpaces, collectionId,collectionType,platFormID,customerID,collnState,props);
                    }
                }
                // Independent of isGenerateXML. For example, resumeCollection passes true and true
                // and gets both, while regenerateCollectionXML passes false and false and gets
                // only the version bump and metadata rows.
                if (isGenerateCollnXML) {
                    List configDOList = (List) props.get("configDOList");
                    configDOList = customizeConfigDO(configDOList);
                    String collnRelPath = getcollectionPathfromMeta(collectionId);
                    if (collnRelPath != null) {
                        String collnAbsolutePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + collnRelPath;
                        createApplyNowConfigDataFiles(configDOList, collnAbsolutePath, collectionId);
                    }
                }
            } else {
                logger.log(Level.INFO, "No collection version present for the collection id : "+ collectionId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while updating the target version of collection : "+ collectionId,ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }
    
    /**
     * Snapshot of the collection as stored. isModified is always false here, and
     * isTargetBasedConfig is what lets generateAllDependentXMLs pass a real configId into
     * addOrUpdateMetaData.
     */
    protected Properties constructConfigProps(Long collectionID) throws Exception{
        Properties props = new Properties();
        String collectionName = ConfigUtil.getCollectionName(collectionID);
        DataObject dataObject = CollectionUtil.getCollection(collectionID);
        List configDOList = ConfigUtil.getConfigurations(collectionID);
        List filterDOList = FilterUtil.getFilters(collectionID);
        boolean isPatchConfig = PatchUtil.getInstance().isPatchConfig(collectionID);
        boolean isSPConfig = PatchUtil.getInstance().isSPConfig(collectionID);
        boolean isTargetBasedConfig = TargetBasedConfigHandler.getInstance().isTargetBasedConfigs(collectionID);
        
        props.put("collectionId",collectionID);
        props.put("collectionName",collectionName);
        props.put("collectionDO",dataObject);
        props.put("configDOList",configDOList);
        props.put("filterDOList",filterDOList);
        props.put("isModified",false);
        props.put("isPatchConfig",isPatchConfig);
        props.put("isSPConfig", isSPConfig);
        props.put("isTargetBasedConfig", isTargetBasedConfig);
        return props;
    }
    
    /**
     * Fills the same keys as the single-argument form except isTargetBasedConfig.
     * generateAllDependentXMLs treats that missing key as false and uses configId -1.
     */
    public Properties constructConfigProps(Long collectionID,Boolean isMigration) throws Exception{
        Properties props = new Properties();
        String collectionName = ConfigUtil.getCollectionName(collectionID);
        DataObject dataObject = CollectionUtil.getCollection(collectionID);
        List configDOList = ConfigUtil.getConfigurations(collectionID);
        List filterDOList = FilterUtil.getFilters(collectionID);
        boolean isPatchConfig = PatchUtil.getInstance().isPatchConfig(collectionID);
        boolean isSPConfig = PatchUtil.getInstance().isSPConfig(collectionID);
        
        props.put("collectionId",collectionID);
        props.put("collectionName",collectionName);
        props.put("collectionDO",dataObject);
        props.put("configDOList",configDOList);
        props.put("filterDOList",filterDOList);
        props.put("isModified",false);
        props.put("isPatchConfig",isPatchConfig);
        props.put("isSPConfig", isSPConfig);
        return props;
    }
    
    /**
     * Needs collectionId, collectionDO with Collection and CollnToCustomerRel rows, and
     * configDOList and filterDOList in the map. A failure inside the try records a deploy-failure
     * event, sets collection status 25 and rethrows as 1002.
     */
    public Properties deployCollection(Properties props) throws SyMException
    {
        Long taskId       = (Long)   props.get("taskId");
        Long collectionId = (Long)   props.get("collectionId");
        String collectionName = (String) props.get("collectionName");
        String userName   = (String) props.get("userName");
        // Runs before the try, so a failure here does not produce the failure event or status 25.
        int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
        Integer eventID = EventConstant.CONFIG_DEPLOY_SUCCESS; 
        try {
            // A null userName in the map becomes DC-SYSTEM-USER for the deploy event.
            if(userName == null){
                userName = "DC-SYSTEM-USER";
            }
            List configDOList = (List)   props.get("configDOList");
            List filterDOList = (List)   props.get("filterDOList");
            DataObject collnDO   = (DataObject)  props.get("collectionDO");
            Integer collectionType    = (Integer)  collnDO.getFirstValue("Collection", "COLLECTION_TYPE");
            Integer platFormID        = (Integer)  collnDO.getFirstValue("Collection", "PLATFORM_ID");
            Long customerID           = (Long)     collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
            // Tools collections log SYSTEM_TOOLS_CONFIG_DEPLOY as their success event instead of
            // CONFIG_DEPLOY_SUCCESS.
            boolean isSystemToolsConfig =  CollectionUtil.isToolsCollection(collectionId); 
            if(isSystemToolsConfig){
                   eventID = EventConstant.SYSTEM_TOOLS_CONFIG_DEPLOY;
            }

           int targetType = CollectionUtil.getTargetTypeForCollectionType(collectionType);
           // Every ConfigData row in the list is marked with status 2 before the collection status
           // changes.
           updateConfigDataStatus(configDOList,2);
           String generateTargetData = props.getProperty("generateTargetData");
           // When generateTargetData is exactly "false" (case-insensitive), both the computability
           // check and the target update are skipped, and the flag stays true. Absent or "true"
           // runs both.
           boolean isStatusComputable = true;
           if(generateTargetData == null || generateTargetData.equalsIgnoreCase("true"))
           {              
               isStatusComputable = isStatusComputable(collectionId,filterDOList,targetType);
           }
           logger.log(Level.INFO,"isStatusComputable: "+isStatusComputable+" for collection id: "+ collectionId);    
           
           CollectionUtil.updateCollectionStatus(collectionId, 2,isStatusComputable);
           if(generateTargetData == null || generateTargetData.equalsIgnoreCase("true"))
           {
                TargetHandler.getInstance().updateTargets(collectionId,filterDOList,targetType,1000,customerID,platFormID.intValue(),configId);
           }
           // A first deploy creates the repwindow row from the config's applicability. The same
           // row is also added to the in-memory collnDO so that generateAllDependentXMLs finds
           // IS_REPWINDOW_ENABLED without reloading.
           if(!collnDO.containsTable("CollectionRWStatus")){
               boolean rwStatus = ConfigUtil.getRWApplicableStatus(configId);
               Row rwStatusRow = new Row("CollectionRWStatus");
               rwStatusRow.set("COLLECTION_ID", collectionId);
               rwStatusRow.set("IS_REPWINDOW_ENABLED", rwStatus);
               DataObject rwStatusDO = new WritableDataObject();
               rwStatusDO.addRow(rwStatusRow);
               SyMUtil.getPersistence().add(rwStatusDO);
               
               collnDO.addRow(rwStatusRow);
               props.put("collectionDO", collnDO);
           }
           
           generateAllDependentXMLs(props);
           // Single-config collections show the config's LABEL in the event. Others show the word
           // Collection. The remarks are joined with @@@, for example "Collection@@@My Colln".
           String isSingleConfig = collnDO.getFirstValue("Collection", "IS_SINGLE_CONFIG").toString();
           String configName = "Collection";
           if(isSingleConfig.equalsIgnoreCase("true")){
              Properties configProp  = ConfigUtil.getConfigurationParams(configId);
              configName = (String) configProp.get("LABEL");
           }
           String i18n = "desktopcentral.server.patch.task.config_deploy_success";
           Object remarksArgs = configName+"@@@"+collectionName;
           eventutil.addEventToCollection(taskId,collectionId,eventID.intValue(),userName,null,i18n,remarksArgs,false);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: "+props, ex);
            // On failure the remarks hold the collection name and the exception message, again
            // joined with @@@.
            String i18n = "desktopcentral.server.patch.config_deploy_failure";
            Object remarksArgs = collectionName+"@@@"+ex.getMessage();
            eventutil.addEventToCollection(taskId,collectionId,EventConstant.CONFIG_DEPLOY_FAILURE,userName,null,i18n,remarksArgs,false);
            CollectionUtil.updateCollectionStatus(collectionId, 25);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }
    
   
    /**
     * Updates the config status in ConfigDataStatus table     
     * @param configDOList 
     * @param status 
     * @throws SyMException 
     */
    private void updateConfigDataStatus(List configDOList, int status) throws SyMException {
        // A null or empty list is only logged. DataObjects without a ConfigData row are skipped,
        // and the first update failure stops the loop with 1002.
        if (configDOList != null && !configDOList.isEmpty()) {
            try {
                int size = configDOList.size();
                for (int s = 0; s < size; s++) {
                    DataObject configDO = (DataObject) configDOList.get(s);
                    Row cfgRow = configDO.getRow("ConfigData");
                    if (cfgRow != null) {
                        ConfigUtil.updateConfigStatus((Long) cfgRow.get("CONFIG_DATA_ID"), status);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Caught exception while updating config status for configDOList: "+configDOList, ex);
                throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
            }
        } else {
            logger.log(Level.INFO, "Unable to update the status in ConfigDataStatus from configDOList. Value given: "+configDOList);
        }
    }
    
    /**
     * Starts as true. Only target type 2 can make it false. Filters are checked in order and
     * checking stops at the first filter that leaves it false. Any exception is logged and the
     * current value is returned.
     */
    private boolean isStatusComputable(Long collectionId,List filterDOList,int targetType){
        boolean isComputable = true;
        try{
             Integer filterType = null;
             int fsize= filterDOList.size();
             for(int s=0; s<fsize; s++){    
                DataObject filterDO = (DataObject)filterDOList.get(s);
                Row filterRow = filterDO.getRow("Filter");
                filterType           = (Integer) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");
                int fType = filterType.intValue();
                // For filter types 2 to 6, any component with class 52, 17 or 51 makes the status
                // not computable.
                if(targetType == 2 && (fType == 2 || fType == 6 || fType == 5 ||fType == 4 || fType == 3) ){
                    Iterator fcExprRows = filterDO.getRows("FilterComponentExpr");
                    while(fcExprRows.hasNext()){
                        Row fcExprRow = (Row) fcExprRows.next();
                        int filterClass = ((Integer) fcExprRow.get("FILTER_CLASS_ID")).intValue();
                        if(filterClass == 52) {
                           isComputable = false;
                           break;
                        }else if((filterClass == 17 ||filterClass == 51 )){
                            isComputable = false;
                           break;
                        }
                    }
                }
                else if(targetType == 2 && fType == 8){
                    boolean istechMappedWithCG = false;
                    Criteria techCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap","FILTER_ID"),filterID,QueryConstants.EQUAL);
                    
                    Criteria mainFilterExprCrit = new Criteria(Column.getColumn("FilterExpression","FILTER_EXPRESSION_TYPE"),1,QueryConstants.EQUAL);
                    
                    Criteria refineFilterExprCrit = new Criteria(Column.getColumn("FilterExpression","FILTER_EXPRESSION_TYPE"),0,QueryConstants.EQUAL);
                    
                    Iterator fcExprRows = filterDO.getRows("FilterComponentExpr",mainFilterExprCrit,new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"},new String[] {"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));
                    Iterator techMapRows = filterDO.getRows("FilterToCustomGroupMap",techCrit);
                    
                    if(techMapRows.hasNext()){//technician mapped
                        istechMappedWithCG = true;
                    }
                    
                    while(fcExprRows.hasNext()){
                        Row fcExprRow = (Row) fcExprRows.next();
                        int filterClass = ((Integer) fcExprRow.get("FILTER_CLASS_ID")).intValue();
                        // In the main expression, class 52 always blocks. Class 16 blocks only
                        // when the filter is mapped to a custom group.
                        if(filterClass == 52 || (filterClass == 16 && istechMappedWithCG)) {
                            isComputable = false;
                           break;
                        }
                    }
                     
                    Iterator refineExprRows = filterDO.getRows("FilterComponentExpr",refineFilterExprCrit,new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"},new String[] {"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));
                    while(refineExprRows.hasNext()){
                        Row fcExprRow = (Row) refineExprRows.next();
                        int filterClass = ((Integer) fcExprRow.get("FILTER_CLASS_ID")).intValue();
                        Boolean isExclude = (Boolean) fcExprRow.get("IS_EXCLUDE");
                        
                        // An include-type class 16 or 7 refine row sets true and ends the refine
                        // scan, overriding a false from the main expression. For example, main
                        // class 52 followed by an include refine class 16 ends as true.
                        if(( filterClass == 16 ||filterClass == 7 ) && !isExclude) { //if its an include technician criteria
                            isComputable = true;
                           break;
                        }
                        
                        // An include class 52 refine row sets false but keeps scanning, so a later
                        // include class 16 or 7 row can still turn it back to true.
                        if(filterClass == 52 && !isExclude) { //if its an include user criteria, not computable
                            isComputable = false;
                        }
                    }
                }
                
                if(! isComputable){
                    break;
                }
            }
            
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Caught exception while finding isStatusComputable for given collectionId: "+collectionId+ " and filterDOList: "+filterDOList, ex);
        }
        
        return isComputable;
    }
    
    /**
     * This method will call the each  CustomizerModule to apply collection settings 
     * @param configDOList List of ConfigData DataObjects
     * @return List with DataObjects modified based on the collection type
     */
    public List customizeConfigDO(List configDOList) throws Exception{
    	int size = this.configCustomizerList.size();
    	for (int i = 0; i < size; i++) {
    		ConfigCustomizerIfc customInstance = (ConfigCustomizerIfc) this.configCustomizerList.get(i);
    		configDOList = customInstance.customizeCollectionData(configDOList);
    	}
    	return configDOList;
    }
    
    /**
     * This is used to merge the configs which has to be in one config file.
     */
    public List mergeConfigDOForFiles(Properties properties) throws Exception {
    	List mergedList = new ArrayList();
        List configDOList = (List)properties.get("configDOList");
        HashMap<String, DataObject> hashMap = new HashMap();
        String configFileName = "";
        for(int i = 0 ; i < configDOList.size();i++){
            DataObject configDO = (DataObject) configDOList.get(i);
            if(configDO.containsTable("ConfigData")){
                Integer configId = (Integer)configDO.getFirstValue("ConfigData","CONFIG_ID");
                configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);
                if(hashMap.containsKey(configFileName)){
                    DataObject hashConfigDO = hashMap.get(configFileName);
                    hashConfigDO.merge(configDO);
                    hashMap.put(configFileName, hashConfigDO);
                }
                else{
                    hashMap.put(configFileName, configDO);
                }
            }
            else{
                   // A DataObject without ConfigData is merged into the last seen config file
                   DataObject hashConfigDO = hashMap.get(configFileName);
                    hashConfigDO.merge(configDO);
                    hashMap.put(configFileName, hashConfigDO);
                }
            }
        // Groups come out in HashMap order, not input order. The result has one DataObject per
        // distinct file name.
        Set<Map.Entry<String,DataObject>> entrySet = hashMap.entrySet();
        for (Map.Entry file : entrySet) {
        	  mergedList.add(file.getValue());
		}
        return mergedList;
    }

    /**
     * Writes one XML per DataObject, named by its config's file name inside the collection folder.
     * Two entries mapping to the same name overwrite each other, which is why
     * generateAllDependentXMLs passes the merged list. The first failure stops the loop.
     */
    public void createConfigDataFiles(List configDOList, String collnDataDirAbsolute) throws SyMException {
        try{
        	int configSize = configDOList.size();
            for(int i = 0 ; i < configSize; i++){
                DataObject configDO = (DataObject) configDOList.get(i);
                Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);      
                String configFileNameAbsolute = collnDataDirAbsolute + File.separator + configFileName;
                DCMetaDataUtil.getInstance().generateXML(configDO, configFileNameAbsolute);
            }
        }
        catch(Exception ex){
        	this.logger.log(Level.SEVERE,"Caught exception while generating configuration data files for collectionPath: "+collnDataDirAbsolute+"\t with configDOList: "+configDOList,ex);
        	throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }        
    }
    
    /**
     * Behaves like the two-argument form. The isMigration flag does not change what is written.
     */
    public void createConfigDataFiles(List configDOList, String collnDataDirAbsolute,Boolean isMigration) throws SyMException {
    	int configSize = 0;
    	try{
             configSize = configDOList.size();
            for(int i = 0 ; i < configSize; i++){
                 DataObject configDO = (DataObject) configDOList.get(i);
                Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);      
                String configFileNameAbsolute = collnDataDirAbsolute + File.separator + configFileName;
                DCMetaDataUtil.getInstance().generateXML(configDO, configFileNameAbsolute);
            }
        }
        catch(Exception ex){
        	this.logger.log(Level.SEVERE,"Caught exception while generating configuration data files for collectionPath: "+collnDataDirAbsolute+"\t with configDOList: "+configDOList,ex);
        	throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }        
    }
 
    /**
     * Writes only collection.xml in the folder, built from getCollectionDO. configDOList appears
     * only in the failure log, and the loop body runs exactly once.
     */
    public void createApplyNowConfigDataFiles(List configDOList, String collnDataDirAbsolute,Long collectionId) throws SyMException {
    	try{
    	     DataObject resultDO=null;
    	     for(int i = 0 ; i < 1; i++){
    	            String xmlname="collection.xml";
    	            String configFileNameAbsolute = collnDataDirAbsolute + File.separator + xmlname;
    	             resultDO=getCollectionDO(collectionId);
    	            DCMetaDataUtil.getInstance().generateXML(resultDO, configFileNameAbsolute);
             }
        }
        catch(Exception ex){
        	this.logger.log(Level.SEVERE,"Caught exception while generating configuration data files for collectionPath: "+collnDataDirAbsolute+"\t with configDOList: "+configDOList,ex);
        	throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }        
    
    }
    /**
     * Inner joins on config links, version, status and customer mean that a collection lacking any
     * of these rows yields an empty result. The left joins add retry, active period, repwindow and
     * config file names when present.
     */
    public DataObject getCollectionDO(Long collectionId) throws Exception {
        DataObject resultDO=null;
        DataObject collMetaDO=null;
    	try{
            SelectQuery query = null;
            String baseTblName = "Collection";
            query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionVersion",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionStatus",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionRetry",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "CollnActivePeriod",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "CollectionRWStatus",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("ConfigData", "Configuration",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("Configuration", "ConfigFileName",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},Join.LEFT_JOIN));
            Column collectionIDCol = Column.getColumn("CfgDataToCollection","COLLECTION_ID");
            Criteria applyTypeCri = new Criteria(collectionIDCol, (Object)collectionId, QueryConstants.EQUAL);
            query.setCriteria((applyTypeCri));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollectionVersion", "*"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollectionRetry", "*"));
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
            query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("ConfigFileName", "*"));
            query.addSelectColumn(Column.getColumn("ConfigData","*"));
            query.addSelectColumn(Column.getColumn("CollnActivePeriod","*"));
            query.addSelectColumn(Column.getColumn("CollectionRWStatus","*"));
            resultDO=SyMUtil.getPersistence().get(query);
            // Modified time is converted to seconds before merging. The CollectionMetaData rows
            // for each domain are merged in afterwards.
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
            collMetaDO=getCollMetaDataDO(collectionId);
            resultDO.merge(collMetaDO);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Caught exception ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }  
 
    /**
     * Returns one row per domain the collection was written to, with that domain's file path. The
     * result is empty when the collection was never deployed.
     */
    public DataObject getCollMetaDataDO(Long collectionId) throws Exception {
        DataObject collMetaDO = null;
        try {
            SelectQuery query = null;
            String baseTblName = "CollectionMetaData";
            query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
            Column collectionIDCol = Column.getColumn("CollectionMetaData","COLLECTION_ID");
            Criteria collIDCrit = new Criteria(collectionIDCol, (Object)collectionId, QueryConstants.EQUAL);
            query.setCriteria(collIDCrit);
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_FILE_PATH"));
            collMetaDO=SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Caught exception in getCollMetaDataDO", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collMetaDO;
    }

    /**
     * Deletes the file each config wrote under the collection folder, resolved from CONFIG_ID.
     * generateAllDependentXMLs uses it for configs removed during an edit. The first failure stops
     * the loop.
     */
    public void cleanupConfigDataFiles(Long collectionId, List configDOList, Long customerID) throws SyMException{
    	try {
            int configSize = configDOList.size();
            for(int i = 0 ; i < configSize; i++){
                DataObject configDO = (DataObject) configDOList.get(i);
                Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);      
                String configFileNameComplete = DCMetaDataUtil.getInstance().getXMLFilePathForColln(customerID, collectionId, configFileName);
                ApiFactory.getFileAccessAPI().deleteFile(configFileNameComplete);
            }
        }
        catch(Exception ex){
        	this.logger.log(Level.SEVERE,"Caught exception while cleaning up configuration data files for collectionId: "+collectionId+"\t with configDOList: "+configDOList,ex);
        	throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    /**
     * @param collectionId modified collection ID
     * @param newFilterDOList Updated filter list
     * @param oldFilterDOList Old filter list
     * @param collnType previous collection type
     * @param oldApplyType previous aplytype 
     * @param newApplyType current applytype
     * @param customerID customerid
     * @param platFormID previous platformType
     * @param oldRWType previous rw type
     * @param newRWType new rw type
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    private void cleanupCollectionData(Long collectionId, List newFilterDOList,List oldFilterDOList,int collnType, int oldApplyType, int newApplyType,Long customerID,int platFormID,Boolean oldRWType, Boolean newRWType) throws SyMException {
    	try{
    		//It will get the namespaces which are available in the respective filter list of the collection
    		List newNS = getDomainNetBIOSNames(newFilterDOList);
    		List oldNS = getDomainNetBIOSNames(oldFilterDOList);
            // When the stored folder path no longer contains the customer's current folder path,
            // the old folders in all old domains are deleted before the per-domain cleanup.
            if (oldFilterDOList!=null && oldFilterDOList.size()>0){
                String oldPath=getcollectionPathfromMeta(collectionId);
                if (oldPath!=null){
                	String newPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionId);
                    if(!oldPath.contains(newPath)){
                        List collnFoldersToDelete = DCMetaDataUtil.getInstance().getCollectionFoldersinNS(collectionId, oldNS,customerID);
                        deleteCollectionMetaDataFolders(collnFoldersToDelete);
                    }
                }
            }
    		List NStoCleanup = new ArrayList(); //Domain names whose folders are to be deleted
    		//Checking old namespaces with new namespaces to see what needs to be cleaned up.
    		int size=oldNS.size();
    		for(int i=0;i<size;i++ ){
    			String ns = (String)oldNS.get(i);
    			if(!newNS.contains(ns)){
    				//DC's associated with this namespace needs to be cleaned up
    				deleteCollectionMetaData(collectionId, ns);
    				// Passes both old and new apply type and repwindow flag, so the domain's
    				// metadata entry reflects the change while the collection is being removed
    				// from it.
    				DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId,collnType,newApplyType,oldApplyType,ns,customerID.longValue(),platFormID,oldRWType,newRWType);
    				NStoCleanup.add(ns);
    			}
    		}
    		this.logger.log(Level.INFO,"Collection data to be cleaned for the Namespaces: "+NStoCleanup+" for the collectionId: "+collectionId+" customerID: "+customerID);
    		Integer collectionType=CollectionUtil.getCollectionType(collectionId);
            // Rebuilds collection metadata (no trash) only for the cleaned-up domains. The
            // collection type is re-read from the database for this call.
            this.generateMetaData(customerID,NStoCleanup, collectionType, Integer.valueOf(platFormID),Boolean.TRUE,Boolean.FALSE,oldRWType,newRWType,oldApplyType,newApplyType);
    	}catch(Exception ex){
    		this.logger.log(Level.SEVERE,"Caught exception while cleaningup the collection data for collectionId: "+collectionId);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    }
    
    /**
     * Add/Update collection metadata
     * @param collectionId
     * @param collectionPath
     * @param domainNBName
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public void addorUpdateCollectionMetaData(Long collectionId,String collectionPath,String domainNBName) throws SyMException{        
    	// Stores or updates the collection's folder path for one domain. generateAllDependentXMLs
    	// calls it once per domain it targets.
    	SYMConfigUtil.addorUpdateCollectionMetaData(collectionId, collectionPath, domainNBName);
    }
    
    
    /**
     * @param collectionId
     * @param domainNBName
     */
    private void deleteCollectionMetaData(Long collectionId, String domainNBName) throws SyMException {
    	try {
    		Column dnNameCol=Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME");
            Criteria dnNameCri=new Criteria(dnNameCol,(Object)domainNBName,QueryConstants.EQUAL, false);
            Column collnIdCol = Column.getColumn("CollectionMetaData", "COLLECTION_ID");
            Criteria collnIdCri = new Criteria(collnIdCol, collectionId,QueryConstants.EQUAL);
            dnNameCri=dnNameCri.and(collnIdCri);
            DataAccess.delete(dnNameCri);
            this.logger.log(Level.INFO,"Deleted: CollectionMetaData for given collectionId: "+collectionId+"\t with domainNetBIOSName: "+domainNBName);
    	} catch (Exception ex) {
    		this.logger.log(Level.SEVERE,"Caught exception while deleting CollectionMetaData for given collectionId: "+collectionId+"\t with domainNetBIOSName: "+domainNBName,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}    	
    }
    /**
     * Returns the path from the first CollectionMetaData row, or null when there is no row or the
     * path is null. Callers join it to getClientDataParentDir() to get an absolute folder.
     */
    public String getcollectionPathfromMeta (Long collectionId) throws SyMException{
        try {
            Column collnIdCol = Column.getColumn("CollectionMetaData", "COLLECTION_ID");
            Criteria collnIdCri = new Criteria(collnIdCol, collectionId,QueryConstants.EQUAL);
            DataObject resultDO=com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get("CollectionMetaData",collnIdCri);
            if(resultDO.isEmpty()){
                return null;
            } else {
                String collectionFilePath=(String)resultDO.getFirstValue("CollectionMetaData","COLLECTION_FILE_PATH");
                if (collectionFilePath==null){
                    return null;
                }
            this.logger.log(Level.INFO, "getcollectionPathfromMeta: CollectionMetaData for given collectionId: "+collectionId);
            return collectionFilePath;
            }
    	} catch (Exception ex) {
    		this.logger.log(Level.SEVERE,"getcollectionPathfromMeta Caught exception while getting  CollectionMetaData for given collectionId: "+collectionId);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}      
        
    }

    /**
     * Save the config with the given collectionid
     * collectionID will be null during creation
     * during editing it wont be null
     **/
    public List saveConfigData(Long collectionID,List configDOList)throws DataAccessException, SyMException {
    	List finalConfigList = new ArrayList();
    	for(int i = 0; i < configDOList.size(); i++){
    		Object[] configObj = (Object[])configDOList.get(i);
    		DataObject configDO = (DataObject)configObj[0];
    		int order = (Integer)configObj[1];
		    configDO = addConfigDO(configDO,order,collectionID);
    		// The summary update is skipped only when the add returned null. The null entry still
    		// goes into the interim list.
    		if(configDO!=null)
    			ConfigUtil.updateConfigTypeSummary(configDO);
    		finalConfigList.add(configDO);
    	}
        finalConfigList = ConfigUtil.getConfigurations(collectionID);
    	return finalConfigList;
    }
    /**
     * Links every ConfigData row in the DataObject to the collection. ORDER_OF_EXECUTION starts at
     * order and rises by one per row; for example, order 3 with two rows gives 3 and 4. Rows and
     * links are then added in one persistence call.
     */
    public DataObject addConfigDO(DataObject configDO,int order,Long collectionID)throws DataAccessException{
    	Iterator it = configDO.getRows("ConfigData");
        Row configDataRow = null;
        while(it.hasNext()) {
            configDataRow = (Row)it.next();
            Object configDataID = configDataRow.get("CONFIG_DATA_ID");
            Row cfgDataToCollection = new Row("CfgDataToCollection");
            cfgDataToCollection.set("CONFIG_DATA_ID", configDataID);
            cfgDataToCollection.set("COLLECTION_ID",collectionID);
            cfgDataToCollection.set("ORDER_OF_EXECUTION",Integer.valueOf(order));
            configDO.addRow(cfgDataToCollection);
            order++;
        }
        configDO = SyMUtil.getPersistence().add(configDO);
    	return configDO;
    }
    
    /**
     * Save the filters with the given collectionid
     * collectionID will be null during creation
     * during editing it wont be null
     **/
    public List saveFilterData(Long collectionID,List filterDOList) throws DataAccessException {
    	//List of filter data objects 
    	List finalFilterList = new ArrayList();
    	for(int i = 0; i < filterDOList.size(); i++){
    		Object[] filterObj = (Object[])filterDOList.get(i);
    		DataObject filterDO = (DataObject)filterObj[0];
    		if(filterDO == null){
    			continue;
    		}
			int filterIndex = (Integer)filterObj[1];
			if(collectionID != null){
    			Row filterRow = filterDO.getFirstRow("Filter");			
    			//filter and collection relation
    			Row filterRelRow = new Row("FilterToCollection");
    			filterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
    			filterRelRow.set("COLLECTION_ID", collectionID);
    			filterRelRow.set("FILTER_INDEX", Integer.valueOf(filterIndex));
    			filterDO.addRow(filterRelRow);
    		}
			this.logger.log(Level.FINEST,"Going to add the filter object into DB: " + filterDO);
			
			filterDO = SyMUtil.getPersistence().add(filterDO);
			
			filterDO = CriteriaCustomGroupUtil.getInstance().addCGCriteriaListRow(filterDO);
			
			finalFilterList.add(filterDO);
    	}
    	return finalFilterList;
    }
    
    /**
     * Records OLD_APPLY_TYPE only when it is non-null. OLD_REPWINDOW_TYPE is false when no
     * repwindow row exists. previousStatus holds the current status read from the database.
     */
    public Properties updateCollectionProps(Properties collectionProps, Long collectionID) throws Exception {
    	DataObject oldCollnDO = CollectionUtil.getCollection(collectionID);
    	Integer oldApplyType = (Integer) oldCollnDO.getFirstValue("Collection", "APPLY_TYPE");
        if (oldApplyType != null) {
            collectionProps.put("OLD_APPLY_TYPE", oldApplyType);
        }
        Boolean collectionRWType = Boolean.FALSE;
        Row collRWRow = oldCollnDO.getRow("CollectionRWStatus");
        if (collRWRow!=null) {
        	collectionRWType = (Boolean)collRWRow.get("IS_REPWINDOW_ENABLED");
        }
        collectionProps.put("OLD_REPWINDOW_TYPE", collectionRWType);
        int collectionStatus = CollectionUtil.getCollectionStatus(collectionID);
        collectionProps.put("previousStatus", collectionStatus);
        return collectionProps;
    }
    

    /**
     * Needs time as a Long in milliseconds and the edited collectionDO. The updated DataObject and
     * the possibly renamed collection name are written back into the map.
     */
    public Properties modifyAndUpdateCollectionData(Properties collectionProps) throws Exception {
    	try {
	    	DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
	        Long time = (Long) collectionProps.get("time");
	        Long collectionID = (Long) collectionProps.get("collectionId");
	        
	        DataObject modifiedCollDO = this.modifyCollectionData(collectionID, time, collectionDO);
	        modifiedCollDO = SyMUtil.getPersistence().update(modifiedCollDO);
	        collectionProps.put("collectionDO", modifiedCollDO);
	        
	        Row collectionRow = modifiedCollDO.getRow("Collection");
	        String collectionName = (String) collectionRow.get("COLLECTION_NAME");
	        collectionProps.put("collectionName", collectionName);
	        
	        return collectionProps;
    	} catch (Exception ex) {
    		this.logger.log(Level.WARNING, "Exception while modifying and saving collection data : ", ex);
    		throw ex;
    	}
    }

  /**
   * Starts from the stored collection and copies in the edited values, so only the tables handled
   * here change. The edited DataObject must carry non-null name, description and apply type,
   * because equals is called on them.
   */
  private DataObject modifyCollectionData(
      Long collectionID, Long time, DataObject dataObject)
      throws DataAccessException, SyMException {
    DataObject collectionDO = CollectionUtil.getCollection(collectionID);
    String doColnName = (String) dataObject
        .getFirstValue("Collection", "COLLECTION_NAME");
    String doDesc = (String) dataObject
        .getFirstValue("Collection", "DESCRIPTION");
    Integer applyType = (Integer) dataObject
        .getFirstValue("Collection", "APPLY_TYPE");
    Row collectionRow = collectionDO.getRow("Collection");
    String dbColnName = (String) collectionRow.get("COLLECTION_NAME");
    String dbDesc = (String) collectionRow.get("DESCRIPTION");
    Integer applyTypeDB = (Integer) collectionRow.get("APPLY_TYPE");
    if (!doColnName.equals(dbColnName) || !doDesc.equals(dbDesc)
        || !applyType.equals(applyTypeDB)) {
      collectionRow.set("COLLECTION_NAME", doColnName);
      collectionRow.set("DESCRIPTION", doDesc);
      collectionRow.set("APPLY_TYPE", applyType);
      logger.log(Level.FINEST,
          "Collection name , description and apply type modified...");
    }
    // MODIFIED_TIME keeps the raw millisecond value. The version columns below use time/1000; for
    // example 1,700,000,000,123 gives 1,700,000,000.
    collectionRow.set("MODIFIED_TIME", time);
    collectionDO.updateRow(collectionRow);
    logger.log(Level.INFO, "Modified time in Collection row updated...");

    //update CollSchExecution row 
    Row schRow = collectionDO.getRow("CollSchExecution");
    // The schedule option is copied only when both sides have the row. A missing stored row is not
    // created.
    if (schRow != null && dataObject.size("CollSchExecution") > 0) 
    {
        schRow.set("EXECUTION_OPTION",dataObject.getFirstValue("CollSchExecution", "EXECUTION_OPTION"));
        collectionDO.updateRow(schRow);
    }
    
    //update active period row
    Row collnActivePeriodRow = collectionDO.getRow("CollnActivePeriod");
    // The active period start and end are copied only when both sides have the row.
    if (collnActivePeriodRow != null && dataObject.size("CollnActivePeriod") > 0) {
        collnActivePeriodRow.set("START_TIME", dataObject.getFirstValue("CollnActivePeriod", "START_TIME"));
        collnActivePeriodRow.set("END_TIME", dataObject.getFirstValue("CollnActivePeriod", "END_TIME"));
        collectionDO.updateRow(collnActivePeriodRow);
    }
    //update collectionVersion
    Row collnVersionRow = collectionDO.getRow("CollectionVersion");
    // VERSION, TARGET_VERSION and RESET_VERSION always get the same seconds value. The row is
    // created if the collection has none yet.
    if(collnVersionRow==null){
        collnVersionRow= new Row("CollectionVersion");
        collnVersionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        collnVersionRow.set("VERSION", (int)(time/1000));
        collnVersionRow.set("TARGET_VERSION", (int)(time/1000));
        collnVersionRow.set("RESET_VERSION", (int)(time/1000));
        logger.log(Level.INFO, "dbg:: collectionversion row constructed!");
        collectionDO.addRow(collnVersionRow);
    }
    else{
        collnVersionRow.set("VERSION", (int)(time/1000));
        collnVersionRow.set("TARGET_VERSION", (int)(time/1000));
        collnVersionRow.set("RESET_VERSION", (int)(time/1000));
        logger.log(Level.INFO, "dbg:: collectionversion row updated!");
        collectionDO.updateRow(collnVersionRow);
    }
    //update CollectionRWStatus row
    Row collnRWRow = collectionDO.getRow("CollectionRWStatus");
    // The stored repwindow flag always takes the edited value. When the edited DataObject has no
    // such row, the value copied is whatever getFirstValue returns for the missing table.
    if(collnRWRow==null){
        collnRWRow= new Row("CollectionRWStatus");
        collnRWRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        collnRWRow.set("IS_REPWINDOW_ENABLED", dataObject.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED"));
        logger.log(Level.INFO, "dbg:: CollectionRWStatus row constructed!");
        collectionDO.addRow(collnRWRow);
    }
    else{
        collnRWRow.set("IS_REPWINDOW_ENABLED", dataObject.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED"));
        logger.log(Level.INFO, "dbg:: CollectionRWStatus row updated!");
        collectionDO.updateRow(collnRWRow);
    }
    
    //add or remove the ContDeployEnabledCollns row when only one side has it
    Row contDepRowDB = collectionDO.getRow("ContDeployEnabledCollns");
    Row contDepRow = dataObject.getRow("ContDeployEnabledCollns");
	// Exclusive or: the row changes only when exactly one side has it. A stored row with no edited
	// row is deleted, an edited row with no stored row is added with this collection id, and when
	// both exist the stored row is kept as is.
	if(contDepRowDB==null ^ contDepRow == null) {
        if(contDepRow==null) {
            collectionDO.deleteRow(contDepRowDB);
        }
        else {
            contDepRow.set("COLLECTION_ID", collectionID);
            collectionDO.addRow(contDepRow);
        }
    }

    //update collection retry counts  
    Boolean isConfigCollection = (Boolean) collectionRow.get("IS_CONFIG_COLLECTION");
    // getConfigDataID returns the CONFIG_ID of the collection's first ConfigData row. Config
    // collections and the three auto deploy config ids rebuild their retry settings from the
    // edited CollectionRetry row, which must be present.
    int configId = getConfigDataID(collectionID);
    
    if (isConfigCollection || configId == ConfigConstants.AUTO_PATCH_DEPLOY || configId == ConfigConstants.AUTO_MAC_PATCH_DEPLOY || configId == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY) {
 		Row collnRetryRowDB = collectionDO.getRow("CollectionRetry");
		Row collnRetryRowDO = dataObject.getRow("CollectionRetry");
        Properties collectionRetryProps = new Properties();
        collectionRetryProps.put("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        collectionRetryProps.put("IS_CONFIG_COLLECTION", isConfigCollection);
		String configName = SYMConfigUtil.getConfigName(configId);
		collectionRetryProps.put("configName", configName);
		// APPLY_ALWAYS takes the apply type already copied into collectionRow above, so the retry
		// row matches the edited apply type.
		collectionRetryProps.put("APPLY_ALWAYS", collectionRow.get("APPLY_TYPE"));
		collectionRetryProps.put("ENABLE_RETRY", collnRetryRowDO.get("ENABLE_RETRY"));
		collectionRetryProps.put("NO_OF_RETRIES", collnRetryRowDO.get("NO_OF_RETRIES"));
		collectionRetryProps.put("REFRESH_MIN_RETRY", collnRetryRowDO.get("REFRESH_MIN_RETRY"));
		collectionRetryProps.put("LOGON_STARTUP_MIN_RETRY", collnRetryRowDO.get("LOGON_STARTUP_MIN_RETRY"));

		Row collectionRetry = CollectionUtil.constructCollectionRetryRow(collnRetryRowDB, collectionRetryProps);

		logger.log(Level.INFO,"collectionRetry : "+collectionRetry);
		collectionDO.updateRow(collectionRetry);
    }
    return collectionDO;
  }

  /**
   * The current filters are stored as oldFilterDOList before all of the collection's filters are
   * deleted and the submitted ones are saved fresh with new links. generateAllDependentXMLs
   * compares the two lists.
   */
  public Properties modifyAndUpdateTargetData(Properties collectionProps) throws Exception {
    try {
      List filterDOList = (List) collectionProps.get("filterDOList");
      List finalFilterList = null;
      DataObject actualFilterDO = null;
      Long collectionID = (Long) collectionProps.get("collectionId");
      logger.log(Level.INFO, "Target Data Changed for collectionId: " + collectionID);
      List oldFilterDOList = FilterUtil.getFilters(collectionID);
      collectionProps.put("oldFilterDOList",oldFilterDOList);
      FilterHandler.getInstance().deleteFiltersForCollection(collectionID);
      finalFilterList = saveFilterData(collectionID, filterDOList);
      logger.log(Level.INFO, "Target Data Updated for collectionId: " + collectionID);
      // saveFilterData always returns a list, so this fallback is only reached if that changes.
      if(finalFilterList == null){
        finalFilterList = FilterUtil.getFilters(collectionID);
      }
      collectionProps.put("filterDOList", finalFilterList);
      return collectionProps;
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception while modifying and saving target data : ", ex);
      throw ex;
    }
  }

  /**
   * modifyAndSaveConfigData returns [finalConfigList, deletedConfigDOList]. Both lists go into the
   * map, and generateAllDependentXMLs uses the deleted list to remove stale config files.
   */
  public Properties modifyAndUpdateConfigData(Properties collectionProps) throws Exception {
    try {
      List configDOList = (List) collectionProps.get("configDOList");
      Long time = (Long) collectionProps.get("time");
      Long collectionID = (Long) collectionProps.get("collectionId");
      List configList = modifyAndSaveConfigData(collectionID,
          time, configDOList);
      List finalConfigList = (List) configList.get(0);
      List deletedConfigDOList = (List) configList.get(1);
	  collectionProps.put("configDOList", finalConfigList);
      collectionProps.put("deletedConfigDOList", deletedConfigDOList);
      return collectionProps;
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception while modifying and saving target data : ", ex);
      throw ex;
    }
  }

  /**
   * Same rule as in persistCollection: actionToPerform 9 keeps status 9, and any other value gives
   * 1. A missing value fails the unboxing.
   */
  public void updateCollectionStatus(Long collectionID, Properties collectionProps) throws Exception {
    int status = (Integer) collectionProps.get("actionToPerform");
    if(status == 9){
      CollectionUtil.updateCollectionStatus(collectionID, 9);
    }
    else{
      CollectionUtil.updateCollectionStatus(collectionID, 1);
    }
    logger.log(Level.INFO,"Collection staus updated as draft for configuration with collectionID :" + collectionID );
  }

  /**
   * Null or "true" in any letter case generates metadata. Any other value, such as "false", skips
   * it.
   */
  public void generateMetaDataForCollProps(Properties collectionProps) throws Exception {
    String generateMetaData = (String) collectionProps.get("generateMetaData");
    if (generateMetaData == null || (generateMetaData != null && generateMetaData.equalsIgnoreCase("true"))) {
      generateMetaData(collectionProps);
    }
  }
  
  /**
   * Matches each stored config to the first submitted element with the same CONFIG_ID. A matched
   * config is updated in place with its CONFIG_DATA_ID kept. An unmatched one is deleted. The
   * leftover submitted elements are added as new configs after the kept ones.
   */
  protected List modifyAndSaveConfigData(Long collectionID, long time, List configDOList) throws SyMException, DataAccessException, Exception {
    logger.log(Level.INFO,"modifyAndSaveConfigData !!!");
    List configList = new ArrayList();
    List finalConfigList = new ArrayList();
    List deletedConfigDOList = new ArrayList();
    // Order follows the stored order among kept configs, then submission order for new ones. For
    // example, stored [A(cfg 10), B(cfg 20)] with submitted [20, 30] deletes A, updates B at order
    // 0 and adds 30 at order 1.
    Integer orderOfExecution = 0;
    List configDOs = ConfigUtil.getConfigurations(collectionID);
    for (int i = 0; i < configDOs.size(); i++) {
      DataObject configDOFromDB = (DataObject) configDOs.get(i);
      logger.log(Level.FINE,"DataObject from DB :" + configDOFromDB);
      int configID = (Integer) configDOFromDB.getFirstValue("ConfigData", "CONFIG_ID");
      logger.log(Level.INFO,"configID :" + configID);
      long configDataID = (Long) configDOFromDB.getFirstValue("ConfigData", "CONFIG_DATA_ID");
      logger.log(Level.INFO,"configDataID :" + configDataID);
      int index = getDataObjectForConfig(configID, configDOList);
      logger.log(Level.INFO,"getDataObjectForConfig returned :" + index);
      if (index != -1) {
    	  System.out.println("index != -1");
        Object configObj[] = (Object[]) configDOList.get(index);
        DataObject configDO = (DataObject) configObj[0];
        logger.log(Level.FINE,"DataObject from DO :" + configDO);
        // Config-specific rows are cleared from the stored DataObject, first by config data id and
        // then by its item ids, so the submitted rows can replace them.
        configDOFromDB = ConfigUtil.deleteSpecialConfig(configDOFromDB, configDataID, configID);
        List configDataItemListFromDB = getConfigDataItemIDList(configDOFromDB);
        configDOFromDB = ConfigUtil.deleteSpecialConfig(configDOFromDB, configDataID, configDataItemListFromDB, configID);
        if(configID == ConfigConstants.FILE_BACKUP)
            configDOFromDB = ConfigUtil.deleteOldFileSyncEntries(configDOFromDB);
        logger.log(Level.FINE,"After deleting :" + configDOFromDB);
        // These tables keep their stored rows. Rows for all other tables are copied from the
        // submitted DataObject.
        List excludeTableList = new ArrayList();
        List excludeColumnList = new ArrayList();
        excludeTableList.add("ConfigData");
        excludeTableList.add("ConfigDataItem");
        excludeTableList.add("ConfigDataStatus");
        excludeTableList.add("CfgDataToCollection");
        excludeTableList.add("TargetStatusSummary");
        List configDataItemList = getConfigDataItemIDList(configDO);
        // Item ids from both sides are passed in, so the stored ConfigDataItem rows are updated
        // against the submitted items rather than copied from them.
        configDOFromDB = ConfigUtil.updateConfigDataItemRows(configDOFromDB, configDO, configDataID, configDataItemListFromDB, configID, configDataItemList);
        DBUtil.insertRowsInDO(configDOFromDB, configDO, excludeTableList, excludeColumnList);
        logger.log(Level.INFO,"after inserting rows :" + configDOFromDB);
        DBUtil.setColumnValue(configDOFromDB, "ConfigData", "MODIFIED_TIME", time);
        logger.log(Level.INFO,"after setting MODIFIED_TIME :" + configDOFromDB);
        configDOFromDB = ConfigUtil.setConfigDataID(configDOFromDB, configDataID, configID);
        logger.log(Level.FINE,"after setting ConfigDataID :" + configDOFromDB);
        logger.log(Level.INFO,"deletedConfigDOList.size() > 0");
        Row cfgDataToCollection = configDOFromDB.getRow("CfgDataToCollection");
        cfgDataToCollection.set("ORDER_OF_EXECUTION", orderOfExecution);
        configDOFromDB.updateRow(cfgDataToCollection);
        logger.log(Level.FINEST,"Order of execution updated...");
        orderOfExecution++;
        configDOFromDB = SyMUtil.getPersistence().update(configDOFromDB);
        logger.log(Level.FINE,"configDO updated in DB!!!" + configDOFromDB);
        finalConfigList.add(configDOFromDB);
        logger.log(Level.INFO,"configDOFromDB added in List!!!");
        // Removing the matched element stops it from being added again as new. Two stored configs
        // with the same CONFIG_ID therefore match successive submitted elements. This also changes
        // the list held in the caller's map.
        configDOList.remove(index);
      } else {
        logger.log(Level.INFO,"This Config is not present now");
        Integer configId = ConfigUtil.getConfigId(configDataID);
        List fileBackupPairIds = new ArrayList();
        if (configId.intValue() == ConfigConstants.FILE_BACKUP)
            fileBackupPairIds = ConfigUtil.getFileBackupPairIds(configDataID);
        ConfigUtil.deleteConfiguration(configDataID);
        if (configId.intValue() == ConfigConstants.FILE_BACKUP)
            ConfigUtil.deleteFilePairsForDeletedConfig(fileBackupPairIds);
        logger.log(Level.INFO,"deleted this config DO");
        deletedConfigDOList.add(configDOFromDB);
        logger.log(Level.INFO,"added this config DO in deletedConfigDOList");
      }
      // Runs for both updated and deleted configs, so the type summary reflects removals as well.
      ConfigUtil.updateConfigTypeSummary(configDOFromDB);
    }
    logger.log(Level.INFO,"Now the configDOList size after deleting:" + configDOList.size());
    for (int i = 0; i < configDOList.size(); i++) {
      logger.log(Level.INFO,"configDOList iteration :" + i);
      Object configObj[] = (Object[]) configDOList.get(i);
      DataObject configDO = (DataObject) configObj[0];
      logger.log(Level.INFO,"configDO in this iteration :" + configDO);
      System.out.println("configDO :"+configDO);
      configDO = addConfigDO(configDO, orderOfExecution, collectionID);
      logger.log(Level.INFO,"configDO after adding :" + configDO);
      finalConfigList.add(configDO);
      ConfigUtil.updateConfigTypeSummary(configDO);
      logger.log(Level.INFO,"configDO added in finalConfigList");
      orderOfExecution++;
    }
    // The returned first element is a fresh read from the database, not the list built above.
    finalConfigList = ConfigUtil.getConfigurations(collectionID);
    configList.add(finalConfigList);
    configList.add(deletedConfigDOList);
    return configList;
  }

  /**
   * Returns the index of the first element whose ConfigData row has the given CONFIG_ID, or -1
   * when none has it.
   */
  public int getDataObjectForConfig(int configID, List configDOList) throws DataAccessException {
    Criteria crit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(configID), QueryConstants.EQUAL);
    int start = -1;
    for (int i = 0; i < configDOList.size(); i++) {
      Object configObj[] = (Object[]) configDOList.get(i);
      DataObject configDO = (DataObject) configObj[0];
      Row row = configDO.getRow("ConfigData", crit);
      if (row != null) {
        return i;
      }
    }
    return start;
  }

  /**
   * A null list gives an empty list, and a DataAccessException gives null. For filter types other
   * than 8, the filter's DOMAIN_NETBIOS_NAME is appended with no duplicate check. Type 8 filters
   * add names with duplicates skipped.
   */
  public List getDomainNetBIOSNames(List filterList) {
    List netBIOSNames = new ArrayList();
    try {
      if (filterList != null) {
        int fsize = filterList.size();
        for (int s = 0; s < fsize; s++) {
          DataObject fdo = (DataObject) filterList.get(s);
          Row filterRow = fdo.getRow("Filter");
          int filterType = ((Integer) filterRow.get("FILTER_TYPE")).intValue();
          if (filterType == 8) {
            Row filterExprRow = new Row("FilterExpression");
            filterExprRow.set("FILTER_EXPRESSION_TYPE", Integer.valueOf(2));
            // A type 8 filter with an expression of type 2 takes its names from that expression's
            // component values. The component lookup returns only the first component row of that
            // expression.
            Row domainListRow = fdo.getRow("FilterExpression", new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL));
            if (domainListRow != null) {
              Row filterComExpr = fdo.getRow("FilterComponentExpr", new Criteria(new Column("FilterComponentExpr", "FILTER_EXPRESSION_ID"), domainListRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL));
              Iterator domainsIter = fdo.getRows("FilterComponentValue", new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), filterComExpr.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL));
              while (domainsIter.hasNext()) {
                String domainName = (String) ((Row) domainsIter.next()).get("FILTER_COMP_VALUE");
                if (!netBIOSNames.contains(domainName)) {
                  netBIOSNames.add(domainName);
                }
              }
            } else {
              // Without a type 2 expression, names come from two sources. Non-excluded components
              // of any class except 1 contribute the DOMAIN_NAME of their values, skipping
              // DOMAIN_NOT_APPLICABLE. Non-excluded class 1 components contribute their
              // FILTER_COMP_VALUE.
              Criteria domainValid = new Criteria(new Column("FilterComponentValue", "DOMAIN_NAME"), "DOMAIN_NOT_APPLICABLE", QueryConstants.NOT_EQUAL);
              Criteria isNotExclude = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE, QueryConstants.EQUAL);
              Criteria isNotDomainRow = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(1), QueryConstants.NOT_EQUAL);
              Criteria isDomainRow = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(1), QueryConstants.EQUAL);
              Iterator filterCompExprIter = fdo.getRows("FilterComponentExpr", isNotExclude.and(isNotDomainRow));
              while (filterCompExprIter.hasNext()) {
                Criteria filterCompExprIdCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), ((Row) filterCompExprIter.next()).get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
                Criteria finalCriteria = filterCompExprIdCrit.and(domainValid);
                Iterator domainsIter = fdo.getRows("FilterComponentValue", finalCriteria);
                while (domainsIter.hasNext()) {
                  String domainName = (String) ((Row) domainsIter.next()).get("DOMAIN_NAME");
                  if (!netBIOSNames.contains(domainName)) {
                    netBIOSNames.add(domainName);
                  }
                }
              }
              Criteria domainRowCrit = isNotExclude.and(isDomainRow);
              Iterator domainFilterCompExprIter = fdo.getRows("FilterComponentExpr", domainRowCrit);
              while (domainFilterCompExprIter.hasNext()) {
                Criteria domainListCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), ((Row) domainFilterCompExprIter.next()).get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
                Iterator domainListIter = fdo.getRows("FilterComponentValue", domainListCrit);
                while (domainListIter.hasNext()) {
                  String domainName = (String) ((Row) domainListIter.next()).get("FILTER_COMP_VALUE");
                  if (!netBIOSNames.contains(domainName)) {
                    netBIOSNames.add(domainName);
                  }
                }
              }
            }
          } else {
            netBIOSNames.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
          }
        }
      }
      return netBIOSNames;
    } catch (DataAccessException ex) {
      logger.log(Level.SEVERE, "Error while fetching Domain NetBIOS names from the filter DataObject List: " + filterList, ex);
    }
    return null;
  }

	
	/**
	 * Returns the DOMAIN_NETBIOS_NAME of every managed domain resource of the customer. Any
	 * exception is logged and the names gathered so far are returned, possibly an empty list.
	 */
	public List getDomainNetBIOSNames(Long customerID)
	{
		List netBIOSNames = new ArrayList();
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
			query.addJoin(new Join("ManagedDomain","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			query.addSelectColumn(new Column("Resource","DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
			Criteria crit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
			query.setCriteria(crit);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			Iterator domainIter = dobj.getRows("Resource");
			while(domainIter.hasNext())
			{
				Row domainRow = (Row)domainIter.next();
				netBIOSNames.add(domainRow.get("DOMAIN_NETBIOS_NAME"));
			}
		}catch(DataAccessException ex)
		{
			logger.log(Level.WARNING,"Exception while getting domainNetBiosNames for customerID",ex);
		}catch(Exception ex)
		{
			logger.log(Level.WARNING,"Exception while getting domainNetBiosNames for customerID",ex);
		}
		return netBIOSNames;
	}
	
	/**
	 * Chooses domains by the same filter-type rule as deleteCollection and then calls
	 * generateMetaDataXMLs. Every failure is logged and swallowed, so callers never see it.
	 */
	private void generateMetaData(Properties props){
		try{
			Long collectionId = (Long)props.get("collectionId");
			List filterDOList = (List)props.get("filterDOList");
			DataObject collnDO = (DataObject)props.get("collectionDO");
			Integer collectionType = (Integer)collnDO.getFirstValue("Collection", "COLLECTION_TYPE");
			Integer platFormID = (Integer)collnDO.getFirstValue("Collection", "PLATFORM_ID");
			Integer collnState = (Integer)collnDO.getFirstValue("Collection","COLLECTION_STATE");
			Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
			Boolean collnRWType = (Boolean)collnDO.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
			List nameSpaces = null;
			
			Integer filterType = FilterUtil.getFilterType(collectionId);
			if(filterType == 12 || filterType == 10)
			{
				//generate configuration only for managed domains.. /<namespace>
				nameSpaces = getDomainNetBIOSNames(customerID);
			}else{
				nameSpaces = getDomainNetBIOSNames(filterDOList);
			}
			
			generateMetaDataXMLs(nameSpaces,collectionId,collectionType,platFormID,customerID,collnState,props);
			
		}catch(Exception ex){
			logger.log(Level.WARNING,"Caught exception while generating meta data with collection: "+props,ex);
		}
	}
	
	/**
	 * Rebuilds metadata for the given domains, then the customer's master metadata. The master
	 * version is cached for the collection, and initiateOnDemandTask reads it from there.
	 */
	protected void generateMetaDataXMLs(List nameSpaces,Long collectionID,Integer collnType, Integer platFormID, Long customerID,Integer collnState, Properties collectionProps) throws SyMException{
		try{
		    Boolean generateCollnMetedata = Boolean.TRUE;
		    // Collections in state 2, the state cleanupForDeletedColln treats as trashed, get no
		    // collection metadata; only trash and domain metadata are rebuilt for them.
		    if(collnState==2) {
		    	generateCollnMetedata = Boolean.FALSE;
		    }
			Boolean genereteTrashMeta = (Boolean)collectionProps.get("genereteTrashMeta");
			DataObject collnDO = (DataObject)collectionProps.get("collectionDO");
			Integer applyType = (Integer)collnDO.getFirstValue("Collection", "APPLY_TYPE");
			Integer oldApplyType = (Integer)collectionProps.get("OLD_APPLY_TYPE");
			// A map with no OLD_APPLY_TYPE or OLD_REPWINDOW_TYPE, as for a new collection, uses
			// the current values. Old and new then match and no change is signalled.
			if(oldApplyType==null){
				oldApplyType=applyType;//if it is a new collection
			}
			Boolean collnRWType=Boolean.FALSE;
			Row collRWRow = collnDO.getRow("CollectionRWStatus");
			if(collRWRow!=null){
			    collnRWType = (Boolean) collRWRow.get("IS_REPWINDOW_ENABLED");
			}
			Boolean oldRWType = (Boolean)collectionProps.get("OLD_REPWINDOW_TYPE");
			if(oldRWType==null){				
				oldRWType=collnRWType;//if it is a new collection
			}						
			generateMetaData(customerID,nameSpaces,collnType,platFormID,generateCollnMetedata,genereteTrashMeta,oldRWType,collnRWType,oldApplyType,applyType);
			long masterMetaDataVersion = DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			// The cached map is read, updated and put back. A missing map is created, so the first
			// collection ever deployed starts a fresh cache entry.
			HashMap cachedCollection = (HashMap)ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
			if(cachedCollection==null) {
				cachedCollection = new HashMap();
			}
			cachedCollection.put(collectionID,masterMetaDataVersion);
			ApiFactory.getCacheAccessAPI().putCache("COLLECTION_MASTER_DATA_VERSION", cachedCollection,2);
		}catch(Exception ex){
			logger.log(Level.WARNING,"Caught exception while generating meta data with collection: "+collectionProps,ex);
			throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
		}
	}
	
	
	/**
	 * For each domain, in this order: trash metadata when generateTrash is true, collection
	 * metadata when generateCollnMetedata is true (it must be non-null), and always domain
	 * metadata. The first failure stops the loop as 1002.
	 */
	private void generateMetaData(Long customerID,List nameSpaces,Integer collectionType,Integer platFormID, Boolean generateCollnMetedata,Boolean generateTrash,Boolean oldRWType,Boolean newRWType,int oldApplyType,int newApplyType) throws SyMException{
		try
		{
			int nsSize = nameSpaces.size();
			for(int s=0;s<nsSize;s++)
			{
				String ns = (String)nameSpaces.get(s);
				if(generateTrash!=null && generateTrash){
					DCMetaDataUtil.getInstance().generateTrashMetaData(customerID,ns);
				}
				if(generateCollnMetedata){
					DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID,ns,collectionType,platFormID,oldRWType,newRWType,oldApplyType,newApplyType);
				}
				DCMetaDataUtil.getInstance().generateMetaData(customerID,ns, false);
			}
		}catch(Exception ex)
		{
			logger.log(Level.WARNING,"Caught exception while generating meta data for namespaces: "+nameSpaces+" customerID: "+customerID,ex);
			throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
		}
	}
	
	/**
	 * PARAM_NAME "Name" updates COLLECTION_NAME and "Description" updates DESCRIPTION, ignoring
	 * letter case. Any other name writes nothing but is still logged. Only a rename records an
	 * event.
	 */
	public void saveModifiedConfigDetails(Properties props) throws Exception
	{
		Long collection_id = (Long)props.get("COLLECTION_ID");
		Long login_id = (Long)props.get("LOGIN_ID");
		Long customer_id = (Long)props.get("CUSTOMER_ID");
		String param_name = (String)props.get("PARAM_NAME");
		String param_value = (String)props.get("PARAM_VALUE");
			
		Criteria criteria = new Criteria(new Column("Collection","COLLECTION_ID"),collection_id,QueryConstants.EQUAL);
			
		String old_name = "";
		String columnName = "";
		
		if(param_name.equalsIgnoreCase("Name"))
		{
			columnName = "COLLECTION_NAME";
			// The old name is read before the update so the rename event can show both names.
			old_name = (String)DBUtil.getMaxOfValue("Collection","COLLECTION_NAME",criteria);
		}	
		else if(param_name.equalsIgnoreCase("Description"))
			columnName = "DESCRIPTION";
		if(!columnName.equals(""))
		{
			UpdateQuery collnUQ = new UpdateQueryImpl("Collection");
			collnUQ.setCriteria(criteria);
			collnUQ.setUpdateColumn(columnName,param_value);	
			SyMUtil.getPersistence().update(collnUQ);
		}
		
		if(param_name.equalsIgnoreCase("Name"))
		{
			String userName = DCCoreUserHandler.getDCUser(login_id);
			// The event arguments are the old and new names, each in double quotes and joined by
			// @@@. For example, "Old"@@@"New".
			DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_RENAME_SUCCESS, userName, null, "dc.conf.conf_util.renamed_event",('"'+old_name+'"')+"@@@"+('"'+param_value+'"'), false,customer_id);
		}
		
		SyMLogger.info(configActionLog, sourceClass, "saveModifiedConfigDetails", "Configuration details modified PARAM:"+param_name+" & VALUE:"+param_value+" for collection_id:"+collection_id);
	}

    /**
     * Does nothing for a null or empty resource list. Every failure is logged and swallowed. The
     * request key Collection:<id> is the same key other methods remove to cancel pending work.
     */
    public void initiateOnDemandTask(Long collectionId, List resourceIds) {

        String reqKey = null;
        DataObject agentParamDO = null;
        try {
            String sourceMethod = "initiateOnDemandTask";
            if (resourceIds != null && resourceIds.size() > 0) {
                int resSize = resourceIds.size();
                SyMLogger.debug(applycfglogger, sourceClass, sourceMethod, "Resource ID list for applyNow Conf Task " + resourceIds);
                if (resSize > 0) {
                    AgentRequestHandler agentReqHandler = AgentRequestHandler.getInstance();
                    reqKey = "Collection:" + collectionId;
                    SyMLogger.info(applycfglogger, sourceClass, sourceMethod, "Request Key for Processing Conf " + reqKey);
                    Integer configID = getConfigDataID(collectionId);
                    long reqID = 0L;
                    int configIDVal=configID;
                    // these configurations are applied through a scheduled task instead of an agent request
                    if(configIDVal == ConfigConstants.PATCH_INSTALL || configIDVal == ConfigConstants.MAC_PATCH_INSTALL ||configIDVal==ConfigConstants.WINDOWS_INSTALLER ||
							configIDVal == ConfigConstants.MAC_INSTALLER|| configIDVal == ConfigConstants.LINUX_INSTALLER || configIDVal == ConfigConstants.SERVICEPACK_INSTALL ||
						 configIDVal == ConfigConstants.PATCH_UNINSTALL || configIDVal == ConfigConstants.LINUX_PATCH_INSTALL  )
                    {
                        Properties taskProps = new Properties();
                        taskProps.put("resourceIDList", resourceIds);
                        taskProps.put("collectionID", collectionId);
                        taskProps.put("reqKey",reqKey);  
                    	String taskClassName = "com.adventnet.sym.server.config.task.ApplyNowConfigTask";
                        HashMap taskInfoMap = new HashMap();
                        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously( taskClassName, taskInfoMap, taskProps);                        				
                    }
                    else if(configIDVal==ConfigConstants.ANNOUNCEMENT)
                    {
                    	// Announcements queue agent request type 12 and everything else uses type
                    	// 8. Both pass the collection.xml path and the master metadata version
                    	// cached by generateMetaDataXMLs. A missing cache map fails with an
                    	// exception, which is only logged.
                    	agentParamDO = getAgentParamDO(collectionId);
                    	HashMap masterMetaDataMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
                        Long masterMetaDataVersion = (Long) masterMetaDataMap.get(collectionId);
                        Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
                    	reqID = agentReqHandler.createAndAddAgentRequest(12, agentParamDO, resourceIds, reqKey,masterMetaDataVersion,platFormID);
                    }
                    else
                    {
                        agentParamDO = getAgentParamDO(collectionId);
                        HashMap masterMetaDataMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
                        Long masterMetaDataVersion = (Long) masterMetaDataMap.get(collectionId);
                        Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
                    	reqID = agentReqHandler.createAndAddAgentRequest(8, agentParamDO, resourceIds, reqKey,masterMetaDataVersion,platFormID);
                    }
                    logger.log(Level.INFO, "Currently Processing RequestID is " + reqID);
                }
            }
        } catch (Exception e) {
            SyMLogger.info(applycfglogger, sourceClass, "initiateOnDemandTask", "reqKey  : " + reqKey);
            SyMLogger.info(applycfglogger, sourceClass, "initiateOnDemandTask", "AgentParamDO  : " + agentParamDO);
            SyMLogger.error(applycfglogger, sourceClass, "initiateOnDemandTask", "Caught exception while initiating applyConf Task :   ", e);
        }
    }

    /**
     * Returns a DataObject with a single COLLECTION_PATH parameter, the first metadata row's path
     * plus collection.xml; for example a/b becomes a/b/collection.xml with the Unix separator. It
     * is empty when there is no metadata row or an error occurs.
     */
    public DataObject getAgentParamDO(Long collectionId) {
        DataObject dobj = null;
        try {
            dobj = DataAccess.constructDataObject();
            Column col = Column.getColumn("CollectionMetaData", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            DataObject resultDO = DataAccess.get("CollectionMetaData", criteria);
            Row row = resultDO.getFirstRow("CollectionMetaData");
            if (row != null) {
                Row paramRow = new Row("AgentRequestParams");
                paramRow.set("AGENT_REQUEST_PARAM_ID", 1);
                paramRow.set("PARAM_NAME", "COLLECTION_PATH");
                String collectionMetaDataPath = (String) row.get("COLLECTION_FILE_PATH");
                collectionMetaDataPath = collectionMetaDataPath + File.separator + "collection.xml";
                paramRow.set("PARAM_VALUE", collectionMetaDataPath);
                dobj.addRow(paramRow);
            }
            SyMLogger.debug(applycfglogger, sourceClass, "getAgentParamDO", "AgentParam DO " + dobj);
        } catch (Exception e) {
            SyMLogger.error(applycfglogger, sourceClass, "getAgentParamDO", "Exception while generating AgentParamDO ", e);
        }
        return dobj;
    }

    /**
     * Returns the CONFIG_ID of the collection's first ConfigData row, or null when the collection
     * has none or the query fails.
     */
    public Integer getConfigDataID(Long collectionID) {

        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        Criteria crit = new Criteria(Column.getColumn("CfgDataToCollection","COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        query.setCriteria(crit);
        query.addSelectColumn(Column.getColumn(null, "*"));
        Integer configDataId = null;
        try {
            DataObject dobj = SyMUtil.getPersistence().get(query);
            Row collRow = dobj.getFirstRow("ConfigData");
            if (collRow != null) {
                configDataId = (Integer) collRow.get("CONFIG_ID");
            }
        } catch (Exception e) {
            SyMLogger.error(applycfglogger, sourceClass, "getConfigDataID", "Exception while generating AgentParamDO ", e);
        }
        return configDataId;
    }
    
        
    /**
     * Builds a map from FEATURE_CATEGORY to a Hashtable of three limits and caches it. Hashtable
     * rejects null values, so a null column causes an exception, which is logged, and nothing is
     * cached.
     */
    public void setApplyNowConfigParams(){
    	
    	try{
    	SelectQuery query = new SelectQueryImpl(Table.getTable("ApplyNowParams"));
		query.addSelectColumn(Column.getColumn(null, "*"));
		DataObject dobj = SyMUtil.getPersistence().get(query);
		Iterator applyNowIter = dobj.getRows("ApplyNowParams");
		HashMap applyNowParamMap = new HashMap();
		while(applyNowIter.hasNext())
		{
			Row applyNowRow = (Row)applyNowIter.next();
			if(applyNowRow!=null)
			{
				Hashtable paramHash = new Hashtable();
				paramHash.put("TOTAL_COMPUTER",(Integer) applyNowRow.get("MAX_NUM_OF_COMPUTER"));
				paramHash.put("NO_OF_COMPUTER_PER_LOT",(Integer) applyNowRow.get("NO_OF_COMP_PER_LOT"));
				paramHash.put("TIME_DELAY_PER_LOT",(Integer) applyNowRow.get("TIME_DELAY_PER_LOT"));
				applyNowParamMap.put(applyNowRow.get("FEATURE_CATEGORY"),paramHash);
			}
		}
		SyMLogger.info(applycfglogger, sourceClass, "setApplyNowConfigParams", "************** ApplyNow Params in Cache  = "+ applyNowParamMap.toString() + " **************");
		ApiFactory.getCacheAccessAPI().putCache("APPLY_NOW_CONFIG_PRAMAS", applyNowParamMap,2);
		}
    	catch(Exception e)
		{
    		SyMLogger.error(applycfglogger, sourceClass, "setApplyNowConfigParams", "Exception while storing  ApplyNowConfigParam in DCCache ", e);
		}
	}
    
    /**
     * Returns item ids in row order. An exception is printed and the ids gathered so far are
     * returned.
     */
    public List getConfigDataItemIDList(DataObject configDO)
    {
		List configDatItemIDList=new ArrayList();
		try {
			Iterator<Row> itr = configDO.getRows("ConfigDataItem");
			while (itr.hasNext()) {
				Row row = itr.next();				
				configDatItemIDList.add(row.get("CONFIG_DATA_ITEM_ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configDatItemIDList;
    }
    
	/**
	 * Writes filter.xml into the collection's folder from all filters merged into one DataObject.
	 * Component params are passed through removeServerUsageInFilterCompParamsRow before the XML is
	 * generated.
	 */
	protected void generateFilterXML(DataObject allFilterDO,Long collectionID,Long customerID) throws Exception{
		String filterFileNameComplete = DCMetaDataUtil.getInstance().getXMLFilePathForColln(customerID,collectionID,"filter.xml"); 
	  	DCMetaDataUtil.getInstance().removeServerUsageInFilterCompParamsRow(allFilterDO);
	  	DCMetaDataUtil.getInstance().generateXML(allFilterDO,filterFileNameComplete);				
	}
	   
	/**
	 * Rewrites only filter.xml. Every domain the filters reach is added to the caller's map with
	 * the name as both key and value, so duplicates across collections collapse. An unknown
	 * collection id changes nothing.
	 */
	public void regenerateXMLFilesforCollection (Long collectionID,Map domainNameHash)throws Exception{
		logger.log(Level.WARNING,"regenerateXMLFilesforCollection()  Called collectionID : {0} customerID : {1} affected Domain : {2}  ",new Object[]{collectionID,domainNameHash});
		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin( new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn(null, "*"));
		Criteria cri = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
		query.setCriteria(cri);
		DataObject filterToCollectionDO = SyMUtil.getPersistence().get(query);		
		 if(!filterToCollectionDO.isEmpty()){
			Long customerID = (Long)filterToCollectionDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID");
			List filterDOList = FilterUtil.getFilters(collectionID);
			DataObject allFilterDO = DBUtil.mergeDOs(filterDOList);
			List nameSpaces = ConfigHandler.getInstance().getDomainNetBIOSNames(filterDOList);
			ConfigHandler.getInstance().generateFilterXML(allFilterDO,collectionID,customerID);
			int nsSize = nameSpaces.size();				
			for(int s=0;s<nsSize;s++)
			{
				String ns = (String)nameSpaces.get(s);
				logger.log(Level.WARNING,"regenerateXMLFilesforCollection() going to generate xm for   Called collectionID : {0} customerID : {1} affected DomainName : {2}  ",new Object[]{collectionID,customerID,ns});
				domainNameHash.put(ns,ns);
			}
		}
	}

	/*
	 * Regenerates the collection meta data and the general meta data for every affected domain.
	 */
	public void generateGeneralXML(Map domainNameHash,Long customerID) throws Exception{
		logger.log(Level.WARNING, "generateGeneralXML() going to generate xm for   Called   customerID : {0} affected DomainName Map : {1}  ", new Object[]{customerID,domainNameHash});
		Iterator domainNameitr = domainNameHash.keySet().iterator();
		while(domainNameitr.hasNext()){
			String affectedDomainName = (String)domainNameitr.next();
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 1, 1, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 2, 1, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 1, 2, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 2, 2, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 1, 3, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 2, 3, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateMetaData(customerID, affectedDomainName);
		}
	}

	/**
	 * For one filter, components of class 17 whose value is the old branch name get the branch id
	 * as value and class 52. Their params row is set to BRANCH_OFFICE_NAME with the new name, and
	 * a params row is created when missing. Everything is saved in one update.
	 */
	private void updateFilterComponenetExprTable(String oldBranchName,String newBranchName,Long branchId,Long filterId) throws Exception{
		String baseTableName = "FilterComponentExpr";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterComponentExpr", "FilterExpression", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterClassIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 17, QueryConstants.EQUAL);
		Criteria collectionCri = new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterId, QueryConstants.EQUAL);

		Criteria cri = oldBranchNameCriteria.and(filterClassIdCri).and(collectionCri);

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "updateFilterComponenetExprTable() collectionList IS AVAILABLE  for DO size  {0} ", filterDO.size("FilterComponentExpr"));
			Iterator filterItr = filterDO.getRows("FilterComponentExpr");

			while(filterItr.hasNext()){

				Row filterCompExprRow = (Row)filterItr.next();
				filterCompExprRow.set("FILTER_COMP_VALUE", branchId);
				filterCompExprRow.set("FILTER_CLASS_ID", 52);
				filterDO.updateRow(filterCompExprRow);

				Criteria filterCompExpIDCri = new Criteria(Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
				// Takes the first params row of the component. An existing row with a different
				// param name is overwritten rather than kept.
				Row filterCompDNRow = filterDO.getRow("FilterComponentParams",filterCompExpIDCri);

				if(filterCompDNRow == null){
					filterCompDNRow = new Row("FilterComponentParams");
					filterCompDNRow.set("FILTER_COMP_EXPR_ID", filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
					filterDO.addRow(filterCompDNRow);
				}

				filterCompDNRow.set("FC_PARAM_NAME", "BRANCH_OFFICE_NAME");		
				filterCompDNRow.set("FC_PARAM_VALUE", newBranchName);

				filterDO.updateRow(filterCompDNRow);
			}

			SyMUtil.getPersistence().update(filterDO);
		}
	}

	/*
	 * This method will get the collection list based on include and exclude targets.
	 */
	private void getAffetedCollectionListForRORename(String oldBranchName,Long branchId,ArrayList collectionIDList ,ArrayList filterIDList) throws Exception{
		logger.log(Level.WARNING, "getAffetedCollectionListForRORename() Called  oldBranchName : {0} and branchId {1}", new Object[]{oldBranchName,branchId});
		getColletionListForIncludedFilter(oldBranchName, branchId, collectionIDList, filterIDList);
		logger.log(Level.WARNING, "getAffetedCollectionListForRORename() collection List After included value collectionIDList : {0} ", new Object[]{collectionIDList});
		getColletionListForExcludedFilter(oldBranchName, collectionIDList, filterIDList);
		logger.log(Level.WARNING, "getAffetedCollectionListForRORename() collection List After Excluded value collectionIDList : {0} ", new Object[]{collectionIDList});
	}

	/**
	 * Domain or workgroup filters (types 3 and 4) whose FILTER_TYPE_VALUE equals the old branch
	 * name, and only those linked to a collection through the inner join.
	 */
	private void getColletionListForIncludedFilter(String oldBranchName,Long branchId,ArrayList collectionIDList ,ArrayList filterIDList) throws Exception {
		String baseTableName = "Filter";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join(baseTableName, "FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 3, QueryConstants.EQUAL);		
		Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 4, QueryConstants.EQUAL);		
		Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri));

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "getColletionListForIncludedFilter() collectionList IS AVAILABLE  for getColletionListForIncludedFilter  ");
			Iterator rows = filterDO.getRows("FilterToCollection");
			while(rows.hasNext()){
				Row collectionVersionRow = (Row)rows.next();
				Long collectionID = (Long)collectionVersionRow.get("COLLECTION_ID");
				if(!collectionIDList.contains(collectionID)){
					collectionIDList.add(collectionID);
				}
			}
			getFilterIdFromDO(filterDO,filterIDList);
		}
	}

	/**
	 * Adds each filter id once. Ids already in the list are kept in their original position.
	 */
	private void getFilterIdFromDO(DataObject filterDO,ArrayList filterIDList) throws Exception{
		Iterator fltIrt = filterDO.getRows("Filter"); 
		while(fltIrt.hasNext()){
			Row filterRow = (Row)fltIrt.next();
			Long filterID = (Long)filterRow.get("FILTER_ID");
			if(!filterIDList.contains(filterID)){
				filterIDList.add(filterID);
			}
		}
	}

	/**
	 * Picks up filters linked to tasks rather than collections, so only filter ids are added and
	 * the collection list is unchanged.
	 */
	private void getAPDScanTaskIDList(String oldBranchName,ArrayList filterIDList) throws Exception {//collects the IDs of task filters that include the old remote office.

		logger.log(Level.WARNING, "getAPDScanTaskIDList() filterID List  : {0} ", new Object[]{filterIDList});

		String baseTableName = "Filter";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join(baseTableName, "FilterToTask",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 3, QueryConstants.EQUAL);		
		Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 4, QueryConstants.EQUAL);		
		Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri));

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "getAPDScanTaskIDList() collectionList IS AVAILABLE  for getColletionListForIncludedFilter  ");
			getFilterIdFromDO(filterDO,filterIDList);
		}
	}
	/*
	 * To get all the collection list based on exclude filter value.
	 */
	private void getColletionListForExcludedFilter(String oldBranchName,ArrayList collectionIDList,ArrayList filterIDList) throws Exception{
		logger.log(Level.SEVERE, "getColletionListForExcludedFilter method Called  ");
		String baseTableName = "FilterComponentExpr";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join("FilterComponentExpr", "FilterExpression",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterExpression", "Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("Filter", "FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterClassIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 17, QueryConstants.EQUAL);

		Criteria cri = oldBranchNameCriteria.and(filterClassIdCri);

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "getColletionListForExcludedFilter() collectionList IS AVAILABLE  for getColletionListForExcludeFilter  ");
			Iterator rows = filterDO.getRows("FilterToCollection");
			while(rows.hasNext()){
				Row collectionVersionRow = (Row)rows.next();
				Long collectionID = (Long)collectionVersionRow.get("COLLECTION_ID");
				if(!collectionIDList.contains(collectionID)){
					collectionIDList.add(collectionID);
				}
			}
			getFilterIdFromDO(filterDO,filterIDList);
		}
	}

	/**
	 * Renames params rows whose value is the old name and whose component has class 52 and the
	 * branch id as value. The param name is not checked.
	 */
	public void updateBranchLableFilterCompExp(String oldbranchName,String branchName,Long branchId) throws Exception{
		String baseTableName = "FilterComponentExpr";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.LEFT_JOIN));

		Criteria branchIdFilerCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 52, QueryConstants.EQUAL);
		Criteria branchIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), branchId, QueryConstants.EQUAL);
		Criteria branchNameCri = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_VALUE"), oldbranchName, QueryConstants.EQUAL);

		Criteria cri = branchNameCri.and(branchIdFilerCri).and(branchIdCri);

		query.setCriteria(cri);
		query.addSelectColumn(Column.getColumn(null,"*"));
		DataObject data = SyMUtil.getPersistence().get(query);
		Iterator itr = data.getRows("FilterComponentParams");

		while(itr.hasNext()){
			Row filterCompParamsRow = (Row)itr.next();
			filterCompParamsRow.set("FC_PARAM_VALUE", branchName);
			data.updateRow(filterCompParamsRow);	
		}
		SyMUtil.getPersistence().update(data);
	}

	/**
	 * collectionIDList is filled here with the affected collection ids. Each filter is converted
	 * on its own, so one failure is printed and the remaining filters are still processed.
	 */
	public void updateOldConfigFilterXML(String oldBranchName,String newBranchName,Long branchId,Long customerID,ArrayList collectionIDList) throws Exception{
		logger.log(Level.WARNING, "updateOldConfigFilterXML() called => oldBranchName : {0} newBranchName : {1} branchId {2} , customerID : {3} ", new Object[]{oldBranchName,newBranchName,branchId,customerID});

		ArrayList filterIdList = new ArrayList();
		getAffetedCollectionListForRORename(oldBranchName, branchId, collectionIDList, filterIdList);
		getAPDScanTaskIDList(oldBranchName, filterIdList);
		logger.log(Level.WARNING, "updateOldConfigFilterXML() Collection IDs : {0} ", new Object[]{collectionIDList});
		logger.log(Level.WARNING, "updateOldConfigFilterXML() filterIdList IDs : {0} ", new Object[]{filterIdList});

		for(int i = 0; i < filterIdList.size(); i++){
			try{
				Long filterID = (Long) filterIdList.get(i);
				logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to update update Filter Table For include targets filterID {0}  ", filterID);
				// The include conversion runs first, then the exclude one. Both are limited to
				// this filter id.
				updateFilterRelatedTablesToModifiedBranchID(oldBranchName, newBranchName, branchId,filterID);
				logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to update Filter Component Table For Exclude targets filterID {0}  ", filterID);
				updateFilterComponenetExprTable(oldBranchName,newBranchName,branchId,filterID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when at least one component of class 17 holds the old branch name.
	 */
	private boolean isExcludeFilterAvailable(String oldBranchName) throws Exception{
		String baseTableName = "FilterComponentExpr";
		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterClassIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 17, QueryConstants.EQUAL);
		Criteria cri = oldBranchNameCriteria.and(filterClassIdCri);
		int resourceCont =  DBUtil.getRecordCount(baseTableName, "FILTER_EXPRESSION_ID", cri);
		if(resourceCont > 0)
			return true;
		else 
			return false;
	}

	/**
	 * True when at least one domain or workgroup filter has the old branch name as its value.
	 */
	private boolean isIncludedFilterDataIsAvailable(String oldBranchName) throws Exception{
		String baseTableName = "Filter";		
		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 3, QueryConstants.EQUAL);		
		Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 4, QueryConstants.EQUAL);		
		Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri));
		int filterCount =  DBUtil.getRecordCount(baseTableName, "FILTER_ID", cri);
		if(filterCount > 0){
			logger.log(Level.WARNING, "isIncludedFilterDataIsAvailable() collectionList filter Count IS AVAILABLE for RemoteOffice {0}  ", oldBranchName);
			return true;
		}else {
			logger.log(Level.WARNING, "isIncludedFilterDataIsAvailable() collectionList filter Count IS NOT AVAILABLE for RemoteOffice {0} ", oldBranchName);
		}
		return false;
	}

    /**
     * Converts one filter that includes the old branch. Workgroup type 4 becomes 6 and domain type
     * 3 becomes 5. The filter value and every component value become the branch id as text.
     */
    private void updateFilterRelatedTablesToModifiedBranchID(final String oldBranchName, final String newBranchName, final Long branchID, final Long filterID) throws Exception {
        logger.log(Level.WARNING, "updateFilterRelatedTablesToModifiedBranchID()  Called ");
        final String baseTableName = "Filter";
        final SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
        query.addJoin(new Join(baseTableName, "FilterExpression", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        final Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);
        final Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), (Object)3, QueryConstants.EQUAL);
        final Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), (Object)4, QueryConstants.EQUAL);
        final Criteria collectionCri = new Criteria(Column.getColumn("Filter", "FILTER_ID"), (Object)filterID, QueryConstants.EQUAL);
        final Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri)).and(collectionCri);
        query.setCriteria(cri);
        final DataObject filterDO = SyMUtil.getPersistence().get(query);
        if (!filterDO.isEmpty()) {
            logger.log(Level.WARNING, "updateFilterRelatedTablesToModifiedBranchID()  IS AVAILABLE  for DO size {0} ", filterDO.size("Filter"));
            final Iterator filterItr = filterDO.getRows("Filter");
            while (filterItr.hasNext()) {
                final Row filterRow = (Row)filterItr.next();
                filterRow.set("FILTER_TYPE_VALUE", branchID.toString());
                final String filterType = filterRow.get("FILTER_TYPE").toString();
                if (filterType != null && filterType.equalsIgnoreCase(String.valueOf(4))) {
                    filterRow.set("FILTER_TYPE", 6);
                }
                else {
                    filterRow.set("FILTER_TYPE", 5);
                }
                filterDO.updateRow(filterRow);
                final Criteria filterIdCri = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterRow.get("FILTER_ID"), QueryConstants.EQUAL);
                final Iterator filterExpItr = filterDO.getRows("FilterExpression", filterIdCri);
                while (filterExpItr.hasNext()) {
                    final Row filterExpRow = (Row)filterExpItr.next();
                    final Criteria filterExpressionCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"), filterExpRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL);
                    final Iterator filterCompExprItr = filterDO.getRows("FilterComponentExpr", filterExpressionCri);
                    while (filterCompExprItr.hasNext()) {
                        final Row filterCompExprRow = (Row)filterCompExprItr.next();
                        filterCompExprRow.set("FILTER_COMP_VALUE", branchID);
                        filterDO.updateRow(filterCompExprRow);
                        final Criteria filterCompExpIDCri = new Criteria(Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
                        Row filterCompDNRow = filterDO.getRow("FilterComponentParams", filterCompExpIDCri);
                        // A BRANCH_OFFICE_NAME params row with server-side usage and the new name
                        // is added when the first params row is missing or has another name. An
                        // existing BRANCH_OFFICE_NAME row keeps its old value.
                        if (filterCompDNRow == null || !filterCompDNRow.get("FC_PARAM_NAME").equals("BRANCH_OFFICE_NAME")) {
                            filterCompDNRow = new Row("FilterComponentParams");
                            filterCompDNRow.set("FILTER_COMP_EXPR_ID", filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                            filterCompDNRow.set("USAGE_PATTERN", FilterConstants.FILTER_COMP_PARAMS_SERVER_SIDE_USE);
                            filterCompDNRow.set("FC_PARAM_NAME", "BRANCH_OFFICE_NAME");
                            filterCompDNRow.set("FC_PARAM_VALUE", newBranchName);
                            filterDO.addRow(filterCompDNRow);
                        }
                    }
                }
                logger.log(Level.WARNING, "updateFilterRelatedTablesToModifiedBranchID()  Called filterDO Size {0} ", filterDO.size("Filter"));
                // Saves once per matching filter row. The criteria pin a single filter id, so this
                // runs at most once.
                SyMUtil.getPersistence().update(filterDO);
            }
        }
    }

    /**
     * For each collection: bumps the target version without XML, rewrites filter.xml and gathers
     * its domains. A failure is printed and the loop moves on. generateGeneralXML then runs once
     * over all gathered domains.
     */
    public void regenerateCollectionXML(final ArrayList collectionIDList, final Long customerID) throws Exception {
        final Map domainNameHashMap = new HashMap();
        logger.log(Level.INFO, "---------------------------------------------------------------------");
        for (int j = 0; j < collectionIDList.size(); ++j) {
            try {
                final Long collectionID = (Long)collectionIDList.get(j);
                logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to update Target Versions collectionID {0}  ", collectionID);
                getInstance().updateTargetVersion(collectionID, false, false);
                logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to Re-Generate filter.xml files for collectionID {0}  ", collectionID);
                getInstance().regenerateXMLFilesforCollection(collectionID, domainNameHashMap);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        logger.log(Level.INFO, "-------------------------------------------------------");
        logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to Re-Generate Computer User and Metadata.xml filter.xml  Domains {0}  ", domainNameHashMap);
        getInstance().generateGeneralXML(domainNameHashMap, customerID);
        logger.log(Level.INFO, "-------------------- Completed Customer : {0}------------------------------------", customerID);
    }

    @Override
    public void moveCollectionsToTrash(final List<Long> collectionIDs, final Long userID) throws SyMException {
        String sourceMethod = "moveCollectionsToTrash";
        try {
            SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, sourceMethod+" collectionIDs -->"+collectionIDs);
            for (Long colnId : collectionIDs) {
                WakeOnLanDataUpdator.getInstance().suspendWOLTasks(colnId);
                String reqKey = "Collection:"+colnId;
                AgentRequestHandler.getInstance().removeRequest(reqKey);
            }
            Long time = CollectionUtil.updateCollectionsModifiedTime(collectionIDs);
            DCUserAuditUtil.getInstance().updateLastModifiedUserToCollections(collectionIDs, userID);
            CollectionUtil.addToDeletedCollections(collectionIDs, userID, time);
            CollectionUtil.markAsTrashCollections(collectionIDs);
            reGenerateAllDependentXMLInNewThread(collectionIDs);
        }
        catch (Exception ex) {
            SyMLogger.error(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Caught exception while moveCollectionsToTrash", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    /**
     * Hands the ids to AsynConfigTask with OPERATION_TYPE 1. The ids are copied so later changes
     * to the caller's list do not reach the task. A scheduling failure is printed only.
     */
    public void reGenerateAllDependentXMLInNewThread(final List<Long> collectionIds){
        try {
            final String taskClassName = "com.adventnet.sym.server.config.task.AsynConfigTask";
            final Properties taskProps = new Properties();
            taskProps.put("OPERATION_TYPE", 1);
            taskProps.put("collectionIds", new ArrayList<Long>(collectionIds));
            final HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "xmlGeneration");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * The loop is inside one try, so the first failing collection stops the rest. The error is
     * logged and not rethrown.
     */
    public void reGenerateXMLForTrashAction(final List<Long> collList) throws Exception {
        String sourceMethod = "reGenerateXMLForTrashAction";
        try {
            for (int i = 0; i < collList.size(); ++i) {
                final Long collectionId = collList.get(i);
                final Properties props = this.constructConfigProps(collectionId);
                final DataObject collectionDO = (DataObject)props.get("collectionDO");
                if (collectionDO != null && !collectionDO.isEmpty()) {
                    final Long customerID = (Long)collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                    final Integer collectionType = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                    final Integer applyType = (Integer)collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                    final Integer platFormID = (Integer)collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                    final Integer collnState = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
                    Boolean collectionRWType = false;
                    final Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                    if (collRWRow != null) {
                        collectionRWType = (Boolean)collRWRow.get("IS_REPWINDOW_ENABLED");
                    }
                    final List filterDOList = (List)props.get("filterDOList");
                    final List nameSpaces = this.getDomainNetBIOSNames(filterDOList);
                    for (int nsSize = nameSpaces.size(), s = 0; s < nsSize; ++s) {
                        final String ns = (String)nameSpaces.get(s);
                        // Each domain's metadata entry and trash metadata are bumped before the
                        // XMLs are regenerated, so the trashed collection shows up in the trash
                        // data.
                        DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType.intValue(), applyType.intValue(), applyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), collectionRWType, collectionRWType);
                        DCMetaDataUtil.getInstance().addOrUpdateMetaData("TrashMetaData", customerID.longValue(), ns);
                    }
                    final String collectionName = (String)props.get("collectionName");
                    final String status = CollectionUtil.getConfigurationStatusDefn(collectionId);
                    final String deletedBy = CollectionUtil.getDeletedByUserName(collectionId);
                    final int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
                    String isSingleConfig = collectionDO.getFirstValue("Collection", "IS_SINGLE_CONFIG").toString();
                    String configName = "Collection";
                    if (isSingleConfig.equalsIgnoreCase("true")) {
                        Properties configProp = ConfigUtil.getConfigurationParams(configId);
                        configName = (String)configProp.get("LABEL");
                    }
                    // Event arguments are config name, collection name, id and localized status,
                    // joined with @@@.
                    DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_DELETE_SUCCESS, deletedBy, null, "dc.conf.conf_util.has_trashed_action_log", configName + "@@@" + collectionName + "@@@" + collectionId + "@@@" + I18N.getMsg(status, new Object[0]), false, customerID);
                    ConfigHandler.configActionLog.log(Level.INFO, collectionName + " Moved to Trash by " + deletedBy + ". Colln Status:" + status + "Colln ID:" + collectionId);
                    props.put("genereteTrashMeta", true);
                    this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
                }
            }
        }
        catch (Exception ex) {
            SyMLogger.error(this.logger, ConfigHandler.sourceClass, sourceMethod, "Caught exception while Regenerating XML", ex);
        }
    }

    /**
     * Rebuilds the map from the database and regenerates every XML for the collection.
     */
    public void generateAllDependentXMLs(final Long collectionId) throws Exception {
        final Properties Props = this.constructConfigProps(collectionId);
        this.generateAllDependentXMLs(Props);
    }

    /**
     * Writes every file for a collection: old-domain cleanup after a target edit, removal of
     * deleted configs' files, merged config files, filter.xml, the per-domain folder path and
     * metadata, collection.xml and finally the metadata XMLs.
     */
    public void generateAllDependentXMLs(final Properties props) throws Exception {
        final Long collectionId = (Long)props.get("collectionId");
        List configDOList = (List)props.get("configDOList");
        final List filterDOList = (List)props.get("filterDOList");
        final DataObject allFilterDO = DBUtil.mergeDOs(filterDOList);
        List deletedConfigDOList = (List)props.get("deletedConfigDOList");
        final DataObject collnDO = (DataObject)props.get("collectionDO");
        final Integer collectionType = (Integer)collnDO.getFirstValue("Collection", "COLLECTION_TYPE");
        final Integer newApplyType = (Integer)collnDO.getFirstValue("Collection", "APPLY_TYPE");
        final Integer platFormID = (Integer)collnDO.getFirstValue("Collection", "PLATFORM_ID");
        final Integer collnState = (Integer)collnDO.getFirstValue("Collection", "COLLECTION_STATE");
        // May be null when the collection has no repwindow row. deployCollection adds that row to
        // collectionDO before calling here.
        final Boolean newRWType = (Boolean)collnDO.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
        Integer oldApplyType = (Integer)props.get("OLD_APPLY_TYPE");
        Boolean oldRWType = (Boolean)props.get("OLD_REPWINDOW_TYPE");
        final Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
        // Without old values in the map, old and new apply type and repwindow flag are the same,
        // so no change is signalled to the metadata.
        if (oldApplyType == null) {
            oldApplyType = newApplyType;
        }
        if (oldRWType == null) {
            oldRWType = newRWType;
        }
        final List oldFilterDOList = (List)props.get("oldFilterDOList");
        if (oldFilterDOList != null && oldFilterDOList.size() > 0) {
            this.cleanupCollectionData(collectionId, filterDOList, oldFilterDOList, (int)collectionType, (int)oldApplyType, (int)newApplyType, customerID, (int)platFormID, oldRWType, newRWType);
        }
        configDOList = this.customizeConfigDO(configDOList);
        final Object targetBasedConfig = props.get("isTargetBasedConfig");
        final Boolean isTargetBasedConfig = (targetBasedConfig == null) ? Boolean.FALSE : ((Boolean)targetBasedConfig);
        // Only target-based configs pass their real config id into addOrUpdateMetaData. All others
        // pass -1.
        int configId = -1;
        if (isTargetBasedConfig) {
            configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
        }
        if (deletedConfigDOList != null && deletedConfigDOList.size() > 0) {
            this.cleanupConfigDataFiles(collectionId, deletedConfigDOList, customerID);
        }
        // Creates the folder if needed and returns its absolute path for writing.
        // getCollnFolderPath returns the path stored in CollectionMetaData.
        final String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionId);
        final String collnDataDirPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionId);
        final Integer filterType = FilterUtil.getFilterType(collectionId);
        List nameSpaces;
        if (filterType == 12 || filterType == 10) {
            nameSpaces = this.getDomainNetBIOSNames(customerID);
        }
        else {
            nameSpaces = this.getDomainNetBIOSNames(filterDOList);
        }
        configDOList = this.mergeConfigDOForFiles(props);
        this.createConfigDataFiles(configDOList, collnDataDir);
        // filter.xml is skipped only when generateTargetData is "false", matching the target skip
        // in deployCollection.
        final String generateTargetData = props.getProperty("generateTargetData");
        if (generateTargetData == null || generateTargetData.equalsIgnoreCase("true")) {
            this.generateFilterXML(allFilterDO, collectionId, customerID);
        }
        for (int nsSize = nameSpaces.size(), s = 0; s < nsSize; ++s) {
            final String ns = (String)nameSpaces.get(s);
            this.addorUpdateCollectionMetaData(collectionId, collnDataDirPath, ns);
            DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType.intValue(), oldApplyType.intValue(), newApplyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), Integer.valueOf(configId), oldRWType, newRWType);
        }
        this.createApplyNowConfigDataFiles(configDOList, collnDataDir, collectionId);
        this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
    }

    /**
     * Updates both versions without generating XML, then regenerates everything once. Failures are
     * logged at INFO and not rethrown.
     */
    public void updateVersionsAndGenerateXml(final long collectionId) throws Exception {
        try {
            this.updateCollectionVersion(collectionId, false);
            this.updateTargetVersion(collectionId, false, false);
            this.generateAllDependentXMLs(Long.valueOf(collectionId));
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception in xmlGeneration in Announcement ", e);
        }
    }
    
    /**
     * Restores the trash state, modified time, audit user and target version. It then bumps
     * metadata and trash metadata per domain, resumes Wake-on-LAN tasks, regenerates the XMLs and
     * rewrites collection.xml when a folder is known.
     */
    public Properties restoreCollnFromTrash(final long collectionId, final long userID) throws SyMException {
        String sourceMethod = "restoreCollnFromTrash";
        Properties props = null;
        try {
            CollectionUtil.restoreCollnFromTrash(collectionId);
            CollectionUtil.updateCollectionModifiedTime(collectionId);
            DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionId, userID);
            this.updateTargetVersion(collectionId, false, false);
            SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Collection modified time & Target version updated successfully");
            props = this.constructConfigProps(Long.valueOf(collectionId));
            final DataObject collectionDO = (DataObject)props.get("collectionDO");
            if (collectionDO != null && !collectionDO.isEmpty()) {
                final Long customerID = (Long)collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                final Integer collectionType = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                final Integer applyType = (Integer)collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                final Integer platFormID = (Integer)collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                final Integer collnState = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
                Boolean collectionRWType = false;
                final Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                if (collRWRow != null) {
                    collectionRWType = (Boolean)collRWRow.get("IS_REPWINDOW_ENABLED");
                }
                final List filterDOList = (List)props.get("filterDOList");
                final List nameSpaces = this.getDomainNetBIOSNames(filterDOList);
                for (int nsSize = nameSpaces.size(), s = 0; s < nsSize; ++s) {
                    final String ns = (String)nameSpaces.get(s);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(Long.valueOf(collectionId), collectionType.intValue(), applyType.intValue(), applyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), collectionRWType, collectionRWType);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData("TrashMetaData", customerID.longValue(), ns);
                }
                SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Computer.xml and Trash.xml version updated. Involved domains: "  + nameSpaces);
                WakeOnLanDataUpdator.getInstance().resumeWOLTasks(collectionId);
                SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "XML regeneration starts.");
                props.put("genereteTrashMeta", true);
                this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
            }
            final String collnRelPath = this.getcollectionPathfromMeta(collectionId);
            if (collnRelPath != null) {
                List configDOList = (List)props.get("configDOList");
                configDOList = this.customizeConfigDO(configDOList);
                final String collnAbsolutePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + collnRelPath;
                this.createApplyNowConfigDataFiles(configDOList, collnAbsolutePath, collectionId);
            }
            return props;
        }
        catch (Exception ex) {
            SyMLogger.error(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Caught exception while restoreCollnFromTrash", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

	/*
	 * To clean up the deleted collections from Trash .
	 */
	public void cleanupForDeletedColln() {
		try {
			cfglogger.log(Level.INFO, "#### Clean the deleted collections from trash invoked");
			Iterator iterator = DBUtil.getRowsFromDB("Collection", "COLLECTION_STATE", 2);
			if (iterator != null) {
				while (iterator.hasNext()) {
					Row collnRow = (Row) iterator.next();
					Long collnId = (Long) collnRow.get("COLLECTION_ID");
					deleteCollection(collnId);
				}
			}
			cfglogger.log(Level.INFO, "#### Clean the deleted collections from trash Successfully completed");
		} catch (Exception exp) {
			cfglogger.log(Level.INFO, "#### Exception occured in cleanupForDeletedColln", exp);
		}
	}

	/**
	 * Marks collections whose active period has ended as expired and suspends their related tasks.
	 */
	public void processForExpiredCollections() {

		cfglogger.log(Level.INFO, "#### processForExpiredCollections invoked.");
		try {
			SelectQueryImpl selectQueryImpl = new SelectQueryImpl(
					Table.getTable("CollectionStatus"));
			selectQueryImpl.addJoin(new Join("CollectionStatus", "CollnActivePeriod",
					new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			Criteria cri = new Criteria(Column.getColumn("CollnActivePeriod", "END_TIME"), -1, 1);
			cri = cri.and(
					new Criteria(Column.getColumn("CollnActivePeriod", "END_TIME"), System.currentTimeMillis() / 1000, 7));

			cri = cri.and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"),
					new Object[] { 5, 75, 15, 25, 1, 9 }, 9));

			// select collections whose active period has ended
			selectQueryImpl.setCriteria(cri);
			selectQueryImpl.addSelectColumn(new Column("CollectionStatus", "COLLECTION_ID"));
			selectQueryImpl.addSelectColumn(new Column("CollectionStatus", "STATUS"));
			DataObject collectionstatusDO = SyMUtil.getPersistence().get(selectQueryImpl);
			if (!(collectionstatusDO == null || collectionstatusDO.isEmpty())) {
				Iterator rows = collectionstatusDO.getRows("CollectionStatus");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Integer prevStatus = (Integer) row.get("STATUS");
					Long collectionId = ((Long) row.get("COLLECTION_ID"));
					CollectionUtil.addToSuspendedCollnList(collectionId, prevStatus);
					WakeOnLanDataUpdator.getInstance().suspendWOLTasks(collectionId);
				    boolean isApdCollection = new PatchConfigUtil().isAPDCollection(collectionId);
					// APD collections also have their task's alert suspended and an expiry mail
					// sent, both keyed by the task id found for the collection.
					if(isApdCollection){
						Long taskId = new PatchConfigUtil().getTaskIdFromCollectionId(collectionId);
						new PatchConfigUtil().suspendAlertForAPDTask(taskId);
						//sending mail for expired collection.
						new PatchConfigUtil().sendMailAlertForExpired(taskId);
					}
					row.set("STATUS", 75);
					//add this row back to dataobject
					collectionstatusDO.updateRow(row);
				}
				SyMUtil.getPersistence().update(collectionstatusDO);
			}
			cfglogger.log(Level.INFO, "#### Successfully completed.");
		} catch (Exception exp) {
			cfglogger.log(Level.SEVERE, "Exception occured in changeExpireStatusForExpired ",exp);
		}
	}

	/**
	 * To Auto trash collections which are inactive for the configured no of days
	 */
	public void autoTrashCollection() {

		cfglogger.log(Level.INFO, "#### Auto Trash for configurations invoked.");

		try {
			// Configuration settings table getting entire table
			DataObject resDO = SyMUtil.getPersistence().get("ConfigurationSettings", (Criteria) null);
			if (resDO.isEmpty()) {
				cfglogger.log(Level.INFO, "Configuration settings still not saved .");
				return;
			} else {
				Iterator rows = resDO.getRows("ConfigurationSettings");

				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long customerId = ((Long) row.get("CUSTOMER_ID"));
					Integer maxIdleDays = ((Integer) row.get("MAX_IDLE_DAYS"));

					if (maxIdleDays != null && maxIdleDays != -1) {
						cfglogger.log(Level.INFO, customerId + " MAX_IDLE_DAYS_OF_COLLECTION in DB is : " + maxIdleDays);

						long beforeTimeIndays = SyMUtil.getInstance().getImmediateTimeOlderThanGivenDays(maxIdleDays.longValue());
						ArrayList collnIds = CollectionUtil.getIdleCollnIdsForConfiguredDays(beforeTimeIndays,
								customerId);

						Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
						if (collnIds != null && !collnIds.isEmpty()) {
							this.moveCollectionsToTrash(collnIds, userID);
						} else {
							cfglogger.log(Level.INFO, "No Collections is fall on under this category");
						}

					} else {
						cfglogger.log(Level.INFO, customerId
								+ " not configured Auto trash. MAX_IDLE_DAYS_OF_COLLECTION in DB is " + maxIdleDays);
					}

				}
			}
		} catch (Exception exp) {
			cfglogger.log(Level.SEVERE, "Exceprion occured while Auto trash collections." ,exp);
		}
		cfglogger.log(Level.INFO, "#### Auto Trash for configurations  Completed Successfuly.");
	}

	/**
	 * Bumps VERSION and TARGET_VERSION (not RESET_VERSION) in one update, then rewrites
	 * collection.xml and metadata. A null or empty list does nothing, and failures are only
	 * logged.
	 */
	public void updateVersionsAndGenerateXml(ArrayList<Long> collnIDList) {

		cfglogger.log(Level.INFO, "updateVersionsAndGenerateXml called for Collections : {0}", collnIDList);

		try {

			if (collnIDList != null && !collnIDList.isEmpty()) {

				updateCollectionAndTargetVersions(collnIDList);

				regenerateVersionDependentXMLs(collnIDList);
			}
		} catch (Exception ex) {
			cfglogger.log(Level.SEVERE, "Exception occured while updating versions for Collections : "
					+ ex.getStackTrace());
		}
	}

	private void updateCollectionAndTargetVersions(final ArrayList<Long> collnIDList) throws Exception {
		updateCollectionAndTargetVersions(collnIDList, true, true, false);
	}

	/**
	 * @param collnIDList, collection Id list
	 * @param updateCollectionVersion, should the collection version be updated
	 * @param updateTargetVersion, should the target version be updated
	 * @param updateResetVersion, should the reset version be updated
	 * @throws Exception
	 */
	public void updateCollectionAndTargetVersions(final ArrayList<Long> collnIDList, final boolean updateCollectionVersion, final boolean updateTargetVersion, final boolean updateResetVersion) throws Exception {
		if(!updateCollectionVersion && !updateTargetVersion && !updateResetVersion){
			// Nothing to do.
			return;
		}
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		if (!collnIDList.isEmpty()) {
			UpdateQuery updateQuery = new UpdateQueryImpl("CollectionVersion");
			Criteria criteria = new Criteria(Column.getColumn("CollectionVersion", "COLLECTION_ID"),
					collnIDList.toArray(), QueryConstants.IN);
			updateQuery.setCriteria(criteria);
			if(updateTargetVersion) {
				updateQuery.setUpdateColumn("TARGET_VERSION", currentTime);
			}
			if(updateCollectionVersion) {
				updateQuery.setUpdateColumn("VERSION", currentTime);
			}
			if(updateResetVersion){
				updateQuery.setUpdateColumn("RESET_VERSION", currentTime);
			}
			SyMUtil.getPersistence().update(updateQuery);
		}
	}

	/**
	 * The customer is taken from the first id. collection.xml is rewritten for each collection,
	 * and the empty list serves only for the failure log. Metadata is then grouped by domain,
	 * platform, collection type and apply type, as in deleteAPDCollections.
	 */
	public void regenerateVersionDependentXMLs(ArrayList<Long> collnIDList) throws Exception {

		List dummyList = new ArrayList();
		Long collnID = collnIDList.get(0);
		Long customerID = (Long) DBUtil.getValueFromDB("CollnToCustomerRel", "COLLECTION_ID", collnID, "CUSTOMER_ID");
		
		for (Long collectionId : collnIDList) {
			String collnDataDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID, collectionId);
			createApplyNowConfigDataFiles(dummyList, collnDataDir, collectionId);
		}

		//	Applying latest metadata changes. 
		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin(new Join("Collection", "CollectionMetaData", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));

		//		select columns
		query.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("Collection","APPLY_TYPE"));
		query.addSelectColumn(Column.getColumn("Collection","PLATFORM_ID"));
		query.addSelectColumn(Column.getColumn("Collection","COLLECTION_TYPE"));
		query.addSelectColumn(Column.getColumn("CollectionMetaData","COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("CollectionMetaData","DOMAIN_NETBIOS_NAME"));

		query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collnIDList.toArray(), QueryConstants.IN));

		DataObject collnDO = SyMUtil.getPersistence().get(query);		

		if(!collnDO.isEmpty()){
			//			<DOMAIN, SECONDARYMAP>
			HashMap<String, HashMap> domainMap = new HashMap();
			//			<PLATFORM, collnTypeMap>
			HashMap<Integer, HashMap> platformMap;
			//			<collnType, applyTypeSet>
			HashMap<Integer, HashSet> collnTypeMap;

			Iterator iter = collnDO.getRows("CollectionMetaData");

			Row collnMetaRow;
			while (iter.hasNext()) {
				collnMetaRow = (Row) iter.next();
				//				Get collnRow Corresponding to the collnMetaRow
				Criteria collnCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collnMetaRow.get("COLLECTION_ID"), QueryConstants.EQUAL);
				Row collnRow = collnDO.getRow("Collection", collnCriteria);
				Integer applyType = (Integer) collnRow.get("APPLY_TYPE");

				Integer collnType = (Integer) collnRow.get("COLLECTION_TYPE");
				Integer platformID = (Integer) collnRow.get("PLATFORM_ID");
				String domainNetBIOSName = (String) collnMetaRow.get("DOMAIN_NETBIOS_NAME");

				if(domainMap.containsKey(domainNetBIOSName)){
					platformMap = domainMap.get(domainNetBIOSName);
				}
				else{
					platformMap = new HashMap();
				}
				if(platformMap.containsKey(platformID)){
					collnTypeMap = platformMap.get(platformID);
				}
				else{
					collnTypeMap = new HashMap();
				}

				//				set of applyTypes
				HashSet applyTypeSet;
				if(collnTypeMap.containsKey(collnType)){
					applyTypeSet = collnTypeMap.get(collnType);
				}
				else{
					applyTypeSet = new HashSet();
				}
				applyTypeSet.add(applyType);

				collnTypeMap.put(collnType, applyTypeSet);
				platformMap.put(platformID, collnTypeMap);
				domainMap.put(domainNetBIOSName, platformMap);
			}
			for(Map.Entry<String, HashMap> domainEntry : domainMap.entrySet()){
				String domainNetBIOSName = domainEntry.getKey();
				platformMap = domainEntry.getValue();
				for(Map.Entry<Integer, HashMap> platformEntry : platformMap.entrySet()){
					Integer platformID = platformEntry.getKey();
					collnTypeMap = platformEntry.getValue();
					for (Map.Entry<Integer, HashSet> collnTypeEntry : collnTypeMap.entrySet()){
						Integer collnType = collnTypeEntry.getKey();
						HashSet<Integer> applyTypeSet = collnTypeEntry.getValue();

						for (Integer applyType : applyTypeSet){
							DCMetaDataUtil.getInstance().addOrUpdateMetaData( null,collnType,applyType,applyType,domainNetBIOSName,customerID, platformID, true, true);
							// Each combination's collection metadata is generated twice, once with
							// the repwindow flags true and once with them false, so both variants
							// pick up the new versions.
							DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, domainNetBIOSName, collnType, platformID, true, true, applyType, applyType);
							DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, domainNetBIOSName, collnType, platformID, false, false, applyType, applyType);
						}

					}
				}
				DCMetaDataUtil.getInstance().generateMetaData(customerID, domainNetBIOSName, false);
			}
			DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
		}
	}

	/*
	 * Adding the user defined template for the given collection
	 */

	public Long addUserDefinedTemplate(final Long collectionID) {

		Properties userDefTempProps = new Properties();
		int userDefTemplate = 1;
		Long templateId=-1L;
		try {
			cfglogger.log(Level.INFO, "Populating user Defined Template for the collectionID" + collectionID);
			DataObject dataObject = CollectionUtil.getCollection(collectionID);
			//constructing DCTemplate properties to add corresponding row in DCTemplate table.
			Row collRow = dataObject.getRow("Collection");
			String collectionName = (String) collRow.get("COLLECTION_NAME");
			userDefTempProps.put("TEMPLATE_NAME", collectionName);

			Integer collectionType = (Integer) collRow.get("COLLECTION_TYPE");
			userDefTempProps.put("TEMPLATE_TYPE", collectionType);

			String collectionDesc = (String) collRow.get("DESCRIPTION");
			userDefTempProps.put("TEMPLATE_DESC", collectionDesc);
			userDefTempProps.put("TEMPLATE_SOURCE", userDefTemplate);

			Row dcTemplateRow = dataObject.getRow("DCTemplate");

			if (dcTemplateRow != null) {
				templateId = (Long) dcTemplateRow.get("TEMPLATE_ID");
				userDefTempProps.put("TEMPLATE_ID", templateId);
			}
			//adding corresponding DCTemplate entry
			DataObject dcTemplateDO = addorUpdateDcTemplateDO(userDefTempProps);
			if (dcTemplateDO != null && !dcTemplateDO.isEmpty()) {
				Row dcTempRow = dcTemplateDO.getRow("DCTemplate");
				templateId = (Long) dcTempRow.get("TEMPLATE_ID");
				cfglogger.log(Level.INFO, "Template ID for the corresponding colln id is " + templateId);
				//constructing relationship between the CollnID and TemplateID
				constructCollnTemplateRel(templateId, collectionID);
			} else {
				cfglogger.log(Level.INFO, "DCTemplate table is empty to populate the relation table");
			}
		} catch (Exception e) {
			cfglogger.log(Level.SEVERE, "Exceprion occured while adding UserDefinedTemplate" ,e);
		}
		return templateId;
	}

	/**
	 * Adding the corresponding entry in CollectionTemplate table.
	 *
	 * @param templateID
	 * @param collnID
	 */
	public void constructCollnTemplateRel(final Long templateID, final Long collnID) {
		try {

			Criteria criteria = new Criteria(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"), templateID,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("CollectionTemplate", "COLLECTION_ID"), collnID,QueryConstants.EQUAL));
			DataObject dataObject = SyMUtil.getPersistence().get("CollectionTemplate", criteria);

			if (dataObject.isEmpty()) {
				dataObject = SyMUtil.getPersistence().constructDataObject();
				Row collnTempRow = new Row("CollectionTemplate");
				collnTempRow.set("TEMPLATE_ID", templateID);
				collnTempRow.set("COLLECTION_ID", collnID);
				dataObject.addRow(collnTempRow);
				SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ex) {
			cfglogger.log(Level.INFO, "#### Exception while adding or updating DCTemplate do ",ex);
		}
	}

	/**
	 * getting information from passed props and adding or updating in
	 * corresponding tables
	 *
	 * @param dcTempProps
	 * @return the added DataObject, or null when an existing row was updated or on failure
	 */
	public DataObject addorUpdateDcTemplateDO(final Properties dcTempProps) {

		DataObject dcTemplateDO = null;
		try {
			if (dcTempProps == null) {
				return null;
			}
			Long templateId = (Long) dcTempProps.get("TEMPLATE_ID");
			Integer source = (Integer) dcTempProps.get("TEMPLATE_SOURCE");

			Criteria criteria = new Criteria(Column.getColumn("DCTemplate", "TEMPLATE_ID"), templateId,
					QueryConstants.EQUAL);
			criteria = criteria.and(
					new Criteria(Column.getColumn("DCTemplate", "TEMPLATE_SOURCE"), source, QueryConstants.EQUAL));

			DataObject dataObject = SyMUtil.getPersistence().get("DCTemplate", criteria);

			if (!dataObject.isEmpty()) {
				Row dcTempRow = dataObject.getRow("DCTemplate");
				dcTempRow.set("TEMPLATE_NAME", dcTempProps.get("TEMPLATE_NAME"));
				dcTempRow.set("TEMPLATE_TYPE", dcTempProps.get("TEMPLATE_TYPE"));
				dcTempRow.set("TEMPLATE_DESC", dcTempProps.get("TEMPLATE_DESC"));
				dcTempRow.set("TEMPLATE_SOURCE", dcTempProps.get("TEMPLATE_SOURCE"));
				dataObject.updateRow(dcTempRow);
				SyMUtil.getPersistence().update(dataObject);
			} else {
				dataObject = SyMUtil.getPersistence().constructDataObject();  
				Row dcTempRow = new Row("DCTemplate");
				dcTempRow.set("TEMPLATE_NAME", dcTempProps.get("TEMPLATE_NAME"));
				dcTempRow.set("TEMPLATE_TYPE", dcTempProps.get("TEMPLATE_TYPE"));
				dcTempRow.set("TEMPLATE_DESC", dcTempProps.get("TEMPLATE_DESC"));
				dcTempRow.set("TEMPLATE_SOURCE", dcTempProps.get("TEMPLATE_SOURCE"));
				dataObject.addRow(dcTempRow);
				dcTemplateDO = SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ex) {
			cfglogger.log(Level.INFO, "#### Exception while adding or updating DCTemplate do " ,ex);
		}
		return dcTemplateDO;
	}
	
    /** True when the location lies inside server.home/dc-temp, the folder the configuration forms upload to. */
    protected static boolean isInUploadFolder(String location) throws IOException {
        // Both paths are canonical, so .. segments and links are resolved before comparing. The
        // trailing separator means the dc-temp folder itself and siblings such as dc-temp2 are
        // rejected. For example, with server.home /opt/s, the location /opt/s/dc-temp/../x becomes
        // /opt/s/x and gives false.
        return new File(location).getCanonicalPath().startsWith(new File(System.getProperty("server.home"), "dc-temp").getCanonicalPath() + File.separator);
    }
}
