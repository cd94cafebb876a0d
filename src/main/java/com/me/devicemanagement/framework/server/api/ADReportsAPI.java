package com.me.devicemanagement.framework.server.api;

import java.util.ArrayList;

/**
 * Takes pages of directory objects fetched for the directory reports and queues them for
 * the database.
 */
public interface ADReportsAPI
{
    /**
     * startIndex to endIndex place this page among objectCount objects; isFirstList and isLastList
     * mark the ends of a fetch.
     */
    void convertADDataAndAddToQueue(ArrayList adObjectList, String netBIOSName, int resourceType, int objectCount, int startIndex, int endIndex, boolean isFirstList, boolean isLastList);

    void convertDCUserDDataAndAddToQueue(ArrayList dcUserList, String netBIOSName, int resourceType, int objectCount, int startIndex, int endIndex, boolean isFirstList, boolean isLastList);
}
