/*
 * Builds the select query for the software-groups table. A subquery over InvManagedSW groups rows
 * by MANAGED_SW_ID and counts their SOFTWARE_ID values. That subquery is joined as a derived table
 * to InvGroupedSW and to InvSW. Each result row carries a group id, its member count as
 * SOFTWARE_COUNT, and the InvSW id and name fields of the software whose id equals the group id.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSWGroupsViewTRAction extends DCTableRetrieverAction
{	
    static String className = InvSWGroupsViewTRAction.class.getName();    
    static Logger logger= Logger.getLogger(className);
   
    
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewContext) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl( Table.getTable("InvGroupedSW"));
		try {
			Table invGroupedSWTable = Table.getTable("InvGroupedSW");
			SelectQuery subSQ = new SelectQueryImpl( Table.getTable("InvManagedSW"));
			subSQ.addSelectColumn(Column.getColumn("InvManagedSW" , "MANAGED_SW_ID"));
			Column column_software_id = Column.getColumn("InvManagedSW" , "SOFTWARE_ID").count();
			// The count keeps the alias SOFTWARE_ID so the outer query can select it by that name
			// and expose it as SOFTWARE_COUNT.
			column_software_id.setColumnAlias("SOFTWARE_ID");
			subSQ.addSelectColumn(column_software_id);
			List list = new ArrayList();
			Column groupByCol = Column.getColumn("InvManagedSW", "MANAGED_SW_ID");
			list.add(groupByCol);
			GroupByClause groupBy = new GroupByClause(list);
			subSQ.setGroupByClause(groupBy);
			// Giving the derived table the alias InvManagedSW lets the outer InvManagedSW column
			// references below resolve to the grouped rows.
			DerivedTable dtab = new DerivedTable("InvManagedSW", subSQ);
			// Inner joins drop any group that has no matching InvGroupedSW or InvSW row.
			selectQuery.addJoin(new Join(invGroupedSWTable, dtab, new String[] {"SOFTWARE_ID"}, new String[] {"MANAGED_SW_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("InvManagedSW",
					"MANAGED_SW_ID" , "InvManagedSW.MANAGED_SW_ID"));
			selectQuery.addSelectColumn(Column.getColumn("InvManagedSW",
					"SOFTWARE_ID" , "SOFTWARE_COUNT"));
			Table invSWData = Table.getTable("InvSW");
			selectQuery.addSelectColumn(Column.getColumn("InvSW",
					"SOFTWARE_ID" , "InvSW.SOFTWARE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("InvSW",
					"SOFTWARE_NAME" , "InvSW.SOFTWARE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSW",
					"DISPLAY_NAME" , "InvSW.DISPLAY_NAME"));
			selectQuery.addJoin(new Join(dtab,invSWData, new String[] {"MANAGED_SW_ID"}, new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
		}catch(Exception e) {
			// On failure the error is logged and the query is returned with whatever joins and
			// columns were added before the exception.
			logger.log(Level.WARNING,"Exception while dynamic join ---- :",e);
		}
		return selectQuery;
		
	}
    
}
