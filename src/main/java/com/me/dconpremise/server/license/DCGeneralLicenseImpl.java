/*
 * Decides free-edition and license-expiry behaviour by comparing the license type, licensed counts
 * and free-edition limits with live counts of managed computers and mobile devices. Two paths fire
 * the license-changed listeners: the forward check when nothing is managed yet, and the
 * free-edition registration request when it changes any records. Configured status is published
 * through a cache flag rather than returned.
 */
package com.me.dconpremise.server.license;

import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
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
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DCGeneralLicenseImpl extends LicenseImpl implements LicenseAPI {
    private Logger logger = Logger.getLogger(DCGeneralLicenseImpl.class.getName());

    @Override
    public boolean isFreeEditionForwardRequired() {

        // The count checks run only while the free-edition computer parameter is unset or exactly
        // "false"; any other value returns false and fires no listeners.
        if (SyMUtil.getSyMParameter("free_edition_computer_defined") == null
                || SyMUtil.getSyMParameter("free_edition_computer_defined").equals("false")) {
            int mobileDevicesCount = 0;

            boolean isSoMDefined = SoMUtil.getInstance().isSoMDefined();
            mobileDevicesCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount(MDMApiFactoryProvider.getMDMUtilAPI().getManagedDeviceCountCriteriaForLicenseCheck());
            logger.log(Level.INFO, "Mobile Devices Count:" + mobileDevicesCount);
            logger.log(Level.INFO, "Computers defined:" + isSoMDefined);
            // Any defined computer or counted mobile device forwards the user. With neither,
            // listeners are told of the license change and false is returned.
            if (isSoMDefined || mobileDevicesCount > 0) {
                return true;
            } else {
                LicenseEvent licenseEvent = new LicenseEvent();
                logger.log(Level.INFO, "Invoking License Listener on Moving to Free Edition, when no Computers/Devices are detected");
                LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
            }
        }
        return false;

    }

    @Override
    public boolean isLicenseExpiryMsgRequired() {
        String licenseType = DCLicenseHandler.getInstance().getLicenseType();
        int defaultFreeMobileDevicecount = FreeEditionHandler.getInstance().getFreeEditionMobileDevices();
        int defaultFreeComputercount = FreeEditionHandler.getInstance().getFreeEditionComputers();
        int defaultFreeServerCount = FreeEditionHandler.getInstance().getFreeEditionServers();

        // A trial license always shows the expiry message, before any licensed count is parsed.
        if (licenseType != null && licenseType.equals("T")) {
            return true;
        }
        boolean mobileDeviceResult = false;
        int numberOfMobileDevices;
        String noOfdevices = LicenseProvider.getInstance().getNoOfMobileDevicesManaged();
        // mobileDeviceResult is true only when the licensed mobile count fits within the free
        // allowance; an unlimited license leaves it false. Any other non-numeric value makes
        // parseInt throw NumberFormatException out of the method.
        if (noOfdevices.equalsIgnoreCase("unlimited")) {
            mobileDeviceResult = false;
        } else {
            numberOfMobileDevices = Integer.parseInt(noOfdevices);
            if (numberOfMobileDevices <= defaultFreeMobileDevicecount) {
                mobileDeviceResult = true;
            }
        }

        int noOfComputer = Integer.parseInt(DCLicenseHandler.getInstance().getNoOfComutersManaged());

        DCLicenseHandler dcLicenseHandlerObj = new DCLicenseHandler();
        boolean isserver = dcLicenseHandlerObj.isServerPropertyPresent();

        // When a server license property is present, the message shows if computers, servers or
        // mobile devices exceed their free limits.
        if (isserver) {
            int noOfServers = Integer.parseInt(DCLicenseHandler.getInstance().getNoOfServersLicense());
            return (noOfComputer > defaultFreeComputercount || noOfServers > defaultFreeServerCount || !mobileDeviceResult);
        }
        // Without that property, the message is hidden only when both computers and mobiles fit
        // the free limits. Say the limits are 25 and 25: a license for 20 computers and 10 mobiles
        // returns false, while one for 50 computers returns true.
        if (noOfComputer <= defaultFreeComputercount && mobileDeviceResult) {
            return false;
        }
        return true;
    }

    @Override
    public void setFreeEditionConfiguredStatus() {
        try {
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            // The flag is reset first, so it stays false for a non-free license, for a free
            // edition whose parameter is already set, or if a later step throws.
            ApiFactoryProvider.getCacheAccessAPI().putCache("FREE_LICENSE_NOT_CONFIGURED", false);
            if (licenseType.equals("F")) {
                logger.log(Level.INFO, "Fetching Computer/Mobile Device count in Free Edition");
                int mobileDevicesCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount(MDMApiFactoryProvider
                        .getMDMUtilAPI()
                        .getManagedDeviceCountCriteriaForLicenseCheck());
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
                String isFreeEditionDefined = SyMUtil.getSyMParameter("free_edition_computer_defined");
                if (isFreeEditionDefined == null || isFreeEditionDefined.equalsIgnoreCase("false")) {
                    // Set true only for a free license whose computer parameter is unset or false
                    // but which already manages at least one computer or device.
                    if (mobileDevicesCount > 0 || managedCompCount > 0) {
                        ApiFactoryProvider.getCacheAccessAPI().putCache("FREE_LICENSE_NOT_CONFIGURED", true);
                    }

                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in setFreeEditionConfiguredStatus ", e);
        }
    }

    @Override
    public boolean isClearedDetailsForFreeEdition(final HttpServletRequest request) {
        final String computerNames = request.getParameter("selectedDesktops");
        final String mobileDeviceIds = request.getParameter("mobileDeviceIds");
        LicenseEvent licenseEvent = new LicenseEvent();
        try {
            boolean computerUpdated = FreeEditionHandler.getInstance().updateFreeEditionComputerDetails(computerNames);
            String mobileUserids = FreeEditionHandler.getInstance().getMDMComputerAppendedMobileUserIDString(mobileDeviceIds, computerNames);
            boolean mobileUpdated = MDMUtil.getInstance().updateFreeEditionDetails(mobileUserids);
            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Every other technician account is removed whether or not any record changes; only
            // the current login ID is kept.
            DMOnPremiseUserHandler.deleteDCUsersExceptCurrent(currentlyLoggedInUserLoginId);
            logger.log(Level.INFO, "Additional Technicians Deleted(Except currently logged in user) successfully");
            Boolean hasDS = new BranchOfficeConf().isManagedRomoteOffices();

            if (hasDS) {
                MessageProvider.getInstance().unhideMessage("INCOMPATIBLE_DS_LICENSE");
            }

            // Listeners fire and true is returned only if at least one of the two updates reported
            // a change. Otherwise, or on any exception, false is returned, and steps already done
            // are not undone.
            if (computerUpdated || mobileUpdated) {
                logger.log(Level.INFO, "Invoking License Listener on Moving to Free Edition, while Registering Computers/Devices");
                LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
                return true;
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isClearedDetailsForFreeEdition ", e);
        }
        return false;
    }

    @Override
    public Boolean isEndpointServiceEnabled() {
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        // Free and trial licenses never enable the endpoint service, whatever the module
        // properties say.
        if (licenseType.equalsIgnoreCase("F") || licenseType.equalsIgnoreCase("T")) {
            return false;
        }

        Properties endpointProp = LicenseProvider.getInstance().getModuleProperties("EndpointService");
        // If the EndpointService module is missing or lacks EndpointEnabled, the properties of the
        // module named EnpointService are tried instead.
        if (null == endpointProp || null == endpointProp.getProperty("EndpointEnabled")) {
            endpointProp = LicenseProvider.getInstance().getModuleProperties("EnpointService");
        }
        if (null != endpointProp && null != endpointProp.getProperty("EndpointEnabled")) {
            // parseBoolean gives true only for the text true in any letter case; any other value
            // gives false.
            Boolean isEndpointEnabled = Boolean.parseBoolean(endpointProp.getProperty("EndpointEnabled"));
            return isEndpointEnabled;
        }

        return Boolean.FALSE;
    }
}
