package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;

/**
 * The product's general properties (name, version, build, tracking code, web links), read once
 * from conf/general_properties.conf of the server home.
 */
public class ProductUrlLoader {

    private static ProductUrlLoader instance;
    private final Properties props;

    protected ProductUrlLoader() {
        props = ConfLoader.load("general_properties.conf");
    }

    /**
     * The loader: of the class the product class map names (PRODUCT_URL_LOADER_CLASS, the
     * product's subclass that callers may hold it as), else this class.
     */
    public static synchronized <T extends ProductUrlLoader> T getInstance() {
        if (instance == null) {
            Object impl = ApiFactoryProvider.getImplClassInstance("PRODUCT_URL_LOADER_CLASS");
            instance = impl instanceof ProductUrlLoader ? (ProductUrlLoader) impl : new ProductUrlLoader();
        }
        return (T) instance;
    }

    public String getValue(String key) {
        return props.getProperty(key);
    }

    public Properties getGeneralProperites() {
        return props;
    }

    /** Takes changed values after the file was rewritten. */
    public void updateGeneralPropsCache(Properties changed) {
        props.putAll(changed);
    }
}
