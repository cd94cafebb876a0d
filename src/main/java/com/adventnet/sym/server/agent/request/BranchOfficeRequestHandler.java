/*
 * Background thread that retries branch-office sub-requests until their branch is ready or they
 * age out. Each pass takes a locked snapshot of the pending list; then, for every request still
 * active in AgentRequestHandler, it compares the branch's cached master metadata version with the
 * one the request needs. Once the cache has caught up the request goes back to
 * AgentRequestHandler's queue; otherwise it is handed back through addToQueue unless it is more
 * than 1.5 hours old.
 */
package com.adventnet.sym.server.agent.request;

import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.groupevent.BranchOfficeReqUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BranchOfficeRequestHandler extends Thread {
	List branchRequestList=new ArrayList();
	List branchCloneRequestList=new ArrayList(); 
	final Object lockObj=new Object();
	
	private Logger agentReqLogger = Logger.getLogger("AgentReqProcessor");
		
	private static BranchOfficeRequestHandler handler=null;

	public static final String BRANCHOFFICE_REQ_CACHE_NAME="BranchOfficeReqMap";
	
	/**
	 * Lazily creates one shared instance on the first call; starting the thread is left to the
	 * caller.
	 */
	public static BranchOfficeRequestHandler getInstance()
	{
		if(handler == null)
		{
			handler = new BranchOfficeRequestHandler();
		}
		return handler;
	}
	
	public void addToQueue(AgentRequest req)
	{
		synchronized(lockObj)
		{
			// Hands the request to BranchOfficeReqUtil's process list while holding lockObj.
			BranchOfficeReqUtil.addToProcessList(req);
		}
	}
	
	/**
	 * Moves all pending requests into branchCloneRequestList and clears the pending list under
	 * lockObj, so the loop can walk the snapshot without holding the lock.
	 */
	private void copyFromQueue(){
		synchronized(lockObj)
		{
			branchCloneRequestList.clear();
			if(branchRequestList.size()>0){
				for(int i=0;i<branchRequestList.size();i++){
					branchCloneRequestList.add(branchRequestList.get(i));
				}
			}
			branchRequestList.clear();
		}
	}
	
	@Override
	public void run() {
		AgentRequest agentRequest;
		while(true){
			try{
				// Polls every 60000 ms (6000*10) until something is pending; an interrupt only
				// leaves the wait early.
				while(branchRequestList.isEmpty()){
					Thread.sleep(6000*10);
				}
			}catch(Exception ex){
				
			}
			if(!branchRequestList.isEmpty()){
				copyFromQueue();
				for(int i=0;i<branchCloneRequestList.size();i++){
					agentRequest = (AgentRequest)branchCloneRequestList.get(i);
					agentReqLogger.log(Level.INFO, "The branch request for processing .."+agentRequest.requestID);
					if(AgentRequestHandler.getInstance().getRequestList().contains(agentRequest.requestID)){
						Long branchID = agentRequest.getBranchID();
						Long masterMetaDataVersion=agentRequest.getMasterMetaDataVersion();
						HashMap map=(HashMap)ApiFactory.getCacheAccessAPI().getCache("DISTRIBUTION_SERVER_CONTACT",2);
						if(map!=null){
							Long cacheMasterMetaDataVersion=(Long)map.get(branchID);
							if(cacheMasterMetaDataVersion!=null){
								agentReqLogger.log(Level.INFO, "Branch Office ID : "+branchID+" CacheMasterMetaDataVersion : "+cacheMasterMetaDataVersion+" masterMetaDataVersion : "+masterMetaDataVersion);
								// Ready when the branch's cached version is equal to or newer than
								// the request's, for example cache 5 against request 4; if the
								// handoff throws, the request falls through to the expiry check.
								if(cacheMasterMetaDataVersion>=masterMetaDataVersion){
									try{
										agentReqLogger.log(Level.INFO, "re-adding in the queue "+agentRequest.requestID+" [ RequestKey - "+agentRequest.requestKey+"]");
										AgentRequestHandler.getInstance().addToQueue(agentRequest);
										continue;
									}catch(Exception exp){
										exp.printStackTrace();
									}
								}
							}
						}
						// 1.5 hours is 5,400,000 ms past the request's start time; older requests
						// are dropped, younger ones are queued again for another pass.
						if((agentRequest.getRequestStartTime()+(60*60*1000*1.5))<System.currentTimeMillis()){
							agentReqLogger.log(Level.INFO, "The branch request has been expired .."+agentRequest.requestID);
							continue; //waiting for 1 hr 30min
						}else{
							addToQueue(agentRequest);
						}
					}else{
						agentReqLogger.log(Level.INFO, "The branch request has been suspended .."+agentRequest.requestID);
					}
				}
			}
			try{
				Thread.sleep(60000);
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
	}

}
