/*
 * Holds five lowercase snake_case keys, unlike the upper-case keys in CommonMsgConstants; for
 * example, DC_PATCH_SEVIRTY_SUMMARY yields "severity_counts".
 */
package com.adventnet.sym.webclient.message;

public class DCHomePageMsgConstants {
    public static final String DC_CONFIGURATION_SUMMARY ="configuration_summary";
    public static final String DC_COMPUTER_BY_OS ="computer_by_os";
    public static final String DC_SYSTEM_HEALTH_SUMMARY ="system_health_summary";
    public static final String DC_PATCH_STATUS_SUMMARY="patch_status_summary";
    public static final String DC_PATCH_SEVIRTY_SUMMARY="severity_counts";
}
