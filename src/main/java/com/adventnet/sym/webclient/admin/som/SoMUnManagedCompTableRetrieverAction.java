/*
 * Filters a computer table view to rows whose managed status differs from one fixed code and whose
 * installation status is in a fixed set of codes. Both tests are ANDed onto any criteria already
 * on the query, together with optional domain and branch filters read from the request. The
 * combined query is then scoped by RBCAQueryImpl before the superclass gets it, and getRBCAQuery
 * returns its input untouched.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.dc.server.authentication.RBCAQueryImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SoMUnManagedCompTableRetrieverAction extends DCTableRetrieverAction {

	/**
	 * The logger is named after SoMTableRetrieverAction, so this class's messages appear under
	 * that name.
	 */
	private Logger logger = Logger.getLogger(SoMTableRetrieverAction.class
			.getName());

	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		try {
			HttpServletRequest request = viewCtx.getRequest();

			// Installation status codes accepted by the IN filter below; the list order does not
			// affect the result.
			List agentStatus = new ArrayList();	
			
			agentStatus.add(Integer.valueOf(27));
			agentStatus.add(Integer.valueOf(29));
			agentStatus.add(Integer.valueOf(26));
			agentStatus.add(Integer.valueOf(23));
			agentStatus.add(Integer.valueOf(21));

		    Criteria criteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),
		                    new Integer(63), QueryConstants.NOT_EQUAL);

			criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), agentStatus.toArray(new Integer[agentStatus.size()]), QueryConstants.IN));
			
			
			// Duplicate result rows, such as those a join can produce, are collapsed.
			selectQuery.setDistinct(true);
			
			// Criteria already on the query are kept and ANDed in front of the new ones.
			Criteria oldCriteria = selectQuery.getCriteria();
			if(oldCriteria != null){
             criteria = oldCriteria.and(criteria);
			}
			Criteria domainCriteria = getDomainCriteria(request);
			Criteria branchCriteria = getBranchCriteria(request);
			if(domainCriteria != null){
				criteria = criteria.and(domainCriteria);
			}
			if(branchCriteria != null){
				criteria = criteria.and(branchCriteria);
			}
			selectQuery.setCriteria(criteria);
			
			// The query is replaced by its role-scoped version, and that version is what reaches
			// super.setCriteria.
			selectQuery = new RBCAQueryImpl().getRBCAQueryUsingCG(selectQuery, request);

			logger.log(Level.INFO,"final criteria in SoMUnManagedCompTableRetrieverAction :"+selectQuery.getCriteria());

			// Builds the SQL text only for the FINEST log entry; it is built at any log level.
			String sqlQuery = RelationalAPI.getInstance().getSelectSQL(
					selectQuery);
			logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId()+" \n selectQuery : "
					+ sqlQuery);

		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occurred while setting criteria for SoM report  ",
					ex);
			// Rethrowing means super.setCriteria is never reached, so the view fails instead of
			// loading.
			throw new RuntimeException(ex);
		}
		super.setCriteria(selectQuery, viewCtx);
	}

	/**
	 * A non-empty branch parameter is parsed as a Long; for example, branch=12 gives
	 * BRANCH_OFFICE_ID = 12. Non-numeric text throws NumberFormatException, which setCriteria
	 * wraps and rethrows.
	 */
	private Criteria getBranchCriteria(HttpServletRequest request) {
		Criteria criteria = null;
	    String branchIdStr = request.getParameter("branch");
		if(branchIdStr != null && !"".equals(branchIdStr)){
	    	Long branchId = new Long(branchIdStr);
	    	criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);
	    }
		return criteria;
	}

	/**
	 * Reads "domain" from the parsed query string and URL-decodes it as UTF-8, so CORP%20EU
	 * becomes "CORP EU". An empty value or "all" adds no filter.
	 */
	private Criteria getDomainCriteria(HttpServletRequest request)
			throws UnsupportedEncodingException {
		Criteria criteria = null;
		HashMap<String, String> reqParamMap = InvDBUtil.getInstance()
				.getRequestParamsMapFromQueryString(request);
		String domainFilter = null;
		if(reqParamMap.containsKey("domain")){
			domainFilter = URLDecoder.decode(reqParamMap.get("domain"), "UTF-8");
		}	    
		if(domainFilter != null && !"".equals(domainFilter) && !"all".equals(domainFilter)){
	    	criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter, QueryConstants.EQUAL,false);
	    }
		return criteria;
	}
	  public SelectQuery getRBCAQuery(SelectQuery selectQuery, ViewContext viewContext){
	        return selectQuery;
	    }
}
