/*
 * Reacts to a license change by reading the current MDM edition and, only when it is Standard,
 * scaling managed devices down: it turns off location settings, queues configuration and privacy
 * sync commands for iOS and Android devices and notifies them, moves profiles with
 * Standard-inapplicable configs to trash, runs the OS update profile removal task and
 * disassociates compliance. The outer catch logs any failure, and steps after the failing one are
 * then skipped.
 */
package com.me.mdm.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.mdm.server.compliance.ComplianceHandler;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.settings.location.LocationSettingsRequestHandler;
import com.me.mdm.server.updates.osupdates.task.OSUpdateStandardLicenseProfileRemovalTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MDMEditionLicenseListener implements LicenseListener {

    private static Logger logger = Logger.getLogger(MDMEditionLicenseListener.class.getName());

    @Override
    public void licenseChanged(final LicenseEvent licenseEvent) {
        try {
        final LicenseProvider licenseProvider = LicenseProvider.getInstance();
        String edition = licenseProvider.getMDMLicenseAPI().getMDMLiceseEditionType();
        licenseProvider.getMDMLicenseAPI();
        // The comparison ignores case, so "standard" also matches; any other edition leaves
        // everything unchanged.
        if (edition.equalsIgnoreCase("Standard")) {

            LocationSettingsRequestHandler.getInstance().disableLocationOnEditionChange();

            // iOS targets are only devices with the native app installed, while Android takes
            // every managed device resource id.
            List resList = ManagedDeviceHandler.getInstance().getNavtiveAppInstallediOSDevices();//For IOS
            DeviceCommandRepository.getInstance().addMDMDefaultAppConfiguration(resList);
            DeviceCommandRepository.getInstance().addSyncPrivacySettingsCommand(resList, 2);
            NotificationHandler.getInstance().SendNotification(resList, 1);

            List androidList = ManagedDeviceHandler.getInstance().getAndroidManagedDeviceResourceIDs();//For Android
            DeviceCommandRepository.getInstance().addSyncAgentSettingsCommandForAndroid(androidList);
            DeviceCommandRepository.getInstance().addSyncPrivacySettingsCommand(androidList, 1);
            NotificationHandler.getInstance().SendNotification(androidList, 2);
            
            //Handling mac filevault
            handleMacFileVaultLicenseChange();
            
            // Runs after the profile trash step; the true argument is passed on as given.
            new OSUpdateStandardLicenseProfileRemovalTask().handleLicenseChangeForOSUpdate(true);
            
            ComplianceHandler.getInstance().disassociateComplianceOnLicenseDowngrade();
        }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Excpetion in mdm license listener", e);
        }
    }
    
    /**
     * Gathers, per customer, the ids of untrashed profiles holding any config in
     * STANDARDLICENSE_NOTAPPLICABLE_CONFIG and trashes them. Its own catch means a failure here is
     * only logged, so the OS update and compliance steps still run.
     */
    private void handleMacFileVaultLicenseChange(){
        try{
            logger.log(Level.INFO, "Going to handle the license change for filevault");
            List<Integer> configId = ProfileUtil.STANDARDLICENSE_NOTAPPLICABLE_CONFIG;
            Criteria notTrashed = new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), false, 0);
            // The result maps customer id strings to objects whose keys are profile id strings;
            // the inner values are never read.
            JSONObject profileJSON = ProfileUtil.getInstance().getProfileIdsFromConfig(configId, notTrashed);
            Iterator customerKeys = profileJSON.keys();
            while(customerKeys.hasNext()){
                // A fresh list for each customer keeps one customer's profile ids out of another's
                // trash call.
                List<Long> profileList = new ArrayList<>();
                // Keys come back as strings, so a key "12" becomes 12L and is turned back into
                // "12" for the lookup.
                Long customerId = Long.parseLong((String) customerKeys.next());
                JSONObject profileObject = profileJSON.getJSONObject(customerId.toString());
                Iterator profileKeys = profileObject.keys();
                while(profileKeys.hasNext()){
                    profileList.add(Long.parseLong((String) profileKeys.next()));
                }
                logger.log(Level.INFO,"Profile ids going to remove:{0}", new Object[]{profileList});
                // Trashing happens customer by customer, so an exception here stops the remaining
                // customers.
                ProfileUtil.getInstance().moveProfilesToTrash(profileList,customerId);
            }
        }catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception in filevault license handling", ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in filevault license handling", ex);
        }
    }
    
}
