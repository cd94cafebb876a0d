package com.me.devicemanagement.framework.webclient.common;

import java.util.Properties;

/**
 * Online help and knowledge-base links read from conf/online-urls.properties; on request the
 * product's tracking code is added as the link's query.
 */
public class OnlineUrlLoader {

    private static OnlineUrlLoader instance;
    private final Properties props;

    private OnlineUrlLoader() {
        props = ConfLoader.load("online-urls.properties");
    }

    public static synchronized OnlineUrlLoader getInstance() {
        if (instance == null) {
            instance = new OnlineUrlLoader();
        }
        return instance;
    }

    public String getValue(String key, boolean withTrackingCode) {
        String url = props.getProperty(key);
        String code = ProductUrlLoader.getInstance().getValue("trackingcode");
        if (url == null || !withTrackingCode || code == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + code;
    }
}
