package com.me.mdm.directory.service.azure;

/** TODO */
public class AzureADAccessProvider {

    private static AzureADAccessProvider instance;

    public static synchronized AzureADAccessProvider getInstance() {
        if (instance == null) {
            instance = new AzureADAccessProvider();
        }
        return instance;
    }
}
