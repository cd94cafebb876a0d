/*
 * Adjusts the summary table view query. fetchAndCacheSelectQuery left-joins, per customer, a count
 * of managed computers. setCriteria restricts rows to the customer list and, when the technician
 * patch report table is joined, to the logged-in technician.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SummaryTableRetrieverAction extends DCTableRetrieverAction {

	private Logger logger = Logger.getLogger(SummaryTableRetrieverAction.class.getName());

	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {

		SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);

		// The derived-table join is added only while the query has no subquery.
		if(!selectQuery.containsSubQuery()){
			try {
				Table CustomerInfo = Table.getTable("CustomerInfo");
				// The subquery counts ManagedComputer rows per Resource.CUSTOMER_ID within the
				// scope criteria. Example: customer 5 with 3 managed computers in scope yields the
				// row (3, 5). The count is aliased RESOURCE_ID so that the outer query can select
				// it by that column name.
				SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ManagedComputer"));
				subSQ.addJoin(new Join("ManagedComputer","Resource",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				Column managedComputerCount = Column.getColumn("ManagedComputer","RESOURCE_ID").count();
				managedComputerCount.setColumnAlias("RESOURCE_ID");
				subSQ.addSelectColumn(managedComputerCount);
				subSQ.addSelectColumn(Column.getColumn("Resource","CUSTOMER_ID"));
				List list = new ArrayList();
				Column groupByCol = Column.getColumn("Resource","CUSTOMER_ID");
				list.add(groupByCol);
				GroupByClause groupBy = new GroupByClause( list);
				subSQ.setGroupByClause(groupBy);
				subSQ.setCriteria(SoMUtil.getInstance().getScopeCriteria());
				DerivedTable dtab = new DerivedTable("ManagedComputer", subSQ);
				// A left join keeps customers that have no managed computers; their count column
				// comes back null.
				selectQuery.addJoin(new Join(CustomerInfo,dtab,new String[] { "CUSTOMER_ID" },new String[] { "CUSTOMER_ID" }, Join.LEFT_JOIN));
				Column managedCompcount = new Column("ManagedComputer", "RESOURCE_ID");
				managedCompcount.setColumnAlias("MANAGED_COMPUTERS_COUNT");
				selectQuery.addSelectColumn(managedCompcount);
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception while dynamic join ---- :" , e);
			}
		}

		return selectQuery;
	}
	public void setCriteria(SelectQuery query, ViewContext viewCtx) {
		// The skip-customer-filter flag is set on the thread before the customer list is fetched.
		CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		Long[] customers = CustomerInfoUtil.getInstance().getCustomers();

		Boolean isTechPatchReportsJoinAvailable = false;
		Criteria baseCriteria = query.getCriteria();
		HttpServletRequest request = viewCtx.getRequest();
		Long techID = SYMClientUtil.getLoginId(request);

		// A null or empty customer list adds no customer restriction.
		if(customers != null && customers.length > 0 )
		{
			Criteria customerIdCriteria = new Criteria(new Column("CustomerInfo","CUSTOMER_ID"),customers,QueryConstants.IN);
			if(baseCriteria != null){
				baseCriteria = baseCriteria.and(customerIdCriteria);
			}
			else{
				baseCriteria = customerIdCriteria;
			}
		}

		// The technician restriction applies only if some join's referenced alias matches
		// TechnicianPatchReports, ignoring case.
		for(Iterator iterator = query.getJoins().iterator(); iterator.hasNext();){
			Join join = (Join)iterator.next();
			String table = join.getReferencedTableAlias();
			if(table.equalsIgnoreCase("TechnicianPatchReports")){
				isTechPatchReportsJoinAvailable = true;
				break;
			}
		}

		if(isTechPatchReportsJoinAvailable){
			Criteria techCriteria = new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techID, QueryConstants.EQUAL);

			if(baseCriteria != null){
				baseCriteria = baseCriteria.and(techCriteria);
			}else{
				baseCriteria = techCriteria;
			}
		}

		// The query's criteria are replaced only when something was built, while DISTINCT is
		// applied in every case.
		if(baseCriteria != null){
			query.setCriteria(baseCriteria);
		}
		query.setDistinct(true);
	}
}
