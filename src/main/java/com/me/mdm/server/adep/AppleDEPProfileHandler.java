package com.me.mdm.server.adep;

/** TODO */
public class AppleDEPProfileHandler {
}
