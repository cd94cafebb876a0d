/*
 * Supplies service data through ServiceAPI: a Properties object carrying the SoM tracking value
 * under the key "som", a SoM tracking summary string taken directly from SoMUtil, and a backup
 * folder list.
 */
package com.me.dc.server.util;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.api.ServiceAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceImpl implements ServiceAPI {

    @Override
    public Properties getServiceProperty() {
        // Failures are logged and not rethrown, so callers may get a Properties object without
        // "som". A null tracking value also ends up in the catch, because Properties rejects null
        // values.
        Properties props = null;
        try {
            props = new Properties();
            SoMUtil.getInstance();
            String somProp = SoMUtil.getSoMPropertyForTracking();
            props.setProperty("som", somProp);
        } catch (SyMException ex) {
            Logger.getLogger(ServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(ServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return props;
    }

    @Override
    public String getTrackingSummary() {
        return SoMUtil.getInstance().getSoMTrackingSummary();
    }

    @Override
    public ArrayList<String> getBackupFoldersList(String serverHome) {
        ArrayList<String> dcBackupFileslist = new ArrayList<>();
        // This is a new empty list on every call, whatever serverHome holds.
        return dcBackupFileslist;
    }

}
