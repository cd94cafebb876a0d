/*
 * Holds the text of the validation and failure messages for the patch task API. It also holds
 * string error codes 7001 to 7005, which pair with the task-name, suspend, resume, delete and
 * privilege messages. Because the class implements APIConstants, these sit alongside the shared
 * API constants on one type.
 */
package com.adventnet.sym.webclient.patch;

import com.me.devicemanagement.framework.webclient.api.util.APIConstants;

public class PatchAPIConstants implements APIConstants {

	/**
	 * The first four messages report required inputs that are missing from a request: target type,
	 * targets, platform, and at least one update.
	 */
	public static final String TARGET_TYPE_NOT_SPECIFIED = "Specify Target Type";
	public static final String TARGETS_NOT_SPECIFIED = "Specify Targets";
	public static final String PLATFORM_NOT_SPECIFIED = "Specify Platform";
	/**
	 * The accepted platforms named to the caller are Windows, Mac and Linux.
	 */
	public static final String SPECIFIED_PLATFORM_INVALID = "Specify Valid Platform (Windows/Mac/Linux)";
	public static final String UPDATES_NOT_SPECIFIED = "Specify at least one update";
	public static final String APPLICATION_TYPE_INVALID = "Application type you have specified is invalid";
	public static final String OS_APPLICATION_LIST_EMPTY = "Provided OS Applications list is empty";
	public static final String OS_APPLICATION_LIST_INVALID = "Provided OS Applications list is invalid ";
	public static final String TP_APPLICATION_LIST_EMPTY = "Provided TP Applications list is empty";
	public static final String TP_APPLICATION_LIST_INVALID = "Provided TP Applications list is invalid";
	public static final String SPECIFY_DEPLOYMENT_TEMPLATE = "Specify Deployment template";
	public static final String SPECIFY_VALID_DEPLOYMENT_TEMPLATE = "Specify Valid Deployment template";
	/**
	 * The message gives the expected expiry format, MM/DD/YYYY, HH:mm, and requires the expiry to
	 * be set at least three hours after the current time.
	 */
	public static final String EXPIRY_TIME_INVALID = "Expiry Time is invalid.it should be MM/DD/YYYY, HH:mm and Configure the Expiry Time, after 3 hours from the Current Time";
	/**
	 * The failure and daily report notification intervals both allow 1 to 24, and both attachment
	 * options allow pdf, csv or xls.
	 */
	public static final String FAILURE_NOTIFY_DURATION = "Failure Notification interval value should be between 1 to 24";
	public static final String REPORT_NOTIFY_DURATION = "Daily Report Notification interval value should be between 1 to 24";
	public static final String FAILURE_ATTACHMENT_OPTION = "Failure attachment format should be pdf/csv/xls";
	public static final String REPORT_ATTACHMENT_OPTION = "Report attachment format should be pdf/csv/xls";
	public static final String SPECIFY_VALID_EMAIL = "Specify a valid email address for notification";
	public static final String INFORMATION_NOT_PROVIDED = "No such information is provided for creating/modifying task";
	public static final String TASK_CREATION_PROBLEM = "Problem occurred while creating task";
	public static final String TASK_MODIFICATION_PROBLEM = "Problem occurred while modifying task";
	public static final String TARGET_VALIDATION_MSG = "Provide valid targets which are in your scope ";
	/**
	 * The delay deployment interval is stated as 0 to 1000.
	 */
	public static final String DELAY_DEPLOYMENT_MSG = "Specify delay deployment interval between 0 and 1000";
	public static final String TASK_NAME_INVALID_MSG = "Provided task name is invalid. No such task is present";
	/**
	 * Each _CODE is the string code for the _MSG just above it; for example, an unknown task name
	 * reports 7001.
	 */
	public static final String TASK_NAME_INVALID_CODE = "7001";
	public static final String SUSPEND_ACTION_FAILED_MSG = "Problem has occurred while suspending the task";
	public static final String SUSPEND_ACTION_FAILED_CODE = "7002";
	public static final String RESUME_ACTION_FAILED_MSG = "Problem has  occurred while resuming the task";
	public static final String RESUME_ACTION_FAILED_CODE = "7003";
	public static final String DELETE_ACTION_FAILED_MSG = "Problem has occurred while deleting the task";
	public static final String DELETE_ACTION_FAILED_CODE = "7004";
	public static final String USER_PREVILEGE_MSG = "User doesn't have access privileges to perform this operation";
	public static final String USER_PREVILEGE_CODE = "7005";
}
