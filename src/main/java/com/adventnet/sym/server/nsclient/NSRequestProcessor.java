/*
 * Takes notification-service requests off an in-memory queue, sends each one through a new
 * NSClient on the port reported by the notification service API, and queues an agent response for
 * it. The response copies the request's ID, command, optional user-defined object ID and first
 * resource ID. Its status comes from the service reply for that resource, or is 1 when the reply
 * is empty or any step throws.
 */
package com.adventnet.sym.server.nsclient;

import com.adventnet.sym.server.agent.request.AgentRequest;
import com.adventnet.sym.server.agent.response.AgentResponse;
import com.adventnet.sym.server.agent.response.AgentResponseHandler;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.MemoryOnlyDCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NSRequestProcessor extends MemoryOnlyDCQueueDataProcessor
{
    private Logger logger;

    public NSRequestProcessor() {
        this.logger = Logger.getLogger("AgentReqProcessor");
    }
    
    @Override
    public void processData(final DCQueueData qData) {
        final AgentResponse response = new AgentResponse();
        try {
            // A queue item that is not an NSRequest throws here; fields not yet set stay unset on
            // the response queued by the catch, so such a response has no request ID.
            final NSRequest nsrequest = (NSRequest)qData.queueData;
            final AgentRequest request = (AgentRequest)nsrequest.getAgentRequest();
            response.setRequestID(request.getRequestID());
            response.setResponseCommand(request.getCommand());
            if (request.getUserDefinedObjectID() != null) {
                response.setUserDefinedObjectID(request.getUserDefinedObjectID());
            }
            // Only the first resource in the request's list is used; an empty list throws and is
            // caught below, where the response is queued as not reached.
            final Long resourceID = (Long) request.getResourceList().get(0);
            response.setResourceID(resourceID);
            final NSClient nsclient = new NSClient();
            // The port is looked up again for every queued item, so a changed port takes effect on
            // the next request.
            nsclient.setPort(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort());
            final NSResponse nsresponse = nsclient.sendRequest(nsrequest);
            if (!nsresponse.isEmpty()) {
                response.setStatus(nsresponse.getResponseStatus(resourceID));
            }
            else {
                // An empty reply is handled like a failed send and gets status 1.
                response.setStatus(1);
            }
            AgentResponseHandler.getInstance().addToResponseQueue(response);
            this.logger.log(Level.FINE, "Req Buffer " + nsrequest.requestBuffer);
            this.logger.log(Level.INFO, "NSResponse " + nsresponse.htable.toString());
        }
        catch (Exception exp) {
            exp.printStackTrace();
            // A request that could not be sent still gets its response: status 1, not reached.
            response.setStatus(1);
            AgentResponseHandler.getInstance().addToResponseQueue(response);
        }
    }
}
