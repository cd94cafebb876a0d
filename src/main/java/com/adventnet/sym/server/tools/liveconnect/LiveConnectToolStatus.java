package com.adventnet.sym.server.tools.liveconnect;

/**
 * The live connect session of a computer and when the agent last reported on it.
 */
public class LiveConnectToolStatus
{
    private String sessionId;
    private long updateTime;

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    /**
     * Stamps the current time and takes no argument. The value is 0 until this is first called.
     */
    public void setUpdateTime()
    {
        this.updateTime = System.currentTimeMillis();
    }
}
