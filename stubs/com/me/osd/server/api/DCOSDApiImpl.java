// Stand-in for the OS deployer's side of the product (DCOSDApi, key DC_OSD_API_CLASS), a component of its own.
package com.me.osd.server.api;

import com.me.dc.server.factory.DCOSDApi;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in for the OS deployer: this install has none, so it holds no deployment task, image
 * or branch office of its own. No credential or domain is in use by it (credential status 0: not
 * used), and the branch office and replication changes it would follow reach nothing.
 */
public class DCOSDApiImpl implements DCOSDApi {

    private static final Logger LOGGER = Logger.getLogger(DCOSDApiImpl.class.getName());

    @Override
    public void addOrModifyRemoteOffice(Long branchId, Long customerId, Object settings, boolean modify, boolean enabled, Long userId) {
        LOGGER.log(Level.INFO, "No OS deployer: branch office {0} not passed on", branchId);
    }

    @Override
    public void modifyReplicationPolicy(Long policyId) {
        LOGGER.log(Level.INFO, "No OS deployer: replication policy {0} not passed on", policyId);
    }

    @Override
    public boolean isDomainUsedInOSD(Long resourceId, String domainName) {
        return false;
    }

    @Override
    public int credentialStatusInOSD(Long credentialId) {
        return 0;
    }
}
