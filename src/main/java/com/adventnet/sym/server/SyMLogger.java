package com.adventnet.sym.server;

import java.util.logging.Logger;

/**
 * This class is used for all logging operations. Consists of loggers , category
 * etc.
 */
public class SyMLogger extends com.me.devicemanagement.framework.server.logger.SyMLogger {
    
    private SyMLogger() {
        
    }
    
    /**
     * Logger.getLogger returns the same instance for the same name, so every caller shares
     * "ADLogger".
     */
    public static Logger getADLogger()
    {
        Logger adLogger = Logger.getLogger("ADLogger");
        return adLogger;
    }
}
