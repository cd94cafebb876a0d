package com.adventnet.sym.server.toolsgateway.registry;

/**
 * RRConstants consists of Constants which are used to categories various
 * requests, responses and codes
 */
public class RRConstants {

    /**
     * ClientType holds the various client types
     */
    public static class ClientType {

        /**
         * Client type tag compared against getClientType() in RRSession to tell the agent side
         * apart from web viewers.
         */
        public static final String NATIVE = "RR_NATIVE";
        /**
         * Package-private, so only this package can test for web clients.
         */
        static final String WEBCLIENT = "RR_WEBCLIENT";

    }

    /**
     * RequestParams have the parameters that are passed for login request
     */
    static class RequestParams {

        /**
         * Request parameter names; RRNativeManager reads the same strings as literals, so renaming
         * here does not change those lookups.
         */
        static final String RESOURCE_ID = "resourceId";
        static final String CUSTOMER_ID = "customerId";
        static final String INITIATOR_NAME = "initiatorName";
    }

    /**
     * Registry holds the response codes for various requests and responses
     */
    public static class Registry {

        public static class ResponseCode {

            /**
             * Registry response codes sit in the 93xx range; 9310 and 9306 are unused and
             * EXPORT_TEXT_RESPONSE precedes EXPORT_DATA numerically.
             */
            public static final Long REGISTRY_KEYLIST = 9300L;
            public static final Long KEY_DATA = 9301L;
            public static final Long CREATE_NEW_KEY = 9302L;
            public static final Long DELETE_KEY = 9303L;
            public static final Long ADD_VALUE_DATA = 9304L;
            public static final Long DEL_VALUE_DATA = 9305L;
            public static final Long EXPORT_DATA = 9312L;
            public static final Long EXPORT_TEXT_RESPONSE = 9311L;
            public static final Long VIEW_VALUE_DATA = 9307L;
            public static final Long SEARCH_DATA = 9308L;
            public static final Long RENAME_REGKEY_DATA = 9309L;
            /**
             * Sent in the idle-timeout message so web clients can tell it apart from normal
             * registry responses.
             */
            public static final Long SESSION_TIMED_OUT = 9999L;

        }
    }
}
