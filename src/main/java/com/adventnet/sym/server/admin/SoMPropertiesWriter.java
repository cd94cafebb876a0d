/*
 * A scheduled task that builds the SoM tracking string, writes it into the install properties
 * under the key "som", and then stores the same string as a SyM parameter under SoMSummary.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class SoMPropertiesWriter implements SchedulerExecutionInterface {

    private static Logger somLogger = Logger.getLogger("SoMLogger");
    private static String sourceClass = "SoMpropertiesWriter";
    static final String SOM_TRACKING_SUMMARY = "SoMSummary";

    @Override
    public void executeTask(Properties taskProps) {
        String sourceMethod = "executeTask";
        try {
            SyMLogger.info(somLogger, sourceClass, sourceMethod, "start of writeSoMPropsInFile ");
            Properties props = new Properties();
            String som = SoMUtil.getSoMPropertyForTracking();
            props.setProperty("som", som); // No I18N
            DCApiFactoryProvider.getDCUtilAccessAPI().writeInstallProps(props);
            SyMLogger.info(somLogger, sourceClass, sourceMethod, "Had written the SoM Properties in install.conf");
            // Reached only after the install properties write succeeds. If anything throws, the
            // exception is logged and the parameter is not updated.
            SyMUtil.updateSyMParameter(SOM_TRACKING_SUMMARY, som);
        } catch (Exception ex) {
            SyMLogger.error(somLogger, sourceClass, sourceMethod, "Caught exception while populating som properties in install.conf. ", ex);
        }
    }
}
