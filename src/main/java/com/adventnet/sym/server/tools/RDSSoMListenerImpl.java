/*
 * When computers are added to scope of management, collects the resource ID from each event in the
 * batch and passes the whole list in one call to RDSUtil's ongoing-meeting update. Failures are
 * logged, not thrown.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSSoMListenerImpl extends AbstractSoMListenerImpl {
	
	private static Logger logger=Logger.getLogger("RDSLogger");
	
	@Override
	public void computersAdded(SoMEvent[] somEventArr) {
		String sourceMethod="RDSSoMListenerImpl::computersAdded";
		logger.log(Level.INFO,sourceMethod+" --> Method starts here ...");
		try{
			// A null array fails here with an exception that the generic catch logs, so nothing is
			// updated.
			int totalResource=somEventArr.length;
			logger.log(Level.INFO,sourceMethod+" --> totalResource size : "+totalResource);
			List resIDList=new ArrayList();
			for(int i=0;i<totalResource;i++){
				resIDList.add(somEventArr[i].resourceID);
			}
			// Still called when the array has no entries, so in that case the list passed on is
			// empty.
			RDSUtil.getInstance().updateSoMCompToOnGMeetings(resIDList);
		}catch(SyMException symExp){
			logger.log(Level.WARNING,"Sym Exception while setting default client scan status", symExp);
		}catch(Exception exp){
			logger.log(Level.WARNING,"Exception while setting default client scan status", exp);
		}
		logger.log(Level.INFO,sourceMethod+" --> Method ends here ...");
	}
}
