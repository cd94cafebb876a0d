/*
 * Supplies SQL text for placeholder variables in an inventory report view that is built from a SQL
 * string, and logs the final SQL. For the InvComputersBySoftware view, getVariableValue returns
 * three fragments: the multiple-software subquery filter (MULTIPLESW), the customer, domain,
 * branch or custom-group scope filter (CustomGRPCRI), and the superclass criteria with " and " in
 * front (SCRITERIA). Scheduled reports that are not custom ones take these inputs from saved state
 * rather than from request parameters. replaceEmptyCri turns comparisons that have no right-hand
 * value into comparisons with an empty string literal. getComparatorVal reads the comparator
 * stored for a scheduled report's SWNAME placeholder.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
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
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/*
 * Handles View, corresponding to the particular query for Inventory reports. 
 */
public class InvSoftwareAuditViewController extends DCSqlViewController {

	public static final String NOT_IN = "not in";
	public static final String IN = "in";
	public static final String NOT_LIKE = "not like";
	public static final String LIKE = "like";
	public static final String NOTLIKE = "notlike";
	/**
	 * The *_CHECK values are plain text for contains(). The matching values without _CHECK are
	 * regular expressions for replaceAll, where \\) escapes the parenthesis.
	 */
	public static final String NOT_EQUAL_WITHOUT_QUOTE_CHECK = "!= )";
	public static final String NOT_EQUAL_WITHOUT_QUOTE = "!= \\)";
	public static final String NOT_EQUAL_WITH_QUOTE = "!= ''\\)";
	public static final String EQUAL_WITHOUT_QUOTE = "= \\)";
	public static final String EQUAL_WITHOUT_QUOTE_CHECK = "= )";
	public static final String EQUAL_WITH_QUOTE = "= ''\\)";
	public static final String AND_STR = " and ";
	static String className = InvSoftwareAuditViewController.class.getName();
	static Logger logger = Logger.getLogger(className);
	public static final String RESOURCEIDVAR = " (Resource.Resource_ID ";

	/**
	 * Opens a parenthesised fragment with the SQL returned by InvDBUtil; getVariableValue passes
	 * it to constructMultipleSWSubQuery together with the criteria list.
	 */
	private String getSQLStrConst() {
		return " ("
				+ InvDBUtil.getInstance().getManagedComputerInvSWInstalledSQL() + " ";
	}

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		// The superclass value is read once, up front. It is used for SCRITERIA and is also the
		// fallback return value for every other view and variable.
		String scrit = super.getVariableValue(viewCtx, variableName);
		String crit = "";
		String uniqueID = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		logger.log(Level.INFO, "Inventory Management : ViewName : " + uniqueID);
		String sqlStr = getSQLStrConst();
		// String.valueOf turns a missing parameter into the text "null", so the equalsIgnoreCase
		// checks below never throw.
		String isScheduleReport = String.valueOf(request.getParameter("isScheduledReport"));
		String scheduleId = String.valueOf(request.getParameter("scheduleID"));
		logger.log(Level.INFO, "Inventory Management : ViewName : " + uniqueID);
		SYMClientUtil.getLoginId(request);
		if ("InvComputersBySoftware".equals(uniqueID)) {
			String branchOffice = request.getParameter("branch");
			String domain = request.getParameter("domain");
			if (domain != null) {
				domain = URLDecoder.decode(domain);
			}
			String customGroup = request.getParameter("customGroup");

			if (variableName.equals("SCRITERIA")) {
				return " and " + scrit;
			} else if (variableName.equals("MULTIPLESW")) {
				String criteriaList = request.getParameter("criteriaList");
				try {
					// Non-custom scheduled runs rebuild the software criteria from the stored
					// criteriaJSON state and the viewId, ignoring any criteriaList request
					// parameter.
					if (isScheduleReport.equalsIgnoreCase("true") && !ReportCriteriaUtil.getInstance().isCustomScheduleReport(scheduleId)) {
						String criteriaJSONString = (String) viewCtx.getStateParameter("criteriaJSON");
						String viewId = request.getParameter("viewId");
						criteriaList = InvSWUtils.getComputerWithOrWithoutSoftwareCriteria(criteriaJSONString, viewId, "SWNAME");
					}
					if (criteriaList != null && !criteriaList.trim().isEmpty()) {
						crit = InvSWUtils.constructMultipleSWSubQuery(criteriaList, sqlStr);
					} else {
						// "1=1" keeps the surrounding SQL valid when no software criteria were
						// given.
						crit = "1=1";
					}
				} catch (Exception e) {
					SyMLogger.error(logger, "InvSoftwareAuditViewController", "getVariableVale", "Exception occurred while constructing criteria for comptuer with/without specific software report .. ", e);
				}
				logger.log(Level.INFO, "criteria: " + crit);
				return crit;
			} else if (variableName.equals("CustomGRPCRI"))
			{
				String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
				if (isScheduleReport.equalsIgnoreCase("true") && !ReportCriteriaUtil.getInstance().isCustomScheduleReport(scheduleId)) {
					scrit = super.getVariableValue(viewCtx, variableName);
					if (scrit != null && !scrit.trim().equalsIgnoreCase("")) {
						// The saved criteria may contain comparisons with an empty right-hand
						// side. These are rewritten before the customer criteria is appended with
						// " and ".
						scrit = replaceEmptyCri(scrit);
						return " and " + scrit + (customerCrit.equals("") ? "" : " and " + customerCrit);
					}
					return customerCrit.equals("") ? "" : " and " + customerCrit;
				} else {
					if (!customerCrit.equals("")) {
						crit = " and " + customerCrit;
					}
					// Only the first scope filter present is applied, in the order domain, branch,
					// custom group. Single quotes in the domain are doubled, so O'Neil becomes
					// 'O''Neil' inside the SQL literal.
					if (domain != null&& !"all".equals(domain)) {
						crit = crit + " and Resource.DOMAIN_NETBIOS_NAME=" + DBUtil.getConditionPrefix() + "'" + domain.replace("'", "''") + "'";
					} else if (branchOffice != null && !branchOffice.equals("")) {
						// An empty branch is skipped by the check above, but a non-numeric value
						// makes new Long throw NumberFormatException.
						Long branchID = new Long(branchOffice);
						crit = crit + " and BranchMemberResourceRel.BRANCH_OFFICE_ID=" + branchID + " ";
					} else if (customGroup != null && !"all".equals(customGroup)) {
						Long customGRPID = new Long(customGroup);
						crit = crit + " and CustomGroupMemberRel.GROUP_RESOURCE_ID=" + customGRPID + " ";
					}
					logger.log(Level.INFO, " Domain = " + domain + " branchoffice " + branchOffice + " customGroup " + customGroup);
					return crit;
				}
			}
		}
		// Other views and variables fall through here, and a null superclass value becomes an
		// empty string.
		if (scrit == null) {
			scrit = "";
		}
		return scrit;
	}

	/**
	 * Example: "Software.NAME != )" becomes "Software.NAME != '')" and "Software.NAME = )" becomes
	 * "Software.NAME = '')". Every occurrence is replaced, not only the first.
	 */
	private String replaceEmptyCri(String criteria) {
		if(criteria.contains(NOT_EQUAL_WITHOUT_QUOTE_CHECK)) {
			criteria = criteria.replaceAll(NOT_EQUAL_WITHOUT_QUOTE,NOT_EQUAL_WITH_QUOTE);
		}
		if(criteria.contains(EQUAL_WITHOUT_QUOTE_CHECK)) {
			criteria = criteria.replaceAll(EQUAL_WITHOUT_QUOTE,EQUAL_WITH_QUOTE);
		}
		return criteria;
	}
	
	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception{
		// Logs the generated SQL and then returns the superclass's SQL string unchanged.
		logger.info("Final SQL for the report is "+ super.getSQLString(viewCtx));
		return super.getSQLString(viewCtx);
	}
	
    /**
     * Joins the stored criteria columns to the schedule link table and the placeholder table. It
     * then keeps the rows for the given schedule, view id 1138 and placeholder SWNAME.
     */
    private String getComparatorVal(String scheduleId)
    {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CriteriaColumnDetails"));
		selectQuery.addJoin(new Join("CriteriaColumnDetails", "SRToCriteriaRel", new String[]
		{
			"CRITERIA_COLUMN_ID"
		}, new String[]
		{
			"CRITERIA_COLUMN_ID"
		}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("CriteriaColumnDetails", "PlaceHolderToCRColumnRel", new String[]
		{
			"COLUMN_ID"
		}, new String[]
		{
			"COLUMN_ID"
		}, Join.INNER_JOIN));
		Criteria criteria = new Criteria(new Column("SRToCriteriaRel", "SCHEDULE_REP_ID"), scheduleId, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(new Column("PlaceHolderToCRColumnRel", "VIEW_ID"), new Integer(1138), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(new Column("PlaceHolderToCRColumnRel", "PLACE_HOLDER"), "SWNAME", QueryConstants.EQUAL));
		selectQuery.addSelectColumn(new Column("CriteriaColumnDetails", "CRITERIA_COLUMN_ID"));
		selectQuery.addSelectColumn(new Column("CriteriaColumnDetails", "COLUMN_ID"));
		selectQuery.addSelectColumn(new Column("CriteriaColumnDetails", "COMPARATOR"));
		selectQuery.setCriteria(criteria);
		try
		{
			DataObject dataObject = DataAccess.get(selectQuery);
			if (dataObject != null && !dataObject.isEmpty())
			{
				// getRow returns the first CriteriaColumnDetails row, so if several rows match
				// only one comparator is returned. With no match or a DataAccessException the
				// method returns null.
				Row row = dataObject.getRow("CriteriaColumnDetails");
				return row.get("COMPARATOR").toString();
			}
		}
		catch (DataAccessException e)
		{
			logger.severe("Exception while getting comparator is  " + e);
		}
		return null;
    }
}
