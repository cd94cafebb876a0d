package com.me.mdm.server.deploy;

/** TODO */
public class MDMMetaDataUtil {

    private static MDMMetaDataUtil instance;

    public static synchronized MDMMetaDataUtil getInstance() {
        if (instance == null) {
            instance = new MDMMetaDataUtil();
        }
        return instance;
    }
}
