/*
 * Regenerates the USB report and USB alert report settings XMLs for each added domain's customer,
 * taking the customer ID from each event's resource properties. A failure for one event is logged
 * and the loop goes on to the next event.
 */
package com.adventnet.sym.server.usb;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMListenerForUSBReport extends AbstractSoMListenerImpl
{
	private Logger logger = Logger.getLogger("SoMLogger");

	@Override
	public void domainsAdded(SoMEvent[] somEvents) {
		for(int i = 0 ; i < somEvents.length ; i++)
       	{
			Properties resourceProperties = somEvents[i].resourceProperties;
       		String netBiasName = (String)resourceProperties.get("DOMAIN_NETBIOS_NAME");
       		Long customerID = (Long)resourceProperties.get("CUSTOMER_ID");
       		try
       		{
       			// Both generation calls share one try block, so if the report settings call
       			// throws, the alert settings are not generated for that customer.
       			USBDataUtil.getInstance().generateUsbReportSettingsXMLs(customerID);
       			USBDataUtil.getInstance().generateUsbAlertReportSettingsXMLs(customerID); 
       		}
            catch(Exception ex)
            {
            	logger.log(Level.WARNING, "Exception while setting default client scan status", ex);
            }
       	}
	} 
}
