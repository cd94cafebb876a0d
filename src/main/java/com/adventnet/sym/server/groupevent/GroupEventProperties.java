package com.adventnet.sym.server.groupevent;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A group event being waited on: the resources that must answer, those that have, how long to
 * wait and the caller's own properties.
 */
public class GroupEventProperties
{
    private ArrayList<Long> membersList = new ArrayList<Long>();
    private ArrayList<Long> completedList = new ArrayList<Long>();
    /**
     * Default wait of 300000 ms, which is 5 minutes.
     */
    private long timeOut = 300000L;
    /**
     * Reset by setMembersList, so the clock starts when the group is registered.
     */
    private long startTime = System.currentTimeMillis();
    private Properties properties = new Properties();

    public ArrayList<Long> getMembersList()
    {
        return membersList;
    }

    void setMembersList(ArrayList<Long> members)
    {
        this.membersList = members;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Package-private. The notifier changes this list while holding the lock of this object.
     */
    ArrayList<Long> getCompletedList()
    {
        return completedList;
    }

    public void setTimeOut(long timeOut)
    {
        this.timeOut = timeOut;
    }

    long getTimeOut()
    {
        return timeOut;
    }

    long getStartTime()
    {
        return startTime;
    }

    public void setCustomProperties(Properties custom)
    {
        // Adds to the properties already held rather than replacing them. A null argument throws.
        properties.putAll(custom);
    }

    public Properties getProperties()
    {
        return properties;
    }
}
