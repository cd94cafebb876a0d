package com.me.mdm.server.stageddevice;

/** TODO */
public class ModernMgmtStagedDeviceFacade {
}
