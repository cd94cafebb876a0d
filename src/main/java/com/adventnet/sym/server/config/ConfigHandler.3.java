package com.adventnet.sym.server.config;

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
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations {
	
    private Logger logger=Logger.getLogger(ConfigHandler.class.getName());
    private List configCustomizerList = new ArrayList();
    
    /**
     * This method will call the each  CustomizerModule to apply collection settings 
     * @param configDOList List of ConfigData DataObjects
     * @return List with DataObjects modified based on the collection type
     */
    public List customizeConfigDO(List configDOList) throws Exception{
    	// Customizers run in list order, and each one receives the list returned by the one before
    	// it. Reordering them can change the result. With no customizers, the input list is
    	// returned as given.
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
    	// Groups DataObjects by the config file name derived from their CONFIG_ID, so that configs
    	// sharing a file are written together. The result comes from a HashMap, so its order is
    	// not the input order.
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
                    DataObject hashConfigDO = (DataObject)hashMap.get(configFileName);
                    // merge changes the first DataObject stored for this file in place. The put
                    // back stores the same object again.
                    hashConfigDO.merge(configDO);
                    hashMap.put(configFileName, hashConfigDO);
                }
                else{
                    hashMap.put(configFileName, configDO);
                }
            }
            else{
                   // A DataObject without ConfigData is merged into the last seen config file
                   DataObject hashConfigDO = (DataObject)hashMap.get(configFileName);
                    hashConfigDO.merge(configDO);
                    hashMap.put(configFileName, hashConfigDO);
                }
            }
        Set<Map.Entry<String,DataObject>> entrySet = hashMap.entrySet();
        for (Map.Entry file : entrySet) {
        	  mergedList.add(file.getValue());
		}
        return mergedList;
    }

    /**
     * Each DataObject must contain a ConfigData row. Its CONFIG_ID picks the file name inside
     * collnDataDirAbsolute. Files written before a failure stay on disk. Every failure is rethrown
     * as SyMException 1002.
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
     * This overload does the same work as the two-argument version. isMigration is not read here.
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
     * Writes the whole collection as one "collection.xml" in the collection folder. The data is
     * read again from the database by collectionId. configDOList appears only in the error log.
     */
    public void createApplyNowConfigDataFiles(List configDOList, String collnDataDirAbsolute,Long collectionId) throws SyMException {
    	try{
    	     DataObject resultDO=null;
    	     // The loop body runs exactly once.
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
    public DataObject getCollectionDO(Long collectionId) throws Exception {
        DataObject resultDO=null;
        DataObject collMetaDO=null;
    	try{
            SelectQuery query = null;
            String baseTblName = "Collection";
            query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
            // Rows are selected by CfgDataToCollection.COLLECTION_ID, so the collection's config
            // rows come back with it. The collection metadata is read separately and merged in
            // afterwards.
            query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},2));
            query.addJoin(new Join("Collection", "CollectionVersion",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
            query.addJoin(new Join("Collection", "CollectionStatus",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
            query.addJoin(new Join("Collection", "CollnToCustomerRel",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
            query.addJoin(new Join("Collection", "CollectionRetry",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},1));
            query.addJoin(new Join("Collection", "CollnActivePeriod",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},1));
            query.addJoin(new Join("Collection", "CollectionRWStatus",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},1));
            query.addJoin(new Join("ConfigData", "Configuration",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},1));
            query.addJoin(new Join("Configuration", "ConfigFileName",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},1));
            Column collectionIDCol = Column.getColumn("CfgDataToCollection","COLLECTION_ID");
            // The criteria compare against collectionId using comparator 0. The same form is used
            // for every id lookup in this class.
            Criteria applyTypeCri = new Criteria(collectionIDCol, (Object)collectionId, 0);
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
            // The modified time is converted to seconds before the metadata is merged and the XML
            // is generated.
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
            collMetaDO=getCollMetaDataDO(collectionId);
            resultDO.merge(collMetaDO);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Caught exception ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }  
 
    public DataObject getCollMetaDataDO(Long collectionId) throws Exception {
        DataObject collMetaDO = null;
        try {
            SelectQuery query = null;
            String baseTblName = "CollectionMetaData";
            query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
            Column collectionIDCol = Column.getColumn("CollectionMetaData","COLLECTION_ID");
            Criteria collIDCrit = new Criteria(collectionIDCol, (Object)collectionId, 0);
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
     * Deletes the generated XML file for each config of the collection. The path is resolved per
     * customer and collection. A failure stops the loop, and files already deleted stay deleted.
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
            // Old folders are deleted only when the stored path no longer contains the folder path
            // computed now for this customer and collection. This is checked only when old filters
            // exist and a stored path is present.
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
    				DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId,collnType,newApplyType,oldApplyType,ns,customerID.longValue(),platFormID,oldRWType,newRWType);
    				NStoCleanup.add(ns);
    			}
    		}
    		this.logger.log(Level.INFO,"Collection data to be cleaned for the Namespaces: "+NStoCleanup+" for the collectionId: "+collectionId+" customerID: "+customerID);
    		Integer collectionType=CollectionUtil.getCollectionType(collectionId);
            // NStoCleanup may be empty. It is passed on to generateMetaData unchanged.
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
    	SYMConfigUtil.addorUpdateCollectionMetaData(collectionId, collectionPath, domainNBName);
    }
    
    
    /**
     * @param collectionId
     * @param domainNBName
     */
    private void deleteCollectionMetaData(Long collectionId, String domainNBName) throws SyMException {
    	try {
    		Column dnNameCol=Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME");
            // The domain name condition is ANDed with the collection id, so only this collection's
            // row for that domain is deleted.
            Criteria dnNameCri=new Criteria(dnNameCol,(Object)domainNBName,0, false);
            Column collnIdCol = Column.getColumn("CollectionMetaData", "COLLECTION_ID");
            Criteria collnIdCri = new Criteria(collnIdCol, collectionId,0);
            dnNameCri=dnNameCri.and(collnIdCri);
            DataAccess.delete(dnNameCri);
            this.logger.log(Level.INFO,"Deleted: CollectionMetaData for given collectionId: "+collectionId+"\t with domainNetBIOSName: "+domainNBName);
    	} catch (Exception ex) {
    		this.logger.log(Level.SEVERE,"Caught exception while deleting CollectionMetaData for given collectionId: "+collectionId+"\t with domainNetBIOSName: "+domainNBName,ex);
    		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    	}    	
    }
    /**
     * Returns null both when no CollectionMetaData row exists and when its COLLECTION_FILE_PATH is
     * null. Callers cannot tell these two cases apart.
     */
    public String getcollectionPathfromMeta (Long collectionId) throws SyMException{
        try {
            Column collnIdCol = Column.getColumn("CollectionMetaData", "COLLECTION_ID");
            Criteria collnIdCri = new Criteria(collnIdCol, collectionId,0);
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
    		// updateConfigTypeSummary is skipped when addConfigDO returns null. The null entry is
    		// still added to the list.
    		if(configDO!=null)
    			ConfigUtil.updateConfigTypeSummary(configDO);
    		finalConfigList.add(configDO);
    	}
        // The list built in the loop is replaced with configurations read back for collectionID.
        // The caller therefore receives the stored state.
        finalConfigList = ConfigUtil.getConfigurations(collectionID);
    	return finalConfigList;
    }
    /**
     * Adds one CfgDataToCollection row for each ConfigData row. The execution order counts up from
     * the given order, so order 3 with two ConfigData rows gives 3 and 4. The relation rows are
     * stored in the same add as the config.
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
			// A FilterToCollection row is added only when a collection id is given. Otherwise the
			// filter is saved without any link to a collection.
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
			
			// The custom group criteria rows are added after the filter is stored, working on the
			// stored DataObject.
			filterDO = CriteriaCustomGroupUtil.getInstance().addCGCriteriaListRow(filterDO);
			
			finalFilterList.add(filterDO);
    	}
    	return finalFilterList;
    }
    
    public Properties updateCollectionProps(Properties collectionProps, Long collectionID) throws Exception {
    	// Records the collection's state before it is modified. OLD_APPLY_TYPE is left out when
    	// the apply type is null. OLD_REPWINDOW_TYPE is FALSE when there is no CollectionRWStatus
    	// row. previousStatus holds the current status.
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
     * Reads "collectionDO", "time" and "collectionId" from the properties and writes back
     * "collectionDO" and "collectionName". The DataObject stored back is the one that update
     * returned, not the one passed in. Any exception is logged and rethrown unchanged, not wrapped
     * in a SyMException.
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

}
