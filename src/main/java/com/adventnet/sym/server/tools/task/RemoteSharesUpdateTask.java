/*
 * Stores a remote shares listing received for a resource and pushes a summary to the native
 * clients of the gateway session. The task properties carry remoteSharesJSONObj, whose
 * RESPONSE_DATA, RESOURCE_ID, RESPONSE_CODE and GW_SESSION drive both the update and the
 * broadcast. Without that key the task only logs.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.sym.server.tools.shares.RemoteSharesSessionsHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RemoteSharesUpdateTask implements SchedulerExecutionInterface     {
	
	private static Logger logger = Logger.getLogger("SystemManagerLogger");	
	
	public void executeTask(Properties taskProps) {
        try
        {   
        	JSONObject jsonObj = null;
        	Boolean isUpdated = false;
        	if(taskProps.get("remoteSharesJSONObj") != null) {      	
        		
        		jsonObj = (JSONObject)taskProps.get("remoteSharesJSONObj");
        		JSONObject jsonUpdateData = (JSONObject)jsonObj.get("RESPONSE_DATA");
        		Long resourceID = (Long)jsonObj.get("RESOURCE_ID");
        		// The same RESPONSE_DATA object is read again below for shareCount and
        		// isSharesExceeded, which are passed through unchanged in the summary.
        		isUpdated = RemoteSharesSessionsHandler.getInstance().handleSharesListData(jsonUpdateData, resourceID);				
        		// These casts expect shareCount as a String and isSharesExceeded as a Boolean; any
        		// other type throws ClassCastException, which the outer catch logs before anything
        		// is broadcast.
        		String shareCount = (String)jsonUpdateData.get("shareCount");
        		Boolean isSharesExceeded = (Boolean)jsonUpdateData.get("isSharesExceeded");
        		
        		
        		JSONObject sharesJSONObj = new JSONObject();
        		sharesJSONObj.put("SHARES_SESSIONS", "TRUE");
        		sharesJSONObj.put("RESPONSE_CODE", jsonObj.get("RESPONSE_CODE"));
        		sharesJSONObj.put("IS_UPDATED", isUpdated);
        		sharesJSONObj.put("SHARE_COUNT", shareCount);
        		sharesJSONObj.put("SHARES_EXCEEDED", isSharesExceeded);
        		
				GatewaySession session = (GatewaySession)jsonObj.get("GW_SESSION");
			    Map<Long,ClientManager> participantsMap = session.getParticipantsMap();
			    
			    for (Long clientId : participantsMap.keySet()) {
			    	ClientManager cliMgrObject = participantsMap.get(clientId);
			    	// Only participants whose client type is SM_NATIVE receive the summary; other
			    	// participants of the same session are skipped.
			    	if(cliMgrObject.getClientType().equals("SM_NATIVE")) {
			    		cliMgrObject.broadcastToListeners(sharesJSONObj.toString(), true);	
			    	}				    	
				}
        	}			
			logger.log(Level.FINE, "UserObject : {0}", taskProps);
            logger.log(Level.INFO, "**********************Executing Remote Shares Updation**************************");
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception occured while updating Remote Shares in table !!!", e);
        }   
    }
}
