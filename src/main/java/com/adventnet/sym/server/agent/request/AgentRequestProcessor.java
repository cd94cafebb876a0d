/*
 * Delivers an agent request to each of its target resources. processData first splits off
 * resources that belong to branch offices with a master agent, clones the request once per branch
 * and hands each clone to BranchOfficeRequestHandler; only the remaining resources are served
 * directly. For those it serializes the request once, checks each resource's agent version against
 * the server's version for the platform, and sends the buffer either through the notification
 * service API or as an NSRequest on a command-specific queue, pausing between lots. Sending goes
 * on only while the request's ID stays in AgentRequestHandler's request list.
 */
package com.adventnet.sym.server.agent.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.nsclient.NSRequest;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.queue.MemoryOnlyDCQueueDataProcessor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as a memory-only DC queue processor; each queued item's payload is cast to AgentRequest.
 */
public class AgentRequestProcessor extends MemoryOnlyDCQueueDataProcessor
{

	private Logger agentReqLogger=Logger.getLogger("AgentReqProcessor");

	@Override
	public void processData(DCQueueData qData)
	{		
		long requestID=-1;

		AgentRequest request=null;
		try
		{

			DCQueue queue = null;
			request = (AgentRequest)qData.queueData;
			requestID = request.getRequestID();
			int command = request.getCommand();

			// Looked up once because every direct resource uses the same command-specific queue;
			// getQueue returns null for commands it does not map.
			queue = getQueue(command);
			BranchOfficeRequestHandler handler = BranchOfficeRequestHandler.getInstance();
			List resourceList = request.getResourceList();
			// Branch sub-requests skip this split so a clone is never split again; for top-level
			// requests only resources outside branch offices with a master agent go on to direct
			// delivery.
			if(!request.isbranchRequest)
			{
				// Only membership in a branch whose HAS_MASTERAGENT is true counts; resources in
				// other branches stay on the direct path. A failure in this lookup throws into the
				// outer catch, so no resource of the request is sent.
				HashMap mapResource = getDSRemoteOfficeGroupByResource(resourceList);

				if(!mapResource.isEmpty())
				{
					Set keys = mapResource.keySet();
					Iterator iterator = keys.iterator();
					while(iterator.hasNext())
					{
						Long branchID = (Long)iterator.next();
						List branchResourceList = (ArrayList)mapResource.get(branchID);
						// Each branch gets its own clone carrying only that branch's resources and
						// flagged as a branch sub-request, so the check above skips splitting it
						// if it reaches processData again.
						AgentRequest cloneRequest=(AgentRequest) request.clone();
						cloneRequest.setBranchID(branchID);
						cloneRequest.setBranchSubRequest(true);
						cloneRequest.setResourceList(branchResourceList);
						cloneRequest.startRequestTime=System.currentTimeMillis();
						
						agentReqLogger.log(Level.INFO, "AgentRequest ID : {0} for branch : {1} is added in branch request queue", new Object[]{requestID, branchID});
						agentReqLogger.log(Level.FINE, cloneRequest.toString());
						handler.addToQueue(cloneRequest);
					}
				}
				// This replaces the list, so only resources handed to branch sub-requests are
				// dropped from direct delivery here.
				List directResourceList = new ArrayList(resourceList);
				Iterator branchLists = mapResource.values().iterator();
				while(branchLists.hasNext())
				{
					directResourceList.removeAll((List)branchLists.next());
				}
				resourceList = directResourceList;
			}
			if(resourceList.size() > 0)
			{
				int size = resourceList.size();
				// Lot size and delay come from the cached apply-now settings chosen by command.
				Hashtable applyNowParam = getApplyNowParams(request.getCommand());
				int no_Of_Lots = (Integer)applyNowParam.get("NO_OF_COMPUTER_PER_LOT");
				int time_Delay = (Integer)applyNowParam.get("TIME_DELAY_PER_LOT");
				DataObject dataObject = SyMUtil.getDCServerInfoDO();
				// Stays "0" when the server info is empty, so each resource is then compared
				// against "0". Platform 2 reads the Mac column, 3 the Linux column, any other
				// value AGENT_VERSION.
				String agentVersion = "0";
				Integer platFormID = request.getPlatFormID();
				if(!dataObject.isEmpty()){
					String versionColumn="AGENT_VERSION";
					if(platFormID == 2){
						versionColumn="MAC_AGENT_VERSION";
					}else if(platFormID == 3){
						versionColumn="LINUX_AGENT_VERSION";
					}
					agentVersion = (String)dataObject.getFirstValue("DCServerInfo", versionColumn);
				}

				boolean isWindows = (platFormID==1)?Boolean.TRUE:Boolean.FALSE; // for mac && linux it will be false.
				// Built once and reused for every resource: JSON for platform 1, and for other
				// platforms JSON or XML depending on the JsonRequests parameter. An invalid
				// request throws here, so nothing is sent.
				String agentRequestBuffer= getAgentRequestBuffer(request,isWindows);
				agentReqLogger.log(Level.FINE,"AgentRequestBuffer "+agentRequestBuffer);
				for(int i=0; i < size; i++)
				{
					// Rechecked before every resource, including after a lot delay, so a request
					// removed from AgentRequestHandler's list part-way through stops further
					// sends.
					if(!AgentRequestHandler.getInstance().getRequestList().contains(requestID)){
						agentReqLogger.log(Level.INFO,"ApplyNow Configuration has been suspended/deleted for this reqKey "+request.getRequestKey());
						break;
					}
					try
					{
						Long resID = (Long) resourceList.get(i);

						boolean isLastestAgent = isAgentVersCompatible(resID,agentVersion); 
						boolean iswanAgent = false;

						// A resource is sent only when its recorded agent version equals the
						// server's version for this platform; a mismatch is only logged.
						if(!iswanAgent && isLastestAgent)
						{
							// In SAS mode the buffer goes straight to the notification service;
							// otherwise it is wrapped in an NSRequest and put on the queue from
							// getQueue.
							if(CustomerInfoUtil.isSAS)
							{
								DCApiFactoryProvider.getNotificationServiceAPI().sendRequest(resID, agentRequestBuffer, "AGENT");
							}
							else
							{
								NSRequest nsrequest = new NSRequest();
								nsrequest.createNSRequestData(Long.valueOf(resID.longValue()),agentRequestBuffer);
								
								DCQueueData queueData = new DCQueueData();
								queueData.postTime = System.currentTimeMillis();
								queueData.queueData = nsrequest;
								queue.addToQueue(queueData);

								// The NSRequest carries a clone narrowed to this single resource,
								// so it refers only to the resource it was queued for.
								AgentRequest cloneAgentRequest=(AgentRequest) request.clone();
								List resourcelist = new ArrayList();
								resourcelist.add(resID);
								cloneAgentRequest.setResourceList(resourcelist);
								cloneAgentRequest.userDefinedObjectID=request.userDefinedObjectID;
								
								nsrequest.setAgentRequest(cloneAgentRequest);
							}

							agentReqLogger.log(Level.INFO, " (ResID " + resourceList.get(i) + ") " + (i + 1) + " out of " + size + "  NSRequest is added in Queue.[ "+request.requestKey+" - "+request.requestID+" ]");
						}
						else
						{
							if(iswanAgent){
								agentReqLogger.log(Level.INFO, new StringBuilder().append(" (ResID ").append(resourceList.get(i)).append(") ").append("Request Key ").append(request.requestKey).append(" OnDemand Task cann't be performed  because Resource is in Remote office.").toString());
							}
							if(!isLastestAgent){
								agentReqLogger.log(Level.INFO, new StringBuilder().append(" (ResID ").append(resourceList.get(i)).append(") ").append("Request Key ").append(request.requestKey).append(" OnDemand Task cann't be performed  because Agent version is mismatched.").toString());
							}
						}
					}
					catch(Exception exp)
					{
						// A failure for one resource is only printed; the loop continues and the
						// lot delay below still applies.
						exp.printStackTrace();
					}
					// Pauses after every no_Of_Lots resources: with 10 per lot, after i = 9, 19,
					// 29 and so on. The i != 0 test means a lot size of 1 does not pause after the
					// first resource, only from the second on.
					if(((i+1) % no_Of_Lots) == 0 && i != 0 )
					{
						agentReqLogger.log(Level.INFO,"AgentReqProcessor thread is going to sleep mode for "+time_Delay+" mintues for this configuration [Configuration ID = "+request.requestKey+"].");
						// TIME_DELAY_PER_LOT is in minutes: 2 becomes 2*60*1000 = 120000 ms. The
						// sleep holds this processor thread, delaying the rest of the list.
						Thread.sleep(time_Delay*60*1000); // Time in Miliseconds
					}
				}
			}
		}
		catch(Exception exp)
		{
			// Anything thrown outside the per-resource try, such as an invalid request, a failed
			// branch lookup or an interrupted sleep, ends this request with only a printed trace.
			exp.printStackTrace();
		}
	}

	/**
	 * Compare resource agent version against db version
	 */
	private boolean isAgentVersCompatible(Long resID, String agentVersionDB) {
		// Exact string match of the resource's ManagedComputer AGENT_VERSION against the server
		// version; a missing row compares "0", and any query failure yields false.
		boolean isAgentVersionCompatible = Boolean.FALSE;
		String agentVersion = "0";
		try {
			Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),resID,QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("ManagedComputer", crit);
			if(!dataObject.isEmpty()){
				agentVersion = (String)dataObject.getFirstValue("ManagedComputer", "AGENT_VERSION");
			}

			if(agentVersion.equals(agentVersionDB)){
				isAgentVersionCompatible=Boolean.TRUE;
			}
			else{
				agentReqLogger.log(Level.INFO,"Agent Version is mismatched. AgentVersion is "+agentVersion+" for this Resource ID "+resID);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAgentVersionCompatible;
	}


	private Hashtable getApplyNowParams(int reqCommand)
	{
		// On a cache miss ConfigHandler repopulates the settings cache and the map is read again.
		HashMap applyNowParams = (HashMap)ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS",2);
		Hashtable applyNowHash = new Hashtable();
		if(applyNowParams == null)
		{
			ConfigHandler confHandler = new ConfigHandler();
			confHandler.setApplyNowConfigParams();

			applyNowParams = (HashMap)ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS",2);
		}

		// Commands 8 and 12 share ApplyNowConfig and 9 uses ApplyNowPatchConfig; any other command
		// gets the empty Hashtable created above.
		if(reqCommand == 8)
		{
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowConfig");
		}

		if(reqCommand == 12)
		{
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowConfig");
		}

		if(reqCommand == 9)
		{
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowPatchConfig");
		}
		return applyNowHash;
	}


	private String getAgentRequestBuffer(AgentRequest agentRequest) throws Exception
	{
		// Uses the non-Windows format choice, so the result is JSON only when JsonRequests is
		// "true" and XML otherwise.
		return getAgentRequestBuffer(agentRequest,Boolean.FALSE);
	}

	/**
	 * @param isWindows -- true in case of windows else false
	 */
	private String getAgentRequestBuffer(AgentRequest agentRequest,boolean isWindows) throws Exception
	{
		DataObject requestDO = null;
		int commandid = -1;
		Properties requestProps = null;

		// An AgentRequestCommand row holding the command is added to the request's data object, or
		// to a fresh one if it has none, so the command travels inside the serialized payload.
		if(agentRequest.isValidRequest())
		{
			requestDO = agentRequest.getRequestDataObject();
			if(requestDO == null)
			{
				requestDO = SyMUtil.getPersistence().constructDataObject();
			}
			commandid = agentRequest.getCommand();

			Row commandRow = new Row("AgentRequestCommand");
			commandRow.set("REQUEST_COMMAND", new Integer(commandid));
			requestDO.addRow(commandRow);
			SyMUtil.getInstance();
			String isJsonFormatRequest = SyMUtil.getSyMParameter("JsonRequests");
			// JSON when the JsonRequests parameter is exactly "true" or the target is Windows;
			// otherwise XML with root element AgentRequest, decoded from the byte stream as UTF-8.
			if(isJsonFormatRequest != null && isJsonFormatRequest.equals("true"))
			{
				String json = Do2JsonConverter.getSerializedJsonString(requestDO);
				logger.log(Level.INFO, "Agent Request Buffer is:"+json);
				return json;
			}
			else if (isWindows){
				String json = Do2JsonConverter.getSerializedJsonString(requestDO);
				logger.log(Level.INFO, "Agent Request Buffer is:"+json);
				return json;
			}
			else
			{
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				Do2XmlConverter.transform(requestDO,bytestream,"AgentRequest",true);

				return bytestream.toString("UTF-8");
			}
		}
		else
		{
			throw new Exception("Agent Request is Invalid.");
		}
	}

	private DCQueue getQueue(int command)
	{
		DCQueue queue = null;

		try
		{
			// APPLY_CONFIG and APPLY_CONFIG_USER both use the cfg-apply-config-process queue; any
			// other command leaves queue null.
			switch (command)
			{
			case AgentRequestHandler.APPLY_CONFIG:
				queue = DCQueueHandler.getQueue("cfg-apply-config-process");
				break;
			case AgentRequestHandler.APPLY_UPDATES_CONFIG:
				queue = DCQueueHandler.getQueue("cfg-apply-updates-config-process");
				break;
			case AgentRequestHandler.APPLY_CONFIG_USER:
				queue = DCQueueHandler.getQueue("cfg-apply-config-process");
				break;
			default:
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return queue;
	}

	/**
	 * Return true if  Resource is managed by Remote office 
	 */
	public boolean isDSResourceID(Long resourceID) throws Exception
	{
		boolean isWANResourceID = false ;

		// Inner-joins membership to branch details and keeps only branches with HAS_MASTERAGENT
		// true, so a resource in a branch without a master agent gives false.
		SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
		query.addJoin(new Join("BranchOfficeDetails","BranchMemberResourceRel", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
		Criteria crit = new Criteria(Column.getColumn("BranchMemberResourceRel","RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
		crit  = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails","HAS_MASTERAGENT"),true,QueryConstants.EQUAL));

		query.addSelectColumn(new Column(null,"*"));
		query.setCriteria(crit);

		DataObject dataObject = SyMUtil.getPersistence().get(query);

		if(!dataObject.isEmpty() && dataObject.containsTable("BranchMemberResourceRel"))
		{
			Object obj = dataObject.getFirstValue("BranchMemberResourceRel", "RESOURCE_ID");
			if (obj != null) { 
				isWANResourceID = true ;
			}
		}

		return isWANResourceID;
	}


	/**
	 * Group the resources of branch offices that have a master agent by branch office id
	 */
	public HashMap getDSRemoteOfficeGroupByResource(List resList)
	throws SyMException
	{
		HashMap grpResourceByRO = new HashMap();
		// The resource IDs go into an IN criterion, so each list element is cast to Long here.
		Long[] resArray = convertToLongArray(resList);
		try 
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
			// The inner join with Resource keeps only memberships whose resource row exists.
			Join memberRelJoin = new Join("BranchMemberResourceRel", "Resource", 
					new String[] { "RESOURCE_ID" }, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
			Join branchDetailJoin = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);

			selectQuery.addJoin(memberRelJoin); 
			selectQuery.addJoin(branchDetailJoin);

			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));

			Column criteriaColumn1 = Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"); 
			Criteria criteria = new Criteria(criteriaColumn1, resArray,QueryConstants.IN);
			Criteria dsCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"),true,QueryConstants.EQUAL);

			criteria = criteria.and(dsCriteria);
			selectQuery.setCriteria(criteria);

			DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
			if(!resourceDO.isEmpty())
			{
				// Groups membership rows by branch: rows (B1,r1), (B1,r2), (B2,r3) give
				// {B1:[r1,r2], B2:[r3]}.
				Iterator it1 = resourceDO.getRows("BranchMemberResourceRel");
				while(it1.hasNext())
				{
					Row branchRow = (Row)it1.next();
					Long branchID = (Long)branchRow.get("BRANCH_OFFICE_ID");
					Long resourceID = (Long)branchRow.get("RESOURCE_ID");
					List list = null;

					if(grpResourceByRO.containsKey(branchID))
					{
						list = (ArrayList)grpResourceByRO.get(branchID);
						list.add(resourceID);
					}
					else
					{
						list = new ArrayList();
						list.add(resourceID);
					}
					grpResourceByRO.put(branchID, list);
				}

			}
			return grpResourceByRO;
		}
		catch (Exception ex) 
		{

			// Any query failure surfaces as SyMException with code 1002, keeping the original
			// exception as cause.
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());

		}
	}


	private Long[] convertToLongArray(List resourceList)
	{
		int size = resourceList.size();
		Long[] resArray = new Long[size];
		for(int i=0;i<size;i++)
		{
			resArray[i] = (Long)resourceList.get(i);
		}
		return resArray;
	}

}
