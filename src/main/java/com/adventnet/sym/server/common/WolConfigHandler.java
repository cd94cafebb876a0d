/*
 * Decides, when a collection is passed to createWOLConfigTask, whether to schedule a WOL task for
 * it. If so, it queues AsynWOLTask asynchronously through the scheduler API with the collection
 * ID, its customer ID and operation type 301. Only patch install, Windows installer, service pack,
 * patch uninstall and automatic patch configurations qualify, and only for the collection statuses
 * checked below.
 */
package com.adventnet.sym.server.common;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WolConfigHandler implements WolConfigListener
{
    private Logger logger;
    
    public WolConfigHandler() {
        this.logger = Logger.getLogger("WakeonLanLogger");
    }
    
    @Override
    public void createWOLConfigTask(final Long collectionId) {
        try {
            final Integer configID = ConfigHandler.getInstance().getConfigDataID(collectionId);
            // A null config ID fails on unboxing; the exception is caught below and logged.
            final int configIDVal = (int)configID;
            if (configIDVal == ConfigConstants.PATCH_INSTALL || configIDVal == ConfigConstants.WINDOWS_INSTALLER || configIDVal == ConfigConstants.SERVICEPACK_INSTALL || configIDVal == ConfigConstants.PATCH_UNINSTALL || configIDVal == ConfigConstants.AUTO_PATCH_INSTALL || configIDVal == ConfigConstants.AUTO_PATCH_DEPLOY) {
                final int collStatus = CollectionUtil.getCollectionStatus(collectionId);
                final boolean isApdCollection = new PatchConfigUtil().isAPDCollection(collectionId);
                // An APD collection qualifies unless its status is 5 or 75, and any collection
                // with status 2 qualifies whether or not it is APD.
                if ((isApdCollection && collStatus != 5 && collStatus != 75) || collStatus == 2) {
                    final long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
                    final Properties wolProps = new Properties();
                    wolProps.put("collectionId", collectionId);
                    wolProps.put("customerID", customerID);
                    wolProps.put("operationType", 301);
                    final String taskClassName = "com.adventnet.sym.server.common.AsynWOLTask";
                    final HashMap taskInfoMap = new HashMap();
                    // The current time goes into the task info map as the scheduler time.
                    final long schedulerTime = System.currentTimeMillis();
                    taskInfoMap.put("schedulerTime", schedulerTime);
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, wolProps);
                }
            }
        }
        catch (final Exception e) {
            // Failures are printed and logged at INFO level, and no task is scheduled.
            e.printStackTrace();
            this.logger.log(Level.INFO, "**********************WolConfigHandler class targetsUpdateCompleted method throws exception ==> " + e);
        }
    }
}
