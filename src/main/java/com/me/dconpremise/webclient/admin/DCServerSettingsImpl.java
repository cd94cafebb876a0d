/*
 * Applies a consent change from the server settings screen. The base class records the consent
 * first, and then the group name, compared case-insensitively, picks the side effect. "LogUpload"
 * sets the automatic flag in DbLockSettings, and "CollectUsage" turns tracking on or off and
 * stores the choice as a parameter. Any exception from these steps is logged without a stack trace
 * and is not rethrown to the caller.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.admin.DCServerSettingsAPI;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.logging.Level;

public class DCServerSettingsImpl extends DCServerSettingsAPI
{
	/*
	 * Consent group for log upload consent
	 */
	private static final String AUTOMATIC_LOG_UPLOAD_CONSENT_GROUP = "LogUpload";
	/* 
	 * Consent group for me tracking 
	 */
	private static final String ME_TRACKING_CONSENT_GROUP = "CollectUsage";

	
	
	@Override
	public void changeServerSettings(String consentGroup , boolean consentStatus) {
		try {
			// The base save runs before the group checks, so if it throws, neither side effect is
			// applied.
			super.changeServerSettings(consentGroup, consentStatus);
			if(consentGroup.equalsIgnoreCase(AUTOMATIC_LOG_UPLOAD_CONSENT_GROUP)) {
				setAutomaticUpload(consentStatus);
				logger.log(Level.INFO,"Automatic DB lock log upload with ConsentGroup "+consentGroup+""
						+ " status changed:"+consentStatus);
			}
			if(consentGroup.equalsIgnoreCase(ME_TRACKING_CONSENT_GROUP)) {
				setMETrackSettings(consentStatus);
				logger.log(Level.INFO,"ME Tracking with ConsentGroup "+consentGroup+""
						+ " status changed:"+consentStatus);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Error occured saving the Consent(Server) Setting, ConsentGroup="
					+ consentGroup+", Acceptance status="+consentStatus);
		}
	}
	
	/**
	 * Reads DbLockSettings with a null criteria and writes the flag only into the row that getRow
	 * returns; data access failures are logged here and do not reach changeServerSettings.
	 */
	private void setAutomaticUpload(boolean isDblocksUpload) {
		try
		{
			DataObject dbLockSettingsDo = SyMUtil.getPersistence().get("DbLockSettings", (Criteria) null);
			Row settingsRow = dbLockSettingsDo.getRow("DbLockSettings");
			settingsRow.set("IS_AUTOMATIC", isDblocksUpload);
			dbLockSettingsDo.updateRow(settingsRow);
			SyMUtil.getPersistence().update(dbLockSettingsDo);

		}
		catch(DataAccessException ex)
		{

			logger.log(Level.SEVERE, "Exception while updating dblock settings table..", ex);
		}
	}
	
	/**
	 * The tracking handler is switched before the parameter is written, and the stored value is
	 * the string "true" or "false" matching the boolean.
	 */
	private void setMETrackSettings(boolean isTrackingEnabled) {
		String setting = "true";
		if(!isTrackingEnabled){
			setting = "false";
			METrackerHandler.disableTracking();
		}
		else{
			METrackerHandler.enableTracking();
		}
		SyMUtil.updateSyMParameter("ME_TRACK_SETTINGS", setting);
	}
	
}
