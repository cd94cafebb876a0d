// Stand-in for the platform client framework's web client helper (com.adventnet.client.util.web).
package com.adventnet.client.util.web;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/** Facts about the user of the current request. */
public class WebClientUtil {

    private WebClientUtil() {
    }

    /** The account id of the user logged in on this request's thread. */
    public static Long getAccountId() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
    }
}
