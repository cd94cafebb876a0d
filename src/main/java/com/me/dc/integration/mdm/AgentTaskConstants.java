/*
 * Holds constants only: the integer code 201 and the exact key strings for user name, template
 * token, zapikey, customer id, serial number, MDM user name and server URL.
 */
package com.me.dc.integration.mdm;

public class AgentTaskConstants {

    public static final Integer MODERN_MGMT_ENROLLMENT = 201;

    public static final String USER_NAME = "UserName";
    public static final String TEMPLATE_TOKEN = "templateToken";
    public static final String ZAPIKEY = "zapikey";
    public static final String CUSTOMER_ID = "Customer_id";
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String MDM_USER_NAME = "MDMUserName";
    public static final String SERVER_URL = "ServerUrl";
}
