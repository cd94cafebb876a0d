package com.me.osd.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OS deployment bookkeeping: each machine that an image was deployed to holds one deployment
 * licence through its MAC address in DeployedMACAddresses.
 */
public class OSDDeploymentUtil {

    private static Logger logger = Logger.getLogger("OSDLogger");
    private static OSDDeploymentUtil osdDeploymentUtil = null;

    public static synchronized OSDDeploymentUtil getInstance() {
        if (osdDeploymentUtil == null) {
            osdDeploymentUtil = new OSDDeploymentUtil();
        }
        return osdDeploymentUtil;
    }

    /** Frees the deployment licences held by the machine of this MAC address. */
    public void releaseLicenses(String macAddress) throws Exception {
        // Returns before the delete, so a null or empty address never reaches the criteria.
        if (macAddress == null || macAddress.isEmpty()) {
            return;
        }
        // Every row with this MAC address is removed, freeing all licences the machine held at
        // once.
        DataAccess.delete(new Criteria(Column.getColumn("DeployedMACAddresses", "MAC_ADDRESS"), macAddress, QueryConstants.EQUAL, false));
        // Logged even when no row matched.
        logger.log(Level.INFO, "OSD licences of MAC address {0} released", macAddress);
    }
}
