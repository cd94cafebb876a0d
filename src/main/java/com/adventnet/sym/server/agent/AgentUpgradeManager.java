/*
 * Tracks on-demand agent upgrades through a shared cache map named "AGENT_UPGRADE_REQUESTS", whose
 * keys are the resource ids with an upgrade pending. requestAgentUpgrade adds an id, schedules an
 * AgentUpgradeTracker run ten minutes later, marks the computer as upgrading and sends the request
 * to the agent. As a registered SoM listener, computersAgentStatusChanged later receives install
 * or upgrade statuses. It logs success or failure for ids still pending and clears them from the
 * map, dropping the cache once the map is empty. Server-side failures go through
 * updateAgentUpgradeStatusFromServer.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;

public class AgentUpgradeManager extends AbstractSoMListenerImpl
{
	private Logger somLogger = Logger.getLogger("SoMLogger");

	/**
	 * Registering in the constructor means the listener is attached the first time getInstance is
	 * called, through the holder class below.
	 */
	private AgentUpgradeManager(){SoMHandler.getInstance().addSoMListener(this);}

	/**
	 * Lock object for computersAgentStatusChanged. It is one instance per manager, so concurrent
	 * status batches are processed one at a time.
	 */
	private Integer dataInAccess = new Integer(1);

	//Singleton Object Initialization on Demand holder idiom
	private static class AgentUpgradeManagerHelper
	{
		private static final AgentUpgradeManager INSTANCE = new AgentUpgradeManager();
	}

	public static AgentUpgradeManager getInstance()
	{
		return AgentUpgradeManagerHelper.INSTANCE;
	}

	public void requestAgentUpgrade(Long resourceId)
	{
		//Send upgrade request and add the request to cache
		try
		{
			somLogger.log(Level.INFO, "Requesting Agent Upgrade for resource Id "+ resourceId);
			Properties commandProps = new Properties();
			DataObject requestDO = DataAccess.constructDataObject();
			Row paramRow = new Row("AgentRequestParams");
			paramRow.set("AGENT_REQUEST_PARAM_ID", 1);
			paramRow.set("PARAM_NAME", "AGENT_VERSION");
			String agentVersion = AgentRequestHandler.getInstance().getCurrentAgentVersion(resourceId);
			paramRow.set("PARAM_VALUE", agentVersion);
			requestDO.addRow(paramRow);
			commandProps.put("REQUEST_DO", requestDO);
			ConcurrentHashMap<Long, Object> upgradeRequests = getUpgradeRequestsFromCache();
			// A resource already in the cache is skipped silently: no second tracker, remark or
			// request is sent.
			if ( !(upgradeRequests != null && upgradeRequests.containsKey(resourceId)))
			{
				if (upgradeRequests == null)
				{
					upgradeRequests = new ConcurrentHashMap<Long, Object>();
					// The map is put into the cache both on creation and after the id is added, so
					// the cache holds the updated map either way.
					ApiFactoryProvider.getCacheAccessAPI().putCache("AGENT_UPGRADE_REQUESTS", upgradeRequests, 2);
				}
				upgradeRequests.put(resourceId, resourceId);
				ApiFactoryProvider.getCacheAccessAPI().putCache("AGENT_UPGRADE_REQUESTS", upgradeRequests, 2);

				Properties taskProps = new Properties();
				taskProps.put("resourceId", resourceId.toString());
				HashMap taskInfoMap = new HashMap();
				Long eventId = System.currentTimeMillis();
				taskInfoMap.put("taskName", "AgentUpgradeTracker_"+eventId);
				// The tracker is scheduled 10 * 60 * 1000 = 600000 ms, ten minutes, after now. The
				// task name carries the current millisecond timestamp to keep it distinct.
				taskInfoMap.put("schedulerTime",System.currentTimeMillis()+ (10*60*1000));
				taskInfoMap.put("poolName", "somPool");
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.adventnet.sym.server.agent.AgentUpgradeTracker", taskInfoMap, taskProps);

				new AgentUtil().addOrUpdateRemarksForManagedComputer(Collections.singletonList(resourceId), "dc.som.admin.UPGRADE_IN_PROG", new Integer(0), null, new Integer(34));
				AgentRequestHandler.getInstance().sendRequest(resourceId, 10, commandProps, Boolean.FALSE);
				somLogger.log(Level.INFO, "Successfully sent the ondemand agent upgrade request for resource id "+ resourceId);
			}
		}
		catch(Exception ex)
		{
			SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in requesting agent upgrade for the resource id "+ resourceId, ex);
			// Any failure while building or sending the request is recorded as an upgrade status
			// from the server with the "not reachable" remark. This can happen even after the id
			// was cached.
			updateAgentUpgradeStatusFromServer(resourceId, "dc.common.AGENT_NOT_REACHABLE");
		}
	}

	@Override
	public void computersAgentStatusChanged(SoMEvent[] somEventArr)
	{
		if(somEventArr != null && somEventArr.length != 0)
		{
			int size = somEventArr.length;
			somLogger.log(Level.FINEST, "Inside comptuer Agent Status Changed method of Agent upgrade manager..");
			// The filtering, logging and cache cleanup below all run under this lock.
			synchronized (dataInAccess)
			{
				int status = -1;
				Long resId = null;
				SoMEvent somEvent = null;
				Properties resourceProperties = null;
				String instlnStatus = null;
				Set<Long> resList = new HashSet<Long>();
				for(int s=0; s < size; s++)
				{
					somEvent = somEventArr[s];
					resId = somEvent.resourceID;
					resourceProperties = somEvent.resourceProperties;
					if(resourceProperties == null)
					{
						continue;
					}
					instlnStatus = (String)resourceProperties.get("INSTALLATION_STATUS");
					// INSTALLATION_STATUS wins when both keys are present. Events carrying neither
					// key, or without properties, are skipped.
					instlnStatus = (instlnStatus == null) ? (String)resourceProperties.get("AGENT_STATUS") : instlnStatus; 
					if (instlnStatus == null)
					{
						continue;
					}
					// The status must be numeric text. A non-numeric value makes parseInt throw
					// out of the method, and the events after it are not processed.
					status = Integer.parseInt(instlnStatus);
					// Only 22, 34, 29 and 33 are handled: 22 and 34 count as upgrade success, 29
					// and 33 as failure.
					if(status != 22 && status != 34 && status != 29
							&& status != 33)
					{
						continue;
					}
					somLogger.log(Level.INFO, "Processing Agent Status Update ( Install or Upgrade ) {0} for {1}", new Object[]{status, resId});
					// The id is queued for cache removal before the in-progress check, so any of
					// the four statuses clears a pending upgrade. Ids that are not pending are
					// simply absent from the map.
					resList.add(resId);
					// Success and failure are logged and counted only for upgrades this manager
					// requested and still has in the cache.
					if(!isUpgradeInProgress(resId))
					{
						continue;
					}
					switch (status)
					{
						case 22 :
						case 34 :
							METrackParamManager.incrementMETrackParams("ODAgtUpgdSuccess");
							logAgentUpgrade(resourceProperties, 32);
							break;
						case 29 :
						case 33 :
							METrackParamManager.incrementMETrackParams("ODAgtUpgdFailed");
							logAgentUpgrade(resourceProperties, 33);
							break;
						default : break;
					}
				}
				try
				{
					// Removal mutates the map returned by the cache. The cache entry itself is
					// dropped only when the map ends up empty.
					ConcurrentHashMap<Long, Object> upgradeRequests = getUpgradeRequestsFromCache();
					if(upgradeRequests != null && !upgradeRequests.isEmpty() && !resList.isEmpty())
					{
						somLogger.log(Level.INFO,"Agent Upgrade In Progress resource ids.."+ upgradeRequests);
						removeResourcesFromCache(upgradeRequests, resList);
						somLogger.log(Level.INFO,"Successfully removed resource id from cache "+resList);
						if(upgradeRequests.isEmpty())
						{
							removeUpgradeRequestsFromCache();
						}
					}
				}
				catch(Exception ex)
				{
					somLogger.log(Level.SEVERE, "Exception in removing the processed upgrade requests from cache..", ex);
				}
			}
			somLogger.log(Level.FINEST, "Exit comptuer Agent Status Changed method of Agent upgrade manager..");
		}
	}

	// 32 logs an upgrade success, 33 an upgrade failure
	private void logAgentUpgrade(Properties resourceProperties, int agentUpgradeSuccess)
	{
		// CUSTOMER_ID is cast to Long, so the event must carry it as a Long.
		String resourceName  = (String)resourceProperties.get("NAME");
		String agentVersion = (String)resourceProperties.get("AGENT_VERSION");
		Long customerId = (Long)resourceProperties.get("CUSTOMER_ID");
		String loginName = null;
		try{
			loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
		}catch(Exception e){somLogger.log(Level.WARNING,"Exception in getting logged username :",e);}
		// When no login name is available, the system user name is used, which sends the entry
		// down the alert branch.
		loginName = (loginName == null) ? ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName() : loginName ;
		switch(agentUpgradeSuccess)
		{
			case 32:
				// For the system user an alert is raised; for any other user an event-log entry is
				// written against the customer. Arguments are joined with "@@@", for example
				// version 11.2 on PC1 gives "11.2@@@PC1".
				if(loginName.equals("DC-SYSTEM-USER")){
					AlertsUtil.getInstance().addAlert(AlertConstants.SOM_GENERAL_RUN_TIME_INFO, "dc.admin.som.event_logs.agent_upgrade_success", agentVersion+"@@@"+resourceName);
				}else{
					DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, loginName, null, "dc.admin.som.event_logs.agent_upgrade_success",agentVersion +"@@@"+ resourceName, false,customerId);
				}
				break;
			case 33:
				// String concatenation turns a missing ERROR_CODE into the text "null" rather than
				// throwing.
				String errorCode = resourceProperties.get("ERROR_CODE")+"";
				if(loginName.equals("DC-SYSTEM-USER")){
					AlertsUtil.getInstance().addAlert(AlertConstants.SOM_GENERAL_RUN_TIME_INFO,"dc.admin.som.event_logs.agent_upgrade_failed", resourceName+"@@@"+errorCode);
				}else{
					DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, loginName, null, "dc.admin.som.event_logs.agent_upgrade_failed",resourceName+"@@@"+errorCode, false,customerId);
				}
				break;
		}
	}

	/**
	 * Removes the ids from the given map object only; callers decide whether the cache entry must
	 * be dropped.
	 */
	private void removeResourcesFromCache(ConcurrentHashMap<Long, Object> upgradeRequests, Set<Long> resList)
	{
		for (final Long resId : resList)
		{
			upgradeRequests.remove(resId);
		}
	}

	private ConcurrentHashMap<Long, Object> getUpgradeRequestsFromCache()
	{
		return (ConcurrentHashMap<Long, Object>)ApiFactoryProvider.getCacheAccessAPI().getCache("AGENT_UPGRADE_REQUESTS", 2);
	}

	private void removeUpgradeRequestsFromCache()
	{
		ApiFactoryProvider.getCacheAccessAPI().removeCache("AGENT_UPGRADE_REQUESTS", 2);
	}

	/**
	 * Returns false both when the cache entry is absent and when the id is not in it.
	 */
	public boolean isUpgradeInProgress(Long resId)
	{
		ConcurrentHashMap<Long, Object> upgradeRequests = getUpgradeRequestsFromCache();
		return upgradeRequests != null && (upgradeRequests.containsKey(resId));
	}

	public List getInProgressResourceIds(List resourceIdList)
	{
		ConcurrentHashMap<Long, Object> upgradeRequests = getUpgradeRequestsFromCache();
		if(upgradeRequests != null)
		{
			// This returns the pending ids that are not in resourceIdList. For example, pending
			// {1,2,3} with list [2] yields [1,3]. It returns null when nothing is cached.
			return (List)CollectionUtils.subtract(upgradeRequests.keySet(), resourceIdList);
		}
		return null;
	}

	/**
	 * The computer row is read outside the try, so a failure there propagates to the caller. Only
	 * errors from updateStatusFromServer are logged and swallowed.
	 */
	public void updateAgentUpgradeStatusFromServer(Long resourceId, String remarks)
	{
		somLogger.log(Level.INFO, "Inside Agent Upgrade Status Update From Server...");
		Properties computerProp = SoMUtil.getInstance().getComputerRowAsProp(resourceId);
		Properties agentProp = new Properties();
		agentProp.put("NAME", computerProp.get("NAME"));
		agentProp.put("DOMAIN_NETBIOS_NAME", computerProp.get("DOMAIN_NETBIOS_NAME"));
		agentProp.put("CUSTOMER_ID", computerProp.get("CUSTOMER_ID"));
		agentProp.put("RESOURCE_ID", resourceId);
		// Status 33 is one of the values computersAgentStatusChanged treats as a failed upgrade.
		// ERROR_CODE is fixed at "0" for server-side failures.
		agentProp.put("AGENT_STATUS", String.valueOf(33));
		agentProp.put("AGENT_VERSION", computerProp.get("AGENT_VERSION"));
		agentProp.put("AGENT_UPGRADED_ON", String.valueOf(System.currentTimeMillis()));
		agentProp.put("REMARKS", remarks);
		agentProp.put("UPDATE_SOURCE", "SERVER");
		agentProp.put("ERROR_CODE", String.valueOf(0));
		somLogger.log(Level.INFO, "agentProp -> " + agentProp);
		try{
			AgentStatusUpdator.getInstance().updateStatusFromServer(agentProp);
		}
		catch(Exception ex)
		{
			somLogger.log(Level.SEVERE, "Exception in updating upgrade operation time out state "+ agentProp, ex);
		}
	}

	/**
	 * Checks run only for computers in a branch office; others always pass. Each failing check
	 * records its own status, so a computer can get two server-side status updates. On an
	 * exception, the method returns the result reached so far, which is true if nothing had failed
	 * yet.
	 */
	public boolean precheckAgentUpgrade(Long resourceId)
	{
		boolean preUpgradeSuccess = Boolean.TRUE;
		try {
			Long branchID =  (Long)DBUtil.getValueFromDB("BranchMemberResourceRel", "RESOURCE_ID", resourceId, "BRANCH_OFFICE_ID");
			if(branchID!=null)
			{
				DataObject dsDO  = DSStatusUpdator.getInstance().getDSDataObject(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL));
				if(!dsDO.isEmpty())
				{
					String currentDSVersion = AgentUtil.getMasterAgentVersion();
					// The distribution server must report exactly the master agent version,
					// compared without regard to case.
					if(!currentDSVersion.equalsIgnoreCase((String)dsDO.getFirstValue("DisServerDetails", "DS_VERSION"))){
						updateAgentUpgradeStatusFromServer(resourceId, "dc.db.som.status.ds_not_up_to_date");
						preUpgradeSuccess = Boolean.FALSE;
					}
					else { 
						Long lastSuccessSync = (Long)dsDO.getFirstValue("DisServerDetails", "LAST_SUCCESS_SYNC");
						Properties agentInfoProps = new AgentUtil().getDCAgentMSIInfo();
						Long agentVerUpdaedTime = (Long)agentInfoProps.get("AGENT_VERSION_UPDATED_ON");
						// Replication is taken as incomplete when the server's last successful
						// sync is not after the agent version change. For example, a sync at 1000
						// with the version updated at 2000 fails. If either time is missing, this
						// check is skipped.
						if(lastSuccessSync!=null && agentVerUpdaedTime !=null && lastSuccessSync <= agentVerUpdaedTime){
							updateAgentUpgradeStatusFromServer(resourceId, "dc.db.som.status.upgrade.ds_not_replicated");
							preUpgradeSuccess = Boolean.FALSE;
						}
					}	
				}
				// This check runs even when no distribution server record was found for the
				// branch.
				String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
				if(Boolean.parseBoolean(mst_creation_inprogress)){
					updateAgentUpgradeStatusFromServer(resourceId, "dc.db.agent.binary.not.ready");
				    preUpgradeSuccess = Boolean.FALSE;
				}
			}
		}
		catch (Exception ex) {
			somLogger.log(Level.SEVERE, "Exception in preCheckAgentUpgrade Server "+ resourceId,ex);
		}
		return preUpgradeSuccess;
	}
	
	/**
	 * Same MST check as in precheckAgentUpgrade but with no branch condition. A false result also
	 * records the "binary not ready" status for the resource.
	 */
	public boolean isMSTGenerated(Long resourceId) {
		String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
		if(Boolean.parseBoolean(mst_creation_inprogress)){
			updateAgentUpgradeStatusFromServer(resourceId, "dc.db.agent.binary.not.ready");
		    return false;
		}
		return true;
	}
}
