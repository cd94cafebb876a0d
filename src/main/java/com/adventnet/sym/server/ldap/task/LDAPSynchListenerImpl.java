/*
 * Listener that executeDomainSynch creates once per domain run and passes along with every
 * scheduled tree-sync task. All its work is in taskCompleted. When isComplete is set and the setup
 * is neither MSP nor SAS, the last list of a resource type triggers cleanAndDeleteOldEntries with
 * that run's start time.
 */
package com.adventnet.sym.server.ldap.task;

import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.ldap.ADTreeHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class LDAPSynchListenerImpl implements LDAPSynchListener {

    /**
     * Set by the creator before use; while it is false, taskCompleted does nothing.
     */
    public boolean isComplete = Boolean.FALSE;
    public Long startTime;
    private Logger logger = Logger.getLogger("SoMLogger");

    public void taskInitiated(Properties props) {
    }

    public void taskCompleted(Properties props) {
        if (isComplete) {
            logger.log(Level.INFO, "AD Synchronization complete update - listener called..");
            ADQueueList adQueueList = (ADQueueList) props.get("adQueueList");
            Long customerId = (Long) props.get("customerId");
            String domainName = adQueueList.domainNetBIOSName;
            if(!(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS())){
                if (adQueueList.isLastList) {
                    int nResType = adQueueList.containedResourceType;
                    long synchStartTime = (Long) props.get("lastSynchTime");
                    ADTreeHandler adtreeHandler = new ADTreeHandler();
                    adtreeHandler.cleanAndDeleteOldEntries(domainName, customerId, nResType, synchStartTime);
                }
            }
        }
    }

    /**
     * Always reports false, and the setter below keeps nothing, so a stop request is never
     * recorded.
     */
    @Override
    public boolean getTaskStopped() {
        return false;
    }

    @Override
    public void setTaskStopped(boolean isTaskStopped) {
    }
}
