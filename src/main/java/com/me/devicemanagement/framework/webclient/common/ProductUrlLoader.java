package com.me.devicemanagement.framework.webclient.common;

import java.util.Properties;

/**
 * Product URLs and general product values (name, version, build, tracking code, web links) read
 * once from conf/product.properties of the server home.
 */
public class ProductUrlLoader {

    private static ProductUrlLoader instance;
    private final Properties props;

    protected ProductUrlLoader() {
        props = ConfLoader.load("product.properties");
    }

    public static synchronized ProductUrlLoader getInstance() {
        if (instance == null) {
            instance = new ProductUrlLoader();
        }
        return instance;
    }

    public String getValue(String key) {
        return props.getProperty(key);
    }

    public Properties getGeneralProperites() {
        return props;
    }
}
