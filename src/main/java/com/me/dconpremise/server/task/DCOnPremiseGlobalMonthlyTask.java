/*
 * Monthly on-premise maintenance. It syncs time-zone/country and care-number data from CRS and
 * cleans two-factor tokens. It clears PPM trash, old PPM and patch backups, and the old data
 * folder, and runs the MSSQL transaction-log task when the active database is mssql. It shows the
 * maintenance-window prompts when no window is scheduled, then records Postgres bloat. All steps
 * run in order inside one try block, so an exception in any step skips every step after it.
 */
package com.me.dconpremise.server.task;

import com.adventnet.sym.server.admin.task.GlobalMonthlyTask;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.general.DynamicSettingsProvider;
import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.devicemanagement.onpremise.server.dbtuning.DBPostgresOptimizationUtil;
import com.me.devicemanagement.onpremise.server.dbtuning.MssqlTxLogMaintainanceUtil;
import com.me.devicemanagement.onpremise.server.general.CountryProvider;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorPassword;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Global monthly task executed for the on-premise release.
 */
public class DCOnPremiseGlobalMonthlyTask implements GlobalMonthlyTask {
	
	private static final Logger LOGGER = Logger.getLogger(DCOnPremiseGlobalMonthlyTask.class.getName());

	@Override
	public void executeTask() {
		final String methodName = "executeTask";
		LOGGER.log(Level.INFO, "{0} method is invoked", methodName);
		try {
			CountryProvider.getInstance().syncTimeZoneIdVSCountryCodeDBFromCRS();
            DynamicSettingsProvider.syncCareNumbersJsonFromCRS();
			TwoFactorPassword twoFactorPassword = new TwoFactorPassword();
			twoFactorPassword.twoFactorTokenCleanUp();			
			PPMCleanupHandler.getInstance().cleanuptrash();
			PPMCleanupHandler.getInstance().cleanupOldPPMBackups();	
			PPMCleanupHandler.getInstance().cleanupOldUpdateManagerPatchPPMBackups();	
			PPMCleanupHandler.getInstance().cleanupOldDataFolder();			
			if (DBUtil.getActiveDBName().equals("mssql")) {
		        MssqlTxLogMaintainanceUtil.mssqlTxLogTask();
		    }
			// With no maintenance window scheduled, both the admin and non-admin prompts to
			// configure one are unhidden.
			if(!MaintenanceUtil.isMaintenanceScheduled()){
	            MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW");
	            MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW_ADMIN");
	        }
			checkPostgresBloatMessages();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Caught exception in " + methodName + " method :", ex);
		}

	}
	
	/**
	 * Measures index and table bloat, saves each as a server parameter, and unhides the two
	 * maintenance-window prompts when their sum exceeds 500. The branches do the same work. When a
	 * window is scheduled, the work runs only if maintenanceScheduleState() is false; with no
	 * window it always runs.
	 */
	private void checkPostgresBloatMessages() {
        if(MaintenanceUtil.isMaintenanceScheduled()){
            if(!MaintenanceUtil.maintenanceScheduleState()){
                Float indexBloat=DBPostgresOptimizationUtil.getInstance().indexBloatCalculator();
                Float tableBloat=DBPostgresOptimizationUtil.getInstance().tableBloatCalculator();
                // Unboxes both Floats, so a null from either calculator throws
                // NullPointerException, which executeTask catches. Example: 320.5 + 200.0 = 520.5
                // is over 500, so the prompts are shown; 300 + 150 = 450 shows nothing.
                Float totalBloat=indexBloat+tableBloat;
                LOGGER.info("Total bloat in postgres DB = "+ (totalBloat));
                SyMUtil.getInstance().updateServerParameter("indexBloat",Float.toString(indexBloat));
                SyMUtil.getInstance().updateServerParameter("tableBloat",Float.toString(tableBloat));
                if(totalBloat>500f){
                    // Uses the framework MessageProvider, not the webclient one imported for
                    // executeTask.
                    com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW");
                    com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW_ADMIN");
                }
            }
        }else{
            Float indexBloat=DBPostgresOptimizationUtil.getInstance().indexBloatCalculator();
            Float tableBloat=DBPostgresOptimizationUtil.getInstance().tableBloatCalculator();
            Float totalBloat=indexBloat+tableBloat;
            LOGGER.info("Total bloat in postgres DB = "+ (totalBloat));
            SyMUtil.getInstance().updateServerParameter("indexBloat",Float.toString(indexBloat));
            SyMUtil.getInstance().updateServerParameter("tableBloat",Float.toString(tableBloat));
            if(totalBloat>500f){
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW");
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW_ADMIN");
            }
        }
    }	
}
