/*
 * Gathers announcement tracking values by having METrackerUtil.getMETrackParam fill one Properties
 * object for six fixed parameter names, then logs and returns that object.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.Properties;
import java.util.logging.Logger;

public class MEDCTrackerAnnouncementImpl implements MEDCTracker {
	
	private Properties trackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = MEDCTrackerAnnouncementImpl.class.getSimpleName();
	
	@Override
	public Properties getTrackerProperties() {
		
		SyMLogger.info(logger, sourceClass, "getProperties","Announcement implementation starts...");
		// Replacing a used object rather than clearing it means a Properties returned by an
		// earlier call is not changed by this run, and stale keys do not carry over.
		if (!this.trackerProperties.isEmpty()) {
			this.trackerProperties = new Properties();
		}
		METrackerUtil.getMETrackParam(this.trackerProperties, "Total_Announcement_Count", null);
		METrackerUtil.getMETrackParam(this.trackerProperties, "Announcement_Schedule_Details", null);
		METrackerUtil.getMETrackParam(this.trackerProperties, "Announcement_RO_Details", null);
		METrackerUtil.getMETrackParam(this.trackerProperties, "Announcement_Domain_Details", null);
		METrackerUtil.getMETrackParam(this.trackerProperties, "Announcement_CG_Details", null);
		METrackerUtil.getMETrackParam(this.trackerProperties, "Announcement_User_Details", null);
		SyMLogger.info(logger, sourceClass, "getProperties","Details Summary : "+ getAnnouncementTrackerProperties());
		SyMLogger.info(logger, sourceClass, "getProperties","Announcement implementation ends...");
		
		// The returned object is the field itself, so the caller holds the same instance until the
		// next call replaces it.
		return getAnnouncementTrackerProperties();
	}
	
	private Properties getAnnouncementTrackerProperties(){
		return this.trackerProperties;
	}
	
}
