/*
 * Integer codes for scan status, licence compliance, software type and origin, access, component
 * change, usage, install format, uninstall status, approval, mode, app type and certificate
 * validity.
 */
package com.adventnet.sym.server.inventory;

public class InvStatusConstants {
	/**
	 * Values repeat across groups; for example, 1 is both SCAN_IN_PROGRESS and OVER_LICENSED, so a
	 * code only has meaning together with its group.
	 */
	public static final int SCAN_NOT_DONE	=	-1;
	public static final int SCAN_SUCCESS	=	2;
	public static final int SCAN_FAILED		=	0;
	public static final int SCAN_IN_PROGRESS=	1;
	public static final int SCAN_INITIATED	= 3;
	
	
	/**
	 * Compliance codes; -1 marks compliance not available, the same number as SCAN_NOT_DONE.
	 */
	public static final int LICENCE_IN_COMPLIANCE = 2;
	public static final int OVER_LICENSED = 1;
	public static final int UNDER_LICENSED = 0;
	public static final int COMPLIANCE_NOT_AVAILABLE = -1;
	
	
	//For inv software table. software type
	public static final int SW_TYPE_UN_IDENTIFIED = 0;
	public static final int COMMERCIAL_SW = 1;
	public static final int NON_COMMERCIAL_SW = 2;

	
	/**
	 * How a software entry was added; 2 marks a change from manual to automatic.
	 */
	public static final int SW_ADDED_AUTOMATICALLY = 0;
	public static final int SW_ADDED_MANUALLY      = 1;
	public static final int SW_MANUAL_TO_AUTOMATIC = 2;
	
	
	public static final int ACCESS_TYPE_NOT_ASSIGNED =0;
	public static final int ACCESS_TYPE_ALLOWED = 1;
	public static final int ACCESS_TYPE_PROHIBITED = 2;
	
	/**
	 * Component change codes run from 1 for added to 4 for no change.
	 */
	public static final int COMPONENT_ADDED = 1;
	public static final int COMPONENT_UPDATED = 2;
	public static final int COMPONENT_REMOVED = 3;
	public static final int COMPONENT_NO_CHANGE = 4;
	
	public static final int FREQUENTLY_USED_SW = 1;
	public static final int OCCASIONALLY_USED_SW = 2;
	public static final int RARELY_USED_SW = 3;
	public static final int SW_USAGE_NOT_KNOWN = 4;
	
	public static final int INSTALLED_FORMAT_MSI = 1;
	public static final int INSTALLED_FORMAT_EXE = 2;
	public static final int INSTALLED_FORMAT_UNKNOWN = 0;
        
        public static final int SW_IS_UNINSTALLABLE = 1;
	public static final int SW_IS_NOT_UNINSTALLABLE = 2;
	public static final int UNINSTALLABLE_STATUS_UNKNOWN = 0;
	
	/**
	 * Approval states: 0 is waiting, 1 and 2 are the decisions, and codes 3 to 5 cover waiting
	 * from SDP, failed sending to SDP and deletion.
	 */
	public static final int APPROVED = 1;
	public static final int REJECTED = 2;
	public static final int WAITING_FOR_APPROVAL = 0;
	public static final int WAITING_FOR_APPROVAL_FROMSDP = 3;
	public static final int SENDING_FAILED_TOSDP = 4;
	public static final int DELETED = 5;
	
	public static final int MANUAL = 0;
	public static final int AUTOMATIC = 1;
	public static final int UNDEFINED = 2;
	
	/**
	 * App type codes are not in declaration order: SYSTEM_OS is 2 and METRO_APPS is 3.
	 */
	public static final int DESKTOP_APPS = 1;
	public static final int METRO_APPS = 3;
	public static final int SYSTEM_OS = 2;
	
	/**
	 * Certificate states: 0 is valid, 1 expired and -1 not yet started.
	 */
	public static final int CERT_EXPIRED = 1;
	public static final int CERT_VALID = 0;
	public static final int CERT_YET_TO_START = -1;
	
}
