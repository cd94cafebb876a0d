package com.me.mdm.api;

import com.me.mdm.api.error.APIHTTPException;

/**
 * Base of the REST resource handlers: one method per HTTP verb. A verb a handler does not
 * override answers 405.
 */
public abstract class ApiRequestHandler {

    /**
     * A handler overrides only the verbs it serves. The 405 thrown here reaches the client through
     * the servlet's APIHTTPException catch.
     */
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }

    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }

    public Object doPut(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }

    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }
}
