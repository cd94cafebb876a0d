/*
 * Hands a remote event log update to the platform scheduler to run in the background.
 * executeTaskNow ignores a null or empty JSON object. Otherwise it names the task
 * RemoteEventLogUpdateTask, stamps it with the current time and assigns it to the eventViewerPool
 * pool. It passes the JSON to the named task class inside a Properties under eventViewerJSONObj.
 * Any failure is rethrown as a SyMException with code 1001.
 */
package com.adventnet.sym.server.tools.eventmanager;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Schedules the remote event log update task asynchronously
 */
public class RemoteEventLogTaskExecutor {

    private static Logger logger = Logger.getLogger("RemoteEventViewerLogger");

    /**
     * Private, so the class is used only through its static method.
     */
    private RemoteEventLogTaskExecutor() {
        logger.log(Level.INFO, "RemoteEventLogTaskExecutor constructor called");
    }

    public static void executeTaskNow(JSONObject jsonObj) throws SyMException {
        try {
            if (jsonObj != null && (jsonObj.length() != 0)) {
                logger.log(Level.FINE, "JSONObject is not null. Values are : {0}", jsonObj.toString());
                String taskName = "RemoteEventLogUpdateTask";
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", taskName);
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "eventViewerPool");
                Properties prop = new Properties();
                prop.put("eventViewerJSONObj",jsonObj);
                logger.log(Level.INFO, "DataObject which is passed to Scheduler.executeAsynchronously(): {0}", taskInfoMap);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.tools.task.RemoteEventLogTask", taskInfoMap, prop);
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }
}
