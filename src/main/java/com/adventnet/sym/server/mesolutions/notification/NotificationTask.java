/*
 * Scheduler entry point registered under the name in TASK_NAME. On each run it checks the two
 * solution modes. When either mode is on, it hands off to NotificationTaskUtil.updateStatus, which
 * pushes the pending collection statuses. Otherwise it only logs.
 */
package com.adventnet.sym.server.mesolutions.notification;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationTask implements SchedulerExecutionInterface 
{
    public static final String TASK_NAME = "SDPUpdate";
    private Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static String className = "NotificationTask | ";
    @Override
    public void executeTask(Properties taskProps) 
    {
        String sourceMethod="executeTask";
        Long startTime=new Long(System.currentTimeMillis());
        NotificationTaskUtil taskUtil = null;
        try{
            // This is the same mode check that ConfigListenerImpl applies, so statuses are neither
            // recorded nor sent while both modes are off.
            if (SolutionUtil.getInstance().isSWDIntegrationMode()|| SolutionUtil.getInstance().isTemplateConfigMode())
            {
                logger.log(Level.FINE, className+" NotificationTask is getting started "+SyMUtil.getDate(startTime.longValue()) );
                // updateStatus is static, so the new instance holds no state between runs.
                taskUtil = new NotificationTaskUtil();
                taskUtil.updateStatus();
            }
            else
            {
               logger.log(Level.INFO, className+" NotificationTask isSWDIntegrationMode is false "); 
            }
        }
        catch (Exception exp) 
        {
            // Exceptions are logged here so that one failed run does not propagate into the
            // scheduler.
            logger.log(Level.WARNING, " Exception while updating the status in SDP...", exp);
        }
    }    
    
    @Override
    public String toString(){
        return "NotificationTask created for update in to SDP: ";
    }
}
