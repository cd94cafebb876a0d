/*
 * Starts a software database sync in the background for a given task. It packs scheduler task
 * info, a PackageCRSStatusListenerImp tied to the task ID and the current login ID, then hands
 * them to the scheduler API to run SoftwareCRSSyncTask asynchronously. The private constructor
 * leaves only the static method usable.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.CRSStatusListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PackageTaskExecutor {
    private static Logger logger = Logger.getLogger("CRSLogger");
    
    private PackageTaskExecutor() {
        logger.log(Level.INFO, "PackageTaskExecutor constructor called...");
    }
    
    /**
     * Returns right after handing off the task. Failures while handing off are printed rather than
     * thrown, so callers see no error. A null task ID gives a listener that posts no messages.
     */
    public static void executeTaskNow(Long taskID) {
        try {
            logger.log(Level.INFO, "Executing ...");
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "SoftwareCRSSyncTemplate");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "syncPool");
            CRSStatusListener msgListner = new PackageCRSStatusListenerImp(taskID);
            Properties userProps = new Properties();
            Long loginId = DCCoreUserHandler.getLoginId();
            userProps.put("msgListner", msgListner);
            userProps.put("loginId", loginId);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask",taskInfoMap,userProps);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
