package com.adventnet.sym.server.nsclient;

import java.io.Serializable;

/**
 * A request for the notification service: the resource to notify, the request buffer to send
 * and the agent request it carries.
 */
public class NSRequest implements Serializable
{
    public Long resourceId;
    public String requestBuffer;
    private Object agentRequest;

    /**
     * Both values go into the one request line NSClient writes, joined by a space. The agent
     * request is not sent.
     */
    public void createNSRequestData(Long resourceId, String requestBuffer)
    {
        this.resourceId = resourceId;
        this.requestBuffer = requestBuffer;
    }

    public Object getAgentRequest()
    {
        return agentRequest;
    }

    public void setAgentRequest(Object agentRequest)
    {
        this.agentRequest = agentRequest;
    }
}
