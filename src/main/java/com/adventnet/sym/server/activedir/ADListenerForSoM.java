/*
 * Reacts to Active Directory change callbacks for resources that are also managed computers in a
 * scope of management; the add and delete callbacks do nothing. When a resource of type 1 is
 * modified and SoMUtil returns managed-computer data for it, the stored full name is rewritten
 * from the AD DNS name and persisted under a class-wide lock. The computer's generated XML is then
 * moved from the old name to the new one, and a rename record goes to a separate logger.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class is used to listen to the modification if an ADcomputer is used as
 * Scope of Management and update details in that accordingly
 */
public class ADListenerForSoM implements ADListener {

    Logger somLog = SyMLogger.getSoMLogger();
    Logger computerRenameLogger = Logger.getLogger("ComputerRenameLogger");
    /**
     * A distinct boxed object shared by every instance of this class, so persistence updates made
     * here run one at a time.
     */
    private  static final Integer MANAGED_COMPUTER_TABLE_LOCK = new Integer(1);

    public void objectAdded(DataObject resourceDO) {
    }

    public void objectDeleted(DataObject resourceDO) {
    }

    public void objectModified(DataObject resourceDO) {
        try {
            // Null or empty input returns silently, with no log entry.
            if (resourceDO == null || resourceDO.isEmpty()){
                return;
            }
            Row resRow = resourceDO.getRow("Resource");
            int resType = (Integer) resRow.get("RESOURCE_TYPE");
            Long resId = (Long) resRow.get("RESOURCE_ID");
            // Only resources of type 1 are handled; any other type has no effect.
            if (resType == 1) {
            Criteria cRes = new Criteria(new Column("Resource", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
            // An empty result means the resource is not a managed computer, and nothing is
            // changed.
            DataObject allSoMComputersDO = SoMUtil.getInstance().getAllSoMComputer(cRes);
            if (allSoMComputersDO != null && !allSoMComputersDO.isEmpty()) {
                String domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
                String name = (String) resRow.get("NAME");
                Row adcompRow = allSoMComputersDO.getFirstRow("ADComputer");
                String dns = (String) adcompRow.get("DNS_NAME");
                String fullname = name;
                if(dns != null)
                {
                   // The full name becomes the first label of the DNS name, so "pc01.corp.local"
                   // gives "pc01"; the DNS name is expected to contain a dot. Without a DNS name
                   // the plain NAME is kept.
                   fullname = dns.substring(0, dns.indexOf("."));
                }
                Row mcRow = allSoMComputersDO.getFirstRow("ManagedComputer");
                // The old name must be read before the row is changed, because it is needed below
                // to remove the XML filed under it.
                String oldCompName = (String) mcRow.get("FULL_NAME");
                mcRow.set("FULL_NAME", fullname);
                allSoMComputersDO.updateRow(mcRow);
                synchronized (MANAGED_COMPUTER_TABLE_LOCK) {
                    SyMUtil.getPersistence().update(allSoMComputersDO);
                }
                // Removal under the old name runs before generation under the new name, both for
                // the default customer.
                SoMUtil.getInstance().removeComputerNameXML(oldCompName, domainName, CustomerInfoUtil.getInstance().getDefaultCustomer());
                somLog.log(Level.INFO, " xml removed for computer " + oldCompName + " of som " + domainName);
                SoMUtil.getInstance().generateManagedComputerXML(resId, fullname, name, domainName, false, CustomerInfoUtil.getInstance().getDefaultCustomer());
                somLog.log(Level.INFO, " xml generated for computer " + fullname + " of domain " + domainName);
                computerRenameLogger.log(Level.INFO, "RESOURCE ID: \t " + resId + "\t" + "OLD COMPUTER NAME: \t" + oldCompName + "\t OLD DOMAIN NAME: \t" + domainName + " \t NEW COMPUTER NAME: \t" + fullname + "\t NEW DOMAIN NAME: \t" + domainName);
            }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, and the steps after it are skipped.
            somLog.log(Level.SEVERE, "Exception while updating full name throws AD Report sync ", ex);
        }
    }
}
