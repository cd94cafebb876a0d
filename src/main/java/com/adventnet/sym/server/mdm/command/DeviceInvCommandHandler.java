package com.adventnet.sym.server.mdm.command;

/** TODO */
public class DeviceInvCommandHandler {

    private static DeviceInvCommandHandler instance;

    public static synchronized DeviceInvCommandHandler getInstance() {
        if (instance == null) {
            instance = new DeviceInvCommandHandler();
        }
        return instance;
    }
}
