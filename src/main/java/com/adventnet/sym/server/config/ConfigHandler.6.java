package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations{

	private Logger logger = Logger.getLogger(ConfigHandler.class.getName());

	/*
	 * Regenerates the collection meta data and the general meta data for every affected domain.
	 */
	public void generateGeneralXML(Map domainNameHash,Long customerID) throws Exception{
		logger.log(Level.WARNING, "generateGeneralXML() going to generate xm for   Called   customerID : {0} affected DomainName Map : {1}  ", new Object[]{customerID,domainNameHash});
		Iterator domainNameitr = domainNameHash.keySet().iterator();
		while(domainNameitr.hasNext()){
			String affectedDomainName = (String)domainNameitr.next();
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 1, 1, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 2, 1, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 1, 2, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 2, 2, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 1, 3, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, affectedDomainName, 2, 3, Boolean.FALSE, Boolean.FALSE, -1, -1);
			DCMetaDataUtil.getInstance().generateMetaData(customerID, affectedDomainName);
		}
	}

	/**
	 * Rewrites every FilterComponentExpr row of one filter whose class is 17 and whose value is
	 * the old branch name so that it holds the branch ID with class 52 instead. The name moves
	 * into a FilterComponentParams row, so later renames can match on branch ID and update only
	 * the stored name.
	 */
	private void updateFilterComponenetExprTable(String oldBranchName,String newBranchName,Long branchId,Long filterId) throws Exception{
		String baseTableName = "FilterComponentExpr";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		// LEFT JOIN so that expression rows with no FilterComponentParams row are still returned;
		// for those, a params row is created below.
		query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterComponentExpr", "FilterExpression", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterClassIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 17, QueryConstants.EQUAL);
		// Limits the rewrite to the filter being processed, so one call never touches expressions
		// that belong to another filter.
		Criteria collectionCri = new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterId, QueryConstants.EQUAL);

		Criteria cri = oldBranchNameCriteria.and(filterClassIdCri).and(collectionCri);

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		// An empty result means nothing to change, and the persistence update is skipped entirely.
		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "updateFilterComponenetExprTable() collectionList IS AVAILABLE  for DO size  {0} ", filterDO.size("FilterComponentExpr"));
			Iterator filterItr = filterDO.getRows("FilterComponentExpr");

			while(filterItr.hasNext()){

				Row filterCompExprRow = (Row)filterItr.next();
				// The value column now holds the branch ID instead of the name. The old-name
				// criteria above will no longer match this row, so running this again for the same
				// filter changes nothing.
				filterCompExprRow.set("FILTER_COMP_VALUE", branchId);
				filterCompExprRow.set("FILTER_CLASS_ID", 52);
				filterDO.updateRow(filterCompExprRow);

				// The params row is looked up inside the fetched DataObject rather than by a new
				// query, so it must match the same expression ID that was just updated.
				Criteria filterCompExpIDCri = new Criteria(Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
				Row filterCompDNRow = filterDO.getRow("FilterComponentParams",filterCompExpIDCri);

				// Expressions that had no params row get a new one keyed by the same
				// FILTER_COMP_EXPR_ID, so every rewritten expression ends up with exactly the name
				// parameter set below.
				if(filterCompDNRow == null){
					filterCompDNRow = new Row("FilterComponentParams");
					filterCompDNRow.set("FILTER_COMP_EXPR_ID", filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
					filterDO.addRow(filterCompDNRow);
				}

				filterCompDNRow.set("FC_PARAM_NAME", "BRANCH_OFFICE_NAME");		
				filterCompDNRow.set("FC_PARAM_VALUE", newBranchName);

				filterDO.updateRow(filterCompDNRow);
			}

			// All row changes and additions are written in a single update call for this filter.
			SyMUtil.getPersistence().update(filterDO);
		}
	}

	/*
	 * This method will get the collection list based on include and exclude targets.
	 */
	private void getAffetedCollectionListForRORename(String oldBranchName,Long branchId,ArrayList collectionIDList ,ArrayList filterIDList) throws Exception{
		logger.log(Level.WARNING, "getAffetedCollectionListForRORename() Called  oldBranchName : {0} and branchId {1}", new Object[]{oldBranchName,branchId});
		// Included targets are gathered first and excluded targets second. Both append to the same
		// lists and skip IDs already present, so a collection or filter matched by both appears
		// once.
		getColletionListForIncludedFilter(oldBranchName, branchId, collectionIDList, filterIDList);
		logger.log(Level.WARNING, "getAffetedCollectionListForRORename() collection List After included value collectionIDList : {0} ", new Object[]{collectionIDList});
		getColletionListForExcludedFilter(oldBranchName, collectionIDList, filterIDList);
		logger.log(Level.WARNING, "getAffetedCollectionListForRORename() collection List After Excluded value collectionIDList : {0} ", new Object[]{collectionIDList});
	}

	/**
	 * Finds filters of type 3 or 4 whose type value equals the old branch name, and adds their
	 * collection and filter IDs to the given lists. The INNER JOIN leaves out filters with no
	 * FilterToCollection row.
	 */
	private void getColletionListForIncludedFilter(String oldBranchName,Long branchId,ArrayList collectionIDList ,ArrayList filterIDList) throws Exception {
		String baseTableName = "Filter";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join(baseTableName, "FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 3, QueryConstants.EQUAL);		
		Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 4, QueryConstants.EQUAL);		
		Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri));

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "getColletionListForIncludedFilter() collectionList IS AVAILABLE  for getColletionListForIncludedFilter  ");
			Iterator rows = filterDO.getRows("FilterToCollection");
			while(rows.hasNext()){
				Row collectionVersionRow = (Row)rows.next();
				Long collectionID = (Long)collectionVersionRow.get("COLLECTION_ID");
				// A linear contains() check keeps the list free of duplicates; the cost grows with
				// list size, which matters only for very large lists.
				if(!collectionIDList.contains(collectionID)){
					collectionIDList.add(collectionID);
				}
			}
			getFilterIdFromDO(filterDO,filterIDList);
		}
	}

	/**
	 * Appends each Filter row's ID to the list unless it is already there. The list is both input
	 * and output.
	 */
	private void getFilterIdFromDO(DataObject filterDO,ArrayList filterIDList) throws Exception{
		Iterator fltIrt = filterDO.getRows("Filter"); 
		while(fltIrt.hasNext()){
			Row filterRow = (Row)fltIrt.next();
			Long filterID = (Long)filterRow.get("FILTER_ID");
			if(!filterIDList.contains(filterID)){
				filterIDList.add(filterID);
			}
		}
	}

	/**
	 * Uses the same name and type criteria as the included-collection query, but joins
	 * FilterToTask instead, so task filters are added to the same filter list that gets rewritten.
	 */
	private void getAPDScanTaskIDList(String oldBranchName,ArrayList filterIDList) throws Exception {//collects the IDs of task filters that include the old remote office.

		logger.log(Level.WARNING, "getAPDScanTaskIDList() filterID List  : {0} ", new Object[]{filterIDList});

		String baseTableName = "Filter";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join(baseTableName, "FilterToTask",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 3, QueryConstants.EQUAL);		
		Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 4, QueryConstants.EQUAL);		
		Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri));

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "getAPDScanTaskIDList() collectionList IS AVAILABLE  for getColletionListForIncludedFilter  ");
			getFilterIdFromDO(filterDO,filterIDList);
		}
	}
	/*
	 * To get all the collection list based on exclude filter value.
	 */
	private void getColletionListForExcludedFilter(String oldBranchName,ArrayList collectionIDList,ArrayList filterIDList) throws Exception{
		logger.log(Level.SEVERE, "getColletionListForExcludedFilter method Called  ");
		String baseTableName = "FilterComponentExpr";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join("FilterComponentExpr", "FilterExpression",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterExpression", "Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("Filter", "FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn(null,"*"));

		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterClassIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 17, QueryConstants.EQUAL);

		Criteria cri = oldBranchNameCriteria.and(filterClassIdCri);

		query.setCriteria(cri);
		DataObject filterDO  = SyMUtil.getPersistence().get(query);

		if(!filterDO.isEmpty()){
			logger.log(Level.WARNING, "getColletionListForExcludedFilter() collectionList IS AVAILABLE  for getColletionListForExcludeFilter  ");
			Iterator rows = filterDO.getRows("FilterToCollection");
			while(rows.hasNext()){
				Row collectionVersionRow = (Row)rows.next();
				Long collectionID = (Long)collectionVersionRow.get("COLLECTION_ID");
				if(!collectionIDList.contains(collectionID)){
					collectionIDList.add(collectionID);
				}
			}
			getFilterIdFromDO(filterDO,filterIDList);
		}
	}

	/**
	 * Renames the stored branch name on expressions already converted to class 52 for this branch
	 * ID. Rows are matched on both the ID and the old name, so params holding any other name are
	 * left alone.
	 */
	public void updateBranchLableFilterCompExp(String oldbranchName,String branchName,Long branchId) throws Exception{
		String baseTableName = "FilterComponentExpr";
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
		query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.LEFT_JOIN));

		Criteria branchIdFilerCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 52, QueryConstants.EQUAL);
		Criteria branchIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), branchId, QueryConstants.EQUAL);
		Criteria branchNameCri = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_VALUE"), oldbranchName, QueryConstants.EQUAL);

		Criteria cri = branchNameCri.and(branchIdFilerCri).and(branchIdCri);

		query.setCriteria(cri);
		query.addSelectColumn(Column.getColumn(null,"*"));
		DataObject data = SyMUtil.getPersistence().get(query);
		// When no row matches, the loop does nothing and the update call below receives an
		// unchanged DataObject.
		Iterator itr = data.getRows("FilterComponentParams");

		while(itr.hasNext()){
			Row filterCompParamsRow = (Row)itr.next();
			filterCompParamsRow.set("FC_PARAM_VALUE", branchName);
			data.updateRow(filterCompParamsRow);	
		}
		SyMUtil.getPersistence().update(data);
	}

	/**
	 * collectionIDList is filled in place for the caller; filter IDs are kept local. Each filter
	 * is processed on its own, and a failure is printed and skipped, so one bad filter does not
	 * stop the rest. The changes across filters are therefore not all-or-nothing.
	 */
	public void updateOldConfigFilterXML(String oldBranchName,String newBranchName,Long branchId,Long customerID,ArrayList collectionIDList) throws Exception{
		logger.log(Level.WARNING, "updateOldConfigFilterXML() called => oldBranchName : {0} newBranchName : {1} branchId {2} , customerID : {3} ", new Object[]{oldBranchName,newBranchName,branchId,customerID});

		ArrayList filterIdList = new ArrayList();
		getAffetedCollectionListForRORename(oldBranchName, branchId, collectionIDList, filterIdList);
		getAPDScanTaskIDList(oldBranchName, filterIdList);
		logger.log(Level.WARNING, "updateOldConfigFilterXML() Collection IDs : {0} ", new Object[]{collectionIDList});
		logger.log(Level.WARNING, "updateOldConfigFilterXML() filterIdList IDs : {0} ", new Object[]{filterIdList});

		for(int i = 0; i < filterIdList.size(); i++){
			try{
				Long filterID = (Long) filterIdList.get(i);
				logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to update update Filter Table For include targets filterID {0}  ", filterID);
				// Runs before the component-expression rewrite for the same filter, using the same
				// old name, new name and branch ID.
				updateFilterRelatedTablesToModifiedBranchID(oldBranchName, newBranchName, branchId,filterID);
				logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to update Filter Component Table For Exclude targets filterID {0}  ", filterID);
				updateFilterComponenetExprTable(oldBranchName,newBranchName,branchId,filterID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private boolean isExcludeFilterAvailable(String oldBranchName) throws Exception{
		String baseTableName = "FilterComponentExpr";
		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterClassIdCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 17, QueryConstants.EQUAL);
		Criteria cri = oldBranchNameCriteria.and(filterClassIdCri);
		// Counts FilterComponentExpr rows that would be picked up by the excluded-filter query,
		// without loading them.
		int resourceCont =  DBUtil.getRecordCount(baseTableName, "FILTER_EXPRESSION_ID", cri);
		if(resourceCont > 0)
			return true;
		else 
			return false;
	}

	/**
	 * Count-only check that uses the same criteria as the included-filter queries: the old name
	 * with type 3 or 4.
	 */
	private boolean isIncludedFilterDataIsAvailable(String oldBranchName) throws Exception{
		String baseTableName = "Filter";		
		Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, QueryConstants.EQUAL);		
		Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 3, QueryConstants.EQUAL);		
		Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 4, QueryConstants.EQUAL);		
		Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri));
		int filterCount =  DBUtil.getRecordCount(baseTableName, "FILTER_ID", cri);
		if(filterCount > 0){
			logger.log(Level.WARNING, "isIncludedFilterDataIsAvailable() collectionList filter Count IS AVAILABLE for RemoteOffice {0}  ", oldBranchName);
			return true;
		}else {
			logger.log(Level.WARNING, "isIncludedFilterDataIsAvailable() collectionList filter Count IS NOT AVAILABLE for RemoteOffice {0} ", oldBranchName);
		}
		return false;
	}
}
