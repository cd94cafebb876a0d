/*
 * Declares integer codes that identify report types, grouped by comment into endpoint, software
 * deployment, GPO, configuration and patch reports, with each group sharing a tens digit. Because
 * the fields sit in an interface they are implicitly public, static and final, so every class that
 * refers to them reads fixed values.
 */
package com.adventnet.sym.webclient.jreport;

public interface ReportConstants {

    //EndPoint Reports
    public static int USER_DETAILS = 11;
    public static int COMPUTER_DETAILS = 12;
    public static int GROUP_DETAILS = 13;
    public static int SITE_DETAILS = 14;
    public static int DOMAIN_CONTROLLER_DETAILS = 15;
    public static int OU_DETAILS = 16;
    public static int PRINTER_DETAILS = 17;


    //Software Deployment Reports - Configuration Reports
    public static int CONFIGURATION_BY_USER = 21;
    public static int CONFIGURATION_BY_COMPUTER = 22;
    public static int CONFIGURATION_BY_TYPE = 23;
    public static int CONFIGURATION_BY_USER_DETAILS = 24;
    public static int CONFIGURATION_BY_COMPUTER_DETAILS = 25;

    // Software Deployment Reports - Inventory Reports
    public static int INVENTORY_MSI = 31;
    public static int INVENTORY_SCRIPT = 32;

    //GPO Reports
    public static int SOM_LIST = 41;
    public static int INACTIVE_USER_LIST = 42;

    //Configuration Reports
	public static int CONFIGURATION_LIST = 51;
	public static int CONFIGURATION_DETAILS = 52;
	public static int CONFIGURATION_STATUS_DETAILS = 53;

	//Patch Reports
	public static int APPLICABLE_PATCH_LIST = 61;
	public static int MISSING_PATCH_LIST = 62;
	public static int LATEST_PATCH_LIST = 63;
	public static int PATCH_SCAN_LIST = 64;
	public static int PATCH_VULNERABILITY_LIST = 65;
	public static int PATCH_HEALTHY_LIST = 73;
	public static int PATCH_MODVUL_LIST = 74;
	public static int PATCH_HIGHVUL_LIST = 75;
	public static int PATCH_SUMMARY = 66;
	public static int ALL_PATCHES = 67;
        public static int INSTALLED_PATCH_LIST = 68;
        public static int PARTIAL_PATCH_LIST = 69;
        public static int STATUS_UNKNOWN_PATCH_LIST = 70;
        public static int VULNERABLE_PATCH_REPORT = 71;
        public static int MS_RELEASED_PATCH_REPORT = 72;
        public static int VULNERABLE_SYSTEM_REPORT = 76;
        public static int TASK_STATUS_REPORT = 77;



}
