/*
 * Holds the fixed strings and codes shared by the file manager gateway: client type tags, request
 * parameter names, and Long request and response codes. Every class except ClientType is
 * package-private, so only code in this package can read those values.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

public class FMConstants{
    
    public static class ClientType
    {
        public static final String NATIVE     = "FM_NATIVE";
        public static final String WEBCLIENT     = "FM_WEBCLIENT";
    }
    
    static class RequestParams
    {
        static final String RESOURCE_ID = "resourceId";
        static final String CUSTOMER_ID = "customerId";
        static final String INITIATOR_NAME = "initiatorName";
    }

    static class FileManager
    {
        static class RequestCode
        {
            /**
             * These are boxed Long values outside the small-value cache, so compare them with
             * equals; == on separately boxed equal numbers can be false.
             */
            static final Long REQ_FILE_LIST 		= 12000l;
            static final Long REQ_FILE_DETAILS 		= 12001l;
            static final Long REQ_RENAME_FILE                   = 12002l;
            static final Long REQ_DELETE_FILE                   = 12003l;
            static final Long REQ_SEND_FILE                     = 12004l;
            static final Long REQ_COPY_FILE                     = 12005l;
            static final Long REQ_CUT_FILE                      = 12006l;
        }

        static class ResponseCode
        {    
            static final Long SESSION_TIMED_OUT 	= 12999L;
            static final Long FILE_DOWNLOAD_ABORTED     = 12996L;
            /**
             * Each response code from 12300 to 12306 is its request code plus 300, for example
             * REQ_FILE_LIST 12000 maps to FILES_LIST 12300. Codes 12307 and 12308 have no request
             * counterpart.
             */
            static final Long FILES_LIST 		= 12300l;
            static final Long FILE_DETAILS 		= 12301l;
            static final Long RENAME_FILE               = 12302l;
            static final Long DELETE_FILE               = 12303l;
            static final Long SEND_FILE                 = 12304l;
            static final Long COPY_FILE                 = 12305l;
            static final Long CUT_FILE                  = 12306l;
            static final Long CREATE_FOLER              = 12308l;
            static final Long FILE_SEND_AGENT_ACK       = 12307l;
        }
    }
    
}
