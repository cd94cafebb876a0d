package com.adventnet.sym.webclient.usb;

/**
 * Per-computer fields read from an agent report; every field is public and may be null.
 */
public class ComputerDetails
{	
	public Long lCustomerId;

	public Long lResourceId; // Computer's resource Id
	public Long lRemoteOfficeID;
	
	public String strDomainName; // Domain names
	public String strComputerName; // Computer Names
		
	public int    iReporttype;
	public Long lEventDateTime;
	public String strRemarks; // Remarks of the client
	public String strRemarks_en;
	public String strErrorCode;
}
