package com.me.mdm.server.license;

/** TODO */
public class MDMLicenseImplMSP {
}
