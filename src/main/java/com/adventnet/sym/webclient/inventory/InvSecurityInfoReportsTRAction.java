/*
 * Builds the query behind inventory security reports on antivirus, BitLocker, BitLocker recovery
 * keys, firewall, TPM and FileVault data, and picks its behaviour from the view's unique id.
 * fetchAndCacheSelectQuery runs first and adds the extra column and joins that the BitLocker view
 * needs. setCriteria then reads request parameters and combines them into one Criteria with AND:
 * the shared scope filters (domain, branch, custom group) come first, then the status filters for
 * the current view. For scheduled reports with custom criteria it adds the custom-group joins
 * those criteria refer to, and it ends by passing the query to the superclass's setCriteria.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSecurityInfoReportsTRAction extends DCTableRetrieverAction {
    static String className = InvSecurityInfoReportsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        // Starts from the query the superclass returns. Only the InvBitlockerReport view is
        // changed; every other view gets that query back as it is.
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        String viewName = viewCtx.getUniqueId();
        if(viewName.equalsIgnoreCase("InvBitlockerReport")){
            Column column = new Column("InvLogicalDisk","SIZE_GB","InvLogicalDisk.SIZE_GB");
            selectQuery.addSelectColumn(column);
            // This join and the one below link each computer to its logical disks, so the
            // BitLocker rows can show the size of the drive they describe.
            selectQuery.addJoin(new Join("InvComputer","InvHWComponent",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
            // The disk row must belong to the hardware component, and its NAME must equal the
            // BitLocker drive letter. The condition also names InvBitlockerStatus, so that table
            // must already be part of the superclass query.
            Criteria criteria = new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"), Column.getColumn("InvLogicalDisk", "COMPONENT_ID"), QueryConstants.EQUAL); 
            criteria = criteria.and(new Criteria(Column.getColumn("InvBitlockerStatus", "LOGICAL_DRIVE"), Column.getColumn("InvLogicalDisk", "NAME"), QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("InvHWComponent","InvLogicalDisk",criteria,Join.INNER_JOIN));
        }
        return selectQuery;
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvSWReportsTRAction");
        HttpServletRequest request = viewCtx.getRequest();
        // Collects every filter. The first filter that applies becomes the root, and each later
        // one is joined to it with AND, as in the ternaries below.
        Criteria crit= null;
        String domainName = request.getParameter("domain");
        String viewName = viewCtx.getUniqueId();
        if (domainName != null && domainName!= "" && !"all".equals(domainName)) {
            crit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName,
                    QueryConstants.EQUAL, false);
            // The query gets this domain-only criteria now, but the combined crit set further down
            // replaces it.
            selectQuery.setCriteria(crit);
        }
        String branch=request.getParameter("branch");
        if (branch != null && !"all".equals(branch)) {
            Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"),
                    branch, QueryConstants.EQUAL);
            crit = (crit == null) ? branchCrit : crit.and(branchCrit);
        }
        String customgroup=request.getParameter("customgroup");
        // A custom-group filter needs an inner join to CustomGroupMemberRel, so only member
        // resources stay in the result.
        if (customgroup!=null && customgroup != "" && !"all".equals(customgroup)) {
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" },
                    new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria cgCrit = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customgroup,
                    QueryConstants.EQUAL, false);
            crit = (crit == null) ? cgCrit : crit.and(cgCrit);
        }
        String protectionStatus = request.getParameter("pStatus");
        String licenseStatus = request.getParameter("lStatus");
        String fwType = request.getParameter("fwType");

        if (viewName.equalsIgnoreCase("InvAntiVirusReport")) {
            // Boolean.valueOf gives false for a missing or non-"true" value. Both flags therefore
            // default to false, which switches off the extra exclusions below.
            Boolean isCustomizedDisabled = Boolean.valueOf(SyMUtil.getSyMParameter("DPO_AV_DATA_CUSTOMIZE"));
            Boolean isFromDPO = Boolean.valueOf(request.getParameter("isFromDPO"));
            if (protectionStatus != null && protectionStatus != "" && !"all".equals(protectionStatus)) {
                Criteria protectionCrit= new Criteria(Column.getColumn("InvAntivirusStatus", "PROTECTION_STATUS"),protectionStatus,QueryConstants.EQUAL,false);
                // Coming from the DPO page without the customization parameter set removes every
                // computer that has any antivirus row with PROTECTION_STATUS "Enabled". Example: a
                // computer with one Enabled and one Disabled product matches pStatus=Disabled
                // through its Disabled row, but the NOT IN subquery removes it.
                if (isFromDPO && !isCustomizedDisabled) {
                    SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
                    subSQ.addSelectColumn(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"));
                    Criteria protectionCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "PROTECTION_STATUS"), "Enabled", QueryConstants.EQUAL);
                    subSQ.setCriteria(protectionCriteria);
                    subSQ.setDistinct(true);
                    // The distinct COMPUTER_ID subquery is wrapped as a derived column so it can
                    // be the right-hand side of the NOT IN comparison.
                    DerivedColumn protectionCol = new DerivedColumn("COMPUTER_ID", subSQ);
                    Criteria criteria = new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"), protectionCol, QueryConstants.NOT_IN);
                    protectionCrit = protectionCrit.and(criteria);
                }
                crit = (crit == null) ? protectionCrit : crit.and(protectionCrit);
            }
            if (licenseStatus != null && licenseStatus != "") {
                Criteria licenseCrit = new Criteria(Column.getColumn("InvAntivirusStatus", "LICENSE_STATUS"),
                        licenseStatus, QueryConstants.EQUAL, false);
                // The same DPO rule applies to license status. A computer is dropped if any of its
                // products is both "Enabled" and "Up to Date", even when another product matches
                // the requested license status.
                if (isFromDPO && !isCustomizedDisabled) {
                    SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
                    subSQ.addSelectColumn(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"));
                    Criteria protectionCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "PROTECTION_STATUS"), "Enabled", QueryConstants.EQUAL, false);
                    Criteria licenseCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "LICENSE_STATUS"), "Up to Date", QueryConstants.EQUAL, false);
                    subSQ.setCriteria(protectionCriteria.and(licenseCriteria));
                    subSQ.setDistinct(true);
                    DerivedColumn licenseColumn = new DerivedColumn("COMPUTER_ID", subSQ);
                    Criteria criteria = new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"), licenseColumn, QueryConstants.NOT_IN);
                    licenseCrit = licenseCrit.and(criteria);
                }
                crit = (crit == null) ? licenseCrit : crit.and(licenseCrit);
            }
        } else if (viewName.equalsIgnoreCase("InvBitlockerReport")) {
            if (protectionStatus != null && protectionStatus != "" && !"all".equals(protectionStatus)) {
                Criteria protectionCrit= new Criteria(Column.getColumn("InvBitlockerStatus", "PROTECTION_STATUS"),protectionStatus,QueryConstants.EQUAL,false);
                crit = (crit == null) ? protectionCrit : crit.and(protectionCrit);
            }
        } else if (viewName.equalsIgnoreCase("InvBitlockerRecoveryKeyByComputer")) {
            String computerID = request.getParameter("RESOURCE_ID");
        		String driveName = request.getParameter("driveName");
            // If no RESOURCE_ID is given, the filter uses -1 instead of skipping the computer
            // filter. A non-numeric value makes new Long throw NumberFormatException.
            if(computerID==null) computerID = "-1";
            Criteria computerCri = new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "COMPUTER_ID"), (new Long(computerID)), QueryConstants.EQUAL,false);
            crit = (crit == null) ? computerCri : crit.and(computerCri);
        		// crit cannot be null here because the computer criterion was just added, so
        		// calling and on it directly is fine.
        		if(driveName!=null){
        			Criteria driveCri = new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "LOGICAL_DRIVE"), driveName, QueryConstants.EQUAL,false);
        			crit = crit.and(driveCri);
        		}
	    } else if (viewName.equalsIgnoreCase("InvFirewallReport")) {
            if (protectionStatus != null && protectionStatus != "" && !"all".equals(protectionStatus)) {
                Criteria protectionCrit= new Criteria(Column.getColumn("InvFirewallStatus", "PROTECTION_STATUS"),protectionStatus,QueryConstants.EQUAL,false);
                crit = (crit == null) ? protectionCrit : crit.and(protectionCrit);
            }
            // externalOnly narrows the report to rows whose firewall PROTECTION_STATUS is
            // "Disabled". It combines with any pStatus filter above.
            if (fwType != null && fwType != "" && fwType.equalsIgnoreCase("externalOnly")) {
                Criteria protectionCrit= new Criteria(Column.getColumn("InvFirewallStatus", "PROTECTION_STATUS"),"Disabled",QueryConstants.EQUAL,false);
                crit = (crit == null) ? protectionCrit : crit.and(protectionCrit);
            }
            // windowsOnly keeps computers where at least one Windows firewall profile (public,
            // domain or standard) is "Disabled".
            if (fwType != null && fwType != "" && fwType.equalsIgnoreCase("windowsOnly")) {
                Criteria publicCrit= new Criteria(Column.getColumn("InvWindowsFirewallStatus", "PUBLIC_PROFILE_STATUS"),"Disabled",QueryConstants.EQUAL,false);
                Criteria domainCrit= new Criteria(Column.getColumn("InvWindowsFirewallStatus", "DOMAIN_PROFILE_STATUS"),"Disabled",QueryConstants.EQUAL,false);
                Criteria stdCrit= new Criteria(Column.getColumn("InvWindowsFirewallStatus", "STANDARD_PROFILE_STATUS"),"Disabled",QueryConstants.EQUAL,false);
                Criteria protectionCrit = publicCrit.or(domainCrit).or(stdCrit);
                crit = (crit == null) ? protectionCrit : crit.and(protectionCrit);
            }
        } else if(viewName.equalsIgnoreCase("InvTPMReport")){
            if(protectionStatus!=null && protectionStatus!="" && !"all".equals(protectionStatus)){
                // For this view pStatus must be an integer string. For example "1" matches
                // IS_ENABLED = 1, and a non-numeric value throws NumberFormatException.
                Criteria statusCrit = new Criteria(Column.getColumn("InvTPM", "IS_ENABLED"),(Integer.parseInt(protectionStatus)),QueryConstants.EQUAL,false);
                crit = (crit == null) ? statusCrit : crit.and(statusCrit);
            }
        } else if(viewName.equalsIgnoreCase("InvMacFileVaultReport")){
        	if(protectionStatus!=null && protectionStatus!="" && !"all".equals(protectionStatus)){
        		Criteria statusCrit = new Criteria(Column.getColumn("InvMacFileVaultStatus", "FILEVAULT_STATUS"),protectionStatus,QueryConstants.EQUAL,false);
                crit = (crit == null) ? statusCrit : crit.and(statusCrit);
        	}
        }
        // Installs the combined filter. It replaces the domain-only criteria set earlier.
        selectQuery.setCriteria(crit);
        String scheduleId = request.getParameter("scheduleID");
        // Only applies when the schedule has custom criteria and the request is a scheduled-report
        // run.
        if (ReportCriteriaUtil.getInstance().hasCustomScheduleCriteria(scheduleId) && InvUtil.getInstance().isScheduleReport(request)) {
            String criteriaList = ReportCriteriaUtil.getInstance().getScheduleReportCriteriaString(scheduleId);
            logger.log(Level.INFO, "Criteria : {0}", criteriaList);
            // Custom criteria that name CGResource.NAME need a path from each resource to its
            // custom group's own Resource row. The third join adds that row under the alias
            // CGResource so the column can be resolved.
            if(criteriaList.contains("CGResource.NAME")){
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "CustomGroup", "CGResource", Join.INNER_JOIN));
            }
        }
        // Runs after all local changes, so the superclass sees the fully filtered query.
        super.setCriteria(selectQuery,viewCtx);
    }
}
