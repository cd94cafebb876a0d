package com.adventnet.sym.server.mdm.command;

/** TODO */
public class DeviceCommandRepository {

    private static DeviceCommandRepository instance;

    public static synchronized DeviceCommandRepository getInstance() {
        if (instance == null) {
            instance = new DeviceCommandRepository();
        }
        return instance;
    }
}
