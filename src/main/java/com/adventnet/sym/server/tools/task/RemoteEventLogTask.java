/*
 * Applies a batch of remote event log data carried in the task properties and reports the outcome
 * to the requesting web client. The payload under eventViewerJSONObj supplies the update data, the
 * EVSession to reply on and the target web client ID; without it the task only logs.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogsHandler;
import com.adventnet.sym.server.toolsgateway.eventviewer.EVSession;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RemoteEventLogTask implements SchedulerExecutionInterface     {
	
	private static Logger logger = Logger.getLogger("RemoteEventViewerLogger");	
    
	public void executeTask(Properties taskProps) {
        try
        {   
        	JSONObject jsonObj = null;
        	Boolean isUpdated = false;
        	if(taskProps.get("eventViewerJSONObj") != null) {      	
        		
        		jsonObj = (JSONObject)taskProps.get("eventViewerJSONObj");
        		JSONObject jsonUpdateData = (JSONObject)jsonObj.get("jsonUpdateData");
				// The handler's boolean result is sent back unchanged as EVENT_LOGS, so the client
				// learns whether the table was updated.
				isUpdated = RemoteEventLogsHandler.getInstance().addInputDataToTable(jsonUpdateData);
				
				JSONObject eventViewerRespJSON = new JSONObject();
				eventViewerRespJSON.put("EVENT_LOGS", isUpdated);
				eventViewerRespJSON.put("EVENT_VIEWER", "TRUE");
				EVSession evSession = (EVSession)jsonObj.get("EV_SESSION");
				Long destWebClientID = (Long)jsonObj.get("WEBCLIENT_ID");
				// The reply goes only to destWebClientID, not to every client on the session.
				evSession.broadCastToWebClient(eventViewerRespJSON.toString(), destWebClientID);
        	}
			
			logger.log(Level.FINE, "UserObject : {0}", taskProps);
            logger.log(Level.INFO, "**********************Executing Remote Event Logs Updation**************************");
        }
        catch(Exception e)
        {
            // A missing key or wrong type in the payload throws from the JSON get or the casts and
            // is only logged here, so no reply is sent.
            logger.log(Level.WARNING, "Exception occured while updating Remote Event Logs in table !!!", e);
        }   
    }
}
