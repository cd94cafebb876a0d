/*
 * Scheduled task that rebuilds patch summaries for everything that changed since the previous run.
 * It first handles pending rows in SummaryReqTechs. It then reads AffectedPatchStatus and
 * InstallPatchStatus in pages, and DeletedAffPatchStatus in one query, for rows updated at or
 * after the stored last-run time, collecting distinct patch and resource IDs. Those IDs drive
 * customer summaries in MSP mode, or per-technician and customer-wide summaries otherwise, plus
 * branch office summaries built from the resources, from SummaryReqBO and from recent
 * BODownloadStatus rows. The run's start time is stored as the next last-run time only after every
 * step succeeds.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.report.CustomerPatchReportHandler;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.BOSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SummaryGenerationTask implements SchedulerExecutionInterface {
    private Logger logger = Logger.getLogger("PatchReportsLogger");
    private static String sourceClass = "SummaryGenerationTask";

    @Override
    public void executeTask(Properties taskProps) {
        try {
            this.logger.log(Level.INFO, "SummaryTask : Going to initiate summary generation ");
            // These lists record which technicians (non-MSP) or customers (MSP) appeared in
            // SummaryReqTechs, so the change-driven pass further down can drop them with removeAll
            // and not summarize them twice.
            List summaryReqTechList = new ArrayList();
            List summaryReqCustList = new ArrayList();
            BOSummaryUtil boSummaryUtil = new BOSummaryUtil();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // A null criteria reads every pending request row.
            DataObject dataObject = DataAccess.get("SummaryReqTechs", (Criteria) null);
            Long techID;
            Long customerID;
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("SummaryReqTechs");

                while(itr.hasNext()) {
                    Row row = (Row)itr.next();
                    techID = (Long)row.get("TECH_ID");
                    customerID = (Long)row.get("CUSTOMER_ID");
                    // The ID is recorded even when the check below decides no summary is needed,
                    // so such a technician or customer is still excluded from the later pass.
                    if (isMSP) {
                        summaryReqCustList.add(customerID);
                    } else {
                        summaryReqTechList.add(techID);
                    }

                    // A single-technician summary is built only when PatchUtil reports one is
                    // required, and only then is the request row deleted; rows that fail the check
                    // stay in the table for a later run.
                    if (PatchUtil.getInstance().isTechSummaryRequired(techID, customerID)) {
                        Properties prop = new Properties();
                        prop.put("customerId", customerID);
                        prop.put("TECH_ID", techID);
                        prop.put("IS_TECH_SUMMARY", "true");
                        PatchReportHandler prh = new PatchReportHandler();
                        prh.updatePatchStatus(prop);
                        PatchUtil.getInstance().deleteSummaryReqTechs(customerID, new Long[]{techID});
                    }
                }
            }

            // The time is captured before any query runs, so a row updated while the task works
            // has a time at or after this value and falls inside the next run's window.
            Long currentSummaryTime = System.currentTimeMillis();
            Long lastSummaryGeneratedTime = PatchSummaryUtil.getInstance().getLastTechSummaryTaskTime();
            ArrayList patchList = new ArrayList();
            ArrayList resourceList = new ArrayList();
            DataObject apsDO = new WritableDataObject();
            // The Range start index begins at 1 and advances by the page size, giving 1, 10001,
            // 20001 and so on; the loop ends on the first empty page, so there is always one extra
            // query after the last full one.
            int i = 1;

            int size;
            do {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
                selectQuery.addSelectColumn(new Column("AffectedPatchStatus", "RESOURCE_ID"));
                selectQuery.addSelectColumn(new Column("AffectedPatchStatus", "PATCH_ID"));
                // GREATER_EQUAL means a row stamped exactly at the stored time is read by both the
                // previous run and this one, so no boundary row is lost.
                Criteria criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "UPDATED_TIME"), lastSummaryGeneratedTime, QueryConstants.GREATER_EQUAL);
                selectQuery.setCriteria(criteria);
                // A fixed sort order keeps the paged ranges consistent from one query to the next.
                SortColumn sc = new SortColumn(new Column("AffectedPatchStatus", "RESOURCE_ID"), false);
                selectQuery.addSortColumn(sc);
                int startIndex = i;
                size = 10000;
                selectQuery.setRange(new Range(startIndex, size));
                apsDO = SyMUtil.getPersistence().get(selectQuery);
                if (apsDO != null && !apsDO.isEmpty()) {
                    Iterator itr = apsDO.getRows("AffectedPatchStatus");

                    while(itr.hasNext()) {
                        Row row = (Row)itr.next();
                        if (row != null) {
                            Long patchID = (Long)row.get("PATCH_ID");
                            Long resourceID = (Long)row.get("RESOURCE_ID");
                            // The contains checks keep each ID once, in first-seen order, across
                            // all three status tables.
                            if (!patchList.contains(patchID)) {
                                patchList.add(patchID);
                            }

                            if (!resourceList.contains(resourceID)) {
                                resourceList.add(resourceID);
                            }
                        }
                    }
                }

                i += 10000;
            } while(apsDO != null && !apsDO.isEmpty());

            DataObject ipsDO = new WritableDataObject();
            // The index is reset so that InstallPatchStatus is paged from its first row, with the
            // same size and stop rule as above.
            i = 1;

            do {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
                selectQuery.addSelectColumn(new Column("InstallPatchStatus", "RESOURCE_ID"));
                selectQuery.addSelectColumn(new Column("InstallPatchStatus", "PATCH_ID"));
                Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), lastSummaryGeneratedTime, QueryConstants.GREATER_EQUAL);
                selectQuery.setCriteria(criteria);
                SortColumn sc = new SortColumn(new Column("InstallPatchStatus", "RESOURCE_ID"), false);
                selectQuery.addSortColumn(sc);
                int startIndex = i;
                size = 10000;
                selectQuery.setRange(new Range(startIndex, size));
                ipsDO = SyMUtil.getPersistence().get(selectQuery);
                if (ipsDO != null && !ipsDO.isEmpty()) {
                    Iterator itr = ipsDO.getRows("InstallPatchStatus");

                    while(itr.hasNext()) {
                        Row row = (Row)itr.next();
                        if (row != null) {
                            Long patchID = (Long)row.get("PATCH_ID");
                            Long resourceID = (Long)row.get("RESOURCE_ID");
                            if (!patchList.contains(patchID)) {
                                patchList.add(patchID);
                            }

                            if (!resourceList.contains(resourceID)) {
                                resourceList.add(resourceID);
                            }
                        }
                    }
                }

                i += 10000;
            } while(ipsDO != null && !ipsDO.isEmpty());

            // Deleted affected-patch rows are read in a single query without paging.
            Criteria criteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "UPDATED_TIME"), lastSummaryGeneratedTime, QueryConstants.GREATER_EQUAL);
            DataObject dapsDO = DataAccess.get("DeletedAffPatchStatus", criteria);
            Long patchID;
            Long resourceID;
            if (dapsDO != null && !dapsDO.isEmpty()) {
                Iterator itr = dapsDO.getRows("DeletedAffPatchStatus");

                while(itr.hasNext()) {
                    Row row = (Row)itr.next();
                    if (row != null) {
                        patchID = (Long)row.get("PATCH_ID");
                        resourceID = (Long)row.get("RESOURCE_ID");
                        if (!patchList.contains(patchID)) {
                            patchList.add(patchID);
                        }

                        if (!resourceList.contains(resourceID)) {
                            resourceList.add(resourceID);
                        }
                    }
                }
            }

            ArrayList boSummaryList = new ArrayList();
            List techList = new ArrayList();
            // When nothing changed, no technician, customer or resource-based branch office
            // summaries are built; the SummaryReqBO and BODownloadStatus steps below still run.
            if (!patchList.isEmpty()) {
                this.logger.log(Level.INFO, "SummaryTask : Going to initiate summary generation for patches: " + patchList);
                this.logger.log(Level.INFO, "SummaryTask : Going to initiate summary generation for resources: " + resourceList);
                List<String> roleList = new ArrayList();
                roleList.add("PatchMgmt_Read");
                roleList.add("Report_Read");
                CustomerPatchReportHandler prh = new CustomerPatchReportHandler();
                if (isMSP) {
                    // In MSP mode the summary covers the customers owning the changed resources,
                    // minus those already handled from SummaryReqTechs.
                    List customerList = PatchUtil.getInstance().getCustomerIDListForResources((Long[])resourceList.toArray(new Long[resourceList.size()]));
                    customerList.removeAll(summaryReqCustList);
                    this.logger.log(Level.INFO, "SummaryTask : Going to initiate summary generation for customers: " + customerList);
                    prh.generateCustomersSummary((Long[])customerList.toArray(new Long[customerList.size()]), (Long[])patchList.toArray(new Long[patchList.size()]));
                } else {
                    // Outside MSP mode every summary is built under the default customer.
                    customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                    // Technician login IDs are looked up for the changed resources using the two
                    // read roles, and those already handled from SummaryReqTechs are then removed.
                    techList = PatchSummaryUtil.getInstance().getLoginIDsForResourceIDs((Long[])resourceList.toArray(new Long[resourceList.size()]), roleList);
                    techList.removeAll(summaryReqTechList);
                    this.logger.log(Level.INFO, "SummaryTask : Going to initiate summary generation for techs: " + techList);
                    ArrayList limitedScopeTechs = PatchUtil.getInstance().getLimitedCompsManagedTechs(new ArrayList(techList));
                    int limitedTechSize = limitedScopeTechs.size();
                    // Each limited-scope technician gets a summary of their own. For example, with
                    // 5 technicians of whom 2 are limited, this loop builds 2 technician summaries
                    // and the check below adds one customer-wide summary. If all 5 are limited, no
                    // customer-wide summary is built.
                    if (limitedTechSize > 0) {
                        for(int j = 0; j < limitedTechSize; ++j) {
                            techID = (Long)limitedScopeTechs.get(j);
                            prh.generateTechSummary(techID, customerID, (Long[])patchList.toArray(new Long[patchList.size()]));
                        }
                    }

                    // The customer-wide summary is built only when at least one technician is not
                    // limited-scope; the test relies on the limited list being drawn from
                    // techList.
                    if (techList.size() > limitedTechSize) {
                        prh.generateCustomerWisePatchSummary(customerID, (Long[])patchList.toArray(new Long[patchList.size()]));
                    }
                }

                if (!resourceList.isEmpty()) {
                    this.logger.log(Level.INFO, "SummaryTask : Going to initiate RO summary generation for patches: " + patchList + ", resourceList: " + resourceList);
                    // Branch offices of the changed resources are added to the branch office
                    // summary list; explicit requests are added next.
                    boSummaryList.addAll(boSummaryUtil.getRemoteOfficeArrayForResources((Long[])resourceList.toArray(new Long[resourceList.size()]), Boolean.FALSE));
                }
            }

            List summaryReqBOList = new ArrayList();
            // Every pending branch office request is read; the IDs are kept separately so that
            // exactly these rows can be deleted later.
            DataObject summaryReqBO = SyMUtil.getPersistence().get("SummaryReqBO", (Criteria)null);
            if (!summaryReqBO.isEmpty()) {
                summaryReqBOList = EPMPatchUtil.getInstance().getColumnValuesAsList(summaryReqBO, "SummaryReqBO", "BRANCH_OFFICE_ID");
                this.logger.log(Level.INFO, "SummaryTask : SummaryReqBO: " + summaryReqBOList);
                boSummaryList.addAll(summaryReqBOList);
            }

            // techList is filled only by the non-MSP path when patches changed. Branch offices
            // mapped to those technicians through UserRemoteOfficeMapping are removed from the
            // branch office list.
            if (techList != null && !techList.isEmpty()) {
                criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), techList.toArray(), QueryConstants.IN);
                DataObject techBOList = SyMUtil.getPersistence().get("UserRemoteOfficeMapping", criteria);
                if (!techBOList.isEmpty()) {
                    boSummaryList.removeAll(EPMPatchUtil.getInstance().getColumnValuesAsList(techBOList, "UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
                }
            }

            this.logger.log(Level.INFO, "SummaryTask : RO list calculated for summary gen: " + boSummaryList);
            if (!boSummaryList.isEmpty()) {
                // With changed patches the branch office summaries are limited to those patches;
                // otherwise null patch arguments are passed.
                if (!patchList.isEmpty()) {
                    this.logger.log(Level.INFO, "SummaryTask : PatchList for RO summary gen if already available: " + patchList);
                    boSummaryUtil.addBranchOfficeForBOSummary((Long[])boSummaryList.toArray(new Long[boSummaryList.size()]), (Long[])patchList.toArray(new Long[patchList.size()]));
                    boSummaryUtil.addBOIDForDownloadSummary(new HashSet(boSummaryList), new HashSet(patchList), Boolean.FALSE);
                } else {
                    this.logger.log(Level.INFO, "SummaryTask : Patches list not available!");
                    boSummaryUtil.addBranchOfficeForBOSummary((Long[])boSummaryList.toArray(new Long[boSummaryList.size()]), (Long[])null);
                    boSummaryUtil.addBOIDForDownloadSummary(new HashSet(boSummaryList), (HashSet)null, Boolean.FALSE);
                }

                this.logger.log(Level.INFO, "SummaryTask : Deleting from SummaryReqBO: " + summaryReqBOList);
                // Only the request IDs read above are deleted, and only inside this block, so
                // requests stay in SummaryReqBO whenever the branch office list ended up empty.
                criteria = new Criteria(Column.getColumn("SummaryReqBO", "BRANCH_OFFICE_ID"), summaryReqBOList.toArray(), QueryConstants.IN);
                SyMUtil.getPersistence().delete(criteria);
            }

            // Download status rows are selected by their own STATUS_DB_TIME against the same
            // last-run time, independent of whether any patch changed.
            criteria = new Criteria(Column.getColumn("BODownloadStatus", "STATUS_DB_TIME"), lastSummaryGeneratedTime, QueryConstants.GREATER_EQUAL);
            DataObject dsStatusDO = SyMUtil.getPersistence().get("BODownloadStatus", criteria);
            if (dsStatusDO != null && !dsStatusDO.isEmpty()) {
                HashSet<Long> boIDSet = new HashSet();
                HashSet<Long> patchIDSet = new HashSet();
                Iterator iter = dsStatusDO.getRows("BODownloadStatus");

                while(iter.hasNext()) {
                    Row statusRow = (Row)iter.next();
                    boIDSet.add((Long)statusRow.get("BRANCH_OFFICE_ID"));
                    patchIDSet.add((Long)statusRow.get("PATCHID"));
                }

                // This call passes true, where the earlier calls pass FALSE, and uses only the
                // branch offices and patches found in these status rows.
                boSummaryUtil.addBOIDForDownloadSummary(boIDSet, patchIDSet, true);
                this.logger.log(Level.INFO, "SummaryTask : Additional ROs added for download summary gen: " + boIDSet + ", for patches: " + patchIDSet);
            }

            // Called once, after every branch office has been registered through the add calls
            // above.
            boSummaryUtil.updateBOPatchSummary();
            // The run start time is stored as a string and becomes the lower bound of every time
            // filter in the next run.
            PatchSummaryUtil.getInstance().setLastTechSummaryTaskTime(String.valueOf(currentSummaryTime));
            this.logger.log(Level.INFO, "SummaryTask : Going to end summary generation ");
        } catch (Exception e) {
            this.logger.log(Level.INFO, "SummaryTask : Exception while generating summary");
            e.printStackTrace();
        }

    }
}
