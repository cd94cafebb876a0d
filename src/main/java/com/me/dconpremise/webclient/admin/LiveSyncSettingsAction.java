/*
 * Changes and reads the live status sync settings. execute dispatches on the actionToCall
 * parameter: "changeLiveSyncSettings" saves the period and enable flag, and
 * "clearLiveListFromMemory" empties NSLiveResourceUtil's in-memory live list. The getters read the
 * first row of LiveStatusSettings and fall back to fixed defaults. Failures are logged rather than
 * returned, and execute always returns null.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dconpremise.server.nsserver.NSLiveResourceUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LiveSyncSettingsAction extends Action {
	private Logger logger = Logger.getLogger( "SoMLogger");
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String actionToCall = request.getParameter("actionToCall");
		// Without actionToCall nothing runs beyond a log entry; an unknown value does nothing and
		// logs nothing.
		if(actionToCall != null) {
			try {
				if(actionToCall.equals("changeLiveSyncSettings")) {
					Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
					// A missing syncPeriod throws NullPointerException on toString, and a
					// non-numeric one throws NumberFormatException. Both are caught below and
					// logged, so nothing is saved.
					Long liveSyncPeriod = new Long(request.getParameter("syncPeriod").toString());
					boolean liveSyncEnableStatus = Boolean.valueOf(request.getParameter("enableStatus"));
					saveLiveSyncSettings(liveSyncEnableStatus , liveSyncPeriod, customerID);
					logger.log(Level.INFO, "Live sync settings saved successfully...");
				}
				
				if(actionToCall.equals("clearLiveListFromMemory")) {
					NSLiveResourceUtil.getInstance().cleanUpLiveList();
					logger.log(Level.INFO, "Cleanup the live list from memory...");

				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failue while updating Database due to "
						+ e.getMessage());
			}

		} else {
			logger.log(Level.SEVERE, "Invalid arguments.... ");
		}
		return null;
	}

	/**
	 * The null criteria fetches the whole table and only its first row is used. The method returns
	 * true when there is no row or the read fails.
	 */
	public boolean isLiveResourceSyncEnabled(Long customerId) {
		boolean isLSsyncEnabled= true;
		try {
			Criteria criteria = null;
			DataObject settingsDO = DataAccess.get("LiveStatusSettings", criteria);
			if (settingsDO != null && !settingsDO.isEmpty()) {
				Row settingsRow = settingsDO.getFirstRow("LiveStatusSettings");
				isLSsyncEnabled = (Boolean) settingsRow.get("IS_LIVESYNC_ENABLE");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured while get Live sync schedule enable "
							+ "status from LiveStatusSettings table : ", e);
		}
		return isLSsyncEnabled;
	}

	/**
	 * Falls back to 10 when there is no row or the read fails.
	 */
	public Long getLiveSyncPeriod(Long customerId) {
		Long syncPeriod = new Long(10);
		try {
			Criteria criteria = null;
			DataObject settingsDO = DataAccess.get("LiveStatusSettings", criteria);
			if (settingsDO != null && !settingsDO.isEmpty()) {
				Row settingsRow = settingsDO.getFirstRow("LiveStatusSettings");
				syncPeriod = (Long) settingsRow.get("LIVE_SYNC_PERIOD");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured while get Live sync period from LiveStatusSettings table",e);
		}
		return syncPeriod;
	}
	
	/**
	 * Falls back to 0 when there is no row or the read fails.
	 */
	public Long getLastLiveSyncTime(Long customerId) {
		Long lastSyncTime = new Long(0);
		try {
			Criteria criteria = null;
			DataObject settingsDO = DataAccess.get("LiveStatusSettings", criteria);
			if (settingsDO != null && !settingsDO.isEmpty()) {
				Row settingsRow = settingsDO.getFirstRow("LiveStatusSettings");
				lastSyncTime = (Long) settingsRow.get("LAST_SYNC_TIME");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured while get Last Live sync Time from LiveStatusSettings table",e);
		}
		return lastSyncTime;
	}
	
	/**
	 * Steps run in a fixed order: the schedule's period is updated, then the table row, then the
	 * scheduler is turned on or off. The table update has its own catch, so a database failure
	 * still lets the scheduler state change. When the table holds no row, only the scheduler
	 * changes.
	 */
	public void saveLiveSyncSettings(boolean enableStatus, Long syncPeriod, Long customerId) {
		try {
			HashMap props = new HashMap();
			props.put("SCHEDULE_NAME","syncLiveStatus");
			// The Long period is narrowed to int for the scheduler; values beyond the int range
			// wrap.
			props.put("TIME_PERIOD",syncPeriod.intValue());
			ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(props);
			
			try {
				Criteria criteria = null;
				Persistence pers = SyMUtil.getPersistence();
				DataObject settingsDO = pers.get("LiveStatusSettings", criteria);
				if (settingsDO != null && !settingsDO.isEmpty()) {
					settingsDO.set("LiveStatusSettings","IS_LIVESYNC_ENABLE", enableStatus);
					settingsDO.set("LiveStatusSettings","LIVE_SYNC_PERIOD", syncPeriod);
					pers.update(settingsDO);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception occured update LiveStatusSettings table",e);
			}
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(enableStatus, "syncLiveStatus");
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured in saveLiveSyncSettings",e);
		}
	}
}
