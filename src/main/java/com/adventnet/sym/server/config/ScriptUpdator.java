/*
 * Scheduled task that reads an optional Long "scriptID" from its properties and passes it, or null
 * when absent, to ScriptRepoUtil.uploadScriptToCreator, logging start and end markers.
 */
package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptUpdator implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger(ScriptUpdator.class.getName());

    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO,"############# Start of ScriptUpdator thread #############");
        Long scriptID = null;
        if(taskProps.get("scriptID") != null){
            // Any non-Long value here throws ClassCastException, which escapes executeTask.
            scriptID = (Long)taskProps.get("scriptID");
        }
        ScriptRepoUtil.uploadScriptToCreator(scriptID);
        logger.log(Level.INFO,"############# End of ScriptUpdator thread #############");
        
    }
    
}
