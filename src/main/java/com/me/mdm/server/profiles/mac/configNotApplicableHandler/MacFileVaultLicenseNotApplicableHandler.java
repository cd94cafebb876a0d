/*
 * Decides from the license edition which Mac devices a FileVault profile cannot apply to, and
 * records that result for each device in the collection. getNotApplicableDeviceList picks the
 * devices, and setNotApplicableStatus marks them with an edition not-applicable message.
 */
package com.me.mdm.server.profiles.mac.configNotApplicableHandler;

import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.mdm.server.profiles.MDMConfigNotApplicableListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MacFileVaultLicenseNotApplicableHandler implements MDMConfigNotApplicableListener {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /**
     * The edition decides for all devices at once: under Standard, in any letter case, the whole
     * input list is returned; under any other edition, an empty list is.
     */
    @Override
    public List<Long> getNotApplicableDeviceList(List resourceList, Long collectionID) {
        LicenseProvider lp = LicenseProvider.getInstance();
        String edition = lp.getMDMLicenseAPI().getMDMLiceseEditionType();
        lp.getMDMLicenseAPI();
        if (edition.equalsIgnoreCase("Standard")) {
            return resourceList;
        }
        return new ArrayList<>();
    }

    @Override
    public void setNotApplicableStatus(List resIDList, Long collectionID) {
        // Exceptions are logged and swallowed, so the caller continues even when no status was
        // written.
        try {
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resIDList, collectionID, 8, "mdm.profile.filevault_not_applicable_edition");
        } catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "FileVaultLog: Exception in MacFileVaultProfileAlreadyDistributedInProgressByMDMNotApplicableHandler setNotApplicableStatus : " + ex);
        }
    }
}
