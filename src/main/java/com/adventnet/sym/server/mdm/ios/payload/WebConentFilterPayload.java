package com.adventnet.sym.server.mdm.ios.payload;

/** TODO */
public class WebConentFilterPayload {
}
