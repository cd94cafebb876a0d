package com.adventnet.sym.server.mdm;

/** TODO */
public class DeviceDetails {
}
