/*
 * Hands a non-empty JSON payload describing a shared folder to the scheduler, which runs it
 * asynchronously through a named task class. The static entry point builds a task-info map holding
 * the task name, the current time and a pool name. It also builds a Properties object that carries
 * the JSON object under a fixed key, then submits both. A null or empty object is ignored without
 * error, and any failure during submission is rethrown as a SyMException.
 */
package com.adventnet.sym.server.tools.shares;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RemoteSharesUpdateTaskExecutor {
    
  private static Logger logger;
  
  static{
      logger = Logger.getLogger("SystemManagerLogger");
    }
  
    /**
     * The constructor is private, so the class is used only through its static method.
     */
    private RemoteSharesUpdateTaskExecutor () {
        logger.log(Level.INFO,"RemoteSharesUpdateTaskExecutor constructor called");
    }
    
    /**
     * 
     * @param jsonObj -JSONObject containing the required details of the SharedFolder.
     * @throws SyMException
     */
    public static void executeTaskNow(JSONObject jsonObj) throws SyMException{
        try {
            // Null or empty input returns quietly, with nothing scheduled and no exception.
            if ((jsonObj != null) && !(jsonObj.length() == 0)) {
                logger.log(Level.FINE,"JSONObject is not null. Values are : {0}", jsonObj.toString());
                String taskName = "RemoteSharesUpdateTask";
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", taskName);
                taskInfoMap.put("schedulerTime", Long.valueOf(System.currentTimeMillis()));
                taskInfoMap.put("poolName", "remoteSharesPool");

                Properties prop = new Properties();
                // The JSON object itself, not its string form, goes into the properties handed to
                // the scheduled task.
                prop.put("remoteSharesJSONObj", jsonObj);
                logger.log(Level.INFO, "DataObject which is passed to Scheduler.executeAsynchronously(): {0}", taskInfoMap);

                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.tools.task.RemoteSharesUpdateTask", taskInfoMap, prop);
            }
        }catch (Exception e) {
           // Every exception, including one from the scheduler call, is wrapped with the fixed
           // code 1001.
           throw new SyMException(1001,e);
        }
    }
}
