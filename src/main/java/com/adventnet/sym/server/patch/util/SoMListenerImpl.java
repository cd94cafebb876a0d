/*
 * Reacts to changes in managed computers and domains by refreshing patch-module state. Computer
 * add, delete, manage and unmanage events all go through regeneratePatchSummaryReq. That method
 * updates the admin managed-computer count and queues summary requests for the technicians who can
 * see the affected computers. Domain additions refresh per-customer deployment metadata, and
 * domain deletions purge that domain's rows from the AD added and deleted computer tables.
 * Agent-installation completion and agent moves go through addBranchToPlatformInfo, which records
 * new branch-to-platform and branch-to-OS relations and regenerates the matching metadata XML. The
 * only shared state is one PatchReportHandler created per listener instance.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch-module listener whose handlers receive batches of SoMEvent objects; most handlers catch
 * and log their own exceptions instead of passing them to the caller.
 */
public class SoMListenerImpl extends AbstractSoMListenerImpl{

    /**
     * Created once in the constructor and reused by every summary regeneration to refresh the
     * admin managed-computer count.
     */
    private PatchReportHandler patchReportHandler = null;
    private static Logger logger = Logger.getLogger(SoMListenerImpl.class.getName());
	/**
	 * Separate named logger, written to once when deleted computers trigger the count refresh.
	 */
	private Logger reportlogger = Logger.getLogger("PatchReportsLogger");

    public SoMListenerImpl() {
        patchReportHandler = new PatchReportHandler();
    }

    /**
     * Any exception from the regeneration is logged here, so the add event itself never fails.
     */
    public void computersAdded(SoMEvent[] somEventArr) {
        try {
            regeneratePatchSummaryReq(somEventArr);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Sym Exception while generating meta data when computers added for patch", e);
        }
    }


	/**
	 * Raises an alert for the removed computers and regenerates the patch summary requests.
	 */
	@Override
	public void computersDeleted(final SoMEvent[] somEventArr) {
		try {
			Long customerId = null;
			// A null or empty batch skips the alert and customer lookup, but the summary
			// regeneration below still runs.
			if (somEventArr != null && somEventArr.length > 0) {
				final List resourceIDs = new ArrayList();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < somEventArr.length; i++) {
					resourceIDs.add(somEventArr[i].resourceID);
					// Joins the IDs with "@@@" and no leading separator, e.g. IDs 101 and 102
					// become "101@@@102"; this string is the alert's argument.
					if (sb.length() > 0) {
						sb.append("@@@");
					}
					sb.append(somEventArr[i].resourceID);
				}

				try {
					// Only the first customer ID returned is kept, so a batch spanning several
					// customers records just one.
					ArrayList custList = CustomerInfoUtil.getInstance().getCustIDsForResList((ArrayList) resourceIDs);
					if (custList != null && custList.size() > 0) {
						customerId = (Long) custList.get(0);
					}
				} catch (SyMException e) {
					logger.log(Level.WARNING, "SoMListenerImpl : computersDeleted : Exception in getting customer ids for resource list : ", e);
				}

				// The alert has its own try so that an alert failure cannot stop the summary
				// regeneration further down.
				try {
					String i18n = "desktopcentral.server.patch.resource_removed.patch_report_generated";
					AlertsUtil.getInstance().addAlert(AlertConstants.REMOVE_COMPUTER_SUCCESS, i18n, sb.toString());
				} catch (Exception ex) {
					Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			final Properties prop = new Properties();
			prop.put("userName", "DC-SYSTEM-USER");
			if (customerId != null) {
				prop.put("customerId", customerId);
			}
			reportlogger.log(Level.INFO, "Updating Managed Computers Count for Admin");
			regeneratePatchSummaryReq(somEventArr);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Sym Exception while generating meta data when computers removed for patch", e);
		}
	}

    public void domainsAdded(SoMEvent[] somEventArr) {
        try {
            logger.log(Level.INFO, "Handling for domainsAdded in Patch Module  started");
            // Seconds since the epoch, using integer division, e.g. 5,432 ms gives "5"; it is
            // written once as the PatchResources parameter before any domain is handled.
            Long startTime = System.currentTimeMillis() / 1000;
            String mdParamName = "PatchResources";
            String mdParamValue = startTime.toString();
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
            logger.log(Level.INFO, "Handling for Meta Data Generation for deployment policy");

            // Each event is read through its properties: DOMAIN_NETBIOS_NAME and CUSTOMER_ID are
            // cast directly, so a missing or wrongly typed value throws and ends the loop for the
            // remaining domains.
            for (int i = 0; i < somEventArr.length; i++) {

                Properties resourceProperties = somEventArr[i].resourceProperties;
                String netBiasName = (String) resourceProperties.get("DOMAIN_NETBIOS_NAME");
                Long customerID = (Long) resourceProperties.get("CUSTOMER_ID");

                logger.log(Level.INFO, "Updating metadata for " + "deployment-policies" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("deployment-policies", customerID, netBiasName);
                logger.log(Level.INFO, "Updated Meta data for " + "deployment-policies");

                // The declined-family, declined-applications and declined-patches metadata are
                // only refreshed when the customer has rows in the matching decline table, so
                // domains of customers who declined nothing skip them.
                if (PatchUtil.getInstance().hasEntryInDeclineTable("DCDeclinedFamily", customerID)) {
                    logger.log(Level.INFO, "Updating metadata for " + "declined-family" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                    metaDataUtil.addOrUpdateMetaData("declined-family", customerID, netBiasName);
                    logger.log(Level.INFO, "Updated Meta data for " + "declined-family");
                }
                if (PatchUtil.getInstance().hasEntryInDeclineTable("DCDeclinedApplications", customerID)) {
                    logger.log(Level.INFO, "Updating metadata for " + "declined-applications" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                    metaDataUtil.addOrUpdateMetaData("declined-applications", customerID, netBiasName);
                    logger.log(Level.INFO, "Updated Meta data for " + "declined-applications");
                }
                if (PatchUtil.getInstance().hasEntryInDeclineTable("DeclinedPatches", customerID)) {
                    logger.log(Level.INFO, "Updating metadata for " + "declined-patches" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                    metaDataUtil.addOrUpdateMetaData("declined-patches", customerID, netBiasName);
                    logger.log(Level.INFO, "Updated Meta data for " + "declined-patches");
                }
                logger.log(Level.INFO, "Updating metadata for " + "OS-Version" + "and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("OS-Version", customerID, netBiasName);
                logger.log(Level.INFO, "Updated Meta data for " + "OS-Version");
                // Approved-patches metadata is only pushed to the domain when the customer's
                // master copy already has content.
                DataObject metaDataDO = metaDataUtil.getMasterMetaData("approved-patches", customerID);
                if (!metaDataDO.isEmpty()) {
                    logger.log(Level.INFO, "Updating metadata for " + "approved-patches" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                    metaDataUtil.addOrUpdateMetaData("approved-patches", customerID, netBiasName);
                    logger.log(Level.INFO, "Updated Meta data for " + "approved-patches");
                }

                metaDataUtil.addOrUpdateMetaData("AgentComponentSettings", customerID, netBiasName);
                logger.log(Level.INFO, "Updated Meta data for AgentComponentSettings");
                // Generation runs once per event, so two domains of the same customer in one batch
                // regenerate that customer's metadata twice.
                metaDataUtil.generateMetaData(customerID);
                logger.log(Level.INFO, "Handling for domainsAdded in Patch Module  Ended");
            }

        } catch (SyMException symExp) {
            Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.WARNING, "Sym Exception while generating meta data when domains added for patch", symExp);
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys "domainName" and "customerId", which differ from the upper-case keys
     * domainsAdded uses; rows are matched on both customer and domain so another customer's domain
     * with the same name is untouched.
     */
    public void domainsDeleted(SoMEvent[] somEventArr) {
        for (int i = 0; i < somEventArr.length; i++) {
            String domainName = (String) somEventArr[i].resourceProperties.get("domainName");
            Long customerId = (Long) somEventArr[i].resourceProperties.get("customerId");
            // Both criteria variables are rebuilt for each table because the column objects are
            // bound to the table being deleted from.
            Criteria customerCriteria = null;
            Criteria domainCriteria = null;
            // Deleting domain entries from SOMADCOMPUTERADDED
            try {
                logger.log(Level.INFO, "Starts removing Computers in " + "SOMADCOMPUTERADDED" + " from the DB for domain [" + domainName + "] when domain delete request");
                customerCriteria = new Criteria(Column.getColumn("SomAdCompAdded", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                domainCriteria = new Criteria(Column.getColumn("SomAdCompAdded", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
                DataAccess.delete(customerCriteria.and(domainCriteria));
                logger.log(Level.INFO, "Ends removing Computers in " + "SOMADCOMPUTERADDED" + " from the DB for domain [" + domainName + "] when domain delete request");
            } catch (DataAccessException ex) {
                logger.log(Level.WARNING, "Caught exception while removing " + "SOMADCOMPUTERADDED" + " from the DB for domain: " + domainName, ex);
            }

            // Deleting domain entries from SOMADCOMPDELETED
            try {
                logger.log(Level.INFO, "Starts removing Computers in " + "SOMADCOMPDELETED" + " from the DB for domain [" + domainName + "] when domain delete request");
                customerCriteria = new Criteria(Column.getColumn("SomAdCompDeleted", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                domainCriteria = new Criteria(Column.getColumn("SomAdCompDeleted", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
                DataAccess.delete(customerCriteria.and(domainCriteria));
                logger.log(Level.INFO, "Ends removing Computers in " + "SOMADCOMPDELETED" + " from the DB for domain [" + domainName + "] when domain delete request");
            } catch (DataAccessException ex) {
                logger.log(Level.WARNING, "Caught exception while removing " + "SOMADCOMPDELETED" + " from the DB for domain: " + domainName, ex);
            }
        }
    }

    /**
     * Like computersAdded, failures are logged and do not reach the caller.
     */
    public void computersManaged(SoMEvent[] somEventArr) {
        try {
            regeneratePatchSummaryReq(somEventArr);
        } catch (Exception ex) {
            Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.SEVERE, "Exception in regenerate Patch Summary Req, Computers Managed Section..", ex);
        }
    }
    
    // Adds branch to platform info once the agent installation has completed
    
    public void computersAgentStatusChanged(SoMEvent[] somEventArr) {
        try {
            for (int s = 0; s < somEventArr.length; s++) {
                SoMEvent e = somEventArr[s];
                Properties props = e.resourceProperties;
                // Events without an installation status are skipped; a non-numeric status throws
                // NumberFormatException, which the outer catch logs, ending the loop for later
                // events.
                if (props.get("INSTALLATION_STATUS") != null) {
                    String statusStr = (String) props.get("INSTALLATION_STATUS");
                    int status = Integer.parseInt(statusStr);
                    // 22: agent installation completed
                    if (status == 22) {
                            // Passes true, so a Windows-platform computer also gets the
                            // branch-to-OS step here and not only on an agent move.
                            addBranchToPlatformInfo(e, true);
                        }
                    }        
                }
        } catch (Exception ex) {
            Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.SEVERE, "Exception in regenerate branch to platform details, Computers Managed Section..", ex);
        }
    }

    public void computersNotManaged(SoMEvent[] somEventArr) {
        try {
            regeneratePatchSummaryReq(somEventArr);
        } catch (Exception ex) {
            Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.SEVERE, "Exception in regenerate Patch Summary Req, Computers Not Managed Section..", ex);
        }
    }
    
    @Override
    public void computerAgentMoved(SoMEvent[] somEventArr) {
        try {
            // Every event is handled; addBranchToPlatformInfo logs its own query and persistence
            // failures, so one bad computer does not stop the rest.
            for (int s = 0; s < somEventArr.length; s++) {
                SoMEvent e = somEventArr[s];
                addBranchToPlatformInfo(e, true);        
                }
        } catch (Exception ex) {
            Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.SEVERE, "Exception in regenerate branch to platform details, Computers Not Managed Section..", ex);
        }
    }

    /**
     * Shared by the add, delete, manage and unmanage handlers; the managed-computer count is
     * always refreshed first, then the technicians to notify are chosen by deployment mode.
     */
    private void regeneratePatchSummaryReq(final SoMEvent[] somEventArr) throws Exception {
        final List resourceIDs = new ArrayList();
        final Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        patchReportHandler.updateAdminManagedCompCount();
        if (isMsp) {
            // In MSP mode the batch is reduced to distinct non-null customer IDs, e.g. customers
            // 5, 5, null and 8 give {5, 8}, and each customer's login IDs are queued with that
            // customer's ID.
            final HashSet<Long> customerIdSet = new HashSet<Long>();
            for (int i = 0; i < somEventArr.length; i++) {
                if (somEventArr[i].customerID != null) {
                    customerIdSet.add(somEventArr[i].customerID);
                }
            }
            final Iterator customerItr = customerIdSet.iterator();
            while (customerItr.hasNext()) {
                final Long customerId = (Long) customerItr.next();
                final ArrayList loginIDLong = DCCoreUserHandler.getLoginIDsForCustomer(customerId);
                PatchUtil.getInstance().addToSummaryReqTechs(loginIDLong, customerId);
            }
        } else {
            // The non-MSP path accepts a null or empty array and leaves the resource list empty.
            if (somEventArr != null && somEventArr.length > 0) {
                for (int i = 0; i < somEventArr.length; i++) {
                    resourceIDs.add(somEventArr[i].resourceID);
                }
            }
            // Users holding the All_Managed_Computer role are queued whatever resources changed,
            // since they see every computer.
            final ArrayList adminArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            PatchUtil.getInstance().addToSummaryReqTechs(adminArray);
            
            // Other technicians are found through UserResourceMapping, taking distinct login IDs
            // mapped to any of the batch's resource IDs.
            final List loginIDs = DBUtil.getDistinctColumnValue("UserResourceMapping", "LOGIN_ID", new Criteria(Column.getColumn("UserResourceMapping", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
            final ArrayList<Long> loginIDLong = new ArrayList<Long>();
            // The values come back untyped, so each is turned into a string and parsed to Long,
            // e.g. Integer 42 becomes 42L.
            for (final Object loginId : loginIDs) {
                loginIDLong.add(Long.parseLong(String.valueOf(loginId)));
            }
            PatchUtil.getInstance().addToSummaryReqTechs(loginIDLong);
        }
    }
    
    /**
     * Called from both agent handlers; isAgentMoved only gates the branch-to-OS step, while the
     * branch-to-platform step runs whenever the computer belongs to a branch.
     */
    private void addBranchToPlatformInfo (SoMEvent e,boolean isAgentMoved) throws Exception {
        // Adds branch to platform info; the branch to OS relation is added only when the agent is moved
        Long resourceId = e.resourceID;
        Long customerId=null;
        try
        {
        
        String baseTblName = "BranchMemberResourceRel";

        // Inner joins mean a resource with no branch membership or no Computer row yields an empty
        // result, and nothing is recorded.
        SelectQuery brMemQuery = new SelectQueryImpl(Table.getTable(baseTblName));
        brMemQuery.addJoin(new Join("BranchMemberResourceRel", "Resource",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        brMemQuery.addJoin(new Join("BranchMemberResourceRel", "Computer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));


        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        brMemQuery.setCriteria(criteria);
        brMemQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "*"));
        brMemQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        brMemQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        brMemQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        brMemQuery.addSelectColumn(Column.getColumn("Computer", "*"));
        DataObject branchMemDO = SyMUtil.getPersistence().get(brMemQuery);
        if(!branchMemDO.isEmpty())
        {
            // Only the first row of each table is used, so a computer listed under several
            // branches is linked to just one of them.
            Row compRow = branchMemDO.getFirstRow("Computer");
            Row brMemRow = branchMemDO.getFirstRow("BranchMemberResourceRel");
            Row resRow = branchMemDO.getFirstRow("Resource");
            Integer os_plat = (Integer) compRow.get("OS_PLATFORM");
            Long branchID = (Long) brMemRow.get("BRANCH_OFFICE_ID");
            customerId = (Long) resRow.get("CUSTOMER_ID");
            
            DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();


            // This row serves both as the lookup key and as the row to insert, so a branch and
            // platform pair is stored only once.
            Row branchToPfRow = new Row("BranchToPlatformRel");
            branchToPfRow.set("BRANCH_OFFICE_ID", branchID);
            branchToPfRow.set("OS_PLATFORM", os_plat);
            DataObject branchPlatformDO = SyMUtil.getPersistence().get("BranchToPlatformRel", branchToPfRow);
            // XML regeneration and repository registration happen only on first insert; a pair
            // that already exists causes no metadata work.
            if (branchPlatformDO.isEmpty()) {
                branchPlatformDO.addRow(branchToPfRow);
                SyMUtil.getPersistence().add(branchPlatformDO);
                dcMetaDataUtil.generateBranchToPlatformRelXML(customerId);
                // Per-customer folder, e.g. customer 7 on a '/' separator gives
                // "client-data/7/ds-data", where branch-platform.xml is registered.
                String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                dcMetaDataUtil.addOrUpdateMasterRepository("branch-platform", domainsDir, "branch-platform.xml", 100, customerId);
                dcMetaDataUtil.generateMasterMetaData(customerId);
            }
            // Also update the branch to OS relation
            if ((os_plat.intValue() == 3) && (isAgentMoved)) // Only for Windows and when Agent is moved to the branch
            {
            // Update Windows Branch Info
                SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
                // Links the computer to its Windows OS product through the installed-software
                // table by PRODUCTID.
                query.addJoin(new Join("Resource", "ResourceToMSSoftware", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("ResourceToMSSoftware", "PMWinOS", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN));

                List selColList = new ArrayList();
                Column col1 = Column.getColumn("PMWinOS", "*");
                selColList.add(col1);

                query.addSelectColumns(selColList);
                Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);

                query.setCriteria(crit);
                query.setDistinct(true);
                DataObject osInfoDO = SyMUtil.getPersistence().get(query);
                if (!osInfoDO.isEmpty()) {
                    // With several matching OS products only the first row is used, so one
                    // branch-to-OS relation is created per call.
                    Row osInfoRow = osInfoDO.getFirstRow("PMWinOS");
                    Row branchToOsRow = new Row("BranchToOsRel");
                    branchToOsRow.set("BRANCH_OFFICE_ID", branchID);
                    branchToOsRow.set("PRODUCT_ID", osInfoRow.get("PRODUCTID"));
                    // Same existence check as the platform step: insert and regenerate the
                    // branch-os XML only when the branch and product pair is new.
                    DataObject branchOsDO = SyMUtil.getPersistence().get("BranchToOsRel", branchToOsRow);
                    if (branchOsDO.isEmpty()) {
                        branchOsDO.addRow(branchToOsRow);
                        SyMUtil.getPersistence().add(branchOsDO);
                        dcMetaDataUtil.generateBranchToOsRelXML(customerId);
                        String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                        dcMetaDataUtil.addOrUpdateMasterRepository("branch-os", domainsDir, "branch-os.xml", 100, customerId);
                        dcMetaDataUtil.generateMasterMetaData(customerId);

                    }
                }
            
            }
        }
        } catch (Exception ex) {
            // Catching here keeps one computer's failure from aborting the caller's loop;
            // customerId stays null if the query itself failed.
            logger.log(Level.SEVERE, "Exception while Adding BranchToPlatformRel ", ex);
        } 
    }
}
