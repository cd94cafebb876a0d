package com.adventnet.sym.server.mdm.api;

/** TODO */
public class MdmInvDataProcessor {

    private static MdmInvDataProcessor instance;

    public static synchronized MdmInvDataProcessor getInstance() {
        if (instance == null) {
            instance = new MdmInvDataProcessor();
        }
        return instance;
    }
}
