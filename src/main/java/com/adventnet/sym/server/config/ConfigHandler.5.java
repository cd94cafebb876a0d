package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations{ 

    private Logger logger = Logger.getLogger(ConfigHandler.class.getName());
    private Logger applycfglogger = Logger.getLogger("ApplyNowConfig");
    private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
    private static String sourceClass = "ConfigHandler";

	
	/**
	 * Returns an empty list when the query fails or the customer has no managed domains; errors
	 * are logged, not thrown.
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
	
	private void generateMetaData(Properties props){
		try{
			// All values come from caller-supplied properties; a missing collectionDO or a wrong
			// type throws, and the catch below only logs it, so this method never reports failure
			// to its caller.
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
			// Auto-unboxing: a null filter type throws, and the exception is logged by the catch
			// below without generating anything. Filter types 12 and 10 use every managed domain
			// of the customer instead of the domains in the collection's filters.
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
	
	protected void generateMetaDataXMLs(List nameSpaces,Long collectionID,Integer collnType, Integer platFormID, Long customerID,Integer collnState, Properties collectionProps) throws SyMException{
		try{
		    Boolean generateCollnMetedata = Boolean.TRUE;
		    // Auto-unboxing: a null collection state throws here and surfaces as SyMException
		    // 1002. State 2 skips per-collection metadata but still regenerates trash and
		    // namespace metadata below.
		    if(collnState==2) {
		    	generateCollnMetedata = Boolean.FALSE;
		    }
			Boolean genereteTrashMeta = (Boolean)collectionProps.get("genereteTrashMeta");
			DataObject collnDO = (DataObject)collectionProps.get("collectionDO");
			Integer applyType = (Integer)collnDO.getFirstValue("Collection", "APPLY_TYPE");
			Integer oldApplyType = (Integer)collectionProps.get("OLD_APPLY_TYPE");
			// A missing old value means no previous apply type is known, so old and new are the
			// same and no change is reported.
			if(oldApplyType==null){
				oldApplyType=applyType;//if it is a new collection
			}
			Boolean collnRWType=Boolean.FALSE;
			Row collRWRow = collnDO.getRow("CollectionRWStatus");
			if(collRWRow!=null){
			    collnRWType = (Boolean) collRWRow.get("IS_REPWINDOW_ENABLED");
			}
			Boolean oldRWType = (Boolean)collectionProps.get("OLD_REPWINDOW_TYPE");
			// Same rule as the apply type: without a recorded old value the window flag is treated
			// as unchanged.
			if(oldRWType==null){				
				oldRWType=collnRWType;//if it is a new collection
			}						
			// oldApplyType and applyType are unboxed to int here, so a null APPLY_TYPE in the
			// collection row throws before any metadata is written.
			generateMetaData(customerID,nameSpaces,collnType,platFormID,generateCollnMetedata,genereteTrashMeta,oldRWType,collnRWType,oldApplyType,applyType);
			long masterMetaDataVersion = DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			// The cache maps collection ID to the master metadata version generated just before
			// it; initiateOnDemandTask reads it back to tag agent requests with that version.
			HashMap cachedCollection = (HashMap)ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
			if(cachedCollection==null) {
				cachedCollection = new HashMap();
			}
			// Overwrites any earlier version for this collection, so the cache always holds the
			// version from the latest generation.
			cachedCollection.put(collectionID,masterMetaDataVersion);
			ApiFactory.getCacheAccessAPI().putCache("COLLECTION_MASTER_DATA_VERSION", cachedCollection,2);
		}catch(Exception ex){
			logger.log(Level.WARNING,"Caught exception while generating meta data with collection: "+collectionProps,ex);
			throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
		}
	}
	
	
	/**
	 * Namespaces are processed in list order; the first failure stops the loop, so later
	 * namespaces keep their previous metadata and the error is rethrown as SyMException 1002.
	 */
	private void generateMetaData(Long customerID,List nameSpaces,Integer collectionType,Integer platFormID, Boolean generateCollnMetedata,Boolean generateTrash,Boolean oldRWType,Boolean newRWType,int oldApplyType,int newApplyType) throws SyMException{
		try
		{
			int nsSize = nameSpaces.size();
			for(int s=0;s<nsSize;s++)
			{
				String ns = (String)nameSpaces.get(s);
				// genereteTrashMeta comes from caller properties and may be absent, so it is
				// null-checked; generateCollnMetedata is always set by generateMetaDataXMLs.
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
		
		// Only "Name" and "Description", in any case, update the collection; any other parameter
		// name writes nothing but is still logged below. A null param_name throws
		// NullPointerException.
		if(param_name.equalsIgnoreCase("Name"))
		{
			columnName = "COLLECTION_NAME";
			// The previous name is read before the update so the rename event can show both old
			// and new values.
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
			// Event arguments are both quoted and joined with "@@@", for example "Old"@@@"New".
			DCEventLogUtil.getInstance().addEvent(138, userName, null, "dc.conf.conf_util.renamed_event",('"'+old_name+'"')+"@@@"+('"'+param_value+'"'), false,customer_id);
		}
		
		SyMLogger.info(configActionLog, sourceClass, "saveModifiedConfigDetails", "Configuration details modified PARAM:"+param_name+" & VALUE:"+param_value+" for collection_id:"+collection_id);
	}

    public void initiateOnDemandTask(Long collectionId, List resourceIds) {

        String reqKey = null;
        DataObject agentParamDO = null;
        try {
            String sourceMethod = "initiateOnDemandTask";
            // A null or empty resource list does nothing; no request or task is created.
            if (resourceIds != null && resourceIds.size() > 0) {
                int resSize = resourceIds.size();
                SyMLogger.debug(applycfglogger, sourceClass, sourceMethod, "Resource ID list for applyNow Conf Task " + resourceIds);
                if (resSize > 0) {
                    AgentRequestHandler agentReqHandler = AgentRequestHandler.getInstance();
                    // The same key, "Collection:" followed by the ID, such as "Collection:42", is
                    // used for the scheduled task and the agent request.
                    reqKey = "Collection:" + collectionId;
                    SyMLogger.info(applycfglogger, sourceClass, sourceMethod, "Request Key for Processing Conf " + reqKey);
                    Integer configID = getConfigDataID(collectionId);
                    long reqID = 0L;
                    // Auto-unboxing throws NullPointerException when no ConfigData row matches the
                    // collection; the outer catch then only logs it and no task or agent request
                    // is created.
                    int configIDVal=configID;
                    // these configurations are applied through a scheduled task instead of an agent request
                    if(configIDVal == 151 || configIDVal == 401 ||configIDVal==124 ||
							configIDVal == 451|| configIDVal == 803 || configIDVal == 152 ||
						 configIDVal == 153 || configIDVal == 800  )
                    {
                        Properties taskProps = new Properties();
                        taskProps.put("resourceIDList", resourceIds);
                        taskProps.put("collectionID", collectionId);
                        taskProps.put("reqKey",reqKey);  
                    	String taskClassName = "com.adventnet.sym.server.config.task.ApplyNowConfigTask";
                        HashMap taskInfoMap = new HashMap();
                        // The current time is passed as the scheduled time so the task is queued
                        // to run right away.
                        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously( taskClassName, taskInfoMap, taskProps);                        				
                    }
                    else if(configIDVal==251)
                    {
                    	agentParamDO = getAgentParamDO(collectionId);
                    	HashMap masterMetaDataMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
                        // The cached map is filled by generateMetaDataXMLs; if metadata was never
                        // generated since the cache was last cleared, getCache can return null
                        // here and the request is not sent.
                        Long masterMetaDataVersion = (Long) masterMetaDataMap.get(collectionId);
                        Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
                    	// Request type 12 is used only for config 251; every other config not
                    	// handled by the scheduled task goes out as type 8.
                    	reqID = agentReqHandler.createAndAddAgentRequest(12, agentParamDO, resourceIds, reqKey,masterMetaDataVersion,platFormID);
                    }
                    else
                    {
                        agentParamDO = getAgentParamDO(collectionId);
                        HashMap masterMetaDataMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
                        // Same dependency on the cache as the 251 branch: metadata generation must
                        // run before an on-demand request for this collection, or
                        // masterMetaDataMap may be null.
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
     * Always returns a data object, never null, unless constructing it fails. It stays empty if
     * the collection has no metadata row or an error occurs.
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
                // A null stored path yields "null" followed by the separator and collection.xml
                // rather than an exception.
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
     * Returns null when no config data is linked to the collection or the query fails; callers
     * that unbox it must handle null.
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
				// One entry per feature category; a repeated category keeps the last row read.
				applyNowParamMap.put(applyNowRow.get("FEATURE_CATEGORY"),paramHash);
			}
		}
		SyMLogger.info(applycfglogger, sourceClass, "setApplyNowConfigParams", "************** ApplyNow Params in Cache  = "+ applyNowParamMap.toString() + " **************");
		// The whole map replaces the cached one, so categories removed from the table drop out of
		// the cache.
		ApiFactory.getCacheAccessAPI().putCache("APPLY_NOW_CONFIG_PRAMAS", applyNowParamMap,2);
		}
    	catch(Exception e)
		{
    		SyMLogger.error(applycfglogger, sourceClass, "setApplyNowConfigParams", "Exception while storing  ApplyNowConfigParam in DCCache ", e);
		}
	}
    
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
    
	protected void generateFilterXML(DataObject allFilterDO,Long collectionID,Long customerID) throws Exception{
		String filterFileNameComplete = DCMetaDataUtil.getInstance().getXMLFilePathForColln(customerID,collectionID,"filter.xml"); 
	  	// Server usage entries are removed from the merged filter data before writing, so
	  	// filter.xml leaves them out.
	  	DCMetaDataUtil.getInstance().removeServerUsageInFilterCompParamsRow(allFilterDO);
	  	DCMetaDataUtil.getInstance().generateXML(allFilterDO,filterFileNameComplete);				
	}
	   
	public void regenerateXMLFilesforCollection (Long collectionID,Map domainNameHash)throws Exception{
		// Only collectionID and domainNameHash are passed, so the customer ID placeholder is
		// logged literally.
		logger.log(Level.WARNING,"regenerateXMLFilesforCollection()  Called collectionID : {0} customerID : {1} affected Domain : {2}  ",new Object[]{collectionID,domainNameHash});
		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin( new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn(null, "*"));
		// The operator 0 is used here as the equality comparison on COLLECTION_ID.
		Criteria cri = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, 0);
		query.setCriteria(cri);
		DataObject filterToCollectionDO = SyMUtil.getPersistence().get(query);		
		 // An unknown collection writes nothing and leaves domainNameHash untouched.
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
				// Keyed by name, so a domain affected by several collections is recorded once.
				domainNameHash.put(ns,ns);
			}
		}
	}
	
}
