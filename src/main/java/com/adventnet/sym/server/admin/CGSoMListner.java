/*
 * Keeps custom group membership and generated group files in step when computers or domains are
 * removed or a computer is duplicated. For deleted computers it gathers resource IDs and distinct
 * customer and domain pairs, finds the affected groups and removes the computers from every group.
 * It then regenerates JSON, removes the computers from patch target groups, and rebuilds metadata
 * either per group or per pair depending on the isCGNewFlow parameter. Deleted domains have their
 * groups deleted and raise an alert, duplicated computers have the old resource ID replaced by the
 * new one, and each handler logs and swallows its exceptions.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.data.CGListernerForPatchImpl;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CGSoMListner extends AbstractSoMListenerImpl {
    private static Logger logger = Logger.getLogger(CGSoMListner.class.getName());

    @Override
    public void computersNotManaged(SoMEvent[] somEventArr) {
    }

    @Override
    public void computersDeleted(SoMEvent[] somEventArr) {
        try {
            // Holds one Properties per distinct customer and domain pair; Properties compares by
            // content, so contains skips a pair already added for another computer in the same
            // batch.
            ArrayList deleteList = new ArrayList();
            int arraySize = somEventArr.length;
            if (arraySize > 0) {
                // One slot per event; a null resource ID stays null in its slot and only adds a
                // warning, no pair.
                Long[] deleteResourceArray = new Long[arraySize];
                for (int i = 0; i < arraySize; ++i) {
                    Long customerId;
                    String domainName;
                    SoMEvent somEvt = somEventArr[i];
                    Long resourceId = somEvt.resourceID;
                    deleteResourceArray[i] = resourceId;
                    if (resourceId != null) {
                        Properties prop = somEvt.resourceProperties;
                        // Keys here are the upper-case column names, unlike the camel-case keys
                        // read in domainsDeleted.
                        customerId = (Long)prop.get("CUSTOMER_ID");
                        domainName = (String)prop.get("DOMAIN_NETBIOS_NAME");
                        Properties deleteprops = new Properties();
                        deleteprops.put("customerId", customerId);
                        deleteprops.put("domainName", domainName);
                        if (deleteList.contains(deleteprops)) continue;
                        deleteList.add(deleteprops);
                        continue;
                    }
                    logger.log(Level.WARNING, "Resource Id for deleted computer is null - cannot regenerate the custom group");
                }
                // The group list is fetched before removeResourcesFromAllGrp runs, and that one
                // list then feeds JSON generation, patch target-group removal and the metadata
                // step.
                List cgDetailsList = DCMetaDataUtil.getInstance().getCGIdsForResourceIds(deleteResourceArray);
                new CustomGroupingHandler().removeResourcesFromAllGrp(deleteResourceArray);
                new CustomGroupingHandler().generateJSONForResourceIds(cgDetailsList);
                new CGListernerForPatchImpl().removeComputersFromTG(deleteResourceArray, cgDetailsList);
                String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                // A missing parameter counts as the new flow, as does "true" in any case, which
                // CGServerStartUpHandling sets; any other value rebuilds custom group metadata
                // once per pair in deleteList.
                if (isCGNewFlow == null || isCGNewFlow.equalsIgnoreCase("true")) {
                    new CustomGroupingHandler().generateCGAndMetadataForResourceIds(cgDetailsList);
                } else {
                    Iterator iter = deleteList.iterator();
                    while (iter.hasNext()) {
                        Properties del = (Properties)iter.next();
                        Long customerID = (Long)del.get("customerId");
                        String domainName = (String)del.get("domainName");
                        DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerID, domainName);
                    }
                }
            } else {
                logger.log(Level.WARNING, "SoMEvent is empty...");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in CGSoMListner - on computersDeleted", e);
        }
    }

    @Override
    public void domainsDeleted(SoMEvent[] somEventArr) {
        try {
            int arraySize = somEventArr.length;
            if (arraySize > 0) {
                Long customerId;
                String domainName;
                for (int i = 0; i < arraySize; ++i) {
                    SoMEvent somEvt = somEventArr[i];
                    Long resourceId = somEvt.resourceID;
                    Properties prop = somEvt.resourceProperties;
                    customerId = (Long)prop.get("customerId");
                    domainName = (String)prop.get("domainName");
                    // Events lacking either value are skipped without a log entry; each remaining
                    // domain has its groups deleted and gets one alert carrying the domain name.
                    if (customerId == null || domainName == null) continue;
                    new CustomGroupingHandler();
                    CustomGroupingHandler.deleteGroupsInDomain(customerId, domainName);
                    AlertsUtil.getInstance().addAlert(AlertConstants.SOM_GENERAL_RUN_TIME_INFO, "dc.admin.som.event_logs.custom_group_delete_domain_delete", domainName);
                }
            } else {
                logger.log(Level.WARNING, "SoMEvent is empty...");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in CGSoMListner - on domainsDeleted", e);
        }
    }

    @Override
    public void computerDuplicated(SoMEvent[] somEventArr) {
        try {
            int arraySize = somEventArr.length;
            if (arraySize > 0) {
                for (int i = 0; i < arraySize; ++i) {
                    SoMEvent somEvt = somEventArr[i];
                    Long resourceId = somEvt.resourceID;
                    Long customerID = somEvt.customerID;
                    Properties prop = somEvt.resourceProperties;
                    // DuplicatedId arrives as a String; if it is missing or not numeric parseLong
                    // throws, and the outer catch ends the loop so later events in the array are
                    // not handled.
                    Long oldRresourceID = Long.parseLong((String)prop.get("DuplicatedId"));
                    String domainName = (String)prop.get("DomainName");
                    logger.logp(Level.INFO, CGSoMListner.class.getName(), "computerDuplicated", " Old resource " + oldRresourceID + " is update with new resource id " + resourceId);
                    // Uses the event's own customerID field rather than a property, together with
                    // the DomainName property.
                    new CustomGroupingHandler().updateResourceAndGenerateXML(customerID, oldRresourceID, domainName, resourceId);
                }
            } else {
                logger.logp(Level.WARNING, CGSoMListner.class.getName(), "computerDuplicated", "SoMEvent is empty...");
            }
        } catch (Exception e) {
            logger.logp(Level.WARNING, CGSoMListner.class.getName(), "computerDuplicated", "Exception in CGSoMListner - on computerDuplicated", e);
        }
    }
}
