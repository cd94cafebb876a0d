/*
 * For each newly added domain that SoMHandler reports as an AD domain, records an AD update status
 * through ADDataUpdator with resource type 111, status 5005 and update time 0; other domains are
 * skipped.
 */
package com.adventnet.sym.server.report;

import com.adventnet.sym.server.activedir.ADDataUpdator;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.admin.SoMHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

public class SoMListenerForADReport extends AbstractSoMListenerImpl{

	@Override
	public void domainsAdded(SoMEvent[] somEvents) {
		for(int i=0;i<somEvents.length;i++){
			SoMEvent somEvent = somEvents[i];
			long domainResId=somEvent.resourceID.longValue();
			int resourceType= 111;
			int status=5005;
			long updatedTime=0;
			boolean isADDomain = SoMHandler.getInstance().isADDomain(domainResId);
			if(isADDomain){
				ADDataUpdator.getInstance().addADUpdateStatus(domainResId, resourceType, status, updatedTime);
			}
		}
	}
}
