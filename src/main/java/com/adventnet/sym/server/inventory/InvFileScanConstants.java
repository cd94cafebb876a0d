/*
 * Holds string constants for file-scan inventory in three groups: keys naming sections of agent
 * data, table names, and column names. Each value equals its constant's name, except the table
 * names, which use mixed case. All are compile-time constant Strings, so Java copies their values
 * into the classes that read them, and a changed value reaches those classes only after they are
 * recompiled.
 */
package com.adventnet.sym.server.inventory;

public class InvFileScanConstants {

	//Agent data tag
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final String FILE_SCAN_RULES_SUMMARY = "FILE_SCAN_RULES_SUMMARY";
	public static final String FILE_TYPES_SUMMARY = "FILE_TYPES_SUMMARY";
	/**
	 * This is an agent-data key, while LAST_SUCCESSFUL_SCAN below is a column name; the two
	 * strings differ and cannot be used in place of each other.
	 */
	public static final String LAST_SUCCESSFUL_FILE_SCAN = "LAST_SUCCESSFUL_FILE_SCAN";
	public static final String DRIVE_SUMMARY = "DRIVE_SUMMARY";
	public static final String LOGICAL_DRIVE = "LOGICAL_DRIVE";
	public static final String FILE_SCAN_RULES = "FILE_SCAN_RULES";
	public static final String FILE_TYPES = "FILE_TYPES";
	
	//Table name
	public static final String INV_FILE_SCAN_RULES = "InvFileScanRules";
	public static final String INV_FILE_TYPES = "InvFileTypes";
	public static final String INV_COMPUTER_FILE_SCAN_SUMMARY = "InvComputerFileScanSummary";
	public static final String INV_COMPUTER_FILE_TYPES_SUMMARY = "InvComputerFileTypesSummary";
	public static final String INV_FILE_SCAN_RULES_TO_FILE_TYPES_REL = "InvFileScanRulesToFileTypesRel";	
	public static final String INV_COMPUTER_FILE_SCAN_STATUS = "InvComputerFileScanStatus";
	public static final String INV_FILE_SCAN_RULES_EXTN = "InvFileScanRulesExtn";
	//Column name
	public static final String RULE_ID = "RULE_ID";
	public static final String RULE_NAME = "RULE_NAME";
	public static final String IS_RULE_ENABLED = "IS_RULE_ENABLED";
	public static final String PATH_TO_SCAN = "PATH_TO_SCAN";
	public static final String ADDED_BY = "ADDED_BY";
	public static final String ADDED_TIME = "ADDED_TIME";
	public static final String MODIFIED_BY = "MODIFIED_BY";
	public static final String MODIFIED_TIME = "MODIFIED_TIME";
	public static final String FILE_TYPE_ID = "FILE_TYPE_ID";
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_EXTENSION = "FILE_EXTENSION";
	public static final String NO_OF_FILES = "NO_OF_FILES";
	public static final String TOTAL_SIZE = "TOTAL_SIZE";
	public static final String COMPUTER_ID = "COMPUTER_ID";
	public static final String LAST_SUCCESSFUL_SCAN = "LAST_SUCCESSFUL_SCAN";
	
}
