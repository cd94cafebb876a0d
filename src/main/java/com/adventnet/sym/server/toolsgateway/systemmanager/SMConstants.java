/*
 * Holds the names and numeric codes shared by the System Manager gateway: client type names,
 * required request parameter names, and request and response codes for the shares/sessions and
 * device manager tools.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

public class SMConstants {

    public static class ClientType {

        public static final java.lang.String NATIVE = "SM_NATIVE";
        /**
         * Package-private, unlike NATIVE, so only this package can use it.
         */
        final static String WEBCLIENT = "SM_WEBCLIENT";
    }

    /**
     * These are the keys SMNativeManager reads and requires at connection time.
     */
    static class RequestParams {

        final static String RESOURCE_ID = "resourceId";
        final static String CUSTOMER_ID = "customerId";
        final static String INITIATED_BY = "initiatedBy";
    }

    public static class SharesSessions {

        /**
         * Request codes are Integer and response codes are Long. Compare them with values of the
         * same type, since Integer.equals(Long) is always false.
         */
        public static class RequestCode {

            public static final java.lang.Integer LOGS_LIST = 8000;   
            public static final java.lang.Integer LOGS_DETAILS=8001;  
            public static final java.lang.Integer FILTER = 8002;
            public static final java.lang.Integer EVENT_SOURCE=8003;
        }

        public static class ResponseCode {

            public static final Long SHARES_LIST = 8300L;   
            public static final Long UPDATE_SHARE = 8301L;              
            public static final Long DELETE_SHARE = 8302L;       
            public static final Long SESSIONS_LIST = 8305L;      
            public static final Long DELETE_SESSION = 8306L;
            public static final Long OPEN_FILES = 8310L;
            public static final Long CLOSE_OPEN_FILES = 8311L;
            
        }

    }
    
    public static class DeviceManager {
        public static class RequestCode {
            /**
             * Device manager codes use the 10000 range for requests and the 10300 range for
             * responses.
             */
            public static final Integer GET_DEVICES_LIST = 10000;
            public static final Integer GET_DEVICE_DRIVERS=10001;
            public static final Integer GET_DEVICE_INFO=10002;      
            public static final Integer GET_DRIVER_ACTION = 10003;
           
        }

        public static class ResponseCode {

            public static final Long DEVICE_LIST = 10300L;  
            public static final Long DRIVERS_LIST=10301L;  
            public static final Long DRIVER_INFO=10302L; 
            public static final Long DRIVER_ACTION = 10303L;
        }

    }



}
