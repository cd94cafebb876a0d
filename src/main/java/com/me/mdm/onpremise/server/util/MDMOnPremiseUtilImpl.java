/*
 * Supplies the on-premise answers for the MDMUtilAPI hooks. Feature switches come from SyM
 * parameters, agent downloads point at this server's base URL, and the licence criteria selects
 * managed devices by status.
 */
package com.me.mdm.onpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.factory.MDMUtilAPI;
import com.me.mdm.server.ios.apns.APNSCommunicationErrorHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The on-premise server's {@link MDMUtilAPI}: agents are downloaded from this server, every
 * managed device counts against the licence.
 */
public class MDMOnPremiseUtilImpl implements MDMUtilAPI {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    @Override
    public boolean isFeatureAllowedForUser(String featureName) {
        // parseBoolean gives false for an unset parameter or any value other than true, ignoring
        // case.
        return Boolean.parseBoolean(MDMUtil.getSyMParameter(featureName));
    }

    @Override
    public SelectQuery deepCloneQuery(SelectQuery query) {
        // Returns the query's own clone; what gets copied is decided by SelectQuery.clone.
        return (SelectQuery) query.clone();
    }

    @Override
    public void onAPNSDelete() {
        try {
            // Failures are logged here and not passed on to the caller.
            APNSCommunicationErrorHandler.apnsMessageAction();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot refresh the APNs messages", ex);
        }
    }

    /** /mdm/agent/{platform}/{agentType} on the address devices reach this server on. */
    @Override
    public String getAgentDownloadUrl(int platformType, int agentType) {
        // Example: platform 2 with agent type 1 gives the base URL followed by /mdm/agent/2/1.
        return MDMEnrollmentUtil.getInstance().getServerBaseURL() + "/mdm/agent/" + platformType + "/" + agentType;
    }

    @Override
    public Criteria getManagedDeviceCountCriteriaForLicenseCheck() {
        // Only ManagedDevice rows whose MANAGED_STATUS equals 2 count toward the licence.
        return new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL);
    }
}
