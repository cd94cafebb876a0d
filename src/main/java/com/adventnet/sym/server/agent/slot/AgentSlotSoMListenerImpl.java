/*
 * Keeps the per-domain "AGENT_SLOT_LAST_MOD_TIME" metadata parameter in step with domain events.
 * When domains are added, it reads the provider's slot-settings last-modified time once. It then
 * stores that time, as a string, against each domain's NetBIOS name and customer ID. When domains
 * are deleted, it removes the parameter for each domain. A null or empty event array is only
 * logged, and an exception stops the rest of the batch with an error log.
 */
package com.adventnet.sym.server.agent.slot;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.Properties;
import java.util.logging.Logger;

public class AgentSlotSoMListenerImpl extends AbstractSoMListenerImpl
{
	private static String sourceClass = "AgentSlotSoMListenerImpl";
	
	Logger logger = Logger.getLogger("AgentSlotLogger");
	
	public void domainsAdded(SoMEvent[] somEvt)
	{
		String sourceMethod = "domainsAdded";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Method domainsAdded() invoked...");
		try 
		{	
			if(somEvt != null && somEvt.length > 0)
			{
				String mdKey = "AGENT_SLOT_LAST_MOD_TIME";			
				// This is read once before the loop, so every domain in the batch gets the same
				// value. If it is null, no domain is updated and each one gets a warning.
				Long policyVersion = AgentSlotProvider.getInstance().getAgentSlotSettingsLastModifiedTime();

				for (int s = 0; s < somEvt.length; s++) 
				{
					SoMEvent e = somEvt[s];
					// A null resourceProperties makes the next line throw. The outer catch logs
					// it, and the remaining events in the array are skipped.
					Properties domainProps = e.resourceProperties;
					String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
					// CUSTOMER_ID must be stored as a Long; any other type throws
					// ClassCastException, which ends the loop through the outer catch.
					Long customerId = (Long) domainProps.get("CUSTOMER_ID");
					if (domainName != null && customerId != null && policyVersion != null) 
					{
						SyMLogger.info(logger, sourceClass, sourceMethod, "Updating metadataparams with values " + "paramName=" + mdKey + " paramValue="
								+ policyVersion + " domainName=" + domainName + " customerId=" + customerId);
						// For example, a last-modified time of 5000 is stored as the string "5000"
						// under this key for that domain and customer.
						DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdKey, policyVersion.toString(), domainName, customerId);
					} 
					else 
					{
						SyMLogger.warning(logger, sourceClass, sourceMethod, "Unable to update the metadataparam with values " + "paramName=" + mdKey + " paramValue="
								+ policyVersion + " domainName=" + domainName + " customerId=" + customerId);
					}
				}
			}
			else  {
				// Reached when somEvt is null or has no elements; nothing is written.
				SyMLogger.info(logger, sourceClass, sourceMethod, "SoMEvent received with invalid event: "+somEvt);
			}
			
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while processing with SoMEvent: "+somEvt, ex);
		}
	}

	public void domainsDeleted(SoMEvent[] somEvt)
	{
		String sourceMethod = "domainsDeleted";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Method domainsDeleted() invoked...");
		try
		{
			if(somEvt != null && somEvt.length > 0)
			{
				String mdKey = "AGENT_SLOT_LAST_MOD_TIME";	
				for(int s =0; s< somEvt.length; s++)
				{
					SoMEvent e = somEvt[s];
					Long resourceId = e.resourceID;
					Properties domainProps = e.resourceProperties;
					// Here a null resourceProperties returns from the whole method, so later
					// events in the same array are not processed.
					if (domainProps == null) {
						SyMLogger.warning(logger, sourceClass, sourceMethod, "SoMEvent.resourceProperties is set as null for resourceId: " + resourceId + " for the somevent: " + e);
						return;
					}
					String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
					Long customerId = (Long) domainProps.get("CUSTOMER_ID");
					if (domainName != null && customerId != null) 
					{
						SyMLogger.info(logger, sourceClass, sourceMethod, "Deleting metadataparams with values " + "paramName=" + mdKey
								+ " domainName=" + domainName + " customerId=" + customerId);
						// Deletion needs only the domain name and customer ID; the provider's
						// timestamp is not read.
						DCMetaDataUtil.getInstance().deleteMetaDataParam(mdKey, domainName, customerId);
					} 
					else {
						SyMLogger.warning(logger, sourceClass, sourceMethod, "Unable to delete the metadataparam with values " + "paramName=" + mdKey
								+ " domainName=" + domainName + " customerId=" + customerId);
					}
				}
			}
			else  {
				SyMLogger.info(logger, sourceClass, sourceMethod, "SoMEvent received with invalid event: "+somEvt);
			}
			
		}	
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while processing with SoMEvent: "+somEvt, ex);
		}
	}
}
