package com.adventnet.sym.server.mdm.ios.payload.transform;

/** TODO */
public interface DO2Payload {
}
