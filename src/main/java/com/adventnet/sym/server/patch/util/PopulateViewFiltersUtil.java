/*
 * Copies the saved view filters of several source views into one combined target view per group,
 * and can also delete the saved filters of one group. Each save method reads every mapping row for
 * its three source views, joined with the filter details, and then builds one WritableDataObject
 * per mapping row. That object holds a renamed copy of the filter, its mapping to the target view,
 * an optional fixed criterion on a status or health column, and copies of all of the source
 * filter's criteria. Each object is then written with a single DataAccess.add call. The methods
 * share no state except the logger and can be called in any order.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Stateless apart from its logger; every method builds and runs its own queries, so one instance
 * serves all callers.
 */
public class PopulateViewFiltersUtil {

	private Logger viewFilterLogger = Logger.getLogger(this.getClass().getName());
	/**
	 * Created lazily by the first getInstance call and reused by every later call.
	 */
	protected static PopulateViewFiltersUtil populateViewFiltersUtil=null;
	
	/**
	 * The first call creates the instance and stores it; later calls return that same object.
	 */
	public static PopulateViewFiltersUtil getInstance(){
		if(populateViewFiltersUtil==null){
			populateViewFiltersUtil=new PopulateViewFiltersUtil();
		}
		return populateViewFiltersUtil;
	}
	
	/**
	 * Copies each filter mapped to views 17257, 17258 or 17259 into a new filter mapped to view
	 * 17262. The copies for 17258 and 17259 also get an extra patch-status criterion. Any
	 * exception is logged and ends the run.
	 */
	public void saveEachDetailedViewFilters() {
		this.viewFilterLogger.fine("Inside saveEachDetailedViewFilters to save each detailed view Filters");
		try{
			SelectQueryImpl filterQuery = new SelectQueryImpl(Table.getTable("DCViewFilterMapping"));
			// The inner join drops mapping rows that have no details row, so every mapping row
			// read below has a details row with the same FILTER_ID in this result.
			Join filterDetailsJoin = new Join("DCViewFilterMapping", "DCViewFilterDetails", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
			filterQuery.addJoin(filterDetailsJoin);
			filterQuery.addSelectColumn(new Column((String) null, "*"));
			Criteria viewCrit = new Criteria(new Column("DCViewFilterMapping","VIEW_ID"), 17257, QueryConstants.EQUAL); //applicableDetailView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 17258, QueryConstants.EQUAL); //missingDetailView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 17259, QueryConstants.EQUAL); //installedDetailView
			filterQuery.setCriteria(viewCrit);
			DataObject filterListDo = DataAccess.get(filterQuery); 
			// With no filters on the three source views, nothing is written.
			if (filterListDo == null || filterListDo.isEmpty()) {
				return;
			}
			Iterator filterMappingItr = filterListDo.getRows("DCViewFilterMapping");
				// One mapping row gives one copy. A filter mapped to two of the source views is
				// copied twice, once per view, with different name suffixes.
				while(filterMappingItr.hasNext()) {
					// Each copy gets its own WritableDataObject and its own add call. A failure on
					// one filter therefore leaves the filters already written in place and skips
					// the rest.
					WritableDataObject writableDataObject = new WritableDataObject();
					Row filterMappingRow = (Row) filterMappingItr.next(); 
					Long filterId = (Long)filterMappingRow.get("FILTER_ID");
					Long pageId = (Long)filterMappingRow.get("PAGE_ID");
					// The cast unboxes the column value, so VIEW_ID must come back as an Integer.
					// Any other type throws ClassCastException, which the catch below logs as a
					// failure of the whole run.
					int viewId = (int)filterMappingRow.get("VIEW_ID");
					Criteria crit=new Criteria(new Column("DCViewFilterDetails", "FILTER_ID"), filterId, QueryConstants.EQUAL);
					// Looks up the details row in the joined result already loaded, so no extra
					// query runs per filter.
					Row filterDetailsRow = filterListDo.getRow("DCViewFilterDetails", crit);
					//Copying name and login from the source filter
					String filterName = (String) filterDetailsRow.get("FILTER_NAME");
					Long loginId = (Long) filterDetailsRow.get("LOGIN_ID");
					
					Row newRow=new Row("DCViewFilterDetails");
					// The suffix marks which source view the copy came from. For example, a filter
					// named "Win" on view 17258 becomes "Win Missing Detailed Filter".
					if(viewId==17257) {
						filterName=filterName+" Applicable Detailed Filter";
					}else if(viewId==17258) {
						filterName=filterName+" Missing Detailed Filter";
					}else if(viewId==17259) {
						filterName=filterName+" Installed Detailed Filter";
					}
					newRow.set("FILTER_NAME", filterName);
					newRow.set("LOGIN_ID", loginId);
					writableDataObject.addRow(newRow);
					// Reading FILTER_ID back from the unsaved row gives a UniqueValueHolder.
					// Setting that same holder in the mapping and criteria rows below ties them to
					// the new filter within this WritableDataObject.
					UniqueValueHolder filterIdUVH=(UniqueValueHolder)newRow.get("FILTER_ID");//generated FilterID
					//Mapping the new filter to view 17262
					newRow = new Row("DCViewFilterMapping");
					// PAGE_ID is kept from the source mapping; only the view changes to 17262.
					newRow.set("FILTER_ID", filterIdUVH);
					newRow.set("PAGE_ID", pageId);
					newRow.set("VIEW_ID", 17262);
					writableDataObject.addRow(newRow);
					
					// Only views 17258 and 17259 reach this branch.
					if(viewId!=17257) {// no patch status criteria for the applicable view
						SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
						Join columnJoin = new Join("ViewToCRColumnsRel", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN);
						columnQuery.addJoin(columnJoin);
						columnQuery.addSelectColumn(new Column((String) null, "*"));
						Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel","VIEW_ID"), 17262, QueryConstants.EQUAL);
						// Looks for the column of view 17262 whose display name is
						// dc.common.PATCH_STATUS. The fixed criterion below filters on that
						// column.
						Criteria displayCrit=new Criteria(new Column("CRColumns", "DISPLAY_NAME"), "dc.common.PATCH_STATUS", QueryConstants.EQUAL);
						viewCrit1 = viewCrit1.and(displayCrit);
						columnQuery.setCriteria(viewCrit1);
						DataObject columnListDo = DataAccess.get(columnQuery); //viewID 17262
						Long crColumnId = null;
						// If no column matches, crColumnId stays null and the criterion row is
						// still added with that null COLUMN_ID. If several match, getRow takes the
						// first CRColumns row.
						if (columnListDo != null && !columnListDo.isEmpty()) {
							crColumnId = (Long)columnListDo.getRow("CRColumns").get("COLUMN_ID");
						}
						//Adding patch status criteria with columnId
						Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
						criteriaColumnDetails.set("COLUMN_ID", crColumnId);
						criteriaColumnDetails.set("COMPARATOR", "equal");
						criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
						// CRITERIA_ORDER is the largest int, so this criterion sorts after every
						// copied criterion that has a smaller order.
						criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
						// View 17258 searches for "202" and view 17259 for "201". The branches
						// match the outer condition, so SEARCH_VALUE is always set here.
						if(viewId==17258) {//missing detailed Patches
							criteriaColumnDetails.set("SEARCH_VALUE", "202");
						}else if(viewId==17259) {//Installed detailed patches
							criteriaColumnDetails.set("SEARCH_VALUE", "201");
						}
						writableDataObject.addRow(criteriaColumnDetails);
						UniqueValueHolder criteriaIdUVH=(UniqueValueHolder)criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
						// Linking the criteria to the new filter
						Row criteriaLinkRow=new Row("DCViewFilterCriteria");
						criteriaLinkRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
						criteriaLinkRow.set("FILTER_ID", filterIdUVH);
						writableDataObject.addRow(criteriaLinkRow);
					}
					SelectQueryImpl criteriaQuery = new SelectQueryImpl(Table.getTable("DCViewFilterCriteria"));
					Join criteriaDetailsJoin = new Join("DCViewFilterCriteria", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.INNER_JOIN);
					criteriaQuery.addJoin(criteriaDetailsJoin);
					criteriaQuery.addSelectColumn(new Column((String) null, "*"));
					// Reuses viewCrit to select the criteria of the source filter, by its stored
					// filterId and not the new holder.
					viewCrit=new Criteria(new Column("DCViewFilterCriteria","FILTER_ID"), filterId, QueryConstants.EQUAL);
					criteriaQuery.setCriteria(viewCrit);
					DataObject criteriaListDo = DataAccess.get(criteriaQuery); 
					// A source filter with no criteria still gets its copy, its mapping and any
					// fixed criterion written at the add call below.
					if (criteriaListDo != null && !criteriaListDo.isEmpty()) {
						Iterator criteriaDetailsItr = criteriaListDo.getRows("CriteriaColumnDetails");
						while(criteriaDetailsItr.hasNext()) {
							Row criteriaDetailsRow =(Row)criteriaDetailsItr.next();
							Long columnId=(Long)criteriaDetailsRow.get("COLUMN_ID");
							// LOGICAL_OPERATOR and CRITERIA_ORDER are unboxed like VIEW_ID, so a
							// null in either throws and ends the run.
							int logicalOperator=(int)criteriaDetailsRow.get("LOGICAL_OPERATOR");
							String comparator=(String)criteriaDetailsRow.get("COMPARATOR");
							String value=(String)criteriaDetailsRow.get("SEARCH_VALUE");
							int criteriaIndex=(int)criteriaDetailsRow.get("CRITERIA_ORDER");
							// The -1 and null defaults are never written: each optional column is
							// set on the copy only when the source value is non-null (checked
							// again below).
							int comparatorCustomType=-1;
							if(criteriaDetailsRow.get("OP_CUSTOM_TYPE")!=null) {
								comparatorCustomType=(int)criteriaDetailsRow.get("OP_CUSTOM_TYPE");
							}
							String searchValue2=null;
							if(criteriaDetailsRow.get("SEARCH_VALUE_2")!=null) {
								searchValue2=(String)criteriaDetailsRow.get("SEARCH_VALUE_2");
							}
							Boolean isNegated=null;
							if(criteriaDetailsRow.get("IS_NEGATED")!=null) {
								isNegated=(Boolean)criteriaDetailsRow.get("IS_NEGATED");
							}
							// The copy leaves CRITERIA_COLUMN_ID unset so that a new id is
							// generated; the source criterion row is not changed.
							Row criteriaDetails = new Row("CriteriaColumnDetails");
							criteriaDetails.set("COLUMN_ID",columnId);
							criteriaDetails.set("LOGICAL_OPERATOR",logicalOperator);
							criteriaDetails.set("COMPARATOR",comparator);
							criteriaDetails.set("SEARCH_VALUE",value);
							criteriaDetails.set("CRITERIA_ORDER",criteriaIndex);
							if(criteriaDetailsRow.get("OP_CUSTOM_TYPE")!=null) {
								criteriaDetails.set("OP_CUSTOM_TYPE",comparatorCustomType);
							}
							if(criteriaDetailsRow.get("SEARCH_VALUE_2")!=null) {
								criteriaDetails.set("SEARCH_VALUE_2",searchValue2);
							}
							if(criteriaDetailsRow.get("IS_NEGATED")!=null) {
								criteriaDetails.set("IS_NEGATED",isNegated);
							}
							writableDataObject.addRow(criteriaDetails);
							UniqueValueHolder criteriaIdUVH=(UniqueValueHolder)criteriaDetails.get("CRITERIA_COLUMN_ID");//generated criteriaId
							//Copying filterCriteria
							Row filterCriteria=new Row("DCViewFilterCriteria");
							filterCriteria.set("FILTER_ID", filterIdUVH);
							filterCriteria.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
							// Every copied criterion is linked to the new filter, so the copy ends
							// up with the source's criteria plus any fixed criterion.
							writableDataObject.addRow(filterCriteria);
							
						}	
					}
					// Inserts the details, mapping, criterion and link rows of this one filter in
					// a single call.
					DataAccess.add(writableDataObject);
			}
		}catch(Exception ex){
			// Logs the exception and its localized message; the caller gets no sign of failure
			// from this void method.
			this.viewFilterLogger.severe("Exception while saving detailed view Filter List:" + ex + "::"
					+ ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Follows the same steps as saveEachDetailedViewFilters. Here the source views are 17254,
	 * 17255 and 17256 and the target view is 17261, and view 17256 gets no fixed criterion.
	 */
	public void saveEachComputerViewFilters(){
		this.viewFilterLogger.fine("Inside saveEachComputerViewFilters to save each computer view Filters ");
		try{
			SelectQueryImpl filterQuery = new SelectQueryImpl(Table.getTable("DCViewFilterMapping"));
			Join filterDetailsJoin = new Join("DCViewFilterMapping", "DCViewFilterDetails", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
			filterQuery.addJoin(filterDetailsJoin);
			filterQuery.addSelectColumn(new Column((String) null, "*"));
			Criteria viewCrit = new Criteria(new Column("DCViewFilterMapping","VIEW_ID"), 17254, QueryConstants.EQUAL); //missingSystemView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 17255, QueryConstants.EQUAL); //installedSystemView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 17256, QueryConstants.EQUAL); //applicableSystemView
			filterQuery.setCriteria(viewCrit);
			DataObject filterListDo = DataAccess.get(filterQuery); 
			if (filterListDo == null || filterListDo.isEmpty()) {
				return;
			}
			Iterator filterMappingItr = filterListDo.getRows("DCViewFilterMapping");
			while(filterMappingItr.hasNext()) {
				WritableDataObject writableDataObject = new WritableDataObject();
				Row filterMappingRow = (Row) filterMappingItr.next(); 
				Long filterId = (Long)filterMappingRow.get("FILTER_ID");
				Long pageId = (Long)filterMappingRow.get("PAGE_ID");
				// The view is unboxed from an Integer as in the detailed method; any other type is
				// caught below.
				int viewId = (int)filterMappingRow.get("VIEW_ID");
				Criteria crit=new Criteria(new Column("DCViewFilterDetails", "FILTER_ID"), filterId, QueryConstants.EQUAL);
				Row filterDetailsRow = filterListDo.getRow("DCViewFilterDetails", crit);
				//Copying name and login from the source filter
				String filterName = (String) filterDetailsRow.get("FILTER_NAME");
				Long loginId = (Long) filterDetailsRow.get("LOGIN_ID");
				Row newRow=new Row("DCViewFilterDetails");
				// For example, a filter named "Win" on view 17256 becomes "Win Applicable System
				// Filter".
				if(viewId==17256) {//applicableComputerView
					filterName=filterName+" Applicable System Filter";
				}else if(viewId==17255) {//installedComputersView
					filterName=filterName+" Installed System Filter";
				}else if(viewId==17254) {//missingComputersView
					filterName=filterName+" Missing System Filter";
				}
				newRow.set("FILTER_NAME", filterName);
				newRow.set("LOGIN_ID", loginId);
				writableDataObject.addRow(newRow);
				UniqueValueHolder filterIdUVH=(UniqueValueHolder)newRow.get("FILTER_ID");//generated FilterID
				
				//Mapping the new filter to view 17261
				newRow = new Row("DCViewFilterMapping");
				newRow.set("FILTER_ID", filterIdUVH);
				newRow.set("PAGE_ID", pageId);
				// The new mapping keeps the source PAGE_ID and points at view 17261.
				newRow.set("VIEW_ID", 17261);
				writableDataObject.addRow(newRow);
					
				// Only views 17254 and 17255 get the patch-status criterion; their search values
				// are "202" and "201".
				if(viewId!=17256) {// no patch status criteria for the applicable view
					SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
					Join columnJoin = new Join("ViewToCRColumnsRel", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN);
					columnQuery.addJoin(columnJoin);
					columnQuery.addSelectColumn(new Column((String) null, "*"));
					Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel","VIEW_ID"), 17261, QueryConstants.EQUAL);
					// The column is looked up on view 17261 here, not 17262. If nothing matches,
					// the criterion is written with a null COLUMN_ID.
					Criteria displayCrit=new Criteria(new Column("CRColumns", "DISPLAY_NAME"), "dc.common.PATCH_STATUS", QueryConstants.EQUAL);
					viewCrit1 = viewCrit1.and(displayCrit);
					columnQuery.setCriteria(viewCrit1);
					DataObject columnListDo = DataAccess.get(columnQuery); //viewID 17261
					Long crColumnId = null;
					if (columnListDo != null && !columnListDo.isEmpty()) {
						crColumnId = (Long)columnListDo.getRow("CRColumns").get("COLUMN_ID");
					}
					//Adding patch status criteria with columnId
					Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
					criteriaColumnDetails.set("COLUMN_ID", crColumnId);
					criteriaColumnDetails.set("COMPARATOR", "equal");
					criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
					// Order set to the largest int, as in the detailed method.
					criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
					if(viewId==17254) {//missing system patches
						criteriaColumnDetails.set("SEARCH_VALUE", "202");
					}else if(viewId==17255) {//Installed system patches
						criteriaColumnDetails.set("SEARCH_VALUE", "201");
					}
					writableDataObject.addRow(criteriaColumnDetails);
					UniqueValueHolder criteriaIdUVH=(UniqueValueHolder)criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
					// Linking the criteria to the new filter
					Row criteriaLinkRow=new Row("DCViewFilterCriteria");
					criteriaLinkRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
					criteriaLinkRow.set("FILTER_ID", filterIdUVH);
					writableDataObject.addRow(criteriaLinkRow);
				}
				
				SelectQueryImpl criteriaQuery = new SelectQueryImpl(Table.getTable("DCViewFilterCriteria"));
				Join criteriaDetailsJoin = new Join("DCViewFilterCriteria", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.INNER_JOIN);
				criteriaQuery.addJoin(criteriaDetailsJoin);
				criteriaQuery.addSelectColumn(new Column((String) null, "*"));
				// Source criteria are found by the original filter id, not by the new holder.
				viewCrit=new Criteria(new Column("DCViewFilterCriteria","FILTER_ID"), filterId, QueryConstants.EQUAL);
				criteriaQuery.setCriteria(viewCrit);
				DataObject criteriaListDo = DataAccess.get(criteriaQuery); 
				if (criteriaListDo != null && !criteriaListDo.isEmpty()) {
					Iterator criteriaDetailsItr = criteriaListDo.getRows("CriteriaColumnDetails");
					while(criteriaDetailsItr.hasNext()) {
						Row criteriaDetailsRow =(Row)criteriaDetailsItr.next();
						Long columnId=(Long)criteriaDetailsRow.get("COLUMN_ID");
						int logicalOperator=(int)criteriaDetailsRow.get("LOGICAL_OPERATOR");
						String comparator=(String)criteriaDetailsRow.get("COMPARATOR");
						String value=(String)criteriaDetailsRow.get("SEARCH_VALUE");
						int criteriaIndex=(int)criteriaDetailsRow.get("CRITERIA_ORDER");
						int comparatorCustomType=-1;
						if(criteriaDetailsRow.get("OP_CUSTOM_TYPE")!=null) {
							comparatorCustomType=(int)criteriaDetailsRow.get("OP_CUSTOM_TYPE");
						}
						String searchValue2=null;
						if(criteriaDetailsRow.get("SEARCH_VALUE_2")!=null) {
							searchValue2=(String)criteriaDetailsRow.get("SEARCH_VALUE_2");
						}
						Boolean isNegated=null;
						if(criteriaDetailsRow.get("IS_NEGATED")!=null) {
							isNegated=(Boolean)criteriaDetailsRow.get("IS_NEGATED");
						}
						Row criteriaDetails = new Row("CriteriaColumnDetails");
						criteriaDetails.set("COLUMN_ID",columnId);
						criteriaDetails.set("LOGICAL_OPERATOR",logicalOperator);
						criteriaDetails.set("COMPARATOR",comparator);
						criteriaDetails.set("SEARCH_VALUE",value);
						criteriaDetails.set("CRITERIA_ORDER",criteriaIndex);
						if(criteriaDetailsRow.get("OP_CUSTOM_TYPE")!=null) {
							criteriaDetails.set("OP_CUSTOM_TYPE",comparatorCustomType);
						}
						if(criteriaDetailsRow.get("SEARCH_VALUE_2")!=null) {
							criteriaDetails.set("SEARCH_VALUE_2",searchValue2);
						}
						if(criteriaDetailsRow.get("IS_NEGATED")!=null) {
							criteriaDetails.set("IS_NEGATED",isNegated);
						}
						writableDataObject.addRow(criteriaDetails);
						UniqueValueHolder criteriaIdUVH=(UniqueValueHolder)criteriaDetails.get("CRITERIA_COLUMN_ID");//generated criteriaId
						//Copying filterCriteria
						Row filterCriteria=new Row("DCViewFilterCriteria");
						filterCriteria.set("FILTER_ID", filterIdUVH);
						filterCriteria.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
						writableDataObject.addRow(filterCriteria);
								
					}	
				}
				// Each filter's rows go in with their own add call, as in the detailed method.
				DataAccess.add(writableDataObject);
			}
		}catch(Exception ex){
			// Logs the failure; filters written before the exception stay stored.
			this.viewFilterLogger.severe("Exception while saving computer view Filter List:" + ex + "::"
					+ ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Copies each filter mapped to views 15010, 15011 or 15012 into a new filter mapped to view
	 * 15009, each with a health criterion. Returns 1 when the run finishes, even if nothing was
	 * copied, and 0 when an exception was caught.
	 */
	public int saveEachSystemHealthViewFilters(){
		this.viewFilterLogger.fine("Inside saveEachSystemHealthViewFilters to save each system health view Filters ");
		try{
			SelectQueryImpl filterQuery = new SelectQueryImpl(Table.getTable("DCViewFilterMapping"));
			Join filterDetailsJoin = new Join("DCViewFilterMapping", "DCViewFilterDetails", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
			filterQuery.addJoin(filterDetailsJoin);
			filterQuery.addSelectColumn(new Column((String) null, "*"));
			Criteria viewCrit = new Criteria(new Column("DCViewFilterMapping","VIEW_ID"), 15010, QueryConstants.EQUAL); //healthySystemView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 15011, QueryConstants.EQUAL); //vulnerableSystemView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 15012, QueryConstants.EQUAL); //highlyvulnSystemView
			filterQuery.setCriteria(viewCrit);
			DataObject filterListDo = DataAccess.get(filterQuery); 
			if (filterListDo == null || filterListDo.isEmpty()) {
				// Finding no source filters counts as success and returns 1.
				return 1;
			}
			Iterator filterMappingItr = filterListDo.getRows("DCViewFilterMapping");
			while(filterMappingItr.hasNext()) {
				WritableDataObject writableDataObject = new WritableDataObject();
				Row filterMappingRow = (Row) filterMappingItr.next(); 
				Long filterId = (Long)filterMappingRow.get("FILTER_ID");
				Long pageId = (Long)filterMappingRow.get("PAGE_ID");
				int viewId = (int)filterMappingRow.get("VIEW_ID");
				Criteria crit=new Criteria(new Column("DCViewFilterDetails", "FILTER_ID"), filterId, QueryConstants.EQUAL);
				Row filterDetailsRow = filterListDo.getRow("DCViewFilterDetails", crit);
				//Copying name and login from the source filter
				String filterName = (String) filterDetailsRow.get("FILTER_NAME");
				Long loginId = (Long) filterDetailsRow.get("LOGIN_ID");
				Row newRow=new Row("DCViewFilterDetails");
				// For example, a filter named "Win" on view 15011 becomes "Win Vulnerable System
				// Filter".
				if(viewId==15010) {//healthy
					filterName=filterName+" Healthy System Filter";
				}else if(viewId==15011) {//vulnerable
					filterName=filterName+" Vulnerable System Filter";
				}else if(viewId==15012) {//highly vulnerable
					filterName=filterName+" Highly Vulnerable System Filter";
				}
				newRow.set("FILTER_NAME", filterName);
				newRow.set("LOGIN_ID", loginId);
				writableDataObject.addRow(newRow);
				UniqueValueHolder filterIdUVH=(UniqueValueHolder)newRow.get("FILTER_ID");//generated FilterID
				
				//Mapping the new filter to view 15009
				newRow = new Row("DCViewFilterMapping");
				newRow.set("FILTER_ID", filterIdUVH);
				newRow.set("PAGE_ID", pageId);
				// The copy keeps the source PAGE_ID and is mapped to view 15009.
				newRow.set("VIEW_ID", 15009);
				writableDataObject.addRow(newRow);
					
				// The query above returns only these three views, so every copied filter gets the
				// health criterion.
				if(viewId==15010 || viewId==15011 || viewId==15012) {// checking with all health view
					SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
					Join columnJoin = new Join("ViewToCRColumnsRel", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN);
					columnQuery.addJoin(columnJoin);
					columnQuery.addSelectColumn(new Column((String) null, "*"));
					Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel","VIEW_ID"), 15009, QueryConstants.EQUAL);
					// The column is found by display name dc.patch.xml.Health on view 15009. If
					// nothing matches, crColumnId stays null.
					Criteria displayCrit=new Criteria(new Column("CRColumns", "DISPLAY_NAME"), "dc.patch.xml.Health", QueryConstants.EQUAL);
					viewCrit1 = viewCrit1.and(displayCrit);
					columnQuery.setCriteria(viewCrit1);
					DataObject columnListDo = DataAccess.get(columnQuery); //viewID 15009
					Long crColumnId = null;
					if (columnListDo != null && !columnListDo.isEmpty()) {
						crColumnId = (Long)columnListDo.getRow("CRColumns").get("COLUMN_ID");
					}
					//Adding health criteria with columnId
					Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
					criteriaColumnDetails.set("COLUMN_ID", crColumnId);
					criteriaColumnDetails.set("COMPARATOR", "equal");
					criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
					criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
					// Views 15010, 15011 and 15012 map to search values "1", "2" and "3"; together
					// the three branches cover every view the query returns.
					if(viewId==15010) {//healthy
						criteriaColumnDetails.set("SEARCH_VALUE", "1");
					}else if(viewId==15011) {//vulnerable
						criteriaColumnDetails.set("SEARCH_VALUE", "2");
					}else if(viewId==15012) {//Highly vulnerable
						criteriaColumnDetails.set("SEARCH_VALUE", "3");
					}
					writableDataObject.addRow(criteriaColumnDetails);
					UniqueValueHolder criteriaIdUVH=(UniqueValueHolder)criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
					// Linking the criteria to the new filter
					Row criteriaLinkRow=new Row("DCViewFilterCriteria");
					criteriaLinkRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
					criteriaLinkRow.set("FILTER_ID", filterIdUVH);
					writableDataObject.addRow(criteriaLinkRow);
				}
				
				SelectQueryImpl criteriaQuery = new SelectQueryImpl(Table.getTable("DCViewFilterCriteria"));
				Join criteriaDetailsJoin = new Join("DCViewFilterCriteria", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.INNER_JOIN);
				criteriaQuery.addJoin(criteriaDetailsJoin);
				criteriaQuery.addSelectColumn(new Column((String) null, "*"));
				// Selects the criteria of the source filter by its original id.
				viewCrit=new Criteria(new Column("DCViewFilterCriteria","FILTER_ID"), filterId, QueryConstants.EQUAL);
				criteriaQuery.setCriteria(viewCrit);
				DataObject criteriaListDo = DataAccess.get(criteriaQuery); 
				if (criteriaListDo != null && !criteriaListDo.isEmpty()) {
					Iterator criteriaDetailsItr = criteriaListDo.getRows("CriteriaColumnDetails");
					while(criteriaDetailsItr.hasNext()) {
						Row criteriaDetailsRow =(Row)criteriaDetailsItr.next();
						Long columnId=(Long)criteriaDetailsRow.get("COLUMN_ID");
						int logicalOperator=(int)criteriaDetailsRow.get("LOGICAL_OPERATOR");
						String comparator=(String)criteriaDetailsRow.get("COMPARATOR");
						String value=(String)criteriaDetailsRow.get("SEARCH_VALUE");
						int criteriaIndex=(int)criteriaDetailsRow.get("CRITERIA_ORDER");
						int comparatorCustomType=-1;
						if(criteriaDetailsRow.get("OP_CUSTOM_TYPE")!=null) {
							comparatorCustomType=(int)criteriaDetailsRow.get("OP_CUSTOM_TYPE");
						}
						String searchValue2=null;
						if(criteriaDetailsRow.get("SEARCH_VALUE_2")!=null) {
							searchValue2=(String)criteriaDetailsRow.get("SEARCH_VALUE_2");
						}
						Boolean isNegated=null;
						if(criteriaDetailsRow.get("IS_NEGATED")!=null) {
							isNegated=(Boolean)criteriaDetailsRow.get("IS_NEGATED");
						}
						Row criteriaDetails = new Row("CriteriaColumnDetails");
						criteriaDetails.set("COLUMN_ID",columnId);
						criteriaDetails.set("LOGICAL_OPERATOR",logicalOperator);
						criteriaDetails.set("COMPARATOR",comparator);
						criteriaDetails.set("SEARCH_VALUE",value);
						criteriaDetails.set("CRITERIA_ORDER",criteriaIndex);
						if(criteriaDetailsRow.get("OP_CUSTOM_TYPE")!=null) {
							criteriaDetails.set("OP_CUSTOM_TYPE",comparatorCustomType);
						}
						if(criteriaDetailsRow.get("SEARCH_VALUE_2")!=null) {
							criteriaDetails.set("SEARCH_VALUE_2",searchValue2);
						}
						if(criteriaDetailsRow.get("IS_NEGATED")!=null) {
							criteriaDetails.set("IS_NEGATED",isNegated);
						}
						writableDataObject.addRow(criteriaDetails);
						UniqueValueHolder criteriaIdUVH=(UniqueValueHolder)criteriaDetails.get("CRITERIA_COLUMN_ID");//generated criteriaId
						//Copying filterCriteria
						Row filterCriteria=new Row("DCViewFilterCriteria");
						filterCriteria.set("FILTER_ID", filterIdUVH);
						filterCriteria.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
						writableDataObject.addRow(filterCriteria);
								
					}	
				}
				// Inserts this filter's copy and all its linked rows together.
				DataAccess.add(writableDataObject);
			}
			// Reached only when every add has succeeded.
			return 1;
		}catch(Exception ex){
			this.viewFilterLogger.severe("Exception while saving health system view Filter List:" + ex + "::"
					+ ex.getLocalizedMessage());
		}
		// Reached only through the catch, so 0 means some filters may have been written before the
		// failure.
		return 0;
	}
	
	/**
	 * Deletes the saved filters that are mapped to views 15010, 15011 and 15012. These are the
	 * same source filters that saveEachSystemHealthViewFilters reads, not the copies on view
	 * 15009. Exceptions are logged, not thrown.
	 */
	public void deleteEachSystemHealthViewFilter(){
		this.viewFilterLogger.fine("Inside deleteEachSystemHealthViewFilter to delete saved system health Filters ");
		try{
			SelectQueryImpl filterQuery = new SelectQueryImpl(Table.getTable("DCViewFilterMapping"));
			Join filterDetailsJoin = new Join("DCViewFilterMapping", "DCViewFilterDetails", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
			filterQuery.addJoin(filterDetailsJoin);
			filterQuery.addSelectColumn(new Column((String) null, "*"));
			// This selection is the same as the one in saveEachSystemHealthViewFilters, so both
			// methods act on the same set of filters.
			Criteria viewCrit = new Criteria(new Column("DCViewFilterMapping","VIEW_ID"), 15010, QueryConstants.EQUAL); //healthySystemView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 15011, QueryConstants.EQUAL); //vulnerableSystemView
			viewCrit = viewCrit.or(new Column("DCViewFilterMapping","VIEW_ID"), 15012, QueryConstants.EQUAL); //highlyvulnSystemView
			filterQuery.setCriteria(viewCrit);
			DataObject filterListDo = DataAccess.get(filterQuery); 
			// The rows are removed from the in-memory result first, and nothing changes in storage
			// until the update below. The inner join brings only details rows of filters mapped
			// to the three views, so every details row here is one of them.
			filterListDo.deleteRows("DCViewFilterDetails", (Criteria) null);
			DataAccess.update(filterListDo);
		}catch(Exception ex){
			// Logs the exception; any deletion already sent to storage stays in place.
			this.viewFilterLogger.severe("Exception while deleting Saved health system Filter List:" + ex + "::"
					+ ex.getLocalizedMessage());
		}
	}
	
}
