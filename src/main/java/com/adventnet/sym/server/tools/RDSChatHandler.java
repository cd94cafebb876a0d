/*
 * Keeps remote desktop chat state for each resource and tech pair in one shared map stored under
 * "RDS_CHAT_CACHE". Entries are keyed by "resourceId:DC:techId" strings and hold RDSChatStatus
 * values that move through Yet_to_Start, To_be_Start and Started. chatStartUpHandler creates or
 * resets an entry, rdsChatViewerInit promotes it to To_be_Start once an agent console user is
 * known, updateChatSessionID marks it Started, and rdsChatViewerStop either resets the entry or
 * drops every entry of the resource. Cache writers fetch the whole map, change it and put it back
 * while holding lockObject; nested calls re-enter that same monitor, which Java allows.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.tools.chat.ChatConnectionHandler;
import com.adventnet.sym.winaccess.ServiceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RDSChatHandler{
  /**
   * Created lazily by getInstance; the constructor is also public, and lockObject belongs to each
   * instance, so only callers going through the same instance share one lock.
   */
  private static  RDSChatHandler rdsChatHandler= null;
  /**
   * The three status strings are also used as the group keys of the map returned by
   * getRDSChatStatusForThread.
   */
  public static final String RDSCHAT_YET_TO_START ="Yet_to_Start";
  public static final String RDSCHAT_TO_BE_START="To_be_Start";
  public static final String RDSCHAT_STARTED="Started";
  /**
   * Separator inside cache keys, so resource 101 and tech 5 give "101:DC:5"; several methods split
   * on it and read index 0 as the resource id and index 1 as the tech user id.
   */
  public static final String DC_CONSTANT=":DC:";
  public static final Long CONSOLE_LOGON_STATUS =1L;
  private static Logger out= Logger.getLogger("RDSLogger");
  final Object lockObject;
  public static RDSChatHandler getInstance(){
		if(rdsChatHandler==null){
			rdsChatHandler = new RDSChatHandler();
		}
		return rdsChatHandler;
  }
  
  public RDSChatHandler(){
	lockObject= new Object();
  }
  /**
   * Reads the map, or starts an empty one if the cache has none, stores the status under the key
   * and writes the whole map back. Failures are logged and swallowed, so callers cannot tell
   * whether the write happened.
   */
  public void addOrUpdateRDSChatCache(String resourceTechID,RDSChatStatus rdsChatStatus){
		String methodName="RDSChatHandler::addOrUpdateRDSChatCache";
		try{
			synchronized(lockObject){
		    	HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
		    	if(resourceTechRDSChatCache==null){
		    		resourceTechRDSChatCache=new HashMap();
		    	}
		    	resourceTechRDSChatCache.put(resourceTechID, rdsChatStatus);
		    	ApiFactory.getCacheAccessAPI().putCache("RDS_CHAT_CACHE", resourceTechRDSChatCache);
		    	out.log(Level.INFO, methodName+" -> Updated for resourceTechID - {0}", new Object[]{resourceTechID});
			}
		}catch(Exception ex){
			out.log(Level.SEVERE, "{0} -> Exception occured for - {1} - {2}", new Object[]{methodName,resourceTechID,ex});
		}
  }
  
  /**
   * Every entry of the given resource, whichever tech it belongs to, gets the new agent console
   * user and falls back to Yet_to_Start. The nested addOrUpdateRDSChatCache call re-enters
   * lockObject and only replaces the value of a key that is already present, which is not a
   * structural change of a HashMap, so the key-set loop continues.
   */
  public void updateUserNameRDSChatCache(Long resourceID,Long agentActiveConsoleUserID){
		String methodName="RDSChatHandler::updateUserNameRDSChatCache";
		try{
			synchronized(lockObject){
				out.log(Level.INFO, "############### Start Update ActiveLogin AgentUserName #############");
				RDSChatStatus rdsChatStatus=null;
				HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
		    	if(resourceTechRDSChatCache!=null){
				Set resIdTechIdKeys=resourceTechRDSChatCache.keySet();
	  		    	for(String resIdTechID:(Set<String>)resIdTechIdKeys){
	  		    		rdsChatStatus = (RDSChatStatus)resourceTechRDSChatCache.get(resIdTechID);
	  		    		Long resoureIDCache = rdsChatStatus.getResourceID();
	  		    		if(resoureIDCache.equals(resourceID)){
	  		    			rdsChatStatus.setAgentActiveConsoleUserID(agentActiveConsoleUserID);
	  		    			rdsChatStatus.setRDSChatStatus(RDSCHAT_YET_TO_START);
		  		    		out.log(Level.INFO, methodName+" ->Update UserID for resIdTechID - "+resIdTechID+" AgentUserID - "+agentActiveConsoleUserID);
		  		    		addOrUpdateRDSChatCache(resIdTechID, rdsChatStatus);	
	  		    		}
	  		    	}
		    	}
		    	out.log(Level.INFO, "############### Ends Update ActiveLogin AgentUserName #############");
			}
		}catch(Exception ex){
			out.log(Level.SEVERE, methodName+" Exception occured for UserID - "+agentActiveConsoleUserID+" - "+ex);
		}
  }
  
  /**
   * Starts from the cached entry for the key, or a new status if there is none, then copies across
   * only the hash values that are non-null; a null value leaves that field as it was. Nothing is
   * written to the cache here, so callers must pass the result to addOrUpdateRDSChatCache. Callers
   * must use the key spelling "CHAT_SESSSIONID" exactly as it is written here.
   */
  public RDSChatStatus getRDSChatInstance(String resourceTechID,HashMap rdsChatStatusHash){
	  RDSChatStatus rdsChatStatus=null;
	  rdsChatStatus=RDSChatHandler.getInstance().getRDSChatStatusFromCache(resourceTechID);
	  if(rdsChatStatus==null){
		  rdsChatStatus=new RDSChatStatus();
	  }
	  if(rdsChatStatusHash.get("RESOURCE_ID")!=null){
		  Long resourceID =(Long)rdsChatStatusHash.get("RESOURCE_ID");
		  rdsChatStatus.setResourceID(resourceID);
	  }
	  if(rdsChatStatusHash.get("ACTIVE_CONSOLE_USERID")!=null){
		  Long activeConsoleUserId = (Long)rdsChatStatusHash.get("ACTIVE_CONSOLE_USERID");
		  rdsChatStatus.setAgentActiveConsoleUserID(activeConsoleUserId);
	  }
	  if(rdsChatStatusHash.get("CHAT_SESSSIONID")!=null){
		  String chatSessionId = (String)rdsChatStatusHash.get("CHAT_SESSSIONID");
		  rdsChatStatus.setChatSessionID(chatSessionId);
	  }
	  if(rdsChatStatusHash.get("RESOURCE_TECHID")!=null){
		  String resourceTechIdVal = (String)rdsChatStatusHash.get("RESOURCE_TECHID");
		  rdsChatStatus.setResourceIdLoginId(resourceTechIdVal);
	  }
	  if(rdsChatStatusHash.get("CHAT_STATUS")!=null){
		  String rdsChatStatusVal =(String)rdsChatStatusHash.get("CHAT_STATUS");
		  rdsChatStatus.setRDSChatStatus(rdsChatStatusVal);
	  }
	  if(rdsChatStatusHash.get("REQUEST_SESID")!=null){
		  String reqSessionID =(String)rdsChatStatusHash.get("REQUEST_SESID");
		  rdsChatStatus.setTechSessionID(reqSessionID);
	  }
	  return rdsChatStatus;
  }
  
  /**
   * Removes every entry whose resource id matches, across all techs, so one resource's stop clears
   * the chat state of each tech on it.
   */
  public void deleteRDSChatCache(Long resourceID){
		String methodName="RDSChatHandler::deleteRDSChatCache";
		RDSChatStatus rdsChatStatus=null;
		synchronized(lockObject){
  		HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
  		if(resourceTechRDSChatCache!=null){
  			// The entry is removed through the iterator so the map can be changed while it is
  			// scanned. Removing by key inside the loop would throw
  			// ConcurrentModificationException. This method takes lockObject, like the
  			// other cache writers.
  			Iterator<Map.Entry<String, String>> iterator = resourceTechRDSChatCache.entrySet().iterator();
  			while(iterator.hasNext()){
  				Map.Entry<String, String> entry = iterator.next();
	    		String resourceTechID=entry.getKey();
	    		rdsChatStatus=(RDSChatStatus)resourceTechRDSChatCache.get(resourceTechID);
	    		Long resourceIdFromCache=rdsChatStatus.getResourceID();
	    		if(resourceIdFromCache.equals(resourceID)){
	    			iterator.remove();
	    			out.log(Level.INFO, "{0} -> Removed Cache Entry for resourceTechID - {1}", new Object[]{methodName,resourceTechID});
	    		}
	    	}
    	}
		// The scanned map is written back so the removals reach the cache.
		ApiFactory.getCacheAccessAPI().putCache("RDS_CHAT_CACHE", resourceTechRDSChatCache);
		}
  }
  
  /**
   * Returns null when either the cache or the key is missing; callers change the returned object
   * and then pass it back to addOrUpdateRDSChatCache.
   */
  public RDSChatStatus getRDSChatStatusFromCache(String resourceTechID){
		RDSChatStatus rdsChatStatus=null;
		synchronized(lockObject){
	    	HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
	    	if(resourceTechRDSChatCache!=null){
	    		rdsChatStatus=(RDSChatStatus)resourceTechRDSChatCache.get(resourceTechID);
	    	}
		}
    	return rdsChatStatus;
 }
  
  
  /**
   * Splits the entries into three maps keyed by the status constants. Entries with any other
   * status are left out. When no cache exists, the result is empty, so a lookup of any of the
   * three groups gives null rather than an empty map.
   */
  public HashMap getRDSChatStatusForThread(){
	  RDSChatStatus rdsChatStatus=null;
	  HashMap rdsChatHashFull= new HashMap();
	  synchronized(lockObject){
		  	HashMap startedHash= new HashMap();
		  	HashMap tobeStartHash=new HashMap();
		  	HashMap yetToStartHash=new HashMap();
		    HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
			if(resourceTechRDSChatCache!=null){
				Set<String> resIdTechIdKeys= resourceTechRDSChatCache.keySet();
				for(String resIdTechID:resIdTechIdKeys){
					rdsChatStatus =(RDSChatStatus)resourceTechRDSChatCache.get(resIdTechID);
					String chatStatus=rdsChatStatus.getRDSChatStatus();
					if(chatStatus.equals(RDSCHAT_STARTED)){
						startedHash.put(resIdTechID, rdsChatStatus);	
					}else if(chatStatus.equals(RDSCHAT_TO_BE_START)){
						tobeStartHash.put(resIdTechID, rdsChatStatus);
					}else if(chatStatus.equals(RDSCHAT_YET_TO_START)){
						yetToStartHash.put(resIdTechID, rdsChatStatus);
					}
				}
				rdsChatHashFull.put("Started", startedHash);
				rdsChatHashFull.put("To_be_Start", tobeStartHash);
				rdsChatHashFull.put("Yet_to_Start", yetToStartHash);
			}
	  }
	  return rdsChatHashFull;
}
  /**
   * Index 0 of the arguments is the resource id and index 1 is the tech login name. The name is
   * resolved to a user id to build the key, so ["101","admin"] with id 5 looks up "101:DC:5".
   */
  public void rdsChatViewerInit(List<String> viewerArguments){
	  	String methodName="RDSChatHandler::rdsChatViewerInit";
		try{
			out.log(Level.INFO, " ################ Started ChatViewer Init ##############");
			String resourceId=viewerArguments.get(0);
			String techName=viewerArguments.get(1);
			out.log(Level.FINE, "Viewer Arguments - {0}", viewerArguments);
			Long techId=DCChatUtil.getInstance().getLoginUserIdFromDB(techName);
			// If the name resolves to no id, String.valueOf gives "null", the key becomes
			// "101:DC:null" and no entry is found, so the method only logs.
			String resIdtechId=resourceId+DC_CONSTANT+String.valueOf(techId);
			RDSChatStatus rdsChatStatus=RDSChatHandler.getInstance().getRDSChatStatusFromCache(resIdtechId);
			if(rdsChatStatus!=null){
				String cacheChatStatus=rdsChatStatus.getRDSChatStatus();
				Long cacheAgentActiveUserID=rdsChatStatus.getAgentActiveConsoleUserID();
				//Only a chat that is still yet to start can move to to be start
				if(cacheChatStatus.equals(RDSChatHandler.RDSCHAT_YET_TO_START)){
					if(cacheAgentActiveUserID!=null){
						//If there is a active logged in user in the agent then update state 
						rdsChatStatus.setRDSChatStatus(RDSChatHandler.RDSCHAT_TO_BE_START);
						RDSChatHandler.getInstance().addOrUpdateRDSChatCache(resIdtechId, rdsChatStatus);
						out.log(Level.INFO, "{0} -> TO_BE_START updated for ResourceTechId - {1}", new Object[]{methodName,resIdtechId});
					}else{
						//Doesn't change the state , no active logged in user on the agent 
						out.log(Level.INFO, "{0} -> No ActiveLoggedIn User in Agent resourceId - {1}", new Object[]{methodName,resourceId});
						out.log(Level.INFO, "{0} -> Thus Cannot Change the Chat Status - {1}", new Object[]{methodName,resourceId});
					}
					
				}else{
					out.log(Level.INFO, "{0} -> Already Chat Status - {1} for - {2}", new Object[]{methodName,cacheChatStatus,resIdtechId});
				}
			}
			out.log(Level.INFO, "################ Ended ChatViewer Init ##############");
		}catch(Exception ex){
			out.log(Level.SEVERE, "{0} Exception occured for - {1} - {2}", new Object[]{methodName,viewerArguments.toString(),ex});
		}
  }
  
  /**
   * The key is split back into its resource id to ask for the meeting status of that resource.
   */
  public void rdsChatViewerStop(String resourceTechId){
	    String methodName="RDSChatHandler::rdsChatViewerStop";
		try{
			out.log(Level.INFO, "################ Started ChatViewer Stop ##############");
			Integer meetingStatus=null;
			String[] resourceTechArgs=resourceTechId.split(DC_CONSTANT);
			Long resourceID=Long.parseLong(resourceTechArgs[0]);
			meetingStatus=ServiceUtil.getInstance().getMeetingStatusForResFromCache(resourceID);
			//Status 1 means the meeting is still alive, so keep the entry and reset it to yet_to_start
			if(meetingStatus!=null && meetingStatus.intValue()==1){
				RDSChatStatus rdsChatStatus=getRDSChatStatusFromCache(resourceTechId);
	  			rdsChatStatus.setRDSChatStatus(RDSChatHandler.RDSCHAT_YET_TO_START);
	  			// "--" is the same placeholder that chatStartUpHandler stores when no chat session
	  			// exists yet.
	  			rdsChatStatus.setChatSessionID("--");
	  			out.log(Level.INFO, methodName+" -> Meeting alive for - "+resourceID+". Update ChatCache - "+resourceTechId);
	  			addOrUpdateRDSChatCache(resourceTechId,rdsChatStatus);
			}else{
				// Deleting by resource id drops the entries of all techs on this resource, not
				// only the key passed in.
				deleteRDSChatCache(resourceID);
				out.log(Level.INFO, methodName+" -> Deleted Cache for resourceID - "+resourceID);
			}
			out.log(Level.INFO, "################ Ended ChatViewer Stop  ##############");
		}catch(Exception ex){
			out.log(Level.SEVERE, "{0} Exception in Stop Handling for resourceTechId - {1} - {2}", new Object[]{methodName,resourceTechId,ex});
		}
}
  
  /**
   * Scans all entries of the resource; if several match, the value from the last one visited in
   * HashMap order is returned, and null is returned when none match or the cache is absent.
   */
  public Long getActiveConsoleUserId(Long resourceID){
	  	synchronized(lockObject){
	  		RDSChatStatus rdsChatStatus=null;
			Long activeConsoleUserId=null;
			HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
			if(resourceTechRDSChatCache!=null){
				Set<String> resIdTechIdKeys=resourceTechRDSChatCache.keySet();
				for(String resIdTechID:resIdTechIdKeys){
					rdsChatStatus=(RDSChatStatus)resourceTechRDSChatCache.get(resIdTechID);
					Long resoureIDCache=rdsChatStatus.getResourceID();
					if(resoureIDCache.equals(resourceID)){
						activeConsoleUserId=rdsChatStatus.getAgentActiveConsoleUserID();
					}	
				}
			}
			return activeConsoleUserId;
	  	}
  }
  
  /**
   * A match needs both the tech id parsed from the key and the stored request session id; for
   * "101:DC:5", techID 5 and session "abc", the entry's tech session must equal "abc". Any
   * exception, for example a null reqSessionID, gives false.
   */
  public boolean isTechAlreadyInitRDSChat(Long techID, String reqSessionID){
	    String sourceMethod="RDSChatHandler::isTechAlreadyInitRDSChat";
		boolean isAlreadyRDSInitTech=false;
		try{
			synchronized(lockObject){
			HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
			if(resourceTechRDSChatCache!=null){
				Set<String> resIdTechIdKeys=resourceTechRDSChatCache.keySet();
				for(String resIdTechID:resIdTechIdKeys){
					String[] cacheTechID=resIdTechID.split(RDSChatHandler.DC_CONSTANT);
					Long techIDVal=Long.parseLong(cacheTechID[1]);
					if(techIDVal.equals(techID)){
						RDSChatStatus rdsChatStatus=(RDSChatStatus)resourceTechRDSChatCache.get(resIdTechID);
						String sessionID=rdsChatStatus.getTechSessionID();
						if(reqSessionID.equals(sessionID)){
							isAlreadyRDSInitTech=true;
						}
					}	
				}
			}
			}
		}catch(Exception ex){
			out.log(Level.SEVERE, "{0} Exception in getting isTechAlreadyInitRDSChat - {1}", new Object[]{sourceMethod,ex});
		}
		return isAlreadyRDSInitTech;
  }
  
  /**
   * The key uses the logged-in user's id, not a parameter, so the entry belongs to whoever is
   * calling.
   */
  public void chatStartUpHandler(Long resourceId,String techSessionId){
		String sourceMethod="RDSUtil::chatStartUpHandler";
		try{
			out.log(Level.INFO, "########### Starts RDSChatStartUp Handler ##########");
			Long userID=SyMUtil.getInstance().getLoggedInUserID();
			String resourceTechId=String.valueOf(resourceId)+RDSChatHandler.DC_CONSTANT+String.valueOf(userID);
			RDSChatStatus rdsChatStatusFromCache=getRDSChatStatusFromCache(resourceTechId);
			if(rdsChatStatusFromCache==null){
				HashMap rdsChatStatusHash=new HashMap();
				rdsChatStatusHash.put("RESOURCE_ID", resourceId);
				rdsChatStatusHash.put("CHAT_SESSSIONID", "--");
				rdsChatStatusHash.put("RESOURCE_TECHID", resourceTechId);
				rdsChatStatusHash.put("REQUEST_SESID",techSessionId);
				rdsChatStatusHash.put("CHAT_STATUS", RDSChatHandler.RDSCHAT_YET_TO_START);
				// This runs before the new entry exists, so the agent console user is taken from
				// another tech's entry for the same resource; if another tech's entry for resource
				// 101 holds user 7, the new entry gets 7, otherwise null, which getRDSChatInstance
				// skips.
				Long activeConsoleUserId=getActiveConsoleUserId(resourceId);
				rdsChatStatusHash.put("ACTIVE_CONSOLE_USERID", activeConsoleUserId);
				out.log(Level.INFO, "{0} -> New RDSChatStatus for resourceTechId - {1}", new Object[]{sourceMethod,rdsChatStatusHash.toString()});
				RDSChatStatus rdsChatStatus=getRDSChatInstance(resourceTechId,rdsChatStatusHash);
				addOrUpdateRDSChatCache(resourceTechId, rdsChatStatus);
			}else{
				//If there is already Chat status , update this as yet to start 
				rdsChatStatusFromCache.setRDSChatStatus(RDSChatHandler.RDSCHAT_YET_TO_START);
				addOrUpdateRDSChatCache(resourceTechId, rdsChatStatusFromCache);
			}
			out.log(Level.INFO, "########### Ended RDSChatStartUp Handler ##########");
		}catch(Exception ex){
			out.log(Level.SEVERE, "{0} -> Exception occured while setting Cache - {1}", new Object[]{sourceMethod,ex});
		}
		
  }
  
 /**
  * Only the chat session id, the started status and the resource id from the key are set. If no
  * entry exists, a new status is cached with just these fields.
  */
 public void updateChatSessionID(String resourceTechId,String sessionID){
	  String methodName="RDSChatHandler::updateChatSessionID";
	  try{
		  	HashMap rdsChatHash=new HashMap();
			rdsChatHash.put("CHAT_SESSSIONID", sessionID);
			rdsChatHash.put("CHAT_STATUS", RDSChatHandler.RDSCHAT_STARTED);
			// The resource id comes from the key's first part, so "101:DC:5" gives 101; a key that
			// does not parse throws, the exception is logged, and nothing is cached.
			rdsChatHash.put("RESOURCE_ID", Long.parseLong(resourceTechId.split(DC_CONSTANT)[0]));
			RDSChatStatus rdsChatStatus= getRDSChatInstance(resourceTechId,rdsChatHash);
			addOrUpdateRDSChatCache(resourceTechId,rdsChatStatus);
	  }catch(Exception ex){
		  out.log(Level.SEVERE, "{0} -> Exception occured while updateChatSessionID - {1}", new Object[]{methodName,ex});
	  }
  }

  /**
   * Adds the tech's user name, looked up from the key's second part, plus the caller's origin
   * value and the key, to the same Properties object that was passed in. If an exception occurs
   * after some of these entries are added, they stay and the object is still returned.
   */
  public Properties setChatPropsForRDSChat(String chatInitiatedFrom,String resourceTechId,Properties chatProps){
	        String  methodName="RDSChatHandler::setChatPropsForRDSChat";
	  		try{
		       String[] resArguments=resourceTechId.split(RDSChatHandler.DC_CONSTANT);
	           String userName = SYMClientUtil.getUserNameforUserID(new Long(resArguments[1]));
	           chatProps.put("userName", userName);
		       chatProps.put("chatInitiatedFromRDS", chatInitiatedFrom);
		       chatProps.put("resourceTechIDParam", resourceTechId);
	  		}catch(Exception ex){
	  			out.log(Level.SEVERE, "{0} -> Exception occured while setting chatProps - {1}", new Object[]{methodName,ex});
	  		}
			return chatProps;
		
}
  
  public Properties setRDSPropsForRDSChat(Properties validateServiceProps,Long userID,String techSessionId){
	  boolean isAlreadyConnectedTech=isTechAlreadyInitRDSChat(userID,techSessionId);
	  // Stored as the string "true" or "false", not as a Boolean.
	  validateServiceProps.put("isAlreadyConnectTech", String.valueOf(isAlreadyConnectedTech));
	  return validateServiceProps;
 }

/**
 * Builds one JSON object per To_be_Start entry with the resource id, domain, computer name,
 * status, key and agent console user. IS_SAME_TECH is "true" only when the entry's tech name
 * equals currentTechName and its stored tech session equals currentSessionID. An exception
 * anywhere stops the loop, and the array built so far is returned.
 */
public JSONArray getJSONForToBeStartHash( HashMap toBeStartHash,String currentTechName,String currentSessionID){
	 String sourceMethod="RDSChatHandler::getJSONForToBeStartHash";
	 JSONArray jsonArray = new JSONArray();
	 boolean flagSet = false;
  	 try{
  		out.log(Level.INFO, "############## Start Get JSONArray for TO_BE_START #############");
  		boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
  		
  		Set<String> tobeStartSet=toBeStartHash.keySet();
		for(String resourceTechIdKey:tobeStartSet){
			RDSChatStatus rdsChatStatus=(RDSChatStatus)toBeStartHash.get(resourceTechIdKey);
			if(rdsChatStatus!=null){
				boolean isSameTechSession=false;
				String agentActiveUserName=null;
				String skipCustomerFilter =CustomerInfoThreadLocal.getSkipCustomerFilter();
                // On MSP the customer filter is switched off only if it was explicitly "false";
                // after the first loop pass it already reads "true", so this step does nothing
                // again, and the finally block restores "false" only when this method changed it.
                if(isMSP && skipCustomerFilter!=null && skipCustomerFilter.equals("false")){
               	 CustomerInfoThreadLocal.setSkipCustomerFilter("true");
               	 flagSet = true;
                }
				String chatStatusFromCache=rdsChatStatus.getRDSChatStatus();
			  	Long resourceId=rdsChatStatus.getResourceID();
			  	String sessionIDFromCache=rdsChatStatus.getTechSessionID();
		 		String domainName=LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
		 		String compName=ResourceDataProvider.getResourceName(resourceId);
		 		String[] arguments= resourceTechIdKey.split(DC_CONSTANT);
		 		String techNameForResource=SYMClientUtil.getUserNameforUserID(Long.parseLong(arguments[1]));
		 		if(currentTechName.equals(techNameForResource) && (sessionIDFromCache.equals(currentSessionID))){
		 			isSameTechSession=true;
		 		}
		 		out.log(Level.INFO, "{0} -> Cache Session ID - {1}", new Object[]{sourceMethod,sessionIDFromCache});
		 		out.log(Level.INFO, "{0} -> Current Session ID - {1}", new Object[]{sourceMethod,currentSessionID});
				
				Long agentActiveUserId = rdsChatStatus.getAgentActiveConsoleUserID();
				if(agentActiveUserId!=null){
					agentActiveUserName=DCChatUtil.getInstance().getUserNameForResId(agentActiveUserId);
				}
				JSONObject jsonObj= new JSONObject();
    		  	jsonObj.put("RESOURCE_ID", resourceId);
    		  	jsonObj.put("DOMAIN_NAME",domainName);
    		  	jsonObj.put("COMPUTER_NAME",compName);
    		  	jsonObj.put("CHAT_STATUS",chatStatusFromCache);
    		  	jsonObj.put("RESOURCE_TECHID",resourceTechIdKey);
    		  	// org.json drops a key whose value is null, so ACTIVE_AGENT_USERNAME and
    		  	// ACTIVE_AGENT_USERID are absent when the entry has no agent console user.
    		  	jsonObj.put("ACTIVE_AGENT_USERNAME",agentActiveUserName);
    		  	jsonObj.put("ACTIVE_AGENT_USERID",agentActiveUserId);
    		  	jsonObj.put("IS_SAME_TECH",String.valueOf(isSameTechSession));
				jsonArray.put(jsonObj);
				out.log(Level.INFO, "{0} -> Chat Computers with TO_BE_START status - {1}", new Object[]{sourceMethod, jsonArray.toString()});
			}
		}
		out.log(Level.INFO, "############## Ended JSONArray for TO_BE_START #############");
  	 }catch(Exception ex){
  		 out.log(Level.SEVERE, "{0} -> Exception in creating JSON for TO_BE_START status - {1}", new Object[]{sourceMethod, ex});
  	 }finally{
  		 if(flagSet){
	           CustomerInfoThreadLocal.setSkipCustomerFilter("false");
	     }
  	 }
		return jsonArray;
 }

 
 /**
  * This returns true only when the tech's session is found in the chat cache and the meeting data
  * object is non-empty. It holds lockObject while calling the check.
  */
 public boolean isRDSMeetingAliveForTech(Long userID, String techSessionID){
	 String methodName="RDSChatHandler::isRDSMeetingAliveForTech";
	 boolean isRDSChatRunning=false;
	 try{
		 synchronized(lockObject){
			 // The nested call takes lockObject again; the monitor is reentrant, so the check and
			 // any clearing of the cache happen under one hold.
			 isRDSChatRunning=isTechAlreadyInitRDSChat(userID, techSessionID);
			 if(isRDSChatRunning){
				DataObject meetingDO=ServiceUtil.getInstance().getRCMeetingsDOFromCache();
				// A missing or empty meeting data object clears the whole chat map, for every
				// resource and tech, not just this tech's entries.
				if(meetingDO==null || meetingDO.isEmpty()){
					isRDSChatRunning=false;
					HashMap resourceTechRDSChatCache= (HashMap)ApiFactory.getCacheAccessAPI().getCache("RDS_CHAT_CACHE");
					if(resourceTechRDSChatCache!=null && ! resourceTechRDSChatCache.isEmpty()){
						resourceTechRDSChatCache.clear();
						ApiFactory.getCacheAccessAPI().putCache("RDS_CHAT_CACHE", resourceTechRDSChatCache);
						out.log(Level.INFO, "{0} -> Cleared RDSChatCache since MeetingDO is empty ", methodName);
					}
				}else{
					isRDSChatRunning=true;
				}
			 }
		 }
	 }catch(Exception ex){
		 out.log(Level.SEVERE, "{0} -> Exception occured in isRDSMeetingAliveForTech - {1}", new Object[]{methodName,ex});
	 }
	 return isRDSChatRunning;
 }
 /**
  * Reads the resource id from the "resourceID" property through toString. On MSP it switches the
  * customer filter off if it was "false", adds the resource's customer id as a string to
  * chatProps, starts the chat and restores the filter in finally. Without MSP the filter is left
  * as it is. A null isMSP or a missing customer id throws before initiateChat, and the method
  * returns false.
  */
 public boolean initChatBySkipCustFilt(DataObject nsrequestDO, Boolean isMSP, Properties chatProps) {
	 boolean flagSet = false;
	 boolean nioresponse = false;
	 String methodName="RDSChathandler::initChatBySkipCustFilt";
	 try {
		 //Start MSP custFilter
   		   Long resourceID =Long.parseLong(chatProps.get("resourceID").toString());
           String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
           if (isMSP){
          	 if(skipCustomerFilter!= null &&  skipCustomerFilter.equals("false")){
          		 CustomerInfoThreadLocal.setSkipCustomerFilter("true"); 
          		 flagSet = true;
          	 }
          	 Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
          	 chatProps.put("customerId", customerId.toString()) ;
           }
           nioresponse = ChatConnectionHandler.getInstance().initiateChat(resourceID, nsrequestDO); //CustomerFilter should be skipped
           //End MSP CustFilter
	 }catch (Exception ex) {
		 out.log(Level.SEVERE, "{0} -> Exception occured in initChatBySkipCustFilt - {1}", new Object[]{methodName,ex});
	 }finally{
           if(flagSet){
          	 CustomerInfoThreadLocal.setSkipCustomerFilter("false");
           }
	 }
	 return nioresponse;
 }
  
  
}
