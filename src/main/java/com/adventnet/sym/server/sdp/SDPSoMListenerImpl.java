/*
 * Handles computer-deletion events by changing the matching assets in the help desk. Unless the
 * asset-deletion setting is null or "none", it builds one asset name per event. If
 * isIntegrationMode is on, it marks those assets Disposed or deletes them through
 * HelpDeskFactory's request object; otherwise, if SDPOD mode is on, it uses the SDPOD request
 * object.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.webclient.configurations.ResourceBrowserAction;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDPSoMListenerImpl extends AbstractSoMListenerImpl{

	
	protected static Logger logger = Logger.getLogger("SDPIntegrationLog");
	
	@Override
	public void computersDeleted(SoMEvent[] somEvents) {
		logger.log(Level.INFO, "SDPSoMListenerImpl called to delete/edit API of SDP");
		String assetDelValue = SolutionUtil.getInstance().getAssetDelValue();
		logger.log(Level.INFO, "What should happen for SDP asset:" +assetDelValue);
		// "none" is matched case-insensitively, but "dispose" and "delete" below are matched
		// case-sensitively. Any other value builds the name list and sends nothing.
		if(assetDelValue != null && !assetDelValue.equalsIgnoreCase("none")){
			boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
			if (somEvents!= null && somEvents.length > 0) {
				List assetNameList =  new ArrayList();
				for (SoMEvent somEvent : somEvents) {
					String fqdn;
					// Prefers FQDN_NAME. Otherwise it joins NAME and the domain resolved from
					// DOMAIN_NETBIOS_NAME, so for example pc1 and corp.local give pc1.corp.local.
					if(somEvent.resourceProperties.getProperty("FQDN_NAME") != null){
						fqdn = somEvent.resourceProperties.getProperty("FQDN_NAME");	    		 
					}else{
						String ad_domain = ResourceBrowserAction.getDomainName(somEvent.resourceProperties.getProperty("DOMAIN_NETBIOS_NAME"));
						fqdn  = somEvent.resourceProperties.getProperty("NAME")+"."+ad_domain;
					}
					assetNameList.add(fqdn);
				}
				// The two targets are exclusive: when both flags are true, only the first target
				// is updated. Each target uses its own asset type string, "Workstation" or
				// "workstations".
				if(bServiceDeskEnabled){
					if(assetDelValue.equals("dispose")){
						HelpDeskFactory.getRequestObject().updateAssetStatus("Workstation",assetNameList,"Disposed");

					}else if(assetDelValue.equals("delete")){
						HelpDeskFactory.getRequestObject().deleteAsset("Workstation",assetNameList);
					}
				}else if(bserviceDeskODEnabled){
					if(assetDelValue.equals("dispose")){
						HelpDeskFactory.getSDPODRequestObject().updateAssetStatus("workstations",assetNameList,"Disposed");
					}else if(assetDelValue.equals("delete")){
						HelpDeskFactory.getSDPODRequestObject().deleteAsset("workstations",assetNameList);
					}
				}
			}
		
		}
	}
}
