package com.me.mdm.api.error;

import org.json.JSONObject;

/**
 * Error thrown by the REST handlers (unchecked, so it passes through interfaces that declare none): carries the API error code (such as COM0004) or an HTTP
 * status, and the arguments for the code's message.
 */
public class APIHTTPException extends RuntimeException {

    private final String errorCode;
    private final int httpStatus;
    private final Object[] args;

    public APIHTTPException(String errorCode) {
        // The cast picks the Object[] constructor, since a bare null would also fit the Throwable
        // one.
        this(errorCode, (Object[]) null);
    }

    public APIHTTPException(String errorCode, Object[] args) {
        super(errorCode);
        this.errorCode = errorCode;
        // The HTTP status is derived from the code, so a code not listed in statusOf answers 500.
        this.httpStatus = statusOf(errorCode);
        this.args = args;
    }

    public APIHTTPException(String errorCode, Throwable cause) {
        super(errorCode, cause);
        this.errorCode = errorCode;
        this.httpStatus = statusOf(errorCode);
        this.args = null;
    }

    public APIHTTPException(int httpStatus, Object[] args) {
        // The message is the status number as text, which the servlet logs.
        super(String.valueOf(httpStatus));
        this.errorCode = null;
        this.httpStatus = httpStatus;
        this.args = args;
    }

    /** COM0008 (unknown resource) is 404, COM0005 (bad input) 400, COM0013 (denied) 403, else 500. */
    private static int statusOf(String code) {
        if ("COM0008".equals(code)) {
            return 404;
        }
        // COM0009 is also 400.
        if ("COM0005".equals(code) || "COM0009".equals(code)) {
            return 400;
        }
        if ("COM0013".equals(code)) {
            return 403;
        }
        return 500;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The error body sent back to the client. */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // Without a code, the status number stands in as text, such as "405".
        json.put("error_code", errorCode != null ? errorCode : String.valueOf(httpStatus));
        json.put("status", httpStatus);
        if (args != null) {
            json.put("args", new org.json.JSONArray(args));
        }
        return json;
    }
}
