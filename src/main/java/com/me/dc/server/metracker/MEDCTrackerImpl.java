/*
 * Builds, once per instance, a fixed map from fully qualified tracker class names to input-group
 * labels, and hands that whole map to METrackerHandler when uploadData is called. The constructor
 * fills the map, so uploadData can rely on it being present. getInstallationDetails is separate
 * and only delegates to MEDCInstallationDetails. Whether the OSD entry is included depends on
 * DMModuleHandler.isOSDEnabled() at construction time.
 */
package com.me.dc.server.metracker;

import com.adventnet.sym.server.medc.MEDCInstallationDetails;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.onpremise.server.metrack.METrackerAPI;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;

import java.util.HashMap;
import java.util.Properties;

public class MEDCTrackerImpl extends METrackerAPI {

    /**
     * Keys are class names as strings and are unique. Values are labels that several keys can
     * share; for example, MEDCTrackerCommonImpl and MEDCTrackerNSImpl both map to inputcommon. The
     * field stays null until addTrackers runs, which the constructor does.
     */
    private HashMap<String, String> trackerHash = null;

    public MEDCTrackerImpl() {
        this.addTrackers();
    }

    /**
     * Replaces any previous map with a new one and fills it; the constructor ignores the returned
     * reference and relies on the field assignment instead. HashMap keeps the last put for a key,
     * so adding a class name that is already listed here would replace its label rather than add a
     * second entry.
     */
    private HashMap addTrackers() {

        trackerHash = new HashMap<>();

        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerInvImpl", "inputinventory");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerCommonImpl", "inputcommon");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerPatchImpl", "inputpatch");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerDepSettingsImpl", "inputdeploymentsettings");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerSoMImpl", "inputsom");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerRDSImpl", "inputrds");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerSWDImpl", "inputswd");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerToolsImpl", "inputtools");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerUACImpl", "inputusermgmt");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerI18NImpl", "inputi18n");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerGenSettingsImpl", "inputgeneralsettings");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerConfigImpl", "inputconfig");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerDefineTargetImpl", "inputdefinetarget");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerSDPDCImpl", "inputsdpinteg");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerAnnouncementImpl", "inputannouncement");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerMobileAppImpl", "inputmobileapp");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerEvaluatorImpl", "inputdcpageclicks");
        // Shares the inputcommon label with MEDCTrackerCommonImpl above; only the key has to
        // differ.
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerNSImpl", "inputcommon");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerIntegrationImpl", "inputintegration");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerReportsImpl", "inputdcreports");
        trackerHash.put("com.me.devicemanagement.onpremise.server.metrack.METrackerTrackingImpl", "inputmetrackingtracker");
        trackerHash.put("com.adventnet.sym.server.medc.METrackerCommonAPIImpl", "inputapidetails");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl", "inputchatbot");
        
        // MDM
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEDCTrackerMDMImpl", "inputmdm");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEDCTrackerMDMIosImpl", "inputmdmios");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEDCTrackerMDMAndroidImpl", "inputmdmandroid");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEDCTrackerMDMWPImpl", "inputmdmwp");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEDCTrackerMDMEvaluatorImpl", "inputmdmevaluator");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerEnrollmentImpl", "inputmdmenrollment");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerProfileImpl", "inputmdmpprofile");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerAppsImpl", "inputmdmpapps");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerAssetsImpl", "inputmdmpasset");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerGroupsImpl", "inputmdmpgroup");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerSettingsImpl", "inputmdmpsettings");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerAndroidImpl", "inputmdmpandroid");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerIosImpl", "inputmdmpios");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerWPImpl", "inputmdmpwp");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackParamsImpl", "inputmdmtrackparams");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackRemoteImpl", "inputmdmpremotemgmt");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerOSUpdateMgmtImpl", "inputmdmposupdatemgmt");
        trackerHash.put("com.me.mdm.onpremise.server.metracker.MEMDMTrackerChromeImpl", "inputmdmpchrome");

        // Checked only once, when the instance is constructed: if OSD becomes enabled later, this
        // instance's map still lacks the entry until a new instance is created.
        if (DMModuleHandler.isOSDEnabled()) {
            trackerHash.put("com.me.osd.server.metracker.MEOSDTrackerCommonImpl", "inputosd");
        }
        // Added without any condition after the OSD check, and reuses the inputgeneralsettings
        // label already given to MEDCTrackerGenSettingsImpl.
        trackerHash.put("com.me.dconpremise.integration.browsersecurityplus.metrack.MEDCBSPIntegTrackerImpl", "inputgeneralsettings");

        return trackerHash;
    }

    @Override
    public void uploadData() {
        // A new handler is created for each upload and is passed the field's map itself, so every
        // entry built by addTrackers, including the OSD one when it was added, goes out together.
        new METrackerHandler().postTrackingData(trackerHash);
    }

    /**
     * Builds a new MEDCInstallationDetails on each call and returns its Properties as given; it
     * does not touch trackerHash.
     */
    public Properties getInstallationDetails() {
        Properties installationDetails = new MEDCInstallationDetails().getInstallationDetails();
        return installationDetails;
    }
}
