/*
 * Pairs a new empty StringBuilder with a new empty ComputerDetails, both created in the
 * constructor.
 */
package com.adventnet.sym.webclient.usb;

public class USBQueueData
{
	public StringBuilder strXMLBuilder;
	public ComputerDetails objComputerDetails;
	
	public USBQueueData()
	{
		strXMLBuilder = new StringBuilder();
		objComputerDetails = new ComputerDetails();
	}
}
