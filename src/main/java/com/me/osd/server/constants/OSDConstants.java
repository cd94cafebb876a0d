package com.me.osd.server.constants;

/**
 * Constants of OS deployment.
 */
public class OSDConstants {

    /** LIVE_STATUS of a DeployedMACAddresses row whose target machine took a deployed image. */
    public static final int TARGET_DEPLOYED_STATUS = 1;
}
