/*
 * Decides the free-edition side of licensing: whether to show an expiry message, whether the free
 * edition is in use with no computers chosen yet, and what to do when an admin moves to the free
 * edition. The SyM parameter "free_edition_computer_defined" is read by two methods, and a missing
 * value counts the same as "false". A flag stored under the cache key
 * "FREE_LICENSE_NOT_CONFIGURED" records the unconfigured state. License-changed listeners run when
 * computers are registered, or when the move happens with no computers detected.
 */
package com.me.pmponpremise.server.license;

import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseAPI;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserHandler;
import com.me.devicemanagement.onpremise.server.license.LicenseImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPLicenseImpl extends LicenseImpl implements LicenseAPI {
    private Logger logger = Logger.getLogger(PMPLicenseImpl.class.getName());

    /**
     * License type "T" always gets the message. Otherwise the message is shown only when managed
     * counts exceed the free-edition limits. For example, with a limit of 25 computers, 30 managed
     * computers returns true. Servers are compared only when the server property exists. A
     * non-numeric count makes parseInt throw NumberFormatException.
     */
    public boolean isLicenseExpiryMsgRequired() {
        final String licenseType = DCLicenseHandler.getInstance().getLicenseType();
        final int defaultFreeComputercount = FreeEditionHandler.getInstance().getFreeEditionComputers();
        final int defaultFreeServerCount = FreeEditionHandler.getInstance().getFreeEditionServers();

        if (licenseType != null && licenseType.equals("T")) {
            return true;
        }
        final int noOfComputer = Integer.parseInt(DCLicenseHandler.getInstance().getNoOfComutersManaged());
        final DCLicenseHandler licenseHandler = new DCLicenseHandler();
        final boolean isServerPropertyPresent = licenseHandler.isServerPropertyPresent();
        if (isServerPropertyPresent) {
            final int noOfServers = Integer.parseInt(DCLicenseHandler.getInstance().getNoOfServersLicense());
            return noOfComputer > defaultFreeComputercount || noOfServers > defaultFreeServerCount;
        }
        return noOfComputer > defaultFreeComputercount;
    }
    
    /**
     * The flag is true only for license type "F", when the computer-defined parameter is absent or
     * "false" and at least one computer or server is managed. On any exception the failure is
     * logged at INFO and the cache is left untouched.
     */
    public void setFreeEditionConfiguredStatus(){
        try {
            final String licenseType = LicenseProvider.getInstance().getLicenseType();
            boolean licenseNotConfigured = false;
            final boolean isServerBased = DCLicenseHandler.getInstance().isServerPropertyPresent();
            final int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(isServerBased);
            // Stays 0 unless the license is server-based, so only the computer count matters then.
            int managedServerCount = 0;
            if (isServerBased) {
                managedServerCount = SoMUtil.getInstance().getManagedServersCount(null);
            }
            if(licenseType.equals("F") && (SyMUtil.getSyMParameter("free_edition_computer_defined") == null || SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false")) && (managedCompCount > 0 || managedServerCount > 0)){
                licenseNotConfigured = true;
            }
            ApiFactoryProvider.getCacheAccessAPI().putCache("FREE_LICENSE_NOT_CONFIGURED", licenseNotConfigured);
        }
        catch (final Exception e) {
            logger.log(Level.INFO, "Exception in setFreeEditionConfiguredStatus ", e);
        }
    }

    /**
     * Registers the computers named in the "selectedDesktops" request parameter. It then deletes
     * every technician except the current login, and unhides the incompatible-license message when
     * remote offices are managed. It returns true, after firing the listeners, only when the
     * computer update reports success. An exception returns false, but steps already done, such as
     * user deletion, stay applied.
     */
    public boolean isClearedDetailsForFreeEdition(final HttpServletRequest request) {
        final String computerNames = request.getParameter("selectedDesktops");
        final LicenseEvent licenseEvent = new LicenseEvent();
        try {
            final boolean computerUpdated = FreeEditionHandler.getInstance().updateFreeEditionComputerDetails(computerNames);
            final Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DMOnPremiseUserHandler.deleteDCUsersExceptCurrent(currentlyLoggedInUserLoginId);
            this.logger.log(Level.INFO, "Additional Technicians Deleted(Except currently logged in user) successfully");
            //branch office check
            final Boolean hasDS = new BranchOfficeConf().isManagedRomoteOffices();
            if(hasDS){
                MessageProvider.getInstance().unhideMessage("INCOMPATIBLE_DS_LICENSE");
            }
            if (computerUpdated) {
                logger.log(Level.INFO,"Invoking License Listener on Moving to Free Edition, while Registering Computers/Devices");
                LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
                return true;
            }
        } catch (final Exception e) {
            this.logger.log(Level.WARNING, "Exception in isClearedDetailsForFreeEdition ", e);
        }
        return false;
    }

    /**
     * Returns true when computers are not yet defined for the free edition but SoM computers
     * exist, so the caller should send the admin to pick them. With no computers detected, the
     * listeners fire and the method returns false. A parameter of "true" skips everything and
     * returns false.
     */
    public boolean isFreeEditionForwardRequired() {
        if (SyMUtil.getSyMParameter("free_edition_computer_defined") == null || SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false")) {
            final boolean isSoMDefined = SoMUtil.getInstance().isSoMDefined();
            logger.log(Level.INFO, "Computers defined:" + isSoMDefined);
            if (isSoMDefined) {
                return true;
            }
            final LicenseEvent licenseEvent = new LicenseEvent();
            logger.log(Level.INFO,"Invoking License Listener on Moving to Free Edition, when no Computers/Devices are detected");
            LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
        }
        return false;
    }
}
