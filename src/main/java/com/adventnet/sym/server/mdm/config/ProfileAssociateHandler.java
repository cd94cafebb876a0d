package com.adventnet.sym.server.mdm.config;

/** TODO */
public class ProfileAssociateHandler {
}
