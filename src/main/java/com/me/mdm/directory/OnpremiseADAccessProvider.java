package com.me.mdm.directory;

/** TODO */
public class OnpremiseADAccessProvider {

    private static OnpremiseADAccessProvider instance;

    public static synchronized OnpremiseADAccessProvider getInstance() {
        if (instance == null) {
            instance = new OnpremiseADAccessProvider();
        }
        return instance;
    }
}
