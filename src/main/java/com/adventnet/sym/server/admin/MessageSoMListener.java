/*
 * Reacts to computers being added to or removed from management by recounting managed computers
 * and servers and showing or hiding license-limit messages through SoMHandler. Both callbacks
 * ignore the event array and read fresh counts from SoMUtil and limits from DCLicenseHandler, so
 * the result depends only on the current database state. On addition, a reached limit shows the
 * matching message and logs a warning. On deletion, a limit no longer reached hides it. Any
 * exception is printed and swallowed, so the listener never fails the caller.
 */
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageSoMListener extends AbstractSoMListenerImpl
{
    /**
     * Shared "SoMLogger" logger, so these warnings land with other SoM logging.
     */
    private Logger somLogger;

    public MessageSoMListener() {
        this.somLogger = Logger.getLogger("SoMLogger");
    }

    @Override
    public void computersAdded(final SoMEvent[] event) {
        try {
            int managedServers = SoMUtil.getInstance().getManagedServersCount(null);
            // The raw managed-server count is passed through getComputerAdjustedServerCount, and
            // only the adjusted value is compared with the server license limit.
            managedServers = SoMUtil.getInstance().getComputerAdjustedServerCount(managedServers);
            final DCLicenseHandler dcLicObj = DCLicenseHandler.getInstance();
            final int managedComp = SoMUtil.getInstance().getManagedComputersCount(false);
            final int allComps = SoMUtil.getInstance().getAllSoMComputersCount(dcLicObj.isServerPropertyPresent());
            final String licType = dcLicObj.getLicenseType();
            // Shows the computer message either when the machine limit is reached for managedComp
            // or, with license type "F", when allComps is at or above the FreeEditionHandler
            // limit; for example, 25 computers against a limit of 25 shows it.
            if (dcLicObj.isTotalMachineLicenseReached(managedComp) || (licType.equals("F") && allComps >= FreeEditionHandler.getInstance().getFreeEditionComputers())) {
                SoMHandler.getInstance().hideShowLicenseMessage(true);
                this.somLogger.log(Level.WARNING, "Unable to Add managed computer as license limit exceeds : ");
            }
            if (dcLicObj.isServerLicenseReached(managedServers)) {
                SoMHandler.getInstance().hideShowServerLicenseMessage(true);
                this.somLogger.log(Level.WARNING, "Unable to Add managed Servers as license limit exceeds : ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void computersDeleted(final SoMEvent[] event) {
        try {
            int managedServers = SoMUtil.getInstance().getManagedServersCount(null);
            managedServers = SoMUtil.getInstance().getComputerAdjustedServerCount(managedServers);
            final DCLicenseHandler dcLicObj = DCLicenseHandler.getInstance();
            final int managedComp = SoMUtil.getInstance().getManagedComputersCount(false);
            final int allComps = SoMUtil.getInstance().getAllSoMComputersCount(dcLicObj.isServerPropertyPresent());
            final String licType = dcLicObj.getLicenseType();
            if (!DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedComp) || (licType.equals("F") && allComps >= FreeEditionHandler.getInstance().getFreeEditionComputers())) {
                SoMHandler.getInstance().hideShowLicenseMessage(false);
            }
            // Server message is hidden only when the adjusted server count is below the server
            // license limit.
            if (!dcLicObj.isServerLicenseReached(managedServers)) {
                SoMHandler.getInstance().hideShowServerLicenseMessage(false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
