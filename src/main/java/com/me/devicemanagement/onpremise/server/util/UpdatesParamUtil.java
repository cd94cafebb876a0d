package com.me.devicemanagement.onpremise.server.util;

import java.util.HashMap;

/**
 * On-premise additions to the updates check parameters: the message about a newer build that
 * the check found (its text, title and download address).
 */
public class UpdatesParamUtil extends com.me.devicemanagement.framework.server.util.UpdatesParamUtil
{
    private static UpdatesParamUtil util;

    public static synchronized UpdatesParamUtil getInstance()
    {
        if (util == null) {
            util = new UpdatesParamUtil();
        }
        return util;
    }

    /** PRODUCT_UPDATE_MSG, PRODUCT_UPDATE_MSG_TITLE and UPDATE_DOWNLOAD_URL, as far as known. */
    public HashMap getUpdateProductMsg()
    {
        HashMap<String, String> msg = new HashMap<String, String>();
        // Keys with no value are left out, so the map may be empty.
        for (String key : new String[] {"PRODUCT_UPDATE_MSG", "PRODUCT_UPDATE_MSG_TITLE", "UPDATE_DOWNLOAD_URL"}) {
            String value = getUpdParameter(key);
            if (value != null) {
                msg.put(key, value);
            }
        }
        return msg;
    }
}
