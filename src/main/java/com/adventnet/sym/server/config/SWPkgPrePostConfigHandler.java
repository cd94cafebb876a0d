/*
 * Creates, deploys, loads, modifies and deletes collections built from software package pre/post
 * configurations, with the shared work inherited from ConfigHandler. Each write path has three
 * stages: database work inside a user transaction, then status and audit updates after the commit,
 * then post-handling. The post-handling is passed to the file/folder, shortcut, custom registry
 * and custom script handlers whose check matches the collection properties. The same Properties
 * object carries the collection DataObject, ids and config lists from one step to the next, and
 * each step reads keys an earlier step wrote. Deployment writes the collection's config data files
 * into a per-collection folder, and deletion removes that folder after the database rows.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.SystemException;

public class SWPkgPrePostConfigHandler extends ConfigHandler {
    
    /**
     * Lazily created shared instance handed out by getInstance; the constructor is public, so
     * callers that use new get separate instances.
     */
    private static SWPkgPrePostConfigHandler cfgHandler = null;
    private Logger logger = Logger.getLogger("SWDeploymentLogger");
    private DCEventLogUtil dcEventLogutil = null;
    
    public SWPkgPrePostConfigHandler(){
    	dcEventLogutil = new DCEventLogUtil();
    }
    
    /**
     * Synchronized so that two threads calling this for the first time cannot both see null and
     * create two instances.
     */
    public static synchronized SWPkgPrePostConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new SWPkgPrePostConfigHandler();
        }
        return cfgHandler;
	}
        
	/**
	 * Gives false when the key is absent; a stored value that is not a Boolean, such as the String
	 * "true", makes the cast throw ClassCastException.
	 */
	public boolean isSWPkgPrePostConfig(Properties prop) {
        boolean returnType = false;
        Boolean isSWPkgPrePostConfig = (Boolean) prop.get("isSWPkgPrePostConfig");
        if (isSWPkgPrePostConfig != null) {
            returnType = isSWPkgPrePostConfig;
        }
        return returnType;
    }
    
	@Override
	public Properties persistCollection(Properties collectionProps) throws SyMException {
	    Properties returnHash = null;
	    returnHash = persistSWPrePostCollection(collectionProps);
	    if (collectionProps.get("sourceCustId") != null) {
            returnHash.put("sourcePkgCustId", collectionProps.get("sourceCustId"));
        }
	    returnHash = persistSWPrePostCollnPostHandling(collectionProps, returnHash);
	    return returnHash;
	}
	
	/**
	 * The checks are independent, so several handlers can run for one collection; each receives
	 * the Properties returned by the previous one, and the last result is returned.
	 */
	private Properties persistSWPrePostCollnPostHandling(Properties props, Properties returnHash)
            throws SyMException {
        if (FileFolderConfigHandler.getInstance().isFileFoderConfig(props)) {
            returnHash = FileFolderConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
        }
        
        if (ShortcutConfigHandler.getInstance().isShortcutConfig(props)) {
            returnHash = ShortcutConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
        }
        
        if (CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)) {
            returnHash = CustomRegistryConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
        }
        
        if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
        	returnHash = CustomScriptConfigHandler.getInstance().persistCollectionPostHandling(returnHash);
        }
        return returnHash;
    }
	
	/**
	 * The collection and its config data are added in one transaction, so a failure in either
	 * rolls back both; status and user audit updates run after the commit.
	 */
	private Properties persistSWPrePostCollection(Properties collectionProps) throws SyMException {
        Long collectionID = null;
        String collectionName = null;
        try {
            logger.log(Level.INFO,"persistCollection: Begining a transaction for collection addition...");
            SyMUtil.getUserTransaction().begin();
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            logger.log(Level.FINE,"collectionDO before adding to DB:"+collectionDO);

            // The DataObject returned by add is kept because COLLECTION_ID is read from it, and
            // that value is filled in by the persistence layer.
            collectionDO = SyMUtil.getPersistence().add(collectionDO);           

            Row collectionRow = collectionDO.getRow("Collection");
            collectionID = (Long) collectionRow.get("COLLECTION_ID");

            List configDOList = (List) collectionProps.get("configDOList");
            // saveConfigData runs inside the same transaction, linking each config DataObject to
            // the new collection id.
            List finalConfigList = saveConfigData(collectionID,configDOList);
            SyMUtil.getUserTransaction().commit();
            logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}",new Object[]{collectionID});
                          
            // actionToPerform must be a non-null Integer, or unboxing throws into the catch below;
            // 9 is stored as the status unchanged and any other value is stored as 1.
            int status = (Integer)collectionProps.get("actionToPerform");
            if(status==9) {
            	CollectionUtil.updateCollectionStatus(collectionID, 9);
            } else {
                CollectionUtil.updateCollectionStatus(collectionID, 1);
            }
            Long userID = (Long) collectionProps.get("userID");            
            DCUserAuditUtil.getInstance().addUserToCollection(collectionID, userID);
            collectionName = (String) collectionRow.get("COLLECTION_NAME");
            
            // Writes the persisted DataObject, id, name and saved config list back into the input
            // Properties, which is the object returned to persistCollection.
            collectionProps.put("collectionDO", collectionDO);
            collectionProps.put("collectionId", collectionID);
            collectionProps.put("collectionName", collectionName);
            collectionProps.put("configDOList", finalConfigList);
            
       }catch (Exception ex) {
            logger.log(Level.SEVERE,"Caught exception while adding a collection with props: Rolling back"+collectionProps,ex);
            try {
                SyMUtil.getUserTransaction().rollback();
            } catch (SystemException e) {
                logger.log(Level.WARNING,"SystemException while rolling back a collection addition.",e);
                
                throw new SyMException(1001,e);
            }
            throw new SyMException(1002, ex);
        }
        return collectionProps;
    }
	
	@Override
	public Properties deployCollection(Properties props)throws SyMException{


                Long taskId = (Long) props.get("taskId");
                Long collectionId = (Long) props.get("collectionId");
                String collectionName = (String) props.get("collectionName");
                String userName = (String) props.get("userName");
                String i18n = null;
                Integer status = Integer.valueOf(101);
                try {
                       // A missing userName falls back to the system user name.
                       if(userName == null) {
                    	   userName = "DC-SYSTEM-USER";
                       }
                       List configDOList = (List) props.get("configDOList");
                       CollectionUtil.updateCollectionStatus(collectionId, 2, Boolean.TRUE);
                       generateAllDependentXMLs(props);
                       
                       i18n = "desktopcentral.server.patch.task.config_deploy_success";
                       String s = collectionName;                  
                }       
                catch (Exception ex) {
                       logger.log(Level.SEVERE,"Caught exception while deploying a collection with props: "+ props,ex);
                       i18n = "desktopcentral.server.patch.config_deploy_failure";
                       Object remarksArgs = collectionName +"@@@"+ ex.getMessage();                       
                       CollectionUtil.updateCollectionStatus(collectionId, 25);
                       throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
                }
                return props;
    }
	
	@Override
	 public void generateAllDependentXMLs(Properties props) throws Exception {
	        Long collectionId = (Long) props.get("collectionId");
	        List configDOList = (List) props.get("configDOList");
	        List deletedConfigDOList = (List) props.get("deletedConfigDOList");
	        DataObject collnDO = (DataObject) props.get("collectionDO");
	        // -1 is the value used when the collection has no CollnToCustomerRel row; it selects
	        // the folder lookup that takes no customer id.
	        Long customerID = -1l;
	        if (collnDO.containsTable("CollnToCustomerRel")) {
	            customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
	        }
	        configDOList =  customizeConfigDO(configDOList);
	        if (deletedConfigDOList != null && deletedConfigDOList.size() > 0) {
	            ConfigHandler.getInstance().cleanupConfigDataFiles(collectionId, deletedConfigDOList,customerID);
	        }
	        String collnDataDir = " ";
	        // A collection with customer 5 and id 40 resolves its folder through
	        // checkAndCreateCollnDir(5, 40), while a -1 customer uses checkAndCreateCollnDir(40).
	        if (customerID != null && customerID == -1l) {
	        	collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(collectionId);
	        } else {
	        	collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionId);
	        }
	        configDOList = ConfigHandler.getInstance().mergeConfigDOForFiles(props);
	        createConfigDataFiles(configDOList,collnDataDir);
            createApplyNowConfigDataFiles(configDOList,collnDataDir,collectionId);
	    }
	
	@Override
    public DataObject getCollectionDO(Long collectionId) throws Exception {
        DataObject resultDO = null;
        DataObject collMetaDO = null;
        try {
            String baseTblName = "Collection";
            SelectQuery query =    new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "CfgDataToCollection",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTblName, "CollectionVersion",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTblName, "CollectionStatus",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTblName, "CollnToCustomerRel",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(baseTblName, "CollectionRetry",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(baseTblName, "CollnActivePeriod",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(baseTblName, "CollectionRWStatus",new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("ConfigData","Configuration",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("Configuration","ConfigFileName",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},Join.LEFT_JOIN));

            Column collectionIDCol = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
            // The filter is on the link table's COLLECTION_ID, so only collections that have at
            // least one config data row can match.
            Criteria applyTypeCri = new Criteria(collectionIDCol, collectionId, QueryConstants.EQUAL);
        
            query.setCriteria(applyTypeCri);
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
            query.addSelectColumn(Column.getColumn("ConfigData", "*"));
            query.addSelectColumn(Column.getColumn("CollnActivePeriod", "*"));
            query.addSelectColumn(Column.getColumn("CollectionRWStatus", "*"));
            resultDO = SyMUtil.getPersistence().get(query);
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
            collMetaDO = getCollMetaDataDO(collectionId);
            resultDO.merge(collMetaDO);    

        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Caught exception ",ex);
            throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
        }
        return resultDO;
    }
	
	@Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        Properties returnHash = null;
        //pre-handling
        returnHash = persistModifiedSWPrePostCollnPreHandling(collectionProps, returnHash);
        logger.log(Level.INFO,"While package modify persistModifiedSWPrePostCollnPreHandling completed ");
        
        //Main Modify process
        returnHash = persistModifiedSWPrePostCollection(collectionProps);
        logger.log(Level.INFO,"While package modify persistModifiedSWPrePostCollection completed ");
        returnHash = persistModifiedSWPrePostCollnPostHandling(collectionProps, returnHash);
        logger.log(Level.INFO,"While package modify persistModifiedSWPrePostCollnPostHandling completed ");
        return returnHash;
    }
	
	@Override
	protected List modifyAndSaveConfigData(Long collectionID, long time, List configDOList) throws SyMException, DataAccessException,Exception {
	    logger.log(Level.INFO,"modifyAndSaveConfigData !!!");
	    List configList = new ArrayList();
	    List finalConfigList = new ArrayList();
	    List deletedConfigDOList = new ArrayList();
	    // Each config takes its ORDER_OF_EXECUTION from element 1 of its own pair; the value is
	    // reassigned from the next pair before it is used again, so the increments below do not
	    // carry over. For example, pairs ordered 3 and 7 are stored as 3 and 7.
	    Integer orderOfExecution = 0;
        List configDOs = ConfigUtil.getConfigurations(collectionID);
        logger.log(Level.FINE,"configDOs :"+configDOs);
        for (int i = 0; i < configDOs.size(); i++) {
            DataObject configDOFromDB = (DataObject) configDOs.get(i);
            logger.log(Level.FINE,"DataObject from DB :"+configDOFromDB);
            int configID = (Integer) configDOFromDB.getFirstValue("ConfigData","CONFIG_ID");
            logger.log(Level.INFO,"configID from DB :"+configID);
            long configDataID = (Long) configDOFromDB.getFirstValue("ConfigData","CONFIG_DATA_ID");
            logger.log(Level.INFO,"configDataID from DB :"+configDataID);
            // Index of the incoming pair matching this CONFIG_ID, or -1 when the stored config no
            // longer appears in the request.
            int index = getDataObjectForConfig(configID, configDOList);
            logger.log(Level.INFO,"getDataObjectForConfig returned :"+index);            
            if (index != -1) {
                logger.log(Level.INFO,"index != -1");
                Object[] configObj = (Object[]) configDOList.get(index);
				DataObject configDO = (DataObject) configObj[0];
				orderOfExecution  = (Integer) configObj[1];
                logger.log(Level.FINE,"DataObject from DO :"+configDO);
                // The three delete passes strip the special config rows, the config data item rows
                // and the filter-based action rows from the stored copy, so the rows copied from
                // the incoming DataObject replace them rather than add to them. The item ID list
                // is gathered across every stored config of the collection, not just this one.
                configDOFromDB = ConfigUtil.deleteSpecialConfig(configDOFromDB,Long.valueOf(configDataID), Integer.valueOf(configID));                
                List configDataItemListFromDB = getConfigDataItemIDsList(configDOs);
                configDOFromDB = ConfigUtil.deleteSpecialConfig(configDOFromDB,Long.valueOf(configDataID),configDataItemListFromDB,Integer.valueOf(configID));
                List filterListFromDB = getFilterIDList(configDOFromDB);
                configDOFromDB = ConfigUtil.deleteSpecialActionConfig(configDOFromDB,configDataID,filterListFromDB,configID);
                
                logger.log(Level.FINE,"After deleting :"+configDOFromDB);
                // Rows of these tables are not copied from the incoming DataObject, so the stored
                // ConfigData row, its status, summary and collection link keep their identity; the
                // CONFIG_DATA_ID column is skipped so the stored id is not overwritten.
                List excludeTableList = new ArrayList();
                List excludeColumnList = new ArrayList();
                excludeTableList.add("ConfigData");
                excludeTableList.add("ConfigDataItem");
                excludeTableList.add("ConfigDataStatus");
                excludeTableList.add("CfgDataToCollection");
                excludeTableList.add("TargetStatusSummary");
                excludeColumnList.add("CONFIG_DATA_ID");
                List configDataItemList = getCfgDataItemIDsfromObj(configDOList);
                configDataItemListFromDB = getConfigDataItemIDsList(configDOs);
                configDOFromDB = ConfigUtil.updateConfigDataItemRows(configDOFromDB,configDO,configDataID,configDataItemListFromDB,configID,configDataItemList);
                DBUtil.insertRowsInDO(configDOFromDB, configDO, excludeTableList, excludeColumnList);
                logger.log(Level.FINE,"after inserting rows :"+configDOFromDB);
                DBUtil.setColumnValue(configDOFromDB,"ConfigData","MODIFIED_TIME",Long.valueOf(time));
                logger.log(Level.FINE,"after setting MODIFIED_TIME :"+configDOFromDB);
                // Re-points the filter and config data references in the newly inserted rows to
                // the existing configDataID.
                configDOFromDB = ConfigUtil.setFilterID(configDOFromDB, configDataID,configID);
                configDOFromDB = ConfigUtil.setConfigDataID(configDOFromDB, configDataID,configID);
                logger.log(Level.FINE,"after setting ConfigDataID :"+configDOFromDB);
                logger.log(Level.INFO,"deletedConfigDOList.size() > 0");                
	            // The order is written onto the existing link row, so a config that is kept can
	            // move position without being re-linked to the collection.
	            Row cfgDataToCollection = configDOFromDB.getRow("CfgDataToCollection");
	            cfgDataToCollection.set("ORDER_OF_EXECUTION", orderOfExecution);
	            configDOFromDB.updateRow(cfgDataToCollection);
	            logger.log(Level.FINEST,"Order of execution updated...");
	            orderOfExecution++;
                configDOFromDB = SyMUtil.getPersistence().update(configDOFromDB);
                logger.log(Level.FINE,"configDO updated in DB!!!"+configDOFromDB);                
                finalConfigList.add(configDOFromDB);
                logger.log(Level.INFO,"configDOFromDB added in List!!!");
                // Removes the matched pair so that the loop for new configs does not add it a
                // second time; later indices shift, but the lookup is repeated for each stored
                // config.
                configDOList.remove(index);
        	} else {
                logger.log(Level.INFO,"This Config is not present now");
                ConfigUtil.deleteConfiguration(configDataID);
                logger.log(Level.INFO,"deleted this config DO");
                deletedConfigDOList.add(configDOFromDB);
                logger.log(Level.INFO,"added this config DO in deletedConfigDOList");
            }
        	// Runs for kept and deleted configs alike, using the DataObject as it stands after the
        	// update or deletion.
        	ConfigUtil.updateConfigTypeSummary(configDOFromDB);
        }

        logger.log(Level.INFO,"Now the configDOList size after deleting:"+configDOList.size());
        // Only pairs that matched no stored CONFIG_ID remain here, and each is added as a new
        // config linked to the collection.
        for (int i = 0; i < configDOList.size(); i++) {
            logger.log(Level.INFO,"Adding new config DO :"+i);
            Object[] configObj = (Object[]) configDOList.get(i);
			DataObject configDO = (DataObject) configObj[0];
			orderOfExecution  = (Integer) configObj[1];
            logger.log(Level.FINE,"configDO in this iteration :"+configDO);
            configDO = addConfigDO(configDO, orderOfExecution,collectionID);
            logger.log(Level.FINE,"configDO after adding :"+configDO);
            finalConfigList.add(configDO);
            ConfigUtil.updateConfigTypeSummary(configDO);
            logger.log(Level.INFO,"configDO added in finalConfigList");
            orderOfExecution++;
        }
        // The list is replaced by a fresh read, so index 0 of the result reflects what the
        // database holds after all updates and additions.
        finalConfigList = ConfigUtil.getConfigurations(collectionID);           
	    configList.add(finalConfigList);
	    configList.add(deletedConfigDOList);
	    return configList;
    }
	
	/**
	 * Flattens the config data item IDs of every DataObject in the list into one list, in list
	 * order.
	 */
	public List getConfigDataItemIDsList(List configDOList){
		List configDatItemIDList = new ArrayList();
		for (int i = 0; i < configDOList.size(); i++) {
            DataObject configDO = (DataObject) configDOList.get(i);
            List configDataItemList = getConfigDataItemIDList(configDO);
            configDatItemIDList.addAll(configDataItemList);
        }
        return configDatItemIDList;
	}
	
	/**
	 * Same flattening as getConfigDataItemIDsList, but for the incoming Object[] pairs, taking the
	 * DataObject from element 0.
	 */
	public List getCfgDataItemIDsfromObj(List configDOList){
		List configDatItemIDList = new ArrayList();
		DataObject configDO = null;
		for (int i = 0; i < configDOList.size(); i++) {
			Object[] configObj = (Object[]) configDOList.get(i);
			configDO = (DataObject) configObj[0];
            List configDataItemList = getConfigDataItemIDList(configDO);
            configDatItemIDList.addAll(configDataItemList);
        }
        return configDatItemIDList;
	}
	
	
	/**
	 * Collects FILTER_ID values from the Filter rows; when reading fails, the stack trace is
	 * printed and the IDs gathered so far are returned, so callers always get a list.
	 */
	private List getFilterIDList(DataObject configDO){
		List filterIDList = new ArrayList();
		try {
			Iterator<Row> itr = configDO.getRows("Filter");
			while(itr.hasNext()) {
				Row row = itr.next();
				filterIDList.add(row.get("FILTER_ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filterIDList;
	}
	
	
    
    
    /**
     * Only the shortcut and custom registry handlers take part in pre-handling, and both receive
     * the original props. When both match, the registry handler's result replaces the shortcut
     * handler's.
     */
    private Properties persistModifiedSWPrePostCollnPreHandling(Properties props, Properties returnHash)
            throws SyMException {
                 
        if (ShortcutConfigHandler.getInstance().isShortcutConfig(props)) {
            returnHash = ShortcutConfigHandler.getInstance().persistModifiedCollectionPreHandling(props);
        }        
        if (CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)) {
            returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollectionPreHandling(props);
        }
        
        return returnHash;
    }
    
	/**
	 * Same chaining as creation post-handling, with the modify variants: each matching handler
	 * gets the previous handler's returned Properties.
	 */
	private Properties persistModifiedSWPrePostCollnPostHandling(Properties props, Properties returnHash)
            throws SyMException {
        if (FileFolderConfigHandler.getInstance().isFileFoderConfig(props)) {
            returnHash = FileFolderConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
        }
        
        if (ShortcutConfigHandler.getInstance().isShortcutConfig(props)) {
            returnHash = ShortcutConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
        }
        
        if (CustomRegistryConfigHandler.getInstance().isCustomRegistryConfig(props)) {
            returnHash = CustomRegistryConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
        }
        
        if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){
        	returnHash = CustomScriptConfigHandler.getInstance().persistModifiedCollectionPostHandling(returnHash);
        }    
       	return returnHash;
    }
	
	/**
	 * Collection props are refreshed before the transaction. Collection data and then config data
	 * are updated inside it, and config data is modified second so it can use the props written by
	 * the collection step. After the commit, the status is updated and the pending agent request
	 * for the collection is removed. Any inner SyMException, including rollback failure code 1001,
	 * is caught again by the outer handler, so the caller always gets code 1002 with the inner
	 * exception as its cause.
	 */
	public Properties persistModifiedSWPrePostCollection(Properties collectionProps) throws SyMException {
            try {
                logger.log(Level.INFO,"START of persistModifiedCollection... in ConfigHandler");
                Long collectionID = (Long) collectionProps.get("collectionId");               
                logger.log(Level.INFO,"Modification for the collectionID :"+collectionID);
                collectionProps = updateCollectionProps(collectionProps, collectionID);                
                logger.log(Level.FINE,"collectionProps updated, now the collectionProps :"+collectionProps);
                
                try {
                    logger.log(Level.INFO,"Begining a transaction for configuration modification...");
                    SyMUtil.getUserTransaction().begin();
                    
                    collectionProps = modifyAndUpdateCollectionData(collectionProps);
                    logger.log(Level.INFO,"Collection Data Modified and Updated...");
                    collectionProps = modifyAndUpdateConfigData(collectionProps);
                    logger.log(Level.INFO,"Config Data Modified and Updated...");
                    
                    SyMUtil.getUserTransaction().commit();
                    logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}",new Object[]{collectionID});
                    updateCollectionStatus(collectionID,collectionProps);
                
					logger.log(Level.INFO,"Collection Status updated");
					
					// The key is the literal prefix followed by the id, e.g. collection 57 gives
					// "Collection:57".
					String requestKey = "Collection:"+collectionID;
                    AgentRequestHandler.getInstance().removeRequest(requestKey);
                }catch (Exception ex) {
                    logger.log(Level.SEVERE,"Caught exception while adding a collection with props: Rolling back"+collectionProps,ex);
                    try {
                        SyMUtil.getUserTransaction().rollback();
                    } catch (SystemException e) {
                        logger.log(Level.WARNING,"SystemException while rolling back a collection addition.",e);
                        
                        throw new SyMException(1001,e);
                    }
                    throw new SyMException(1002, ex);
                }
                
                return collectionProps;
            }catch (Exception ex) {
                logger.log(Level.SEVERE,"Caught exception while modifying a collection with props: "+ collectionProps,ex);
                throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
            }
   }
	
	@Override
    public Properties deleteCollection(Long collectionId) throws SyMException {
        Properties props = null;
        props = deleteSWPrePostCollection(collectionId);
        return props;
    }
    
    
    /**
     * Sets a true flag for each recognised CONFIG_ID, so a collection with both file/folder and
     * custom script configs gets both flags. Other config ids add nothing. On DataAccessException,
     * the flags set so far are kept and the loop stops.
     */
    private Properties setConfigSpecificProps(Properties collProps,List configList){
        try{
            for (int i=0; i<configList.size(); i++) {
                DataObject configdataDO = (DataObject)configList.get(i);
                Row configRow = configdataDO.getRow("ConfigData");
                int currentConfigID = (Integer)(configRow.get("CONFIG_ID"));
                if(currentConfigID == ConfigConstants.FILE_FOLDER){
                    collProps.put("isFileFolderConfig",true);
                }
                else if(currentConfigID == ConfigConstants.SHORTCUT){
                    collProps.put("isShortcutConfig",true);
                }
                else if(currentConfigID == ConfigConstants.CUSTOM_REGISTRY){
                    collProps.put("isCustomRegistryConfig",true);
                }
                else if(currentConfigID == ConfigConstants.CUSTOM_SCRIPT){
                    collProps.put("containsCustomScriptConfig",true);
                }
            }
        }catch(DataAccessException e){
            logger.log(Level.SEVERE,"Caught exception while while setting specific config props: "+collProps,e);
        }
        return collProps;
    }
    
    /**
     * Only the file/folder and custom script handlers have delete post-handling; the flags come
     * from configProps built before the database rows were removed.
     */
    private void deleteSWPrePostCollnPostHandling(Long collectionId, Properties props) throws SyMException {        
        if (FileFolderConfigHandler.getInstance().isFileFoderConfig(props)) {
            FileFolderConfigHandler.getInstance().deleteCollectionPostHandling(collectionId);
        }
        
        if(CustomScriptConfigHandler.getInstance().containsCustomScriptConfig(props)){            
        	CustomScriptConfigHandler.getInstance().deleteCollectionPostHandling(collectionId);
        }
    }
    
    /**
     * The customer id and config types are read before super.deleteCollection removes the rows. If
     * reading the configurations fails, the list stays empty, so no flags are set and no
     * post-handling runs.
     */
    private Properties deleteSWPrePostCollection(Long collectionId) throws SyMException {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
        List configList = new ArrayList();
        try {
            configList = ConfigUtil.getConfigurations(collectionId);
        } catch (Exception e) {
            logger.log(Level.WARNING,"Caught exception while reading configurations of collection: "+collectionId,e);
        }
        Properties configProps = setConfigSpecificProps(new Properties(), configList);
        Properties props = super.deleteCollection(collectionId);
        logger.log(Level.INFO,"Collection id:"+collectionId);
        logger.log(Level.INFO,"Collection deleted in DB");
        List collnFolders= new ArrayList();
        // Default path is <client data dir>/collections/<id>; when a customer id is found, the
        // customer's client data dir is used instead, e.g. collection 40 ends in collections/40
        // under that customer's directory.
        String collnPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "collections" + File.separator + collectionId;
        if(customerID != null){
            collnPath = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "collections" + File.separator + collectionId;
        }
        collnFolders.add(collnPath);
        super.deleteCollectionMetaDataFolders(collnFolders);
        logger.log(Level.INFO,"Collection Folder deleted");
        deleteSWPrePostCollnPostHandling(collectionId, configProps);
        return props;
    }

}
