/*
 * Supplies search suggestions of inventory service names for the current customer. getSuggestData
 * asks getServiceDobj for a query result and turns each InvServices row into a Properties object,
 * with dataValue set to the display name and dataId set to the component ID. The query keeps
 * services whose display name contains the search string and whose computer's Resource row belongs
 * to the current customer. It groups and sorts the results by name and caps them at ten rows.
 * params is used only in log messages, and null is returned whenever the query or row conversion
 * throws.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceList implements SuggestQueryIfc {

	String className = ServiceList.class.getName();
	Logger logger = Logger.getLogger(className);

	@Override
	public List getSuggestData(String searchString, String params) {
		try {
			DataObject dobj = getServiceDobj(searchString, params);
			// getServiceDobj returns null only after logging an exception, so null here means the
			// query failed. A query with no matches gives an empty list instead.
			if (dobj == null) {
				logger.log(Level.INFO, "DataObject is empty for search string '" + searchString + "' and params '" + params + "'");
				return null;
			}
			List dataList = new ArrayList();
			Iterator iterator = dobj.getRows("InvServices");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				Long serviceID = (Long) row.get("COMPONENT_ID");
				String serviceName = (String) row.get("DISPLAY_NAME");
				Properties dataProperty = new Properties();
				dataProperty.put("dataValue", serviceName);
				dataProperty.put("dataId", serviceID);
				dataList.add(dataProperty);
			}
			return dataList;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while taking service list with search string : " + searchString
					+ " and params : " + params, ex);
		}
		return null;
	}

	/**
	 * Builds and runs the suggestion query, returning null after logging any failure.
	 */
	private DataObject getServiceDobj(String searchString, String params) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvServices"));
			// The two joins link each service to its inventory component and then to that
			// computer's Resource row, where the customer filter applies.
			Join join = new Join("InvServices", "InvComponent", new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.INNER_JOIN);
			Join join1 = new Join("InvComponent", "Resource", new String[] { "COMPUTER_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(join);
			selectQuery.addJoin(join1);
			// The customer comes from CustomerInfoUtil's current context, not from params.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Criteria criteria = new Criteria(Column.getColumn("InvServices", "DISPLAY_NAME"), searchString,
					QueryConstants.CONTAINS, false);
			Criteria criteria1 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID,
					QueryConstants.EQUAL);
			Criteria cric = criteria.and(criteria1);
			selectQuery.addSelectColumn(Column.getColumn("InvServices", "DISPLAY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvServices", "COMPONENT_ID"));
			selectQuery.setCriteria(cric);
			// Rows are grouped on DISPLAY_NAME and sorted ascending by DISPLAY_NAME.
			Column groupByCol = Column.getColumn("InvServices", "DISPLAY_NAME");
			List groupColList = new ArrayList();
			groupColList.add(groupByCol);
			GroupByClause groupByClause = new GroupByClause(groupColList);
			selectQuery.setGroupByClause(groupByClause);
			SortColumn sortColumn = new SortColumn(Column.getColumn("InvServices", "DISPLAY_NAME"), true);
			selectQuery.addSortColumn(sortColumn);
			// Range(1, 10) returns at most ten rows, starting from the first.
			Range range = new Range(1, 10);
			selectQuery.setRange(range);
			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			return dobj;
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE,
					"DataAccessException while getting service list with searchString '" + searchString
							+ "' and params '" + params + "'", ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while getting service list with searchString '" + searchString
					+ "' and params '" + params + "'", ex);
		}
		return null;
	}
}
