/*
 * Manages the life of a test-group collection on top of the base ConfigHandler: it persists,
 * modifies, deploys and permanently deletes the collection. Persist and modify run the superclass
 * steps first and then link the collection to its deployment template. A modify rewrites the
 * collection data, the configs and the filters inside one user transaction. Deploy merges the
 * collection's template rows with its first configuration into a single config, stamps a new
 * version and passes that config to the superclass. State moves between the methods through one
 * Properties map, under keys such as "collectionId", "collectionDO", "configDOList" and
 * "userName".
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ScriptLogUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.SystemException;

/**
 * Handler for test-group collections, shared through getInstance; each public operation turns a
 * failure into a SyMException after logging it.
 */
public class TestGroupHandler extends ConfigHandler {

    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
	/**
	 * Created lazily by getInstance; the public constructor can still create separate instances
	 * that do not share this one.
	 */
	private static TestGroupHandler cfgHandler = null;
	
	/**
	 * Links a persisted or modified collection to its deployment template; deployCollection later
	 * reads these links from CollnToDeployTemplate.
	 */
	DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
	
	/**
	 * Records a deploy-failure event against the collection's task when deployCollection fails.
	 */
	private DCEventLogUtil dcEventLogutil=null;
	

	public TestGroupHandler() {
		dcEventLogutil = new DCEventLogUtil();
	}
	
	/**
	 * The method is synchronized so that concurrent first calls see the null check one at a time
	 * and build only one instance.
	 */
	public static synchronized TestGroupHandler getInstance() {
		if(cfgHandler == null) {
			cfgHandler =new TestGroupHandler();
		}
		return cfgHandler;
	}

    /**
     * The superclass persist returns the props that the later steps read, including "collectionId"
     * and "collectionDO". Retry settings come last, and their errors are logged inside
     * addCollectionRetrySettings, so they never make the persist fail.
     */
    @Override
	public Properties persistCollection(Properties collectionProps) throws SyMException {
		try {
			collectionProps = super.persistCollection(collectionProps);
			tempHandler.addOrUpdateCollectionToTemplate(collectionProps);
			addCollectionRetrySettings(collectionProps);	
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while updating patch mgmt data: ", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return collectionProps;
	}
	
	
        @Override
        public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException {
    		// Deploy reads the "collectionId" and "configDOList" that the persist step left in the
    		// same props.
    		collectionProps = persistCollection(collectionProps);
    		collectionProps = deployCollection(collectionProps);
    		return collectionProps;
    	}

    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException{
        try 
        {
        	logger.log(Level.INFO,"START of persistModifiedCollection...");
			Long collectionID = (Long) collectionProps.get("collectionId");
			logger.log(Level.INFO,"Modification for the collectionID :"+collectionID);
    		// The props update runs before the transaction starts, so a rollback does not undo it.
    		collectionProps = super.updateCollectionProps(collectionProps, collectionID);
			logger.log(Level.INFO,"collectionProps updated, now the collectionProps :"+collectionProps);
    		
    		try{
				logger.log(Level.INFO,"Beginning a transaction for configuration modification...");
                // Starting the transaction first lets the collection, config and filter changes
                // commit or roll back together.
                SyMUtil.getUserTransaction().begin();
                collectionProps = super.modifyAndUpdateCollectionData(collectionProps);
				logger.log(Level.INFO,"Collection Data Modified and Updated...");
				// Deletes the collection's existing configs and saves the new ones, then puts the
				// re-read list under "configDOList".
				collectionProps = modifyAndUpdateTestGroupConfigData(collectionProps);
				logger.log(Level.INFO,"Config Data Modified and Updated...");
				
				// The filter entries arrive as Object[] wrappers; only their DataObjects are
				// stored back into the props.
				List filterDOList = modifyFilterList(collectionID, (ArrayList)collectionProps.get("filterDOList"));
				collectionProps.put("filterDOList", filterDOList);
				
    			SyMUtil.getUserTransaction().commit();
    			logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}", new Object[]{collectionID});
    			// Status and metadata are updated only after the commit, yet a failure here still
    			// goes to the rollback handler below.
    			super.updateCollectionStatus(collectionID,collectionProps);
    			logger.log(Level.INFO,"Collection Status updated");
    			super.generateMetaDataForCollProps(collectionProps);
    			logger.log(Level.INFO,"Meta data generated...");
        	}catch(Exception ex){
            	logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: Rolling back"+collectionProps, ex);
                // A rollback that fails with SystemException is thrown as code 1001; otherwise the
                // original error is thrown as 1002. In both cases the outer catch wraps it again
                // as 1002.
                try {
                    SyMUtil.getUserTransaction().rollback();
                } catch (SystemException e) {
                	logger.log(Level.WARNING, "SystemException while rolling back a collection modification.",e);
                    throw new SyMException(1001, e);
                }
                throw new SyMException(1002, ex);
        	}
			// Runs only when the transactional block finished without an exception.
			tempHandler.addOrUpdateCollectionToTemplate(collectionProps);
			logger.log(Level.INFO,"Updated the Patch Settings...");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO,"END of persistModifiedCollection...");
        return collectionProps;
    }

    	/**
    	 * Unwraps each entry's first element and keeps the non-null DataObjects in order. For
    	 * example, [[doA], [null], [doB]] gives [doA, doB], and an empty list gives an empty list.
    	 */
    	public List modifyFilterList(Long collectionID, List filterDOList) throws DataAccessException{
		List finalFilterList = new ArrayList();

			for(int i=0;i < filterDOList.size();i++){
                                Object[] filterObj = (Object[])filterDOList.get(i);
                                DataObject filterDO = (DataObject) filterObj[0];

				if(filterDO != null)
				{
					finalFilterList.add(filterDO);
				}
                        }
		return finalFilterList;
    }

    	@Override
	public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException{
			// The "generateMetaData" flag is "false" while the modification is persisted and
			// "true" again before the deploy reads the same props.
			collectionProps.put("generateMetaData", "false");
			collectionProps = persistModifiedCollection(collectionProps);
			collectionProps.put("generateMetaData", "true");
			collectionProps = deployCollection(collectionProps);
		return collectionProps;
	}
	
    @Override
	public Properties deployCollection(Long collectionId,String userName) throws SyMException {
		Properties props = null;
		try
		{
			// Props are rebuilt from stored data, so the deploy does not depend on anything the
			// caller holds.
			props = constructConfigProps(collectionId);
			if(userName == null)
			{
				// A null user falls back to the fixed system user name, so the deploy and any
				// failure event always have a "userName" value.
				userName = "DC-SYSTEM-USER";
			}
			props.put("userName",userName);
			props = deployCollection(props);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: " + props, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return props;
	} 
	
	public Properties deployCollection(Long collectionId, Integer operationType,List oldFilterDOList,String userName) throws SyMException {
		Properties props = null;
		try
		{
			props = constructConfigProps(collectionId);
			// A null or empty list leaves "oldFilterDOList" unset, so later steps do not find the
			// key at all.
			if(oldFilterDOList!=null && oldFilterDOList.size()>0){
				props.put("oldFilterDOList", oldFilterDOList);
			}
			logger.log(Level.FINE,"&&&&Properties Constructed is &&&&\n"+props);
			if(userName == null)
			{
				userName = "DC-SYSTEM-USER";
			}
			props.put("userName",userName);
			props = deployCollection(props);
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: " + props, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return props;
	}

	/**
	 * Stamps VERSION and TARGET_VERSION with the same epoch-seconds value cast to int. For
	 * example, 1,700,000,000,123 ms becomes 1,700,000,000, which fits below the int maximum of
	 * 2,147,483,647. The persisted DataObject replaces "collectionDO" so later steps see the new
	 * row. Any failure is only logged and leaves the props unchanged.
	 */
	private void addorUpdateCollectionVersion(Properties collectionProps){
		try
		{
			Long collectionId = (Long)collectionProps.get("collectionId");
			DataObject collnDO = (DataObject) collectionProps.get( "collectionDO" );
			long time = System.currentTimeMillis();
			Row collnVersionRow = collnDO.getRow("CollectionVersion");
			if(collnVersionRow == null){
				collnVersionRow = new Row("CollectionVersion");
				collnVersionRow.set("COLLECTION_ID", collectionId);
				collnVersionRow.set("VERSION",(int)(time/1000));
				collnVersionRow.set("TARGET_VERSION",(int)(time/1000));
				collnDO.addRow(collnVersionRow);
			}
			else
			{
				collnVersionRow.set("VERSION",(int)(time/1000));
				collnVersionRow.set("TARGET_VERSION",(int)(time/1000));
				collnDO.updateRow(collnVersionRow);
			}
			collnDO = SyMUtil.getPersistence().update(collnDO);
			collectionProps.put("collectionDO", collnDO);
		}
		catch(Exception exp)
		{
			logger.log(Level.WARNING,"Exception occurred while updating collection version",exp);
		}
	}

	/**
	 * Acts only when the collection has no CollectionRWStatus row. It adds one with
	 * IS_REPWINDOW_ENABLED true, persists it and records OLD_REPWINDOW_TYPE as false in the props.
	 * An existing row is left as it is, and errors are only logged.
	 */
	private void addorUpdateCollectionRWStatus(Properties collectionProps){
		try
		{
			Long collectionId = (Long)collectionProps.get("collectionId");
			DataObject collnDO = (DataObject) collectionProps.get( "collectionDO" );
			Row collnRWRow = collnDO.getRow("CollectionRWStatus");
			if(collnRWRow == null){
				collnRWRow = new Row("CollectionRWStatus");
				collnRWRow.set("COLLECTION_ID", collectionId);
				collnRWRow.set("IS_REPWINDOW_ENABLED", Boolean.TRUE);
				collnDO.addRow(collnRWRow);
				collnDO = SyMUtil.getPersistence().update(collnDO);
				collectionProps.put("collectionDO", collnDO);
				collectionProps.put("OLD_REPWINDOW_TYPE", Boolean.FALSE);
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.WARNING,"Exception occurred while updating CollectionRWStatus",exp);
		}
	}


	// Adds the default retry settings for the collection, or resets existing ones
	private void addCollectionRetrySettings(Properties collectionProps){
		try
		{
			Long collectionId = (Long)collectionProps.get("collectionId");
			DataObject collnDO = (DataObject) collectionProps.get( "collectionDO" );

			// The defaults are fixed: retry enabled, 2 retries, and a minimum of 1 for both
			// refresh and logon or startup retries.
			Boolean enableRetry = true;
			Integer noOfRetries = new Integer(2);
			Boolean enableRetryForMinRefreshRetry = true;
			Integer minRefreshRetry = new Integer(1);
			Boolean enableRetryForMinStartupRetry = true;
			Integer minLogonStartupRetry = new Integer(1);

			Row collectionRetry = null;

			// The existing retry row is looked up in the database by collection id, not taken from
			// the in-memory collectionDO.
			Criteria criteria = new Criteria(Column.getColumn("CollectionRetry",
					"COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
			DataObject dobj = SyMUtil.getPersistence().get("CollectionRetry",
					criteria);
			// With no row yet, a new one is added; otherwise the first matching row is overwritten
			// with the same defaults.
			if (dobj.isEmpty()) {
				logger.log(Level.INFO, "collectionRetry == null ");
				collectionRetry = new Row("CollectionRetry");
				collectionRetry.set("COLLECTION_ID", collectionId);
				collectionRetry.set("ENABLE_RETRY", enableRetry);
				collectionRetry.set("NO_OF_RETRIES", noOfRetries);
				collectionRetry.set("REFRESH_MIN_RETRY", minRefreshRetry);
				collectionRetry.set("LOGON_STARTUP_MIN_RETRY",
						minLogonStartupRetry);
				logger.log(Level.INFO, "CollectionRetry row constructed...");
				dobj.addRow(collectionRetry);
				SyMUtil.getPersistence().add(dobj);
			} else {
				collectionRetry = dobj.getFirstRow("CollectionRetry");
				collectionRetry.set("ENABLE_RETRY", enableRetry);
				if (enableRetry) {
					collectionRetry.set("NO_OF_RETRIES", noOfRetries);
					collectionRetry.set("REFRESH_MIN_RETRY", minRefreshRetry);
					collectionRetry.set("LOGON_STARTUP_MIN_RETRY",
							minLogonStartupRetry);
				}
				logger.log(Level.INFO, "CollectionRetry row modified...");
				dobj.updateRow(collectionRetry);

				SyMUtil.getPersistence().update(dobj);
			}

		}
		catch(Exception exp)
		{
			// Failures are logged and swallowed, so persistCollection goes on without retry
			// settings.
			logger.log(Level.WARNING,"Exception occurred while updating collection version",exp);
		}
	}


    @Override
    public Properties deployCollection(Properties collectionProps) throws SyMException {
		// The result of the flag check is not used by this method.
		isTestGroupDeployConfig (collectionProps);
		Long collectionId = (Long) collectionProps.get("collectionId");	
		String collectionName = (String)collectionProps.get("collectionName");	
		Long taskID= (Long)collectionProps.get("taskId");	
		    	
        try {
            List configDOList = (List) collectionProps.get( "configDOList" );
            // Callers that pass no config list, such as the constructConfigProps paths, get the
            // collection's stored configurations.
            if(configDOList == null) {
            	configDOList = ConfigUtil.getConfigurations(collectionId);
            }            
    		DataObject finalCfgDO = null;
    		// The template rows and the first config are merged into one DataObject. This is null
    		// when there are no configs, and that null is what goes into the list.
    		finalCfgDO = getTestGroupDataObject(collectionId, configDOList,(String)collectionProps.get("userName"));	
			List finalConfigDOList = new ArrayList();
			finalConfigDOList.add(finalCfgDO);            
			// The superclass deploys exactly this single merged config as a "Computer"
			// configuration.
			collectionProps.put( "configDOList", finalConfigDOList );
			collectionProps.put("CONFIG_TYPE", "Computer");
			// A fresh version is stamped before each deploy so the deployed collection carries a
			// new VERSION.
			addorUpdateCollectionVersion(collectionProps);
            super.deployCollection(collectionProps);
           
        }  catch (Exception ex) {
        	logger.log(Level.SEVERE,"Caught exception while deploying a collection with props: " + collectionProps,ex);
        	// Marks the collection with status code 25 before the failure is reported.
        	CollectionUtil.updateCollectionStatus(collectionId, 25);
        	// Concatenating with "" turns a missing user into the text "null" instead of throwing.
        	String userName = "" + collectionProps.get("userName");
        	Long userId = null;
        	try {
        		// A failed user lookup is only logged, so the failure event is still recorded.
        		userId = DCCoreUserHandler.getUserID(userName);
        	}
        	catch (Exception e) {
        		logger.log(Level.WARNING,"Exception while getting user id for user name : "+userName,e);
			}
        	try {
        		String i18n="desktopcentral.server.patch.config_deploy_failure";                    
        		// Remarks join the collection name and the error text with "@@@". For example,
        		// "Group1" and "timeout" give "Group1@@@timeout".
        		Object remarksArgs = collectionName+"@@@" + ex.getMessage();        		        		
        		dcEventLogutil.addEventToCollection(taskID, collectionId, EventConstant.CONFIG_DEPLOY_FAILURE,userName,null,i18n,remarksArgs, false);
			} catch (Exception ee) {
				// A failure to log the event is swallowed so that the original deploy error is
				// still rethrown.
				ee.printStackTrace();
			}    	
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }    
        return collectionProps;
    }
    
    /**
     * Loads the collection's CollnToDeployTemplate rows and merges into them only the first
     * DataObject of the config list. Any failure while loading or merging is thrown as code 1201.
     */
    private DataObject getTestGroupDataObject(Long collectionID, List tempConfigDOList,String userName) throws SyMException {
    	
		Persistence persistence = null;
		DataObject finalConfigDO = null;
		try {
			persistence = SyMUtil.getPersistence();						
			Criteria criteria = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
			finalConfigDO = persistence.get("CollnToDeployTemplate", criteria);
			logger.log(Level.INFO, finalConfigDO.toString());						
			// The template rows are queried before this check, but an empty or null list returns
			// null without merging.
			if(tempConfigDOList == null || tempConfigDOList.size() <= 0){
				return null;
			}
			DataObject tempDataObject = (DataObject) tempConfigDOList.get(0);
			finalConfigDO.merge(tempDataObject);
			logger.log(Level.INFO, "After merge: "+finalConfigDO.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyMException(1201,e);
		}
 
		logger.log(Level.FINE, "Before Deployment Settings Data : ");
		logger.log(Level.FINE, finalConfigDO.toString());
		return finalConfigDO;
    }

    /**
     * Reads "isTestGroupDeployment" as a Boolean and returns false when the key is missing; a
     * value of another type fails on the cast.
     */
    public boolean isTestGroupDeployConfig (Properties collectionProps) {
        boolean isTestGroupDeployment = false;
        if(collectionProps.get("isTestGroupDeployment")!=null){
        	isTestGroupDeployment = (Boolean)collectionProps.get("isTestGroupDeployment");
        }
        return isTestGroupDeployment;
    } 	
    
    /**
     * Deletes every stored config of the collection, then saves the first incoming config linked
     * to the collection and re-reads the stored list. It returns a two-element list: [configs from
     * the database, deleted-config list]. The second list is never filled here, so it is always
     * empty.
     */
    private List modifyAndSaveTestGroupConfigData(Long collectionID, long time, List configDOList) throws SyMException, DataAccessException {
    	logger.log(Level.INFO, "modifyAndSavePatchConfigData START");
    	    	
    	List configList = new ArrayList();
    	List finalConfigList = new ArrayList();
		List deletedConfigDOList = new ArrayList();    	
    	
        List configDOs = ConfigUtil.getConfigurations(collectionID);                 
        logger.log(Level.FINEST,"configDOs :"+configDOs);
        
        for(int i=0;i<configDOs.size();i++) {
            DataObject configDOFromDB = (DataObject) configDOs.get(i);
            logger.log(Level.FINEST,"configDOFromDB :"+configDOFromDB);
            long configDataID = (Long) configDOFromDB.getFirstValue( "ConfigData", "CONFIG_DATA_ID" ); 
			logger.log(Level.FINEST,"configDataID :"+configDataID);
			// A config linked to a task also has its TaskDetails row deleted before the config
			// itself is removed.
			if(configDOFromDB.containsTable("ConfigDataToTask")){
            	long taskID = (Long) configDOFromDB.getFirstValue( "ConfigDataToTask", "TASK_ID" ); 			
            	logger.log(Level.FINEST,"taskID :"+taskID);
        		Criteria criteria = new Criteria(Column.getColumn("TaskDetails","TASK_ID"),taskID,QueryConstants.EQUAL);
        		SyMUtil.getPersistence().delete(criteria);
			}
			ConfigUtil.deleteConfiguration(configDataID);
			logger.log(Level.FINEST,"deleted this config DO & task details");
        }
        logger.log(Level.INFO,"Deleted test group config table data from DB");
        
        // Incoming entries are Object[] wrappers whose first element is the DataObject, unlike the
        // plain DataObjects that ConfigUtil returns. Only the first entry is saved.
        Object[] configObj = (Object[]) configDOList.get(0);
        DataObject configDO = (DataObject) configObj[0];
        logger.log(Level.FINEST,"DataObject from DO :"+configDO);
        DBUtil.setColumnValue( configDO, "ConfigData", "MODIFIED_TIME", new Long(time) );
        logger.log(Level.INFO,"MODIFIED_TIME column value is set in ConfigData Rows:");
        logger.log(Level.FINEST,"After updating MODIFIED_TIME configDO is:"+configDO);
        
		int tablesize = configDO.size("ConfigData");
		// Link rows are built only when size does not return -1 for ConfigData.
		if(tablesize != -1){
			Iterator configData = configDO.getRows("ConfigData");
			int count=0;
			Row r;
			while(configData.hasNext()){
				r = (Row) configData.next();
				Object cfgDataID = r.get("CONFIG_DATA_ID");
				Row cfgDataToCollection = new Row("CfgDataToCollection");
				cfgDataToCollection.set("CONFIG_DATA_ID", cfgDataID);
				cfgDataToCollection.set("COLLECTION_ID", collectionID );
				// ORDER_OF_EXECUTION follows iteration order, so three ConfigData rows get 0, 1
				// and 2.
				cfgDataToCollection.set("ORDER_OF_EXECUTION", new Integer(count) );	
				configDO.addRow(cfgDataToCollection);	
				count++;
			}
		}
		logger.log(Level.INFO,"CfgDataToCollection Rows also added in configDO.");
		logger.log(Level.FINEST,"Now the configDO is :"+configDO);
        // A single update writes the ConfigData rows together with their new CfgDataToCollection
        // links.
        configDO = SyMUtil.getPersistence().update( configDO );
        logger.log(Level.INFO,"Updated the configDO in DB");
        logger.log(Level.FINEST,"Now the configDO is :"+configDO);
        ConfigUtil.updateConfigTypeSummary( configDO );
        logger.log(Level.INFO,"ConfigTypeSummary table is updated in DB");
        // Re-reading returns the configs as stored, and these replace "configDOList" in the props.
        finalConfigList = ConfigUtil.getConfigurations(collectionID);
		configList.add(finalConfigList);
		configList.add(deletedConfigDOList);
		logger.log(Level.INFO,"END of modifyAndSavePatchConfigData in PatchConfigHandler");
		return configList;
    }  

	/**
	 * Unpacks the two-element result into "configDOList" and "deletedConfigDOList".
	 */
	private Properties modifyAndUpdateTestGroupConfigData(Properties collectionProps) throws Exception
    {
		try{
	    	logger.log(Level.INFO, "START of modifyAndUpdatePatchConfigData in PatchConfigHandler");

			List configDOList = (List) collectionProps.get( "configDOList" );
			Long time = (Long)collectionProps.get("time");
			Long collectionID = (Long)collectionProps.get("collectionId");
			List configList = modifyAndSaveTestGroupConfigData(collectionID,time,configDOList);
			List finalConfigList = (List) configList.get(0);	
			List deletedConfigDOList = (List) configList.get(1);	
		    collectionProps.put("configDOList", finalConfigList );
			collectionProps.put("deletedConfigDOList",deletedConfigDOList);
			logger.log(Level.INFO, "END of modifyAndUpdatePatchConfigData in PatchConfigHandler");
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception while modifying and saving Config data : ",ex);
            // Rethrowing lets persistModifiedCollection roll back its transaction.
            throw ex;
		}
		return collectionProps;
    }

    @Override
    public Properties deleteCollection(Long collectionId) throws SyMException {
        Properties props = null;
        try {
    		logger.log(Level.INFO, "Permanent delete invoked for collection Id -> " + collectionId);
			WakeOnLanDataUpdator.getInstance().deleteWOLTasks(collectionId);
        	// Must be loaded before the database rows are deleted, because metadata generation and
        	// folder cleanup later read from this snapshot.
        	props = constructConfigProps(collectionId);
        	List configDOList = (List) props.get("configDOList");
        	
			// A pending agent request is keyed by collection, for example "Collection:42" for id
			// 42.
			String reqKey = "Collection:"+collectionId;
			AgentRequestHandler.getInstance().removeRequest(reqKey);
			
        	DataObject collectionDO = (DataObject) props.get("collectionDO");
			
        	Integer collectionType = (Integer) collectionDO.getFirstValue( "Collection", "COLLECTION_TYPE" );
        	Integer platFormID = (Integer) collectionDO.getFirstValue( "Collection", "PLATFORM_ID" );
        	Integer collnState = (Integer) collectionDO.getFirstValue( "Collection", "COLLECTION_STATE" );
        	// Stays false when the collection has no CollectionRWStatus row.
        	Boolean rwType = Boolean.FALSE;
			Long customerID = null;
        	if(collectionDO != null && !collectionDO.isEmpty()){
				customerID = (Long) collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
				if(collectionDO.containsTable("CollectionRWStatus"))
				{
					rwType = (Boolean)collectionDO.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
				}		
			}
        	List filterDOList = (List) props.get("filterDOList");
			List nameSpaces = null;
			Integer filterType=FilterUtil.getFilterType(collectionId);
			// For filter types 10 and 12 the namespaces come from the customer; for other types
			// they come from the collection's filters.
			if(filterType.intValue()!=12 && filterType.intValue()!=10){
				nameSpaces = getDomainNetBIOSNames(filterDOList);
			}
			else{
				nameSpaces=getDomainNetBIOSNames(customerID);
			}

			// The deployed folders are looked up before the collection is deleted, so they can be
			// removed afterwards.
			List collnFolders = DCMetaDataUtil.getInstance().getDeployedCollectionFolders(collectionId, customerID);
			DataObject configDO = (DataObject) ((List)props.get("configDOList")).get(0);

			// The collection's task details are deleted before the collection itself.
			if(configDO.containsTable("ConfigDataToTask")){
				long taskID = (Long) configDO.getFirstValue( "ConfigDataToTask", "TASK_ID" );
				Criteria criteria = new Criteria(Column.getColumn("TaskDetails","TASK_ID"),taskID,QueryConstants.EQUAL);
				SyMUtil.getPersistence().delete(criteria);
			}

			AlertsUtil alertUtil = new AlertsUtil();
			alertUtil.deleteAlert("test-group-alert", collectionId);

			CollectionUtil.deleteCollection(collectionId);
    		logger.log(Level.INFO, "Collection removed from DB ");
    		
    		// Metadata is regenerated for each namespace so that targets drop the deleted
    		// collection; the "genereteTrashMeta" flag in the props reaches generateMetaDataXMLs.
    		if(collectionDO != null && !collectionDO.isEmpty()){
				int nsSize = nameSpaces.size();
				for(int s=0;s<nsSize;s++){
    				String ns = (String) nameSpaces.get(s);
					addOrUpdateAffectedMetaData(configDOList, collectionId, collectionType,customerID, ns, rwType);
    			}
    			logger.log(Level.INFO, "trash.xml version updated. included domains->"+nameSpaces);
    			props.put("genereteTrashMeta", true);
				generateMetaDataXMLs(nameSpaces, collectionId, collectionType,platFormID, customerID, collnState, props);
        	}
			logger.log(Level.INFO, "DeleteCollection: colln folders: "+ collnFolders+ "\t for collectionId: "+collectionId+ "\t customerID: "+customerID);
			deleteCollectionMetaDataFolders(collnFolders);
			
			// The file directories are resolved with the customer id from CustomerInfoUtil, not
			// with the customerID read from the collection.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			String desFileDir = ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(customerId, collectionId);
			ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);

			desFileDir =  ScriptLogUtil.getCollectionLogDirectory(customerId, collectionId);
			// The script-log and mobileconfig folders are deleted only when they exist, so a
			// collection without them still deletes without error.
			if(ApiFactory.getFileAccessAPI().isDirectory(desFileDir))
			{
				logger.log(Level.INFO, "Deleting Custom Script Logs Folder: "+ desFileDir);
				ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
			}

			String mobileconfigdir = DCMetaDataUtil.getInstance().getMobileconfigDir(customerId, collectionId);
			if(ApiFactory.getFileAccessAPI().isFileExists(mobileconfigdir))
			{
				logger.log(Level.INFO, "DeleteCollection: colln mobileconfig folders: "+ mobileconfigdir);
				ApiFactory.getFileAccessAPI().deleteDirectory(mobileconfigdir);
			}
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting a collection with collectionId: " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return props;
    }
    
    
    /**
     * Reloads the collection, stamps a new version, makes sure a replication-window status row
     * exists and redeploys it. The version and status helpers log their own errors and continue,
     * so only construction or deploy failures reach the catch.
     */
    public void persistAndDeployVersionModifiedCollection(Long collectionId) throws SyMException {
    	Properties props = null;
		try
		{
			props = constructConfigProps(collectionId);
			addorUpdateCollectionVersion(props);
			// The "generateTargetData" flag is set to "false" for this redeploy.
			props.put("generateTargetData", "false");
			addorUpdateCollectionRWStatus(props);
			deployCollection(props);
			logger.log(Level.INFO,"Updated the Collection Version...");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while modifying a collection version with props: " + props, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}
    	logger.log(Level.INFO,"END of persistAndDeployVersionModifiedCollection...");
    }
}
