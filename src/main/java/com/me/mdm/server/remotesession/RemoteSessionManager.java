package com.me.mdm.server.remotesession;

/** TODO */
public class RemoteSessionManager {
}
