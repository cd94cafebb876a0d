/*
 * Sets up usage tracking for this product with a fixed map from tracker implementation class names
 * to input keys. The constructor builds that map, uploadData hands the whole map to
 * METrackerHandler for posting, and getInstallationDetails delegates to a new handler. Because the
 * map is only filled during construction, uploading depends on the constructor having run
 * addTrackers.
 */
package com.me.pmp.server.metracker;

import com.me.dc.server.metracker.MEDCTrackerImpl;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;

import java.util.HashMap;
import java.util.Properties;

public class MEPMPTrackerImpl extends MEDCTrackerImpl {
    
    /**
     * Maps each tracker class name to its input key; null until the constructor calls addTrackers.
     */
    private HashMap<String, String> trackerHash = null;
    
    public MEPMPTrackerImpl() {
        addTrackers();
    }
    
    @SuppressWarnings("rawtypes")
    private HashMap addTrackers(){
        trackerHash = new HashMap<>();
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerCommonImpl", "inputcommon");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerPatchImpl", "inputpatch");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerDepSettingsImpl", "inputdeploymentsettings");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerSoMImpl", "inputsom");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerToolsImpl", "inputtools");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerUACImpl", "inputusermgmt");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerI18NImpl", "inputi18n");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerConfigImpl", "inputconfig");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerDefineTargetImpl", "inputdefinetarget");
        trackerHash.put("com.adventnet.sym.server.medc.MEDCTrackerEvaluatorImpl", "inputdcpageclicks");
        return trackerHash;
    }    
    
    @Override
    public void uploadData() {
        // A new handler is created on each call, and it receives the field map itself.
        new METrackerHandler().postTrackingData(trackerHash);
    }
    
    @Override
    public Properties getInstallationDetails() {
        // Nothing from this class is added; the handler's properties are returned as they are.
        Properties installationDetails = new METrackerHandler().getInstallationDetails();
        return installationDetails;
    }
}
