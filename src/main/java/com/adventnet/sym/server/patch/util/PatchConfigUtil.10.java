package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class PatchConfigUtil {

    /**
     * Builds one row per computer in the scan collections of every history of this task, limited
     * by the current scope criteria. Any exception is printed and the rows gathered so far are
     * returned, so a failure shows as a shorter or empty list rather than an error.
     */
    public List getScanDetails(final Long taskId) throws SyMException {
        final List scanDetailList = new ArrayList();
        Connection conn = null;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, 0);
            final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskHistory"));
            // Inner joins: a history with no matching UpdatedTaskHistory or APDScanCollHistory row
            // contributes no computers at all.
            query.addJoin(new Join("TaskHistory", "UpdatedTaskHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, 2));
            query.addJoin(new Join("TaskHistory", "APDScanCollHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, 2));
            query.addJoin(new Join("APDScanCollHistory", "CollnToResources", new String[] { "SCAN_COLL_ID" }, new String[] { "COLLECTION_ID" }, 2));
            query.addJoin(new Join("CollnToResources", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            // Outer joins, so a computer with no OS record or no contact record still appears; the
            // code then falls back to "--" for those fields.
            query.addJoin(new Join("Resource", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
            query.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "APPLIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "REMARKS"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "REMARKS_ARGS"));
            query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final String compName = (String)ds.getValue("NAME");
                final String domainName = (String)ds.getValue("DOMAIN_NETBIOS_NAME");
                // "--" marks a missing OS name; callers get a display string, never null, here.
                String osName = "--";
                if (ds.getValue("OS_NAME") != null) {
                    osName = (String)ds.getValue("OS_NAME");
                }
                final Object scanStatusObj = ds.getValue("STATUS");
                // A null status and status 12 both map to the same "yet to scan" label. Any other
                // status id besides 6 and 7 also keeps this label.
                String scanStatus = I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN", new Object[0]);
                if (scanStatusObj != null) {
                    final int statusId = (Integer)ds.getValue("STATUS");
                    if (statusId == 12) {
                        scanStatus = I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN", new Object[0]);
                    }
                    else if (statusId == 6) {
                        scanStatus = I18N.getMsg("dc.common.SUCCESS", new Object[0]);
                    }
                    else if (statusId == 7) {
                        scanStatus = I18N.getMsg("dc.db.config.status.failed", new Object[0]);
                    }
                }
                // APPLIED_TIME is unboxed without a null check, so a null value throws here and
                // ends the whole loop through the catch below.
                final Long appliedTime = (Long)ds.getValue("APPLIED_TIME");
                String scanTime = "--";
                // Zero or negative times are treated as "not scanned yet" and shown as "--".
                if (appliedTime > 0L) {
                    final String dateFormat = "MMM dd, yyyy";
                    scanTime = DateTime.longdateToString(appliedTime, dateFormat);
                }
                String lastContactTime = "--";
                if (ds.getValue("LAST_CONTACT_TIME") != null) {
                    final Long lastContact = (Long)ds.getValue("LAST_CONTACT_TIME");
                    if (lastContact > 0L) {
                        final String dateFormat = "MMM dd, yyyy";
                        lastContactTime = DateTime.longdateToString(lastContact, dateFormat);
                    }
                }
                // Remarks and their arguments are merged into one display string; both come
                // straight from the collection row.
                final String scanRemarks = I18NUtil.transformRemarks((String)ds.getValue("REMARKS"), (String)ds.getValue("REMARKS_ARGS"));
                // The map keys are the contract with whoever renders this list; renaming one
                // breaks that consumer silently.
                final Hashtable scanDetailHash = new Hashtable();
                scanDetailHash.put("compName", compName);
                scanDetailHash.put("domainName", domainName);
                scanDetailHash.put("osName", osName);
                scanDetailHash.put("scanStatus", scanStatus);
                scanDetailHash.put("scanTime", scanTime);
                scanDetailHash.put("lastContactTime", lastContactTime);
                scanDetailHash.put("scanRemarks", scanRemarks);
                scanDetailList.add(scanDetailHash);
            }
            // The data set is closed only on success; on an exception only the connection is
            // closed in finally.
            ds.close();
        }
        catch (final Exception exp) {
            exp.printStackTrace();
        }
        finally {
            try {
                // If getConnection failed, conn is still null; the resulting NullPointerException
                // is caught and printed just below.
                conn.close();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return scanDetailList;
    }
    
    /**
     * Returns one description map per patch id, in the order of the missing patch list. An id with
     * no description yields a null entry in the list.
     */
    public List getMissingPatchDetails(final Long taskId) throws SyMException {
        final List patchDetailList = new ArrayList();
        // The -1 argument is passed unchanged to getMissingPatchesForTask; its meaning is defined
        // there.
        final Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
        final LinkedHashMap propsH = EPMPatchUtil.getInstance().getMissingPatchDescription(missingPatchList);
        for (int size = missingPatchList.length, i = 0; i < size; ++i) {
            final Long patchId = missingPatchList[i];
            final Hashtable patchDetailHash = (Hashtable)propsH.get(patchId);
            patchDetailList.add(patchDetailHash);
        }
        return patchDetailList;
    }
    
    /**
     * Like getMissingPatchDetails, but each patch map also gets a "dloadStatus" from the most
     * recent history of the task.
     */
    public List getDownloadDetails(final Long taskId) throws SyMException {
        final List patchDetailList = new ArrayList();
        final Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
        final LinkedHashMap propsH = EPMPatchUtil.getInstance().getPatchDescription(missingPatchList);
        final Long historyId = this.getRecentHistoryId(taskId);
        for (int size = missingPatchList.length, i = 0; i < size; ++i) {
            final Long patchId = missingPatchList[i];
            final String dloadStatus = this.getDownloadStatus(patchId, historyId);
            final Hashtable patchDetailHash = (Hashtable)propsH.get(patchId);
            // The map from getPatchDescription is changed in place; a patch id missing from it
            // makes this line throw, and that exception is not caught here.
            patchDetailHash.put("dloadStatus", dloadStatus);
            patchDetailList.add(patchDetailHash);
        }
        return patchDetailList;
    }
    
    /**
     * Returns the translated label of the download status for this patch in this history. With no
     * matching row the "failed" label is used, so "never downloaded" and "failed" look the same.
     * Any exception returns null.
     */
    private String getDownloadStatus(final Long patchId, final Long historyId) {
        String label = "dc.db.config.status.failed";
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDownloadHistory"));
            query.addJoin(new Join("PatchDownloadHistory", "ConfigStatusDefn", new String[] { "STATUS_ID" }, new String[] { "STATUS_ID" }, 2));
            final Criteria criteria = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId, 0);
            final Criteria criteria2 = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"), patchId, 0);
            // Only ConfigStatusDefn columns are selected; the first row is taken, so with several
            // matching rows the choice among them is not defined here.
            final Column hisColumns = Column.getColumn("ConfigStatusDefn", "*");
            query.addSelectColumn(hisColumns);
            query.setCriteria(criteria.and(criteria2));
            final DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Row statusRow = dataObject.getFirstRow("ConfigStatusDefn");
                label = (String)statusRow.get("LABEL");
            }
            return I18N.getMsg(label, new Object[0]);
        }
        catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Builds one row per computer in the deploy collections of the task, with counts of missing,
     * installed and failed patches limited to this task's missing patch list.
     */
    public List getDeployDetails(final Long taskId) throws SyMException {
        final List deployDetailList = new ArrayList();
        Connection conn = null;
        try {
            final Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
            // Installed and failed counts only include records updated after this time, so status
            // from earlier deployments is not counted.
            final long patchInstalledAfterTime = this.getDeploymentCollCreatedTime(taskId);
            final Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, 0);
            final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskHistory"));
            query.addJoin(new Join("TaskHistory", "UpdatedTaskHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, 2));
            query.addJoin(new Join("TaskHistory", "APDDeployCollHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, 2));
            query.addJoin(new Join("APDDeployCollHistory", "CollnToResources", new String[] { "DEPLOY_COLL_ID" }, new String[] { "COLLECTION_ID" }, 2));
            query.addJoin(new Join("CollnToResources", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            query.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
            // Outer joins to branch data: a computer with no branch gets a null "branchOffice",
            // which a Hashtable rejects. That throws and stops the loop through the catch below.
            query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
            query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 1));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final String compName = (String)ds.getValue("NAME");
                final String domainName = (String)ds.getValue("DOMAIN_NETBIOS_NAME");
                final Long resId = (Long)ds.getValue("RESOURCE_ID");
                final Object deployStatusObj = ds.getValue("STATUS");
                // A null status shows "not applicable"; an unknown status id also keeps this
                // label.
                String deployStatus = I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]);
                if (deployStatusObj != null) {
                    final int statusId = (Integer)ds.getValue("STATUS");
                    if (statusId == 12) {
                        deployStatus = I18N.getMsg("dc.patch.apd.viewtaskstatus.Yet_toDeploy", new Object[0]);
                    }
                    else if (statusId == 6) {
                        deployStatus = I18N.getMsg("dc.common.SUCCESS", new Object[0]);
                    }
                    else if (statusId == 7) {
                        deployStatus = I18N.getMsg("dc.db.config.status.failed", new Object[0]);
                    }
                    else if (statusId == 3) {
                        deployStatus = I18N.getMsg("dc.db.config.status.in_progress", new Object[0]);
                    }
                }
                final String branchOffice = (String)ds.getValue("BRANCH_OFFICE_NAME");
                // Three separate queries are run for every computer, so the cost grows with
                // computers times three.
                final int missingCount = this.getMissingCountForRes(resId, missingPatchList);
                final int installedCount = this.getInstalledCountForRes(resId, missingPatchList, patchInstalledAfterTime);
                final int failedCount = this.getFailedCountForRes(resId, missingPatchList, patchInstalledAfterTime);
                final Hashtable deployDetailHash = new Hashtable();
                deployDetailHash.put("compName", compName);
                deployDetailHash.put("domainName", domainName);
                deployDetailHash.put("deployStatus", deployStatus);
                deployDetailHash.put("branchOffice", branchOffice);
                deployDetailHash.put("missingCount", missingCount);
                deployDetailHash.put("installedCount", installedCount);
                deployDetailHash.put("failedCount", failedCount);
                deployDetailList.add(deployDetailHash);
            }
            ds.close();
        }
        catch (final Exception exp) {
            exp.printStackTrace();
        }
        finally {
            try {
                conn.close();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return deployDetailList;
    }
    
    /**
     * Counts rows for this computer among the given patches whose status id is 202. Returns 0 on
     * no rows or on any exception, so errors look like "nothing missing".
     */
    public int getMissingCountForRes(final Long resourceId, final Long[] patchIds) {
        int missingCount = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceId, 0);
            // Operator 8 matches against the whole patch id array; with an empty array the result
            // depends on how the query layer handles an empty list.
            final Criteria criteria2 = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchIds, 8);
            final Criteria criteria3 = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), 202, 0);
            final DataObject missingDO = SyMUtil.getPersistence().get("AffectedPatchStatus", criteria.and(criteria2).and(criteria3));
            if (missingDO != null && !missingDO.isEmpty()) {
                missingCount = missingDO.size("AffectedPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return missingCount;
    }
    
    /**
     * Counts records for this computer, among the given patches, with deploy status 209 and an
     * update time past patchInstalledAfterTime (operator 4). Errors give 0.
     */
    public int getInstalledCountForRes(final Long resourceId, final Long[] patchIds, final long patchInstalledAfterTime) {
        int installCount = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
            final Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchIds, 8);
            final Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), (Object)patchInstalledAfterTime, 4);
            final Criteria criteria4 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 209, 0);
            final DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria2).and(criteria3).and(criteria4));
            if (installDO != null && !installDO.isEmpty()) {
                installCount = installDO.size("InstallPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return installCount;
    }
    
    /**
     * Same filter as getInstalledCountForRes but for deploy status 206; both must keep the same
     * time rule so the two counts stay comparable.
     */
    public int getFailedCountForRes(final Long resourceId, final Long[] patchIds, final long patchInstalledAfterTime) {
        int failedCount = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
            final Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchIds, 8);
            final Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), (Object)patchInstalledAfterTime, 4);
            final Criteria criteria4 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 206, 0);
            final DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria2).and(criteria3).and(criteria4));
            if (installDO != null && !installDO.isEmpty()) {
                failedCount = installDO.size("InstallPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return failedCount;
    }
    
    /**
     * Builds one map per missing patch with counts of missing, installed and failed computers
     * among the targets of the latest deploy collection. Any exception returns the maps built so
     * far.
     */
    public List getPatchDeployDetails(final Long taskId) throws SyMException {
        final List patchDeployDetailList = new ArrayList();
        try {
            final Long[] missingPatchList = this.getMissingPatchesForTask(taskId, -1);
            final LinkedHashMap propsH = EPMPatchUtil.getInstance().getPatchDescription(missingPatchList);
            final long patchInstalledAfterTime = this.getDeploymentCollCreatedTime(taskId);
            final Long historyId = this.getRecentHistoryId(taskId);
            // The target computers come only from the most recent history's deploy collection, not
            // from every history of the task.
            final Long deployCollId = this.getDeployCollIdFromHistoryId(historyId);
            final List resIds = CollectionUtil.getTargetResourceIds(deployCollId);
            for (int size = missingPatchList.length, i = 0; i < size; ++i) {
                final Long patchId = missingPatchList[i];
                final Hashtable patchDetailHash = (Hashtable)propsH.get(patchId);
                final int missingSys = this.getMissingSysCount(patchId, resIds);
                final int installedSys = this.getInstalledSysCount(patchId, resIds, patchInstalledAfterTime);
                final int failedSys = this.getFailedSysCount(patchId, resIds, patchInstalledAfterTime);
                // The description maps are changed in place, as in getDownloadDetails; a patch id
                // without a description throws and ends the loop.
                patchDetailHash.put("missingSys", missingSys);
                patchDetailHash.put("installedSys", installedSys);
                patchDetailHash.put("failedSys", failedSys);
                patchDeployDetailList.add(patchDetailHash);
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return patchDeployDetailList;
    }
    
    /**
     * Counts target computers that have this patch with status 202; 0 on no rows or any error,
     * including a null resIds list.
     */
    public int getMissingSysCount(final Long patchId, final List resIds) {
        int missingSys = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resIds.toArray(), 8);
            final Criteria criteria2 = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), (Object)patchId, 0);
            final Criteria criteria3 = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), 202, 0);
            final DataObject missingDO = SyMUtil.getPersistence().get("AffectedPatchStatus", criteria.and(criteria2).and(criteria3));
            if (missingDO != null && !missingDO.isEmpty()) {
                missingSys = missingDO.size("AffectedPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return missingSys;
    }
    
    /**
     * Counts target computers where this patch has deploy status 209 and was updated after
     * patchInstalledAfterTime; 0 on no rows or any error.
     */
    public int getInstalledSysCount(final Long patchId, final List resIds, final long patchInstalledAfterTime) {
        int installedSys = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resIds.toArray(), 8);
            final Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), (Object)patchId, 0);
            final Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), (Object)patchInstalledAfterTime, 4);
            final Criteria criteria4 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 209, 0);
            final DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria2).and(criteria3).and(criteria4));
            if (installDO != null && !installDO.isEmpty()) {
                installedSys = installDO.size("InstallPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return installedSys;
    }
    
}
