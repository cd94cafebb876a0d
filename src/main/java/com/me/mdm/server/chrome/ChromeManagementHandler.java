package com.me.mdm.server.chrome;

/** TODO */
public class ChromeManagementHandler {
}
