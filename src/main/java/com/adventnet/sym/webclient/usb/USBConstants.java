/*
 * Holds shared string keys for agent parameter values, logger names, SAX parser error message
 * texts, and a USB data read limit, all as public static final constants.
 */
package com.adventnet.sym.webclient.usb;

public class USBConstants{
	
	/**
	 * Keys naming the agent-supplied values, which line up with the fields of ComputerDetails such
	 * as computer name, domain, error code, remarks and report type.
	 */
	public static final String AGENT_PARAMS_COMPUTERNAME          = "COMPUTER_NAME";
	public static final String AGENT_PARAMS_DOMAIN_NETBIOS_NAME   = "DOMAIN_NETBIOS_NAME";
	public static final String AGENT_PARAMS_ERROR_CODE            = "ERROR_CODE";
	public static final String AGENT_PARAMS_REMARKS_EN            = "REMARKS_EN";
	public static final String AGENT_PARAMS_CUSTOMER_ID           = "CUSTOMER_ID";
	public static final String AGENT_PARAMS_RESOURCE_ID           = "RESOURCE_ID";
	public static final String AGENT_PARAMS_REMOTE_OFFICE_ID      = "REMOTE_OFFICE_ID";
	public static final String AGENT_PARAMS_REPORT_TYPE           = "REPORT_TYPE";
	public static final String AGENT_PARAMS_EVENT_TIME            = "EVENT_TIME";
	public static final String AGENT_PARAMS_REMARKS				  = "REMARKS";
	
	
	/**
	 * Logger names; USBReportLogger matches the name the report actions pass to Logger.getLogger.
	 */
	public static final String LOG_USB_SUMMARY                 = "USBReportSummaryLog";
	public static final String LOG_USB_REPORT                  = "USBReportLogger";
	public static final String LOG_USB_REPORT_ERR              = "USBReportErrLogger";
	
	
	/**
	 * Fixed fragments of SAX parser error messages, held as plain text.
	 */
	public static final String SAXPARSE_INVALIDCHAR_ERR_MSG = "An invalid XML character";
	public static final String SAXPARSE_TAG_ERR_MSG = "XML document structures must start and end within the same entity";
	
	public static final int MAX_USB_DATA_READ = 500; 
}
