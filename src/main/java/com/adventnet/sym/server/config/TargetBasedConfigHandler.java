/*
 * Handles collections whose configuration is target based by overriding ConfigHandler's
 * persistence, file-generation and metadata steps. Before the base class saves config data, the
 * list is split into one entry per ConfigData row. All config DataObjects of a collection are
 * merged into one XML file, and filter XML generation is skipped. Metadata files are chosen by
 * config ID and target type: WINDOWS_PUBLISHER uses the SSP user or computer key, and
 * INV_BLOCK_EXEC uses the BlockExec computer key. The version-update methods bump versions first
 * and then regenerate the per-domain metadata and config data files from freshly built collection
 * props.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetBasedConfigHandler extends ConfigHandler
{
    /**
     * Lazily created shared instance returned by getInstance. The constructor is public, so other
     * instances can still be created directly.
     */
    private static TargetBasedConfigHandler cfgHandler = null;
    private Logger logger = Logger.getLogger(TargetBasedConfigHandler.class.getName());
    private DCEventLogUtil dcEventLogutil = null;

    public TargetBasedConfigHandler()
    {
        dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized TargetBasedConfigHandler getInstance()
    {
        if (cfgHandler == null) {
            cfgHandler = new TargetBasedConfigHandler();
        }
        return cfgHandler;
    }
    
    /**
     * Adds no steps of its own to the base persist-and-deploy. Any exception, including a
     * SyMException from the base, is logged and rethrown as SyMException code 1002. The props that
     * get logged are the argument as passed, because the reassignment only happens on success.
     */
    @Override
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException {
        try
        {
            collectionProps = super.persistAndDeployModifiedCollection(collectionProps);        
            
            return collectionProps;
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Replaces the base filter XML step with a log line, so no filter XML is written for these
     * collections.
     */
    @Override
    protected void generateFilterXML(DataObject allFilterDO, Long collectionID, Long customerID) throws Exception {
        logger.log(Level.INFO, "Generation of Filter XML is Skipped.");
    }

    /**
     * Merges every DataObject in the list into the first one, so all config rows end up in a
     * single file inside the collection data directory. For a list of three DataObjects, the
     * second and third are appended to the first and one XML file is generated.
     */
    @Override
    public void createConfigDataFiles(List configDOList, String collnDataDirAbsolute) throws SyMException {
        try {
            int configSize = configDOList.size();
            DataObject configDO = null;
            Integer configId = null;
            for (int k = 0; k < configSize; k++) {
                // The first element becomes the accumulator, and its CONFIG_ID alone selects the
                // file name.
                if (configDO == null) {
                    configDO = (DataObject) configDOList.get(k);
                    configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                } 
                else {
                    configDO.append((DataObject) configDOList.get(k));
                }
            }
            String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);
            String configFileNameAbsolute = collnDataDirAbsolute + File.separator + configFileName;
            DCMetaDataUtil.getInstance().generateXML(configDO, configFileNameAbsolute);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while generating configuration data files for collectionPath: " + collnDataDirAbsolute + "\t with configDOList: " + configDOList, ex);
            // Any failure, including from the file-name lookup or the XML write, surfaces as
            // SyMException code 1002 with the original exception as cause.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Before the base save, the combined list is reshaped by convertToList once for each table
     * name registered for this collection's config ID. The base class therefore receives Object[]
     * entries, one per ConfigData row.
     */
    @Override
    protected List modifyAndSaveConfigData(Long collectionID, long time, List configDOListCombined) throws Exception {
        List tableNameList;
        int configID = getConfigDataID(collectionID);
        tableNameList = ConfigUtil.getTableNames(configID);
        for (int i = 0; i < tableNameList.size(); i++) {
            String tableName = (String) tableNameList.get(i);
             // The list is replaced on each pass, and convertToList reads only the DataObject in
             // the first entry of whatever list it is given.
             configDOListCombined = convertToList(configDOListCombined, tableName);
        }
        return super.modifyAndSaveConfigData(collectionID, time, configDOListCombined);
    }
    
     /**
      * Returns false when the isTargetBasedConfig property is absent. A value that is not a
      * Boolean fails the cast with ClassCastException.
      */
     public boolean isTargetBasedConfig(Properties prop){
        boolean returnType = false;
        Boolean isTargetBasedConfig = (Boolean)prop.get("isTargetBasedConfig");
        if (isTargetBasedConfig != null) {
            returnType = isTargetBasedConfig.booleanValue();
        }
        return returnType;
    }
     
    /**
     * Joins the collection to its config data and decides from the CONFIG_ID of the ConfigData row
     * found. A collection with no linked config data yields false, because the inner joins return
     * nothing.
     */
    public boolean isTargetBasedConfigs(Long collectionID) throws Exception {
	    boolean isTargetBasedConfig = false;
	    
	    SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
	    query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
	    query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
	    
	    query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));    
	    query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
	    query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_ID"));
	    
	    Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
	    
	    query.setCriteria(criteria);
	    
	    DataObject dataObject = SyMUtil.getPersistence().get(query);
	    
	    if(!dataObject.isEmpty()){
	    	// getRow returns the first ConfigData row, so when there are several config data rows
	    	// only that one decides.
	    	Row configDataRow = dataObject.getRow("ConfigData");
	    	int configID = (Integer) configDataRow.get("CONFIG_ID");
	    	
	    	// Only the SSP and BlockExec configurations are target based
	    	if(configID  == ConfigConstants.WINDOWS_PUBLISHER || configID  == ConfigConstants.INV_BLOCK_EXEC){
	    		isTargetBasedConfig = true;
	    	}
	    }    
	    
	    return isTargetBasedConfig;
	}
     
    /**
     * Removes the collection through the base handler, then also deletes its folder at the
     * customer's client data directory, collections, collection ID.
     */
    @Override
    public Properties deleteCollection(Long collectionId) throws SyMException{
    	
    	// Read before the base deletion runs; the folder path built afterwards depends on this
    	// customer ID.
    	long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
    	Properties props = super.deleteCollection(collectionId);
    	
    	List collnFolders = new ArrayList();
    	
    	collnFolders.add(DCMetaDataUtil.getInstance().getClientDataDir(Long.valueOf(customerID)) + File.separator + "collections" + File.separator + collectionId);
    	
    	super.deleteCollectionMetaDataFolders(collnFolders);
    	
        return props;
    }
    
    /**
     * Picks the metadata key from the config ID of the first non-empty DataObject and from the
     * collection type, then has DCMetaDataUtil add or update that key for the customer and domain.
     * SSP collections use the computer key when collectionType is 1 and the user key otherwise.
     * BlockExec uses its computer key for any collection type. Only SyMException is caught; it is
     * logged and not rethrown.
     */
    @Override
    protected void addOrUpdateAffectedMetaData(List configDOList, Long collectionId, int collectionType, Long customerID, String domainName, Boolean rwType) throws SyMException{
	try{
		String metaDataKey = "";
		
		int configId = getConfigID(configDOList);    	
	    	
	    	if(configId  == ConfigConstants.WINDOWS_PUBLISHER){
	    		metaDataKey = "SSPUserMetaData";
	    		
	    		if(collectionType == 1){
	    			metaDataKey = "SSPComputerMetaData";
	    		}
	    	}else if(configId == ConfigConstants.INV_BLOCK_EXEC){
	    		metaDataKey = "BlockExecComputerMetaData";		
	    	}
	    	
	    	DCMetaDataUtil.getInstance().addOrUpdateMetaData(metaDataKey, customerID.longValue(), domainName);		
		}catch(SyMException ex){
	    	logger.log(Level.WARNING, "Exception while getting metaDataKey String :", ex);
		} 
    }
    
    /**
     * Returns the CONFIG_ID of the first non-empty DataObject in the list, skipping empty ones. An
     * empty list, a list of only empty DataObjects, or a DataAccessException yields 0. For
     * example, the list [empty, DataObject with CONFIG_ID 7, DataObject with CONFIG_ID 9] returns
     * 7.
     */
    private Integer getConfigID(List configDOList){
	    int configID = 0;
	    try{
	    	int configSize = configDOList.size();
	    	for (int k = 0; k < configSize; k++) {
	                DataObject configDO = (DataObject) configDOList.get(k);	                
	                if(!configDO.isEmpty()){
	                	configID = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
	                	break;
	                }
	    	}
	    }
	    catch(DataAccessException ex){
	    	logger.log(Level.WARNING, "Exception while getting configId from configDoList :", ex);
	    }
	    
	    return configID;
    }
    
    /**
     * Writes the target-based collection metadata XML for one domain namespace. targetType 1 uses
     * the computer metadata key and targetType 2 the user key to find the file name and its path
     * for that customer and domain. The XML content comes from getCollectionMetaData. Other target
     * types write nothing, and any exception is logged here and not rethrown.
     */
    public void generateTargetBasedCollectionMetaData(Long customerID, int configId, String nameSpace, int applyType, int targetType, int platFormID) throws SyMException{
	try{
		String configMetaDataXMLFile = null;
		String userAAMeta = "";
		String computerAAMeta = "";
		
		if(configId  == ConfigConstants.WINDOWS_PUBLISHER){
    		userAAMeta = "SSPUserMetaData";
    		computerAAMeta = "SSPComputerMetaData";
    	}else if(configId == ConfigConstants.INV_BLOCK_EXEC){
    		computerAAMeta ="BlockExecComputerMetaData";
    	}
		
		if (targetType == 1) {
			
			String metaDataFile = DCMetaDataUtil.getInstance().getMetaDataFileNameForKey(computerAAMeta);
                        configMetaDataXMLFile = DCMetaDataUtil.getInstance().getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
                    
                        DataObject collnMetaDO = getCollectionMetaData(customerID, nameSpace, targetType, applyType, platFormID, configId);
                        
                        DCMetaDataUtil.getInstance().generateXML(collnMetaDO, configMetaDataXMLFile);
	    	}else if(targetType == 2){
	    		
	    		String metaDataFile = DCMetaDataUtil.getInstance().getMetaDataFileNameForKey(userAAMeta);
                        configMetaDataXMLFile = DCMetaDataUtil.getInstance().getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
	    		
	    		DataObject collnMetaDO = getCollectionMetaData(customerID, nameSpace, targetType, applyType, platFormID, configId);
                        
                        DCMetaDataUtil.getInstance().generateXML(collnMetaDO, configMetaDataXMLFile);
	    	}
		}catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while generating config meta data for namespace: " + nameSpace + "\t with targetType: " + targetType + "\t customerID: " + customerID, ex);
		}
    }
    
    /**
     * Builds the base metadata query for the customer, domain, target, apply type and platform,
     * then narrows it to the config ID through getTargetBasedCollectionMetaDataDO. Failures become
     * SyMException code 1002.
     */
    private DataObject getCollectionMetaData(Long customerID, String domainNBName, int targetType, int applyType, int platFormId, int configId) throws SyMException {
        DataObject resultDO = null;
        try {
            SelectQuery query = DCMetaDataUtil.getInstance().getCollectionMetaDataBaseQuery(customerID, domainNBName, targetType, applyType, platFormId, null);
            resultDO = getTargetBasedCollectionMetaDataDO(query, configId);
            return resultDO;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "+domainNBName+"\t targetType: "+targetType+"\t customerID :"+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Extends the given query in place with joins from Collection through its filters to the
     * custom groups and their criteria files, and adds a ConfigData.CONFIG_ID condition. The query
     * must already include Collection and ConfigData and carry a criteria, because the new joins
     * start from Collection and the existing criteria is and-ed with the new one.
     */
    private DataObject getTargetBasedCollectionMetaDataDO(SelectQuery query, int configId) throws SyMException {
        DataObject resultDO = null;
        try {
                Criteria crit = query.getCriteria();
                
                query.addJoin(new Join("Collection", "FilterToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("FilterToCollection", "Filter", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("Filter", "FilterToCustomGroupRel", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
                // The left join keeps filter-to-group rows whose group has no CGCriteriaList
                // entry. The joins above are inner, so collections without filters or custom
                // groups drop out of the result.
                query.addJoin(new Join("FilterToCustomGroupRel", "CGCriteriaList", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.LEFT_JOIN));
                
                Criteria configIDCri = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(configId), QueryConstants.EQUAL);
                
                crit = crit.and(configIDCri);
                
                query.setCriteria(crit);

                query.addSelectColumn(Column.getColumn("Filter", "FILTER_ID"));
                query.addSelectColumn(Column.getColumn("Filter", "FILTER_TYPE"));

                query.addSelectColumn(Column.getColumn("FilterToCollection", "COLLECTION_ID"));
                query.addSelectColumn(Column.getColumn("FilterToCollection", "FILTER_ID"));

                query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "FILTER_ID"));
                query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"));

                query.addSelectColumn(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"));
                query.addSelectColumn(Column.getColumn("CGCriteriaList", "CRITERIA_FILE_PATH"));
                

                resultDO = SyMUtil.getPersistence().get(query);
                resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
                return resultDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data : ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Reads the apply type from the collection DataObject and the config ID from the config
     * DataObject list in collectionProps. For each namespace it then writes the target-based XML,
     * followed by that domain's metadata, and generates the master metadata once after every
     * namespace is done. The collection type is passed as targetType, so type 1 writes computer
     * metadata and type 2 writes user metadata.
     */
    @Override
    protected void generateMetaDataXMLs(List nameSpaces, Long collectionID, Integer collnType, Integer platFormID, Long customerID, Integer collnState, Properties collectionProps) throws SyMException {
        try{
        	DataObject collnDO = (DataObject) collectionProps.get("collectionDO");
        	Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
         
        	List configDOList = (List) collectionProps.get("configDOList");
         
        	Integer configId = getConfigID(configDOList);
         
            int nsSize = nameSpaces.size();
            for (int s = 0; s < nsSize; s++) {
                String ns = (String) nameSpaces.get(s);
                generateTargetBasedCollectionMetaData(customerID, configId, ns, applyType, collnType, platFormID);
                DCMetaDataUtil.getInstance().generateMetaData(customerID, ns, false);
            }
            DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
        } 
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating meta data with collection: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Sets TARGET_VERSION of the collection's CollectionVersion row to the current time in seconds
     * and saves it. It then rebuilds the collection props and refreshes the metadata entry and
     * target-based XML for each affected domain. Returns null when no CollectionVersion row
     * exists, and the rebuilt props otherwise.
     */
    @Override
    public Properties updateTargetVersion(Long collectionId, Boolean isGenerateXML, Boolean isGenerateCollnXML) throws SyMException {
        Properties props = null;
        try {
            Row collnVerRow = new Row("CollectionVersion");
            collnVerRow.set("COLLECTION_ID", collectionId);
            DataObject collnVerDO = SyMUtil.getPersistence().get("CollectionVersion", collnVerRow);
            if (!collnVerDO.isEmpty()) {
                collnVerRow = collnVerDO.getRow("CollectionVersion");
                // Milliseconds are divided by 1000 and then cast to int, so 1700000000123 ms gives
                // 1700000000.
                collnVerRow.set("TARGET_VERSION", Integer.valueOf((int) (System.currentTimeMillis() / 1000)));
                collnVerDO.updateRow(collnVerRow);
                SyMUtil.getPersistence().update(collnVerDO);
                props = constructConfigProps(collectionId);
                DataObject collectionDO = (DataObject) props.get("collectionDO");
                // Stops after the version update when the collection data is missing, skipping all
                // metadata work.
                if ((collectionDO == null) || (collectionDO.isEmpty())) {
                    return props;
                }
                Integer collectionType = (Integer) collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                Integer applyType = (Integer) collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                Integer platFormID = (Integer) collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                Long customerID = (Long) collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                List filterDOList = (List) props.get("filterDOList");
                
                Integer filterType = FilterUtil.getFilterType(collectionId);
                List nameSpaces = null;
                
                // Filter types 12 and 10 take every domain of the customer; other types take the
                // domains named in the collection's filters.
                if (filterType.intValue() == 12 || filterType.intValue() == 10) {
                     nameSpaces = getDomainNetBIOSNames(customerID);
                }
                else {
                     nameSpaces = getDomainNetBIOSNames(filterDOList);
                }
                int nsSize = nameSpaces.size();
                for (int s = 0; s < nsSize; s++) {
                    String ns = (String) nameSpaces.get(s);
                    // Looked up again on each pass with the same collection ID, so every namespace
                    // gets the same config ID.
                    int configID = getConfigDataID(collectionId);
                    
                    // The metadata entry is updated before the namespace's XML files are
                    // regenerated. applyType is passed for two parameters.
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType.intValue(), applyType.intValue(), applyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), Integer.valueOf(configID), Boolean.valueOf(true), Boolean.valueOf(true));

                    generateTargetBasedCollectionMetaData(customerID, configID, ns, applyType, collectionType, platFormID);
                    DCMetaDataUtil.getInstance().generateMetaData(customerID, ns, false);
                }
            }
            else {
                logger.log(Level.INFO, "No collection version present for the collection id : " + collectionId);
            }
            return props;
        } 
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while updating the target version of collection : " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    // Splits the first config DataObject into one entry per ConfigData row, each with its rows of the given table
private List convertToList(List configDOList, String tableName){
        // Each entry is an Object[] of {DataObject, 0}. For a first DataObject with ConfigData
        // rows 5 and 6, two entries come out, each holding one ConfigData row together with its
        // matching table row and ConfigDataStatus row.
        ArrayList listOfDO = new ArrayList();
        try {
            // Only the first element is read, and it must be an Object[] whose first slot holds
            // the DataObject.
            DataObject confDO = (DataObject) ((Object[]) configDOList.get(0))[0];
            
            Iterator rowIter = confDO.getRows("ConfigData");
            while (rowIter.hasNext()) {
                Row configRow = (Row) rowIter.next();                
                Object configDataId = configRow.get("CONFIG_DATA_ID");
                
                Row splConfRow = new Row(tableName);
                splConfRow.set("CONFIG_DATA_ID", configDataId);
                // getRow with a template row finds the row of tableName whose CONFIG_DATA_ID
                // matches this ConfigData row.
                splConfRow = confDO.getRow(tableName, splConfRow);
                
                Row confDatRow = new Row("ConfigDataStatus");
                confDatRow.set("CONFIG_DATA_ID", configDataId);
                confDatRow = confDO.getRow("ConfigDataStatus", confDatRow);

                DataObject configDO = DataAccess.constructDataObject();
                configDO.addRow(configRow);
                configDO.addRow(splConfRow);
                configDO.addRow(confDatRow);
                
                Object[] objProperty = new Object[2];
                objProperty[0] = configDO;
                objProperty[1] = 0;
                
                listOfDO.add(objProperty);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listOfDO;
    } 
    /**
     * Runs the full refresh for one collection in this order: base collection version, target
     * version with its per-domain metadata, fresh props, collection data directory, config data
     * files, apply-now config data files, then metadata XMLs and master metadata. Every exception
     * is logged at INFO and swallowed. A failure part-way through therefore leaves the earlier
     * steps done and reaches no caller.
     */
    public void updateTargetCollnVersionsAndGenerateXml(long collectionId) throws Exception {
        try{
        super.updateCollectionVersion(collectionId, false);
        updateTargetVersion(collectionId, Boolean.FALSE, Boolean.FALSE);
        // Built after both version updates, so the props read here come from the rows as they
        // stand after those updates.
        Properties props = constructConfigProps(Long.valueOf(collectionId));
        List configDOList = (List) props.get("configDOList");
        DataObject collnDO = (DataObject) props.get("collectionDO");
        Integer collectionType = (Integer) collnDO.getFirstValue("Collection", "COLLECTION_TYPE");
        Integer platFormID = (Integer) collnDO.getFirstValue("Collection", "PLATFORM_ID");
        Integer collnState = (Integer) collnDO.getFirstValue("Collection", "COLLECTION_STATE");
        Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
        // The returned path is where both config file steps below write.
        String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, Long.valueOf(collectionId));
        List nameSpaces = null;
        Integer filterType = FilterUtil.getFilterType(collectionId);
        // For filter types other than 12 and 10, the domains named in the collection's filters
        // are passed to generateMetaDataXMLs.
        if (filterType.intValue() == 12 || filterType.intValue() == 10) {
             nameSpaces = getDomainNetBIOSNames(customerID);
        }
        else {
             nameSpaces = getDomainNetBIOSNames((List) props.get("filterDOList"));
        }
        createConfigDataFiles(configDOList, collnDataDir);
        createApplyNowConfigDataFiles(configDOList, collnDataDir,collectionId);
        generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
        }catch(Exception e){
            logger.log(Level.INFO,"Exception in xmlGeneration in Announcement ",e);
        }
        
    } 
}
