/*
 * Narrows the file type report tables by request parameters, ANDing each filter into one criteria.
 * The domain, branch and custom group filters apply to any view. Drive and category filters target
 * the table that belongs to InvFileScanSummary or InvFileTypesSummary. Each filter is skipped when
 * its parameter is absent or "all". The result goes on the query before the parent's setCriteria.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvFileTypeReportTRAction extends DCTableRetrieverAction {
	static String className = InvFileTypeReportTRAction.class.getName();
	static Logger logger = Logger.getLogger(className);
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
    	logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvSWReportsTRAction"); 
        HttpServletRequest request = viewCtx.getRequest();
        Criteria crit = null;
		String domainName = request.getParameter("domain");
		String viewName   = viewCtx.getUniqueId();
		// The domain filter is skipped for null, empty or exactly lowercase "all".
		if(domainName != null && !"".equals(domainName) && !"all".equals(domainName)){
    		  crit  = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
		}
		String branch = request.getParameter("branch");
		// Unlike domain, an empty branch still filters, and only lowercase "all" is skipped.
		if(branch != null && !"all".equals(branch)){
			// Combined with the domain filter whenever both are given.
			// The custom group below is combined with both the same way.
			Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"), branch, QueryConstants.EQUAL);
			crit = crit == null ? branchCrit : crit.and(branchCrit);
		}
		String customgroup = request.getParameter("customgroup");
		String ruleName = request.getParameter("category");
    	String drive    = request.getParameter("drive");
		
		// The inner join to group membership is added only when a group is chosen, so unfiltered
		// queries stay without it. The criteria then keeps that group's members.
		if(customgroup != null && !"".equals(customgroup) && !"all".equalsIgnoreCase(customgroup))
        {
            selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel",new String[] {"RESOURCE_ID"}, new String[] {"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria groupCrit = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"), customgroup, QueryConstants.EQUAL);
            crit = crit == null ? groupCrit : crit.and(groupCrit);
        }
		
		if (viewName.equalsIgnoreCase("InvFileScanSummary")) {
			if(drive != null && !"".equals(drive) && !"all".equalsIgnoreCase(drive)) {
				// Splits on commas, trimming spaces, so "C: , D:" becomes ["C:", "D:"] for an IN
				// match. Without a drive, rows stored under the literal "all" are matched.
				String driveArr[] = drive.split("\\s*,\\s*");
	    		Criteria driveCrit = new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), driveArr, QueryConstants.IN, false);
	    		crit = crit == null ? driveCrit : crit.and(driveCrit);
	    	}
	    	else {
	    		Criteria driveCrit = new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), "all", QueryConstants.EQUAL, false);
	    		crit = crit == null ? driveCrit : crit.and(driveCrit);
	    	}
			
			if(ruleName != null && !"".equals(ruleName) && !"all".equalsIgnoreCase(ruleName)) {
				// In this view, category holds rule names. In InvFileTypesSummary the same
				// parameter holds file extensions.
				String ruleNameArr[] = ruleName.split("\\s*,\\s*");
				Criteria ruleCrit = new Criteria(Column.getColumn("InvFileScanRules", "RULE_NAME"), ruleNameArr, QueryConstants.IN, false);
				crit = crit == null ? ruleCrit : crit.and(ruleCrit);
			}
		}
		else if (viewName.equalsIgnoreCase("InvFileTypesSummary")) {
			if(drive != null && !"".equals(drive) && !"all".equalsIgnoreCase(drive)) {
				String driveArr[] = drive.split("\\s*,\\s*");
	    		Criteria driveCrit = new Criteria(Column.getColumn("InvComputerFileTypesSummary", "LOGICAL_DRIVE"), driveArr, QueryConstants.IN, false);
	    		crit = crit == null ? driveCrit : crit.and(driveCrit);
	    	}
	    	else {
	    		Criteria driveCrit = new Criteria(Column.getColumn("InvComputerFileTypesSummary", "LOGICAL_DRIVE"), "all", QueryConstants.EQUAL, false);
	    		crit = crit == null ? driveCrit : crit.and(driveCrit);
	    	}
			
			if(ruleName != null && !"".equals(ruleName) && !"all".equalsIgnoreCase(ruleName)) {
				String ruleNameArr[] = ruleName.split("\\s*,\\s*");
				Criteria extCrit = new Criteria(Column.getColumn("InvFileTypes", "FILE_EXTENSION"), ruleNameArr, QueryConstants.IN, false);
				crit = crit == null ? extCrit : crit.and(extCrit);
			}
		}
		
		// When no parameter applies, crit stays null.
		selectQuery.setCriteria(crit);
		String scheduleID	=	request.getParameter("scheduleID");
		super.setCriteria(selectQuery,viewCtx);
	}
}
