package com.me.devicemanagement.framework.server.util;

/**
 * HTTP status codes the framework's REST layer answers with.
 */
public class FrameworkStatusCodes
{
    public static final int SUCCESS_RESPONSE_CODE = 200;
    /**
     * 204 is a success that has no body to send.
     */
    public static final int NO_CONTENT_RESPONSE_CODE = 204;
}
