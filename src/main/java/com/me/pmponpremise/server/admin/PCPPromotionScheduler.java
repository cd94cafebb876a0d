/*
 * Scheduled task that decides whether the PCP promotion schedule stays active. Only under license
 * type "T" with the patch DB parameter IS_SCCM_INSTALLED not equal to "true" does it start an
 * SCCMStatusupdator and leave the schedule enabled. In every other case it disables the scheduler
 * named PCPPromotionScheduler. Exceptions are logged and swallowed, so a failure before the
 * disable call leaves the schedule as it was.
 */
package com.me.pmponpremise.server.admin;

import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dconpremise.server.patch.alerts.SCCMStatusupdator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PCPPromotionScheduler implements SchedulerExecutionInterface{
Logger logger =Logger.getLogger(PCPPromotionScheduler.class.getName());
    @Override
    public void executeTask(Properties props) {
        logger.log(Level.INFO,"*************Executing PCPPromotionScheduler********");
        try{
            Boolean disableSchedule = false;
            String licenseType= LicenseProvider.getInstance().getLicenseType();
            // A null license type would throw here and be caught below, ending the run without
            // disabling the schedule.
            if(licenseType.equals("T")){
                String isSCCMInstalled=PatchUtil.getInstance().getPatchDBParameter("IS_SCCM_INSTALLED");
                // A missing parameter counts as not installed, so the updater path is taken.
                if(isSCCMInstalled!=null&&isSCCMInstalled.equals("true")){
                    disableSchedule = true;
                }
                else{
                    SCCMStatusupdator sccmStatusUpdator = new SCCMStatusupdator();
                    sccmStatusUpdator.start();
                }
            }
            else{
                disableSchedule = true;
            }

            if(disableSchedule){
                // Disables this task's own schedule by name, so runs stop once SCCM is recorded as
                // installed or the license is not "T".
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), "PCPPromotionScheduler");

            }
        }
        catch(Exception ex){
            // Only the exception's string form is logged, not its stack trace.
            logger.log(Level.SEVERE,"Exception while executing PCPPromotionSchedule: "+ex);
        }

    }
    
}
