/*
 * Moves saved filters off view 15009 back to view 15010, 15011 or 15012, chosen by the value of
 * their health-column criterion. It first removes the generated system-health filters if a patch
 * DB parameter says they were populated. Then, for each filter mapped to view 15009, it finds the
 * health column and reads the filter's criterion on that column. It then renames the filter by
 * stripping a suffix, repoints its mapping and deletes the criterion row. An exception stops the
 * whole run and is only logged.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Logger;

public class RevertViewFilters {
	
	private Logger viewFilterLogger = Logger.getLogger(this.getClass().getName());
	/**
	 * Lazily created shared instance; being protected, it is also reachable from subclasses and
	 * the package.
	 */
	protected static RevertViewFilters revertViewFilters = null;
	
	public static RevertViewFilters getInstance(){
		if (revertViewFilters == null){
			revertViewFilters = new RevertViewFilters();
		}
		return revertViewFilters;
	}
	

		
	public void revertEachSystemViewFilter()
	{
		viewFilterLogger.info("Inside revertEachSystemViewFilter to revert saved Filters of system health views ");
		try
		{
			// The cleanup runs only when the parameter is exactly the string "true". The parameter
			// is deleted afterwards, so later runs skip this step.
			String filtersPopulatedvalue= PatchUtil.getInstance().getPatchDBParameter("SystemHealthFiltersPopulated");
			if(filtersPopulatedvalue !=null && filtersPopulatedvalue.equals("true")){
				PopulateViewFiltersUtil.getInstance().deleteEachSystemHealthViewFilter();
				PatchUtil patchUtil = PatchUtil.getInstance();
				patchUtil.deletePatchDBDetailsParam("SystemHealthFiltersPopulated");
			}
			
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("DCViewFilterMapping"));
			Join filterDetailsJoin = new Join("DCViewFilterMapping", "DCViewFilterDetails",
					new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(filterDetailsJoin);
			selectQuery.addSelectColumn(new Column(null, "*"));
			Criteria viewCrit = new Criteria(new Column("DCViewFilterMapping", "VIEW_ID"), 15009,
					QueryConstants.EQUAL);
			selectQuery.setCriteria(viewCrit);
			DataObject filterListDo = DataAccess.get(selectQuery);
			// filterListDo holds every mapping and details row of view 15009. The loop edits
			// mapping rows in it and saves the whole object after each changed filter.
			if (filterListDo != null && !filterListDo.isEmpty()) {
				Iterator filterMappingItr = filterListDo.getRows("DCViewFilterMapping");
				while (filterMappingItr.hasNext()) {
					Row filterRows = (Row) filterMappingItr.next();
					Long filterId = (Long) filterRows.get("FILTER_ID");
					Criteria crit = new Criteria(new Column("DCViewFilterMapping", "FILTER_ID"), filterId, QueryConstants.EQUAL);
					Row filterDetailsRow = filterListDo.getRow("DCViewFilterMapping", crit);
					
					// Finds the COLUMN_ID of the view 15009 column whose display name is
					// dc.patch.xml.Health; if there is none, col stays null.
					SelectQueryImpl colRelQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
					Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
							new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN);
					colRelQuery.addJoin(filterDetailsJoin1);
					colRelQuery.addSelectColumn(new Column(null, "*"));
					Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"), 15009,
							QueryConstants.EQUAL);
					
					Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"), "dc.patch.xml.Health", QueryConstants.EQUAL);
					viewCrit1=viewCrit1.and(displayCrit);
					
					colRelQuery.setCriteria(viewCrit1);
					DataObject filterListDo1 = DataAccess.get(colRelQuery);
					Long col = null;
					if (filterListDo1 != null && !filterListDo1.isEmpty()) {
						col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
					}
					
					
					
					SelectQueryImpl criteriaQuery = new SelectQueryImpl(Table.getTable("DCViewFilterCriteria"));
					 Join critColDetailsJoin = new Join("DCViewFilterCriteria","CriteriaColumnDetails", new String[] {"CRITERIA_COLUMN_ID"}, new String[] {"CRITERIA_COLUMN_ID"},
			                    Join.INNER_JOIN);
					 criteriaQuery.addJoin(critColDetailsJoin);
					 criteriaQuery.addSelectColumn(new Column(null, "*"));
					 
					 Criteria filterCrit = new Criteria(new Column("DCViewFilterCriteria", "FILTER_ID"), filterId, QueryConstants.EQUAL);
					 // Only criteria on that health column are read, so a filter without such a
					 // criterion is left unchanged.
					 Criteria colIdCriteria = new Criteria(new Column("CriteriaColumnDetails", "COLUMN_ID"), col, QueryConstants.EQUAL);
					 filterCrit = filterCrit.and(colIdCriteria);
					 criteriaQuery.setCriteria(filterCrit);
			         final DataObject critColumnListDo = DataAccess.get(criteriaQuery);
			         if (critColumnListDo != null && !critColumnListDo.isEmpty()) {
			        	 Row criteriaDetailsRow = critColumnListDo.getRow("CriteriaColumnDetails");
			        	 String value=(String)criteriaDetailsRow.get("SEARCH_VALUE");
			        	 	
			        	 	Criteria nameCrit = new Criteria(Column.getColumn("DCViewFilterDetails", "FILTER_ID"), filterId, QueryConstants.EQUAL);
			        	 	DataObject dataObject = DataAccess.get("DCViewFilterDetails", nameCrit);
			      		 	String filterName = (String)dataObject.getFirstValue("DCViewFilterDetails", "FILTER_NAME");
			      		 	String oldName = filterName;
			        	 	// Search value 1, 2 or 3 selects the target view and the suffix
			        	 	// stripped from the name; any other value leaves the filter unchanged.
			        	 	if(value.equals("1")){
			        	 		filterDetailsRow.set("VIEW_ID", 15010);
			        	 		// Example: "Main Healthy System Filter" becomes "Main". replace
			        	 		// removes every occurrence, and a name without the suffix keeps
			        	 		// its text but the filter still moves.
			        	 		filterName = filterName.replace(" Healthy System Filter", "");
			        	 	}
			        	 	else if(value.equals("2")){
			        	 		filterDetailsRow.set("VIEW_ID", 15011);
			        	 		filterName = filterName.replace(" Vulnerable System Filter", "");
			        	 	}
			        	 	else if(value.equals("3")){
			        	 		filterDetailsRow.set("VIEW_ID", 15012);
			        	 		filterName = filterName.replace(" Highly Vulnerable System Filter", "");
			        	 	}
			        	 	else {
			        	 		// Skipping here leaves this filter's name, mapping and criterion
			        	 		// untouched.
			        	 		continue;
			        	 	}
			       		 	viewFilterLogger.info("Inside revertEachSystemViewFilte : " + oldName + " --> " + filterName);
			        	 	// The rename is written at once by an UpdateQuery, separately from the
			        	 	// two DataObject saves that follow.
			        	 	UpdateQuery updateQuery = new UpdateQueryImpl("DCViewFilterDetails");
			        	 	updateQuery.setUpdateColumn("FILTER_NAME", filterName);
			        	 	updateQuery.setCriteria(nameCrit);
			        	 	DataAccess.update(updateQuery);
			        	 	
			        	 	filterListDo.updateRow(filterDetailsRow);
			        	 	// Deleting the criterion row removes the health condition, so the
			        	 	// moved filter no longer carries the value that chose its target view.
			        	 	critColumnListDo.deleteRow(criteriaDetailsRow);
			        	 	
			        	 	// Saves happen per filter, so an exception on a later filter leaves
			        	 	// the earlier filters already reverted.
			        	 	DataAccess.update(critColumnListDo);
			        	 	DataAccess.update(filterListDo);
			        	 	
			         }
				}
			}
		}
		catch(Exception ex){
			viewFilterLogger.severe("Exception while Fetching Saved Filter List:"+ex+"::"+ex.getLocalizedMessage());
		}
	}
		
}
