package com.me.devicemanagement.onpremise.winaccess;

/**
 * Active Directory access from the server, under the on-premise name.
 */
public class ADAccessProvider extends com.me.devicemanagement.framework.winaccess.ADAccessProvider
{
    private static ADAccessProvider instance;

    protected ADAccessProvider()
    {
    }

    /**
     * Created on first use, under the class lock.
     */
    public static synchronized ADAccessProvider getInstance()
    {
        if (instance == null) {
            instance = new ADAccessProvider();
        }
        return instance;
    }
}
