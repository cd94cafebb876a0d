/*
 * Defines the string constants shared by the file manager code: key names for customer, resource,
 * session, login, gateway and status values, and the names of two loggers.
 */
package com.adventnet.sym.server.tools.filemanager;

public class RemoteFileManagerConstants {

    public static final  String CUSTOMER_ID = "customerId";
    public static final  String RESOURCE_ID = "resourceId";
    public static final String FM_INITIATOR = "fileManagerInitiator";
    public static final String JOINED_USERNAME="joinedUserName";
    public static final String IS_USER_LOGGED_IN="isUserLoggedIn";
    public static final String DOMAIN_NAME = "domainName";
    public static final String COMPUTER_NAME = "computerName";
    public static final String PASSWORD = "password";
       public static final String SESSION_ID = "sessionId"; 
    
    public static final String NATIVE_MEMBER_ID = "nativeMemberId";
    public static final  String GATEWAY_PORT = "gatewayPort";
    public static final  String USE_SSL_RESP = "useSsl";
    
    public static final String FM_STATUS="fileManagerStatus";
    public static final String FM_REMARKS="fileManagerRemarks";
    
    public static final String NAT_PORT = "natPort";
    
    /**
     * FM_LOGGER and FM_GATEWAY_LOGGER are logger names, not keys; RemoteFileManagerHandler logs
     * under FM_GATEWAY_LOGGER.
     */
    public static final String FM_LOGGER = "RemoteFileManagerLogger";
    
    public static final String FM_GATEWAY_LOGGER = "RemFileManagerGatewayLogger";
    
}
