package com.me.mdm.server.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compliance policies (ComplianceToResource: the devices and groups a policy is applied to).
 */
public class ComplianceHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMComplianceLogger");
    private static ComplianceHandler instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ComplianceHandler getInstance() {
        if (instance == null) {
            instance = new ComplianceHandler();
        }
        return instance;
    }

    /** Compliance policies belong to the higher editions: on a downgrade they are taken off every resource. */
    public void disassociateComplianceOnLicenseDowngrade() throws Exception {
        // Every row with a RESOURCE_ID is removed, across all policies, not just some of them.
        int removed = MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("ComplianceToResource", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL));
        // The delete's return value is logged as the number of removed relations.
        LOGGER.log(Level.INFO, "Compliance policies taken off {0} resources on licence downgrade", removed);
    }
}
