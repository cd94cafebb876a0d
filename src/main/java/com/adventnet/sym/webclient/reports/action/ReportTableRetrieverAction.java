/*
 * Extends the shared table retriever so that report views get report-specific SQL. A numeric
 * report id picks which derived-table joins are added when the query is fetched, and which
 * criteria are added before the base class applies its own. The id comes from the selectedTreeElem
 * parameter, or else from the view's id. fetchAndCacheSelectQuery joins aggregate subqueries over
 * group-membership and GPO-link tables. setCriteria routes by id range to ReportSelectQueryUtil,
 * then ANDs OS-type and domain filters onto any criteria already present. getParamsHash turns a
 * fixed list of request parameters, with defaults, into the filter table those helpers receive.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.report.ReportSelectQueryUtil;
import com.adventnet.sym.server.report.ReportsCriteriaUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.reports.SYMReportUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportTableRetrieverAction extends DCTableRetrieverAction {
	private Logger logger = Logger.getLogger(ReportTableRetrieverAction.class.getName());

	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		// A query that already contains a subquery is returned untouched. Every branch below adds
		// a derived-table subquery, so this check keeps a second one from being joined on.
		SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
		if(selectQuery.containsSubQuery()){
			return selectQuery;
		}
		try{
			HttpServletRequest request = viewCtx.getRequest();
			String reportType    = request.getParameter("selectedTreeElem");
			Object viewName = request.getAttribute("VIEW_CTX");
			// The view is looked up by the VIEW_CTX request attribute when present, otherwise by
			// the view context's string form; with no view id, no join is added.
			Integer viewID = SYMReportUtil.getViewID((viewName == null ? viewCtx.toString() : viewName.toString()));
			if(viewID != null){
				// An explicit selectedTreeElem wins over the view id. Since viewID is non-null
				// here, reportType cannot be null after this line, but it may still be "" or
				// "null", which the next check rejects.
				reportType = reportType == null ? String.valueOf(viewID) : reportType;
				if( (reportType != null ) && !(reportType.equals("")) && !(reportType.equalsIgnoreCase("null"))){
					// A non-numeric value throws NumberFormatException before any join is added;
					// the catch at the end logs it and the query from super is returned unchanged.
					int reportConst              = (Integer.parseInt(reportType));
					if(reportConst == 117) {
						Table adUserTable = Table.getTable("ADUser");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADGroupMemberRel"));
						subSQ.addSelectColumn(Column.getColumn("ADGroupMemberRel", "RESOURCE_ID"));
						// The count column is aliased GROUP_RESOURCE_ID, so in the derived table
						// that name holds a per-user group count, not a group id.
						Column column_group_resource_id = Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID").count();
						column_group_resource_id.setColumnAlias("GROUP_RESOURCE_ID");
						subSQ.addSelectColumn(column_group_resource_id);
						// only users that are members of more than one group
						Criteria crit = new Criteria(column_group_resource_id, new Integer(1), QueryConstants.GREATER_THAN);
						List list = new ArrayList();
						Column groupByCol =  Column.getColumn("ADGroupMemberRel", "RESOURCE_ID");
						list.add(groupByCol);
						// The criteria given to GroupByClause filters grouped rows on the count.
						// For example, a user with rows for groups A and B counts 2 and passes,
						// while a user in only A counts 1 and is dropped.
						GroupByClause groupBy = new GroupByClause(list , crit);
						subSQ.setGroupByClause(groupBy);
						DerivedTable dtab =  new DerivedTable("ADGroupMemberRel",subSQ);
						// The inner join on RESOURCE_ID keeps only ADUser rows that survive the
						// subquery's count filter.
						selectQuery.addJoin(new Join(adUserTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
					}else if(reportConst == 300 || reportConst == 305 || reportConst == 306 || reportConst == 308 || reportConst == 309) {
						ReportSelectQueryUtil.getInstance().setQueryforGroupQuery(selectQuery);
					}else if(reportConst == 301){
						Table adGroupTable = Table.getTable("ADGroup");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADGroupMemberRel"));
						subSQ.addJoin(new Join("ADGroupMemberRel", "ADComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
						subSQ.addJoin(new Join("ADGroupMemberRel", "ADFSP", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
						// ADGroup is joined under the alias ADGroupToRel, which is the name the
						// GROUP_COUNT column refers to. This keeps it apart from the outer ADGroup
						// table that the derived table is joined to.
						subSQ.addJoin(new Join("ADGroupMemberRel","ADGroup", new String [] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},"ADGroupMemberRel","ADGroupToRel",Join.LEFT_JOIN));
						subSQ.addJoin(new Join("ADGroupMemberRel", "ADUser", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
						subSQ.addSelectColumn(Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID"));
						// Each member row left-joins to at most one matching type table, and COUNT
						// skips nulls, so each per-type count tallies only members found in that
						// table. For example, a group with two users and one computer yields
						// USER_COUNT 2, COMPUTER_COUNT 1, GROUP_COUNT 0, FSP_COUNT 0 and
						// TOTAL_COUNT 3.
						Column column_ad_user_resource_id = Column.getColumn("ADUser", "RESOURCE_ID").count();
						column_ad_user_resource_id.setColumnAlias("USER_COUNT");
						subSQ.addSelectColumn(column_ad_user_resource_id);
						Column column_ad_computer_resource_id = Column.getColumn("ADComputer", "RESOURCE_ID").count();
						column_ad_computer_resource_id.setColumnAlias("COMPUTER_COUNT");
						subSQ.addSelectColumn(column_ad_computer_resource_id);
						Column column_ad_group_to_rel_resource_id = Column.getColumn("ADGroupToRel", "RESOURCE_ID").count();
						column_ad_group_to_rel_resource_id.setColumnAlias("GROUP_COUNT");
						subSQ.addSelectColumn(column_ad_group_to_rel_resource_id);
						Column column_ADFSP_resource_id = Column.getColumn("ADFSP", "RESOURCE_ID").count();
						column_ADFSP_resource_id.setColumnAlias("FSP_COUNT");
						subSQ.addSelectColumn(column_ADFSP_resource_id);
						// TOTAL_COUNT counts every membership row of the group, whatever table the
						// member is in.
						Column column_ad_group_member_rel_resource_id = Column.getColumn("ADGroupMemberRel", "RESOURCE_ID").count();
						column_ad_group_member_rel_resource_id.setColumnAlias("TOTAL_COUNT");
						subSQ.addSelectColumn(column_ad_group_member_rel_resource_id);
						List list = new ArrayList();
						Column groupByCol =  Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
						list.add(groupByCol);
						GroupByClause groupBy = new GroupByClause(list);
						subSQ.setGroupByClause(groupBy);
						DerivedTable dtab =  new DerivedTable("ADGroupMemberRel",subSQ);
						// The inner join on RESOURCE_ID = GROUP_RESOURCE_ID drops groups with no
						// rows in ADGroupMemberRel.
						selectQuery.addJoin(new Join(adGroupTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));				       
					}else if(reportConst == 303){
						Table adGroupTable = Table.getTable("ADGroup");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADGroupMemberRel"));
						subSQ.addSelectColumn(Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID"));
						// The member count is aliased RESOURCE_ID, so inside the derived table
						// that name holds a count per group.
						Column column_resource_id = Column.getColumn("ADGroupMemberRel", "RESOURCE_ID").count();
						column_resource_id.setColumnAlias("RESOURCE_ID");
						subSQ.addSelectColumn(column_resource_id);						
						List list = new ArrayList();
						Column groupByCol =  Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
						list.add(groupByCol);
						GroupByClause groupBy = new GroupByClause(list);
						subSQ.setGroupByClause(groupBy);
						DerivedTable dtab =  new DerivedTable("ADGroupMemberRel",subSQ);
						// A left join, unlike the other branches, keeps groups that have no
						// members; their count column comes back null rather than 0.
						selectQuery.addJoin(new Join(adGroupTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));				
					}else if(reportConst == 601 || reportConst == 600 || reportConst == 603 || reportConst == 604) {
						ReportSelectQueryUtil.getInstance().setQueryforOUQuery(selectQuery);
					}else if(reportConst == 717){
						Table adOUTable = Table.getTable("ADOU");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADContainerGPOLink"));
						subSQ.addSelectColumn(Column.getColumn("ADContainerGPOLink", "CONTAINER_RESOURCE_ID"));
						// The per-container count of linked GPOs reuses the name GPO_RESOURCE_ID
						// as its alias.
						Column column_gpo_resource_id = Column.getColumn("ADContainerGPOLink", "GPO_RESOURCE_ID").count();
						column_gpo_resource_id.setColumnAlias("GPO_RESOURCE_ID");
						subSQ.addSelectColumn(column_gpo_resource_id);						
						List list = new ArrayList();
						Column groupByCol =  Column.getColumn("ADContainerGPOLink", "CONTAINER_RESOURCE_ID");
						list.add(groupByCol);
						GroupByClause groupBy = new GroupByClause(list);
						subSQ.setGroupByClause(groupBy);
						DerivedTable dtab =  new DerivedTable("ADContainerGPOLink",subSQ);
						// The inner join keeps only OUs that have at least one row in
						// ADContainerGPOLink.
						selectQuery.addJoin(new Join(adOUTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"CONTAINER_RESOURCE_ID"}, Join.INNER_JOIN));				
					}else if(reportConst == 718){						
						Table groupPolicyObjectTable = Table.getTable("GroupPolicyObject");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADContainerGPOLink"));
						subSQ.addSelectColumn(Column.getColumn("ADContainerGPOLink", "GPO_RESOURCE_ID"));
						Column column_gpo_resource_id = Column.getColumn("ADContainerGPOLink", "CONTAINER_RESOURCE_ID").count();
						column_gpo_resource_id.setColumnAlias("CONTAINER_RESOURCE_ID");
						subSQ.addSelectColumn(column_gpo_resource_id);						
						List list = new ArrayList();
						Column groupByCol =  Column.getColumn("ADContainerGPOLink", "GPO_RESOURCE_ID");
						list.add(groupByCol);
						GroupByClause groupBy = new GroupByClause(list);
						subSQ.setGroupByClause(groupBy);
						// The enforced-GPO criteria becomes the subquery's WHERE clause, so links
						// are filtered before grouping and only matching links are counted per
						// GPO.
						Criteria criteria = ReportsCriteriaUtil.getInstance().getEnforcedGPOCriteria();
						subSQ.setCriteria(criteria);
						DerivedTable dtab =  new DerivedTable("ADContainerGPOLink",subSQ);
						// A GPO with no link passing the enforced criteria has no subquery row and
						// drops out of the inner join.
						selectQuery.addJoin(new Join(groupPolicyObjectTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"GPO_RESOURCE_ID"}, Join.INNER_JOIN));
					}
				}
			}
		}catch (Exception e) {
			// Any failure leaves the query as it was before the failing step, and it is still
			// returned so the view can render.
			logger.log(Level.WARNING, "Exception while dynamic join ---- :",e);
		}
		
		return selectQuery;
	}
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		logger.log(Level.FINEST, " --------------------------------- Comes inside setCriteria method ------------------------------------------------------");
		try{	   
			HttpServletRequest request = viewCtx.getRequest();
			String reportType = request.getParameter("selectedTreeElem");
			// String.valueOf turns a missing scheduleID into the text "null", which is what goes
			// into the filter table.
			String scheduleId = String.valueOf(request.getParameter("scheduleID"));
			Boolean isScheduleReport = Boolean.parseBoolean(request.getParameter("isScheduledReport"));
			String criteriaJSONString	= request.getParameter("criteriaJSON");
			String isDCViewFilterReset =request.getParameter("isDCViewFilterReset");
			// Falls back to the criteriaJSON saved in the view state only when the request carries
			// neither criteriaJSON nor isDCViewFilterReset. A reset request without new criteria
			// therefore applies no saved JSON criteria.
			criteriaJSONString = (criteriaJSONString == null && isDCViewFilterReset == null ? (String) viewCtx.getStateParameter("criteriaJSON"):criteriaJSONString);
			logger.log(Level.INFO, "scheduleId : {0}", scheduleId);	
			Object viewName = request.getAttribute("VIEW_CTX");
			Integer viewID = SYMReportUtil.getViewID((viewName == null ? viewCtx.toString() : viewName.toString()));
			if(viewID != null){
				reportType = (reportType == null) ? String.valueOf(viewID):reportType;
				if( (reportType != null ) && !(reportType.equals("")) && !(reportType.equalsIgnoreCase("null")))
				{	
					int reportConst = (Integer.parseInt(reportType));
					Hashtable<String, Object> hash = new Hashtable<String, Object>();
					// The filter table starts from the defaults-filled request parameters, then
					// gets scheduleId and isScheduleReport added.
					hash.putAll(getParamsHash(request));
					logger.log(Level.INFO, "Report constant : {0}", reportConst);
					hash.put("scheduleId", scheduleId);
					hash.put("isScheduleReport", isScheduleReport);
					logger.log(Level.INFO, "Filter Parameters selected : {0}", hash);
					// report ids are grouped in ranges: 1xx user, 2xx computer, 3xx group, 6xx OU, 7xx GPO, 8xx built-in container
					if(reportConst >=  100 && reportConst < 200){
									selectQuery = ReportSelectQueryUtil.getInstance().customizeUserReportQuery(selectQuery,reportConst,hash,criteriaJSONString);
					}
					if(reportConst >=  200 && reportConst < 300)
					{
									selectQuery = ReportSelectQueryUtil.getInstance().customizeComputerReportQuery(selectQuery,reportConst,hash,false,criteriaJSONString);
					}
					if(reportConst >=  300 && reportConst < 400)
					{
									selectQuery = ReportSelectQueryUtil.getInstance().customizeGroupReportQuery(selectQuery,reportConst,hash,criteriaJSONString);

					}
					if(reportConst >=  600 && reportConst < 700)
					{
						String res_id = request.getParameter("RESOURCE_ID");					
						if(res_id != null){
							// Only the OU handlers receive RESOURCE_ID, and only when the request
							// has it.
							hash.put("RESOURCE_ID", res_id);
						}
									selectQuery = ReportSelectQueryUtil.getInstance().customizeOUReportQuery(selectQuery,reportConst,hash,criteriaJSONString);
					}
					if(reportConst >=  700 && reportConst < 800)
					{
									selectQuery = ReportSelectQueryUtil.getInstance().customizeGPOReportQuery(selectQuery,reportConst,hash,criteriaJSONString);
									logger.log(Level.INFO,"Query after adding GPO custom Criteria :{0}", selectQuery);
					}
					if(reportConst >=  800 && reportConst < 900)
					{
						// The built-in container handler is passed no filter table or criteria
						// JSON.
						selectQuery = ReportSelectQueryUtil.getInstance().customizeBuiltInContainerReportQuery(selectQuery,reportConst,null);
					}
					if(reportConst == 9){
						// The returned value is not assigned here, so only changes the helper
						// makes on selectQuery itself take effect.
						ReportSelectQueryUtil.getInstance().customizeGPCOReportQuery(selectQuery,reportConst,null);
					}
					String osType = request.getParameter("OS_TYPE");
					if(osType != null && (!osType.equals(""))){
						Criteria crit=null;
						// "AllOS" adds no filter. "UnKnown" matches either "--" or "-". "Other"
						// excludes every listed name, as well as "--" and "-". Any other value is
						// matched directly.
						if(!osType.equals("AllOS")){
							if(osType.equals("UnKnown")){
								crit =ReportsCriteriaUtil.getInstance().getOSTypeCriteria("--");
								crit =  crit.or(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("-"));
							}else if(osType.equals("Other")){
								crit =ReportsCriteriaUtil.getInstance().getOSTypeCriteria("--").negate();
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("-").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Server").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("2000").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("XP").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Vista").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Windows 7").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Windows 8").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Windows 10").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("CentOS").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Ubuntu").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Fedora").negate());
								crit =  crit.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Mac OS").negate());
							}else{
								crit = ReportsCriteriaUtil.getInstance().getOSTypeCriteria(osType);
							}
							// For "2000", entries that also match "Server" are excluded. For
							// example, a Windows 2000 Server entry is left out of a "2000" filter.
							if(osType.equals("2000")){
								Criteria crit1 =  ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Server");
								crit  = crit.and(crit1.negate());
							}
							Criteria criteria = selectQuery.getCriteria();
							logger.log(Level.FINEST, "Criteria got from selectQuery :"+criteria);
							// The OS filter is ANDed onto whatever criteria the range handler
							// left, or becomes the whole criteria if there were none.
							if(criteria!=null){
								criteria = criteria.and(crit);
							}else{
								criteria = crit;
							}
							selectQuery.setCriteria(criteria);
						}
					}
					String domainName = request.getParameter("domainName");
					// The domain criteria is likewise ANDed onto existing criteria; an empty
					// domainName adds nothing.
					if(domainName != null && (!domainName.equals(""))){
						Criteria criteria = selectQuery.getCriteria();
						logger.log(Level.FINEST, "Criteria got from selectQuery :"+criteria);
						if(criteria!=null){
							Criteria crit = ResourceDataProvider.getDomainCriteria(domainName);
							criteria = criteria.and(crit);
						}else{
							criteria = ResourceDataProvider.getDomainCriteria(domainName);
						}
						selectQuery.setCriteria(criteria);
					}
				}
				// The SQL text is built only for the FINEST log entry and is not used otherwise.
				String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId()+" \n selectQuery : "+sqlQuery);
			}
		}catch(Exception ex){
			// After a failure the query keeps whatever was applied before it, and the base class
			// still applies its criteria below.
			logger.log(Level.WARNING, "Exception occured while setting criteria for group report  ",ex);
		}
		// Runs on every path, including when no view id was found or an exception was caught, so
		// the base class criteria are always applied last.
		super.setCriteria(selectQuery, viewCtx);
	}
	
	/**
	 * Replaces each entry of the table from getParam with the request value for its paramName,
	 * falling back to the default when the parameter is absent. An empty parameter is kept as "",
	 * not replaced by the default. For example, PERIOD=7 gives period "7", and no memberCount
	 * parameter gives memberCount "5".
	 */
	public Hashtable getParamsHash(HttpServletRequest request) {
		Hashtable hash = getParam();
		Enumeration e = hash.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Properties prop = (Properties) hash.get(key);
			String paramName = request.getParameter((String) prop.get("paramName"));
			String hashKey = (String) prop.get("hashKey");
			String defaultValue = (String) prop.get("defaultValue");
			if (paramName != null) {
				// Every hashKey in getParam equals its table key, so this put overwrites the
				// Properties value in place and adds no new key during the enumeration.
				hash.put(hashKey, paramName);
			} else {
				hash.put(hashKey, defaultValue);
			}
		}
		return hash;
	}

	/**
	 * Maps each filter-table key to the request parameter it is read from and the default used
	 * when that parameter is missing. Several keys read differently named parameters, for example
	 * period from PERIOD and osName from OS_NAME.
	 */
	private Hashtable getParam() {
		Hashtable hash = new Hashtable();
		hash.put("period", getProperties("period", "PERIOD", ""));
		hash.put("startDate", getProperties("startDate", "startDate", ""));
		hash.put("endDate", getProperties("endDate", "endDate", ""));
		hash.put("osName", getProperties("osName", "OS_NAME", ""));
		hash.put("ouName", getProperties("ouName", "ouName", ""));
		hash.put("memberCount", getProperties("memberCount", "memberCount", "5"));
		hash.put("memberRel", getProperties("memberRel", "memberRel", "1"));
		hash.put("userType", getProperties("userType", "userType", ""));
		hash.put("dialInType", getProperties("dialInType", "dialInType", "set"));
		hash.put("expired", getProperties("expired", "expired", "true"));
		hash.put("servicePack", getProperties("servicePack", "SERVICE_PACK", ""));
		hash.put("inActive", getProperties("inActive", "inActive", ""));
		hash.put("userEnableDisable", getProperties("userEnableDisable", "userEnableDisable", ""));
		hash.put("domainName", getProperties("domainName", "domainName", ""));
		return hash;
	}

	/**
	 * Bundles one entry's table key, request parameter name and default value for getParamsHash to
	 * read back.
	 */
	private Properties getProperties(String hashKey, String paramName, String defaultValue) {
		Properties prop = new Properties();
		prop.put("hashKey", hashKey);
		prop.put("paramName", paramName);
		prop.put("defaultValue", defaultValue);
		return prop;
	}
}
