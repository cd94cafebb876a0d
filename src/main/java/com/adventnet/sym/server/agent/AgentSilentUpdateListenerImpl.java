/*
 * On a silent update, calls generateMetaData and then generateMasterMetaDataForAllCustomers on the
 * DCMetaDataUtil singleton; componentName is not used.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateProductListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/*************************************************************************
 * This listener is for regenerating the meta data on silent update
 *  
 **************************************************************************/
public class AgentSilentUpdateListenerImpl implements SilentUpdateProductListener {
	protected Logger logger = Logger.getLogger(AgentSilentUpdateListenerImpl.class.getName());

	@Override
	public void updateMasterMetadata(String componentName) {

		// A failure in either call is only logged as a warning and does not reach the silent
		// update caller.
		try {
			DCMetaDataUtil script = DCMetaDataUtil.getInstance();
			script.generateMetaData();
			script.generateMasterMetaDataForAllCustomers();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while creating distribution server info directory ", e);
		}
	}

}
