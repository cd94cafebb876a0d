package com.adventnet.sym.server.config.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled task that waits for a collection's status to reach 2, 15 or 25, or for the collection
 * to have no status any more, and, only on 2, queues
 * an agent request of type 9 for the listed resources.
 */
public class ApplyNowConfigTask implements SchedulerExecutionInterface{
	
	private static Logger logger = Logger.getLogger("AgentReqProcessor");

	@Override
	public void executeTask(Properties taskProps) {
		
		logger.log(Level.INFO, "**********************Executing ApplyNowConfigTask **************************");
		
		try {
			Long collectionId = (Long)taskProps.get("collectionID");
			int collStatus = CollectionUtil.getCollectionStatus(collectionId);
			//Wait until Patch-download status is completed... 
			while(true){
				collStatus = CollectionUtil.getCollectionStatus(collectionId);
				logger.log(Level.INFO, "During Patch-Download... collection status: "+collStatus + " for collection ID: "+collectionId);
				if(collStatus == 2 || collStatus == 15 ||
						collStatus == 25 || collStatus == -1){
					break;
				}
				Thread.sleep(1000*10); // for every 10 sec. the status will be check
				logger.log(Level.INFO, "Waiting to complete Patch-Download ....");
			}
			logger.log(Level.INFO, "After Patch-Download... collection status : "+collStatus + " for collection ID: "+collectionId);
			
			// Statuses 15 and 25, and -1 (the collection has no status row any more), end the
			// wait but queue nothing; only status 2 proceeds.
			if(collStatus == 2){
				logger.log(Level.INFO, "Agent Request process is starting .... ");
				ConfigHandler configHand = new ConfigHandler();
				List resoutIDList = (List)taskProps.get("resourceIDList");
				String reqKey = (String)taskProps.get("reqKey");
				DataObject agentParamDO = configHand.getAgentParamDO(collectionId);
				// The cache map is keyed by collection ID; a missing entry passes a null version
				// to the request.
				HashMap masterMetaDataMap = (HashMap)ApiFactory.getCacheAccessAPI().getCache("COLLECTION_MASTER_DATA_VERSION", 2);
				Long masterMetaDataVersion = (Long)masterMetaDataMap.get(collectionId);
				Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
				AgentRequestHandler.getInstance().createAndAddAgentRequest(9,agentParamDO,resoutIDList,reqKey,masterMetaDataVersion, platFormID);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		logger.log(Level.INFO, "**********************Finished Execution of ApplyNowConfigTask **************************");
	
	}
}
