/*
 * Integer codes from 1001 to 1006 identifying kinds of distribution server status data, used as
 * queue data types.
 */
package com.adventnet.sym.server.distributionserver;

public interface DSStatusUpdateConstants
{
    public static final int DSAGENTSTATUS = 1001;
    public static final int SYNCSTATUS = 1002;
    public static final int ERRORSTATUS = 1003;
    public static final int DSSERVICESTATUS = 1004;
    public static final int DSLDAPSERVICESTATUS = 1005;
    public static final int DSDOMAINDIFFSTATUS = 1006;
}
