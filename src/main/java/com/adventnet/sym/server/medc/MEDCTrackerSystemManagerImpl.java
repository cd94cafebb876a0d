/*
 * Hands both reporting and incrementing of tracker parameters straight to METrackerUtil and keeps
 * no state of its own.
 */
package com.adventnet.sym.server.medc;

import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.Properties;

public class MEDCTrackerSystemManagerImpl implements MEDCTracker {


	@Override
	public Properties getTrackerProperties() {
		return METrackerUtil.getMETrackParams("");
	}


	public static void updateMEDCTracker(){
		METrackerUtil.incrementMETrackParams("");
	} 
}
