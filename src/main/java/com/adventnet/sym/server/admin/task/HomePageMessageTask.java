/*
 * Scheduled refresh of home page messages. For the free edition it shows or hides the free edition
 * and limit reached messages by comparing managed computers with the free edition allowance. It
 * then always asks the DC utility API to set the remaining home page messages.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HomePageMessageTask  implements SchedulerExecutionInterface  {
    
    public static final String TASK_NAME = "HomePageMessageTask";
    private Logger logger = Logger.getLogger(HomePageMessageTask.class.getName());

    /**
     * HomePageMessageTask Constructor
     */
    public HomePageMessageTask() {
        logger.log(Level.INFO, "HomePageMessageTask() instance created.");
    }
    
    /**
     * Updates the home page messages
     */
    @Override
    public void executeTask(Properties taskProps) {
       setFreeEditionComputerMessages();
       // This call sits outside the free edition check and after its own try block, so it is
       // reached on every run, even when the count lookup throws.
       DCApiFactoryProvider.getDCUtilAccessAPI().setHomePageMsgs();
    }
    
    private void setFreeEditionComputerMessages(){
        if(FreeEditionHandler.getInstance().isFreeEdition()){
            try {
                Boolean isFreeEdnMsg = Boolean.FALSE;
                Boolean isFreeEdnLimitMsg = Boolean.FALSE;
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount( (String) null);
                int freeEdnComputers = FreeEditionHandler.getInstance().getFreeEditionComputers();
                logger.log(Level.FINEST, "Managed computers count :" + managedCompCount);
                // With an allowance of 25, 24 managed computers show DC_FREE_EDITION_MSG and hide
                // the limit message. Exactly 25 shows only the limit message, and 26 or more hides
                // both.
                if (managedCompCount < freeEdnComputers) {
                    isFreeEdnMsg = Boolean.TRUE;
                }
                else if (managedCompCount == freeEdnComputers) {
                    isFreeEdnLimitMsg = Boolean.TRUE;

                }
                // Each message is explicitly hidden when its flag is false, so a message shown on
                // an earlier run is cleared once the count moves.
                if (isFreeEdnMsg) {
                    MessageProvider.getInstance().unhideMessage("DC_FREE_EDITION_MSG");
                }
                else {
                    MessageProvider.getInstance().hideMessage("DC_FREE_EDITION_MSG");
                }
                if (isFreeEdnLimitMsg) {
                    MessageProvider.getInstance().unhideMessage("DC_FREE_EDITION_LIMIT_REACHED");
                }
                else {
                    MessageProvider.getInstance().hideMessage("DC_FREE_EDITION_LIMIT_REACHED");
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception in DCHomePageAction setFreeEditionComputerMessages()", e);
            }
        }
    }
    
}
