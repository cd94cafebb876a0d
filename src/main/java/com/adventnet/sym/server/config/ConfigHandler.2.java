package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations
{
    private Logger logger = Logger.getLogger(ConfigHandler.class.getName());
    private DCEventLogUtil eventutil = null;
        
    /**
     * Deletes each listed folder that exists. The first failure aborts the rest and is rethrown as
     * error 1002.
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
            
            // The pre-suspend status is saved before overwriting it with 5, so resumeCollection
            // can restore it.
            CollectionUtil.addToSuspendedCollnList(collectionId, oldStatus);
            // suspended status
            int currStatus = 5;
            CollectionUtil.updateCollectionStatus(collectionId, currStatus);
            
            if(userId != null) {
                DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionId, userId);
            }
            
            DataObject collectionDO   = (DataObject)props.get("collectionDO");
            // Metadata and files are regenerated only when the collection row exists; otherwise
            // the status change alone is kept.
            if(collectionDO != null && !collectionDO.isEmpty()) {
                Integer collectionType    = (Integer)  collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                Integer applyType         = (Integer)  collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                Integer platFormID        = (Integer)  collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                Integer collnState        = (Integer)  collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
               
                Boolean collectionRWType = Boolean.FALSE;
                Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                if (collRWRow != null) { 
                    // A missing CollectionRWStatus row means the replication window is treated as
                    // disabled.
                    collectionRWType = (Boolean) collRWRow.get("IS_REPWINDOW_ENABLED");
                }
                Long customerID           = (Long)     collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                List filterDOList = (List) props.get("filterDOList");
                List nameSpaces = getDomainNetBIOSNames(filterDOList);
                int nsSize = nameSpaces.size();
                for (int s = 0; s < nsSize; s++) {
                    String ns = (String) nameSpaces.get(s);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, applyType, applyType, ns, customerID, platFormID, collectionRWType, collectionRWType);
                }
                
                List configDOList = (List) props.get("configDOList");
                configDOList = customizeConfigDO(configDOList);
                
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
            
            // Removing the entry returns the status saved at suspend time.
            int oldStatus = CollectionUtil.deleteFromSuspendedCollnList(collectionId);
            int currStatus = CollectionUtil.getCollectionStatus(collectionId);
            // suspended status
            if (currStatus == 5) {
                CollectionUtil.updateCollectionStatus(collectionId, oldStatus);
            }
            CollectionUtil.updateCollectionModifiedTime(collectionId);
            // Resuming bumps TARGET_VERSION and regenerates both metadata XMLs and config data
            // files.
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
     * Stamps the collection's VERSION with the current time, inserting the CollectionVersion row
     * if absent, then rebuilds the props and optionally regenerates metadata.
     */
    public Properties updateCollectionVersion(Long collectionId,Boolean isGenerateXML) throws SyMException{
        Properties props = null;
        try {
            // The row carries only COLLECTION_ID, so it doubles as the lookup key and, when no row
            // exists, as the new row to insert.
            Row collnVerRow = new Row("CollectionVersion");
            collnVerRow.set("COLLECTION_ID", collectionId);
            DataObject collnVerDO = SyMUtil.getPersistence().get("CollectionVersion", collnVerRow);
            if (!collnVerDO.isEmpty()) {
                // VERSION is the current epoch time in whole seconds, cast to int; for example
                // 1700000000123 ms becomes 1700000000.
                collnVerRow.set("VERSION", ((int) (System.currentTimeMillis() / (1000))));
                collnVerDO.updateRow(collnVerRow);
                SyMUtil.getPersistence().update(collnVerDO);
            } else {
                collnVerRow.set("VERSION", ((int) (System.currentTimeMillis() / (1000))));
                collnVerDO.addRow(collnVerRow);
                SyMUtil.getPersistence().add(collnVerDO);
            }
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
     * Unlike updateCollectionVersion, this never inserts a row: with no CollectionVersion row it
     * only logs and returns null props.
     */
    public Properties updateTargetVersion(Long collectionId,Boolean isGenerateXML,Boolean isGenerateCollnXML) throws SyMException{
        Properties props = null;
        try {
            Row collnVerRow = new Row("CollectionVersion");
            collnVerRow.set("COLLECTION_ID", collectionId);
            DataObject collnVerDO = SyMUtil.getPersistence().get("CollectionVersion", collnVerRow);
            if (!collnVerDO.isEmpty()) {
                // The stored row is fetched so that the update keeps its other columns, such as
                // VERSION, and changes only TARGET_VERSION.
                collnVerRow = collnVerDO.getRow("CollectionVersion");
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
                    for (int s = 0; s < nsSize; s++) {
                        String ns = (String) nameSpaces.get(s);
                        // Metadata is written once per domain NetBIOS name taken from the filters;
                        // applyType and the RW flag are each passed twice.
                        DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, applyType, applyType, ns, customerID, platFormID, collectionRWType, collectionRWType);
                    }
                    if(isGenerateXML) {
                        generateMetaDataXMLs(nameSpaces, collectionId,collectionType,platFormID,customerID,collnState,props);
                    }
                }
                // Config data files are written only when the collection has a path in the
                // metadata.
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
     * Gathers everything about one collection into one Properties bag that later steps read by
     * key: collectionDO, configDOList, filterDOList and the patch and target flags.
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
     * Same as the single-argument form but without the isTargetBasedConfig entry; isMigration is
     * not read.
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
     * Deploys a collection from props built by constructConfigProps. On any failure it logs event
     * 102, sets collection status 25 and rethrows.
     */
    public Properties deployCollection(Properties props) throws SyMException
    {
        Long taskId       = (Long)   props.get("taskId");
        Long collectionId = (Long)   props.get("collectionId");
        String collectionName = (String) props.get("collectionName");
        String userName   = (String) props.get("userName");
        // This runs outside the try block, so a failure here skips the failure event and status
        // 25.
        int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
        Integer eventID = 101; 
        try {
            // A missing user name is recorded as the system user in the event log.
            if(userName == null){
                userName = "DC-SYSTEM-USER";
            }
            List configDOList = (List)   props.get("configDOList");
            List filterDOList = (List)   props.get("filterDOList");
            DataObject collnDO   = (DataObject)  props.get("collectionDO");
            Integer collectionType    = (Integer)  collnDO.getFirstValue("Collection", "COLLECTION_TYPE");
            Integer platFormID        = (Integer)  collnDO.getFirstValue("Collection", "PLATFORM_ID");
            Long customerID           = (Long)     collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
            boolean isSystemToolsConfig =  CollectionUtil.isToolsCollection(collectionId); 
            // Tools collections log the success event under 1501 instead of 101.
            if(isSystemToolsConfig){
                   eventID = 1501;
            }

           int targetType = CollectionUtil.getTargetTypeForCollectionType(collectionType);
           // Config data are set to status 2 before targets are computed.
           updateConfigDataStatus(configDOList,2);
           String generateTargetData = props.getProperty("generateTargetData");
           boolean isStatusComputable = true;
           // Targets are computed unless generateTargetData is explicitly set to a value other
           // than "true"; a missing value counts as true.
           if(generateTargetData == null || generateTargetData.equalsIgnoreCase("true"))
           {              
               isStatusComputable = isStatusComputable(collectionId,filterDOList,targetType);
           }
           logger.log(Level.INFO,"isStatusComputable: "+isStatusComputable+" for collection id: "+ collectionId);    
           
           // The collection status is written before the targets are updated, along with the
           // computability flag.
           CollectionUtil.updateCollectionStatus(collectionId, 2,isStatusComputable);
           if(generateTargetData == null || generateTargetData.equalsIgnoreCase("true"))
           {
                TargetHandler.getInstance().updateTargets(collectionId,filterDOList,targetType,1000,customerID,platFormID.intValue(),configId);
           }
           // A missing replication window row is created from the config's applicability and also
           // added to the in-memory DataObject, so the XML generation below sees it.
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
           // Calling toString throws if IS_SINGLE_CONFIG is null, and that sends the deployment
           // down the failure path.
           String isSingleConfig = collnDO.getFirstValue("Collection", "IS_SINGLE_CONFIG").toString();
           String configName = "Collection";
           if(isSingleConfig.equalsIgnoreCase("true")){
              Properties configProp  = ConfigUtil.getConfigurationParams(configId);
              configName = (String) configProp.get("LABEL");
           }
           String i18n = "desktopcentral.server.patch.task.config_deploy_success";
           // Remarks arguments are joined with "@@@" for the i18n message.
           Object remarksArgs = configName+"@@@"+collectionName;
           eventutil.addEventToCollection(taskId,collectionId,eventID.intValue(),userName,null,i18n,remarksArgs,false);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: "+props, ex);
            String i18n = "desktopcentral.server.patch.config_deploy_failure";
            Object remarksArgs = collectionName+"@@@"+ex.getMessage();
            eventutil.addEventToCollection(taskId,collectionId,102,userName,null,i18n,remarksArgs,false);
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
     * Decides whether the collection's status can be computed from its filters. An empty list or a
     * target type other than 2 leaves the result true.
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
                // For target type 2, filter types 2 to 6 become non-computable as soon as any
                // component uses class 52, 17 or 51.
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
                    Criteria techCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap","FILTER_ID"),filterID,0);
                    
                    Criteria mainFilterExprCrit = new Criteria(Column.getColumn("FilterExpression","FILTER_EXPRESSION_TYPE"),1,0);
                    
                    Criteria refineFilterExprCrit = new Criteria(Column.getColumn("FilterExpression","FILTER_EXPRESSION_TYPE"),0,0);
                    
                    // Expression type 1 selects the main expression rows, joined to
                    // FilterComponentExpr through FILTER_EXPRESSION_ID.
                    Iterator fcExprRows = filterDO.getRows("FilterComponentExpr",mainFilterExprCrit,new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"},new String[] {"FILTER_EXPRESSION_ID"},2));
                    Iterator techMapRows = filterDO.getRows("FilterToCustomGroupMap",techCrit);
                    
                    // Any FilterToCustomGroupMap row for this filter counts as a mapping; the row
                    // contents are not inspected.
                    if(techMapRows.hasNext()){//technician mapped
                        istechMappedWithCG = true;
                    }
                    
                    while(fcExprRows.hasNext()){
                        Row fcExprRow = (Row) fcExprRows.next();
                        int filterClass = ((Integer) fcExprRow.get("FILTER_CLASS_ID")).intValue();
                        // Class 16 only blocks computation when the filter is also mapped to a
                        // custom group; class 52 always blocks it.
                        if(filterClass == 52 || (filterClass == 16 && istechMappedWithCG)) {
                            isComputable = false;
                           break;
                        }
                    }
                     
                    Iterator refineExprRows = filterDO.getRows("FilterComponentExpr",refineFilterExprCrit,new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"},new String[] {"FILTER_EXPRESSION_ID"},2));
                    while(refineExprRows.hasNext()){
                        Row fcExprRow = (Row) refineExprRows.next();
                        int filterClass = ((Integer) fcExprRow.get("FILTER_CLASS_ID")).intValue();
                        // Unboxing IS_EXCLUDE throws on a null value; that exception reaches the
                        // outer catch and the method returns whatever isComputable held at that
                        // moment.
                        Boolean isExclude = (Boolean) fcExprRow.get("IS_EXCLUDE");
                        
                        // A refine-level include rule on class 16 or 7 sets the result back to
                        // true and ends the scan, even if an earlier main-expression row or a
                        // class 52 include in this loop had set it false.
                        if(( filterClass == 16 ||filterClass == 7 ) && !isExclude) { //if its an include technician criteria
                            isComputable = true;
                           break;
                        }
                        
                        // A class 52 include rule marks the collection not computable but keeps
                        // scanning, so a later include on class 16 or 7 can still restore true.
                        if(filterClass == 52 && !isExclude) { //if its an include user criteria, not computable
                            isComputable = false;
                        }
                    }
                }
                
                // Once one filter makes the collection non-computable, the remaining filters are
                // not examined.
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
}
