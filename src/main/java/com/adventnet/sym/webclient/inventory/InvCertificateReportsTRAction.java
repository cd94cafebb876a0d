/*
 * Builds the filter for certificate inventory report views before the parent action fetches their
 * rows. setCriteria first ANDs together the domain, branch and custom group filters from the
 * request. It then adds at most one condition chosen by the view's unique id. That result is
 * merged with the query's existing criteria, rows are made distinct, and custom-group joins may be
 * added for schedule criteria before the parent runs. Private helpers turn request strings into
 * expiry conditions and turn a JSON list into subquery conditions on computer ids.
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
import com.adventnet.sym.server.inventory.InvCertificateUtils;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvCertificateReportsTRAction extends DCViewRetrieverAction {

	static String className = InvCertificateReportsTRAction.class.getName();
	static Logger logger = Logger.getLogger(className);

	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvCertificateReportsTRAction");
		HttpServletRequest request = viewCtx.getRequest();

		Criteria crit = null;

		String viewName = viewCtx.getUniqueId();
		// This flag controls the 60-day default for the expiring view and skips the
		// schedule-criteria joins further down.
		boolean isScheduledReport = InvUtil.getInstance().isScheduleReport(request);

		String domainName = request.getParameter("domain");
		// Domain, branch and custom group filters are combined, so all present ones apply.
		if(domainName!=null && !domainName.equals("") && !"all".equals(domainName)){
			crit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
		} 
		String branch = request.getParameter("branch");
		if (branch != null && !"all".equals(branch)) {
			Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branch, QueryConstants.EQUAL);
			crit = (crit == null) ? branchCrit : crit.and(branchCrit);
		}
		String customgroup = request.getParameter("customgroup");
		if(customgroup!=null && !customgroup.equals("") && !"all".equals(customgroup)){
			// The join brings in CustomGroupMemberRel rows, matched on member resource id, so the
			// group filter below can test GROUP_RESOURCE_ID.
			selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel", new String []{"RESOURCE_ID"}, new String [] {"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
			Criteria cgCrit = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customgroup ,QueryConstants.EQUAL,false);
			crit = (crit == null) ? cgCrit : crit.and(cgCrit);
		}

		// View names are compared ignoring case, and at most one of these branches adds a
		// view-specific condition.
		if(viewName.equalsIgnoreCase("InvCertView")){
			String storeID = request.getParameter("storeID");
			String resource = request.getParameter("resourceID");
			String issuerfilter = request.getParameter("certificateIssuers");
			String expiringIn = request.getParameter("expiringIn");
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			
			Column storeCol = Column.getColumn("InvCertToComputerRel", "STORE_ID");			
			Column resourceCol = Column.getColumn("InvCertToComputerRel", "COMPUTER_ID");
			
			Criteria certViewCrit = null;
	
			if(resource!=null){
				// A non-numeric resourceID throws NumberFormatException, which is not caught here
				// and leaves setCriteria.
				certViewCrit = new Criteria(resourceCol,Long.valueOf(Long.parseLong(resource)),QueryConstants.EQUAL);
			}

			if(storeID != null){
				Criteria storeCrit = new Criteria(storeCol, Integer.valueOf(Integer.parseInt(storeID)), QueryConstants.EQUAL);
				certViewCrit = certViewCrit == null ? storeCrit : certViewCrit.and(storeCrit);
			}
			// The issuer and expiry filters are applied only when a resource or store filter
			// exists. Without either, they are ignored for this view.
			if(certViewCrit != null){
				if(issuerfilter != null){
					try {
						// The issuer arrives URL-encoded and is compared to "all" only after UTF-8
						// decoding. If decoding fails, the issuer filter is skipped.
						issuerfilter = URLDecoder.decode(issuerfilter,"UTF-8");
						if(!issuerfilter.equalsIgnoreCase("all")){
							Column issuerCol = Column.getColumn("InvCertificates", "ISSUED_BY");
							certViewCrit = certViewCrit.and(new Criteria(issuerCol, issuerfilter, QueryConstants.EQUAL));
						}
					} catch (UnsupportedEncodingException e) {
						logger.log(Level.SEVERE, "Exception while fetching setting Issuer filter :", e);
					}
				}
				// In this view expiringIn wins over a date range, and a range needs both dates
				// present.
				if(expiringIn != null){
					certViewCrit = certViewCrit.and(getExpiringInCriteria(expiringIn));
				}else if(startDate!=null && endDate!=null){
					certViewCrit = certViewCrit.and(getStartEndDateCriteria(startDate,endDate));
				}
			}
			
			crit = crit == null ? certViewCrit : crit.and(certViewCrit);

		}
		else if (viewName.equalsIgnoreCase("InvExpiredCertReport")) {
			Column statusCol = Column.getColumn("InvCertificates", "STATUS");
			// status 1 marks an expired certificate
			Criteria expiredCriteria = new Criteria (statusCol, Integer.valueOf(1), QueryConstants.EQUAL);

			crit = crit == null ? expiredCriteria : crit.and (expiredCriteria);
		}
		else if(viewName.equalsIgnoreCase("InvExpiringCertReport")){
			String expiringIn = request.getParameter("expiringIn");
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			// Interactive requests with no expiringIn default to 60. A scheduled report with
			// neither expiringIn nor both dates leaves expiringInCrit null.
			expiringIn = expiringIn == null && !isScheduledReport ? "60" : expiringIn;
			Criteria expiringInCrit = null;    
			// Here the date range takes priority. For example, with expiringIn=30 and both dates
			// given, only the VALID_TO range is used.
			if(startDate!=null && endDate!=null){
				expiringInCrit = getStartEndDateCriteria(startDate,endDate);
			}else if(expiringIn != null){
				expiringInCrit = getExpiringInCriteria(expiringIn);
			}

			crit = crit == null ? expiringInCrit : crit.and(expiringInCrit);
		}
		else if(viewName.equalsIgnoreCase("InvSmallKeyCertReport")){
			String smallKey = request.getParameter("smallKey");
			// With the default of 1024, certificates whose PUBLIC_KEY_LENGTH is 512 or 1024 match
			// and 2048 does not. A non-numeric smallKey throws NumberFormatException.
			smallKey = smallKey == null ? "1024" : smallKey;

			Column pklengthCol = Column.getColumn("InvCertificates", "PUBLIC_KEY_LENGTH");
			Integer pklengthCrit = Integer.parseInt(smallKey);
			Criteria pkCrit = new Criteria(pklengthCol, pklengthCrit, QueryConstants.LESS_EQUAL);

			crit = crit == null ? pkCrit : crit.and(pkCrit);
		}
		else if(viewName.equalsIgnoreCase("InvWeakAlgCertReport")){
			String weakAlg = request.getParameter("weakAlg");
			weakAlg = weakAlg == null ? "MD5" : weakAlg;

			Column hashAlgCol = Column.getColumn("InvCertificates", "SIGN_HASH_ALGORITHM");
			// STARTS_WITH treats weakAlg as a prefix, so any SIGN_HASH_ALGORITHM value beginning
			// with it matches.
			Criteria weakAlgCrit = new Criteria(hashAlgCol, weakAlg, QueryConstants.STARTS_WITH);

			crit = crit == null ? weakAlgCrit : crit.and(weakAlgCrit);
		}else if("InvComputersByCert".equalsIgnoreCase(viewName)){
			// This start time is used only for the elapsed-time log below.
			Long startTime = System.currentTimeMillis();
			String criteriaJSON = request.getParameter("criteriaList");
			Criteria compCrit = null;
			Column invCompIDCol = Column.getColumn("InvComputer","COMPUTER_ID");
			boolean success = false;
			if(criteriaJSON != null){
				try{
					// criteriaList must be a JSON object holding a CRIT array. Unparsable JSON or
					// a missing array leaves compCrit null.
					JSONObject criteria = new JSONObject(criteriaJSON);
					JSONArray critArray = criteria.optJSONArray("CRIT");
					if(critArray != null){
						compCrit = getResourceIDCriteria(critArray);
						if(compCrit != null){
							success = true;
						}
					}
					
				}catch(JSONException je){
					logger.log(Level.SEVERE, "JSONException while fetching parsing request JSON :", je);
				}
			}      
         	crit = InvReportsUtil.getInstance().addCriteria(crit, compCrit);
         	Long endTime = System.currentTimeMillis();
         	logger.log(Level.FINE,"Time taken for generating report:"+(endTime-startTime));
		} 
     
		// The query's own criteria are merged in, so request filters narrow the view's configured
		// filter rather than replace it.
		crit = InvReportsUtil.getInstance().addCriteria(crit, selectQuery.getCriteria());
		if(crit != null){
			selectQuery.setCriteria(crit);
		}
		// Distinct rows collapse duplicates that the joins may produce, for example one row per
		// matching membership.
		selectQuery.setDistinct(true);
		String scheduleId = request.getParameter("scheduleID");
		// Schedule criteria joins are added only for non-scheduled requests whose scheduleID has
		// custom criteria.
		if(ReportCriteriaUtil.getInstance().hasCustomScheduleCriteria(scheduleId) && !isScheduledReport){
			String criteriaList = ReportCriteriaUtil.getInstance().getScheduleReportCriteriaString(scheduleId);
			logger.log(Level.INFO,"Criteria :", criteriaList);
			// If the criteria string refers to CGResource.NAME, three joins are added: Resource to
			// membership to CustomGroup, then CustomGroup back to Resource under the alias
			// CGResource. This makes the group's name reachable under that alias.
			if(criteriaList.contains("CGResource.NAME")){
				selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"} , new String [] {"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"} , new String [] {"RESOURCE_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"} , new String [] {"RESOURCE_ID"}, "CustomGroup", "CGResource", Join.INNER_JOIN));
			}
		}
		// The parent is called last, so it sees the query with every join and condition already in
		// place.
		super.setCriteria(selectQuery, viewCtx);
	}

	private Criteria getExpiringInCriteria(String expiringIn) {
		// A non-numeric expiringIn throws NumberFormatException.
		return InvCertificateUtils.getInstance().getExpiringInCriteria(Integer.parseInt(expiringIn));
	}

	private Criteria getStartEndDateCriteria(String startDate, String endDate) {
	Criteria criteria1;
	Criteria criteria2;
		// Both bounds are converted to long values and compared to VALID_TO inclusively, so
		// certificates expiring exactly on either bound match.
		long start = InvReportsUtil.getInstance().getLongValueOfDate(startDate);
		long end = InvReportsUtil.getInstance().getLongValueOfDate(endDate);
		criteria1 = new Criteria(Column.getColumn("InvCertificates", "VALID_TO"), Long.valueOf(start), QueryConstants.GREATER_EQUAL);
		criteria2 = new Criteria(Column.getColumn("InvCertificates", "VALID_TO"), Long.valueOf(end), QueryConstants.LESS_EQUAL);
		return criteria1.and(criteria2);
	}
	
	/**
	 * Each CRIT entry becomes a subquery of distinct computer ids whose certificates match
	 * certIssuedBy. InvComputer.COMPUTER_ID is then compared against that subquery. Conditions are
	 * combined in array order, and the accumulated condition is returned, or null for an empty
	 * array.
	 */
	private Criteria getResourceIDCriteria(JSONArray critArray){
		Criteria compCrit = null;
		Column invCompIDCol = Column.getColumn("InvComputer","COMPUTER_ID");
		try{
			for(int i=0;i< critArray.length();i++){
				JSONObject crit = critArray.optJSONObject(i);
				String certCrit = crit.getString("certCrit");
				// "like" and "notlike" switch the issuer comparator from 0 to 2. "notequal" and
				// "notlike" switch the computer comparator from 8 to 9. Any other value keeps 0
				// and 8, the same as "equal".
				Integer certComparator = 0;
				Integer compIDComparator = 8;
				if(certCrit.equalsIgnoreCase("like")){
					certComparator = 2;
				}else if(certCrit.equalsIgnoreCase("notlike")){
					certComparator = 2;
					compIDComparator = 9;
				}else if(certCrit.equalsIgnoreCase("notequal")){
					compIDComparator = 9;
				}else if(!certCrit.equalsIgnoreCase("equal")){
					logger.log(Level.WARNING,"Unknown value received for Criteria. Using equals");
				}
				SelectQuery subQuery = new SelectQueryImpl(Table.getTable("InvCertToComputerRel"));
				
				Join certToCompRelJoin = new Join("InvCertToComputerRel","InvCertificates",new String[]{"CERTIFICATE_ID"},new String[]{"CERTIFICATE_ID"},Join.INNER_JOIN);
				Column certCompIDCol =Column.getColumn("InvCertToComputerRel", "COMPUTER_ID");
				subQuery.addSelectColumn(certCompIDCol);
				subQuery.addJoin(certToCompRelJoin);
				
				Column issuedByCol = Column.getColumn("InvCertificates", "ISSUED_BY");
				String issuedBy = crit.getString("certIssuedBy");
				Criteria issuedByCrit = new Criteria(issuedByCol,issuedBy,certComparator.intValue());
				subQuery.setCriteria(issuedByCrit);	
				
				subQuery.setDistinct(true);
				DerivedColumn column = new DerivedColumn("COMPUTER_ID", subQuery);
				
				// The first entry seeds the result, and its logOperator is never read. For
				// example, [{equal,A},{notlike,B,or}] gives the condition with comparators 0/8 OR
				// the condition with comparators 2/9.
				if(i==0){
					compCrit  = new Criteria(invCompIDCol, column, compIDComparator.intValue());
				}else{
					String logicalOperator = crit.getString("logOperator");				
					if(logicalOperator.equalsIgnoreCase("and")){
						compCrit = compCrit.and(new Criteria(invCompIDCol, column, compIDComparator.intValue()));
					}else if(logicalOperator.equalsIgnoreCase("or")){
						compCrit = compCrit.or(new Criteria(invCompIDCol, column, compIDComparator.intValue()));
					}else{
						// An unknown operator stops processing, so only the entries before it are
						// used.
						logger.log(Level.WARNING,"Unknown value received for logical operator. Exiting");
						return compCrit;
					}	
				}
			}
		}catch(Exception e){
			// A missing key such as certCrit, or a non-object array element, throws here. The
			// conditions built up to that point are then returned.
			logger.log(Level.SEVERE, "Exception while fetching computerIDs :", e);
		}		
		return compCrit;		
	}
}
