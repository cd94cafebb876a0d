/*
 * Supplies search suggestions for software. getSuggestData asks getSoftwareDobj for up to ten
 * InvSW rows whose display name contains the search text, and turns each row into a Properties
 * entry holding a label and the software ID. Only software with an InvManagedSW entry is returned
 * and rows with SW_FAMILY 3 are excluded. The params value "commercial" further restricts results
 * to commercial software.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSWListQuery implements SuggestQueryIfc{

	static String className = InvSWListQuery.class.getName();
	static Logger logger = Logger.getLogger(className);

	/**
	 * Returns null, not an empty list, when nothing matches or any error occurs, so callers must
	 * handle null.
	 */
	public List getSuggestData(String searchString, String params) {
		try {    		
			DataObject dobj = getSoftwareDobj(searchString, params);
			if (dobj == null || dobj.isEmpty()) {
				logger.log(Level.INFO, "DataObject is empty for search string '"+searchString+"' and params '"+params+"'");
				return null;
			}
			List dataList = new ArrayList();
			Iterator iterator = dobj.getRows("InvSW");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				Long swID = (Long) row.get("SOFTWARE_ID");
				String softwareName = (String) row.get("DISPLAY_NAME");
				String softwareVersion = (String) row.get("SOFTWARE_VERSION");            
				Properties dataProperty = new Properties();
				// The version is appended in parentheses unless it is null, empty, "--" or "-".
				// Example: name Editor with version 2.1 gives Editor(2.1), while version "-"
				// leaves Editor.
				if (softwareVersion != null && !"".equals(softwareVersion) && !"--".equals(softwareVersion) && !"-".equals(softwareVersion)) {
					softwareName = softwareName + "("+ softwareVersion+")";
				}
				// dataValue carries the suggestion's label and dataId the software ID it resolves
				// to.
				dataProperty.put("dataValue", softwareName);
				dataProperty.put("dataId", swID);
				dataList.add(dataProperty);
			}
			return dataList;
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while taking software list with search string : "+searchString+" and params : "+params, ex);
		}
		return null;
	}

	private DataObject getSoftwareDobj(String searchString, String params) {

		try {    		
			Criteria criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),searchString,QueryConstants.CONTAINS,false);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(3), QueryConstants.NOT_EQUAL));
			if (params != null && "commercial".equals(params)) {
				Criteria swTypeCriteria = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(InvStatusConstants.COMMERCIAL_SW), QueryConstants.EQUAL);
				criteria = criteria.and(swTypeCriteria);
			}
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
			// The inner join drops any software with no matching MANAGED_SW_ID, so only managed
			// software can be suggested.
			selectQuery.addJoin(new Join("InvSW", "InvManagedSW",new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
			selectQuery.setCriteria(criteria);

			SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "DISPLAY_NAME"), true);
			selectQuery.addSortColumn(sortColumn);
			// Range(1,10) together with the DISPLAY_NAME sort returns at most ten rows, the first
			// ten in display-name order; setDistinct removes repeated rows.
			Range range = new Range(1,10);
			selectQuery.setRange(range);
			selectQuery.setDistinct(true);

			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			return dobj;
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "DataAccessException while getting software list with searchString '"+searchString+"' and params '"+params+"'", ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while getting software list with searchString '"+searchString+"' and params '"+params+"'", ex);
		}
		return null;
	}

}
