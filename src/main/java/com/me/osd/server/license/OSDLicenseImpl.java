/*
 * Each count goes through countDeployed. It selects DeployedMACAddresses rows whose LIVE_STATUS is
 * TARGET_DEPLOYED_STATUS, and joins through ResourceIPRel to Computer only when a computer filter
 * is given. Machine type 1 means servers in both the deployed and the licensed counts; any other
 * value is read as workstations. Workstations are derived as total minus servers, so a deployed
 * MAC address with no matching computer counts as a workstation.
 */
package com.me.osd.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.OSDLicenseAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.osd.server.constants.OSDConstants;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The OS deployment part of the licence: the machines it allows (its OSDeployer module, servers and
 * workstations; none without that module) and the machines an image was deployed to (the
 * DeployedMACAddresses marked deployed; by type, those whose computer is a server and the others).
 */
public class OSDLicenseImpl implements OSDLicenseAPI {

    private static Logger logger = Logger.getLogger("OSDLogger");

    @Override
    public int getDeployedMachinesCount() {
        return countDeployed(null);
    }

    @Override
    public int getDeployedMachinesCount(int machineType) {
        Criteria server = SoMUtil.getInstance().isServerCriteria(Column.getColumn("Computer", "OS_NAME"), Column.getColumn("Computer", "IS_SERVER_OS"));
        // Example: 10 deployed rows, 3 of which join to server computers, give 3 for type 1 and 10
        // - 3 = 7 for any other type.
        return machineType == 1 ? countDeployed(server) : getDeployedMachinesCount() - countDeployed(server);
    }

    @Override
    public int getLicensedMachineCount(int machineType) {
        Properties osd = LicenseProvider.getInstance().getModuleProperties("OSDeployer");
        // A missing OSDeployer module or a missing key gives 0. The value is trimmed before
        // parsing, so " 25 " reads as 25; a non-numeric value throws NumberFormatException to the
        // caller.
        String count = osd == null ? null : osd.getProperty(machineType == 1 ? "NumberOfServerMachines" : "NumberOfWorkstationMachines");
        return count == null ? 0 : Integer.parseInt(count.trim());
    }

    /** Deployed machines, those whose computer meets the criteria when one is given. */
    private int countDeployed(Criteria computerCriteria) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeployedMACAddresses"));
            query.addSelectColumn(Column.getColumn("DeployedMACAddresses", "*"));
            Criteria criteria = new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), OSDConstants.TARGET_DEPLOYED_STATUS, QueryConstants.EQUAL);
            if (computerCriteria != null) {
                // Inner joins drop deployed rows that have no ResourceIPRel or Computer row, so
                // those rows never match the server filter.
                query.addJoin(new Join("DeployedMACAddresses", "ResourceIPRel", new String[]{"MAC_ADDRESS"}, new String[]{"MAC_ADDRESS"}, Join.INNER_JOIN));
                query.addJoin(new Join("ResourceIPRel", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(computerCriteria);
            }
            query.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(query);
            // Counts the rows of the DeployedMACAddresses table held in the result.
            return dobj.size("DeployedMACAddresses");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count the deployed machines", ex);
            // -1 marks a failed query and reaches callers as if it were a count.
            return -1;
        }
    }
}
