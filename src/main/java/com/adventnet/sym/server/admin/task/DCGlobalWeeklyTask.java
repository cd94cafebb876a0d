/*
 * Weekly scheduled cleanup of test group and APD patch details and of temporary configuration
 * files, plus a static reader of the ME_TRACK_SETTINGS parameter that seeds it with true when
 * absent.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCGlobalWeeklyTask  implements SchedulerExecutionInterface  {

    public static final String TASK_NAME = "DCGlobalWeeklyTask";
    private Logger logger = Logger.getLogger(DCGlobalWeeklyTask.class.getName());

    /**
     * DCGlobalWeeklyTask Constructor
     */
    public DCGlobalWeeklyTask() {
        logger.log(Level.INFO, "DCGlobalWeeklyTask() instance created.");
    }
    
    /**
     * Stops the DCGlobalWeeklyTask
     */
    public void stopTask() throws Exception {
    }
    
    /**
     * Executes the weekly cleanup task
     */
    @Override
    public void executeTask(Properties taskProps) {
        Long currTime = Long.valueOf(System.currentTimeMillis());
        logger.log(Level.INFO,"DCGlobalWeeklyTask is invoked");
        // The three cleanups share one try, so an exception in one skips those after it. The error
        // is printed and logged, and the end log line still runs.
        try {
            PatchConfigUtil pcgUtil = new PatchConfigUtil();
            pcgUtil.cleanupTestGroupPatchDetails();
            pcgUtil.cleanupAPDPatchDetails();
            ConfigurationUtil.getInstance().cleanUpConfigTempFiles();
        }
        catch(Exception e){
            e.printStackTrace();
            logger.log(Level.WARNING, "Error while post third party products usage data");
        }
        logger.log(Level.INFO,"DCGlobalWeeklyTask is ended");
    }
    /**
     * Returns whether tracking is enabled, storing the default "true" when the setting is absent
     */
    public static boolean getMETrackSettings(){
        boolean isTrackingEnabled = true;
        String setting = SyMUtil.getSyMParameter("ME_TRACK_SETTINGS");
        // The default is written back, so later calls and other readers of the parameter see true
        // instead of a missing value.
        if(setting == null){
            SyMUtil.updateSyMParameter("ME_TRACK_SETTINGS", "true");
            setting = "true";
        }
        // Boolean.valueOf yields true only for "true" in any letter case. Any other stored text,
        // such as "yes" or "1", reads as false.
        isTrackingEnabled = Boolean.valueOf(setting);
        return isTrackingEnabled;
    }

}
