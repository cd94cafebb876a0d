/*
 * Builds the query Criteria for one filter row in the detailed patch view, which covers patch,
 * product, customer status, custom group, language, collection and uninstall filters. The row's
 * columnId is resolved through PatchFilterUtil to an alias, table, column and data type, and the
 * alias selects a branch. Several branches wrap the generic DCViewFilterUtil criteria in an IN or
 * NOT IN subquery. The status branches use PatchFilterUtil's left-join criteria and are narrowed
 * to the logged-in technician and customer. Unknown aliases and caught errors give null.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import org.json.JSONObject;

public class DetailedViewFilterHandler implements DCViewFilterHandler 
{
	public DetailedViewFilterHandler()
	{
		
	}
	
	/**
	 * The product-name branch returns directly from inside its block; every other branch falls
	 * through to the single return at the end.
	 */
	public Criteria getDCViewFilterCriteria(JSONObject criteriaDetails)
	{
		Criteria criteria = null;
		JSONObject columnDetails = new JSONObject();
		try
		{
			String columnID = criteriaDetails.getString("columnId");
			if(columnID != null && columnID != "")
			{
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}
			String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
			if(columnAlias != null && columnAlias != "")
			{
				String dataType = columnDetails.getString("dataType");
				String tableName = columnDetails.getString("tableName");
				String columnName = columnDetails.getString("columnName");
				String comparator = criteriaDetails.getString("comparator");
				String value = criteriaDetails.getString("value");
				String searchValue2 = criteriaDetails.getString("searchValue2");
				
				if("Patch.APPNAME".equals(columnAlias) || "Product.NAME".equals(columnAlias))
				{
					// Patches whose affected products match the filter
					Criteria appCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Product" , "NAME" , comparator , value , searchValue2);
					// When the name filter yields no criteria, the subquery still restricts to
					// rows with AFFECTEDSTATUS 1. The filter then matches every patch that affects
					// any product.
					if(appCriteria != null)
					{
						appCriteria = appCriteria.and(new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), new Integer(1), QueryConstants.EQUAL));
					}
					else
					{
						appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), new Integer(1), QueryConstants.EQUAL);
					}
					SelectQuery subquery = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));
					subquery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PATCHID"));
					subquery.addJoin(new Join("PatchApplicableDetails", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"},Join.INNER_JOIN));
					subquery.setCriteria(appCriteria);
					subquery.setDistinct(true);
					
					// The subquery selects distinct patch IDs of affected products whose name
					// matches, and Patch.PATCHID is tested IN that set.
					DerivedColumn column = new DerivedColumn("PATCHID" , subquery);
					criteria = new Criteria(new Column("Patch", "PATCHID"), column, QueryConstants.IN);
					return criteria;
				}
				else if("CustomerPatchStatus.STATUS_ID".equals(columnAlias))
				{
					Long custId = CustomerInfoUtil.getInstance().getCustomerId();
					// A missing customer ID falls back to the default customer here, not to the
					// fixed value 1 used by the computers handler.
					if(custId==null){ custId = CustomerInfoUtil.getInstance().getDefaultCustomer(); }
					Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
					criteria = PatchFilterUtil.getInstance().getCriteriaForLeftJoin(dataType,tableName,columnName,comparator , value , searchValue2);
									
					// Status rows are narrowed to the logged-in technician and the current
					// customer. If the left-join criteria is null, only these two conditions
					// remain.
					Criteria techCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
					Criteria custCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
					
					if(criteria != null)
					{
						criteria = criteria.and(techCriteria).and(custCriteria);
					}
					else
					{
						criteria = techCriteria.and(custCriteria);
					}
				}
				else if("CustomerPatchStatus.UPDATED_TIME".equals(columnAlias))
				{
					Criteria notNullCriteria = new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"), null, QueryConstants.NOT_EQUAL);
					Criteria timeCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , comparator , value , searchValue2);
														
					// Rows with no update time are excluded whether or not a time criteria was
					// built.
					if( timeCriteria != null)
					{
						criteria = timeCriteria.and(notNullCriteria);
					}
					else
					{
						criteria = notNullCriteria;
					}
					
					Long custId = CustomerInfoUtil.getInstance().getCustomerId();
					if(custId==null){ custId = CustomerInfoUtil.getInstance().getDefaultCustomer(); }
					Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
															
					Criteria techCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
					Criteria custCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
					
					if(criteria != null)
					{
						criteria = criteria.and(techCriteria).and(custCriteria);
					}
				}
				else if("Resource.CUSTOMGROUPNAME".equals(columnAlias))
				{
					Criteria cgCriteria = null;
					// The equal and not-equal comparators both look up groups with "equal", and
					// the like pair both use "like". The negation is applied afterwards by
					// switching IN to NOT IN. For example, "not like Lab" first finds members of
					// groups whose name is like Lab, then keeps resources not among them.
					if(comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("not equal")){
						cgCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Resource" , "NAME" , "equal" , value , searchValue2);	
					}
					if(comparator.equalsIgnoreCase("like") || comparator.equalsIgnoreCase("not like")){
						cgCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Resource" , "NAME" ,"like" , value , searchValue2);						
					}
				
					// Members of the custom groups whose name matches
					SelectQuery subquery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
					subquery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
					subquery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
					subquery.setCriteria(cgCriteria);
					subquery.setDistinct(true);
					
					DerivedColumn column = new DerivedColumn("MEMBER_RESOURCE_ID" , subquery);
					
					// Any comparator other than these four leaves criteria null, so no
					// custom-group filter is applied.
					if(comparator.equalsIgnoreCase("equal")|| comparator.equalsIgnoreCase("like")){
						criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), column, QueryConstants.IN);
					}
					if(comparator.equalsIgnoreCase("not equal")|| comparator.equalsIgnoreCase("not like")){
						criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), column, QueryConstants.NOT_IN);
					}
				}
				else if("PatchStoreLocation.STATUS_ID".equals(columnAlias))
				{
					criteria = PatchFilterUtil.getInstance().getCriteriaForLeftJoin(dataType, tableName , columnName , comparator , value , searchValue2);	
				}
				else if("TechBODownloadSummary.PATCH_ID".equals(columnAlias))
				{
					criteria = PatchFilterUtil.getInstance().getCriteriaForLeftJoin(dataType, tableName , columnName , comparator , value , searchValue2);
				}
				else if("OSLanguage.LANGUAGEID".equals(columnAlias))
				{
					// The language must match on OSLanguage and also on PMPatchLocation, where a
					// LANGUAGEID of 0 is accepted too. A filter on one language therefore keeps
					// patch locations with that language or with 0.
					criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , comparator , value , searchValue2);
					Criteria criteria2 = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "PMPatchLocation" , columnName , comparator , value , searchValue2);
					Criteria mutliLangCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer(0), QueryConstants.EQUAL);
					criteria2 = criteria2.or(mutliLangCrit);
					criteria = criteria.and(criteria2);
				}
				else if("PMPatchLocation.LANGUAGEID".equals(columnAlias))
				{
					// Only the patch location is filtered here, again accepting LANGUAGEID 0.
					Criteria langCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , comparator , value , searchValue2);
					Criteria mutliLangCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer(0), QueryConstants.EQUAL);
					criteria = langCrit.or(mutliLangCrit);
				}
				else if("Collection.COLLECTION_NAME".equals(columnAlias))
				{

					Criteria collectionCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Collection" , "COLLECTION_NAME" , comparator , value , searchValue2);
					Criteria nullcriteria=new Criteria(Column.getColumn("Collection", "COLLECTION_NAME"),null,QueryConstants.EQUAL);
					Criteria notnullcriteria=new Criteria(Column.getColumn("Collection", "COLLECTION_NAME"),null,QueryConstants.NOT_EQUAL);
					
					// Positive comparators use the generic criteria as is. Negated ones also
					// accept a null collection name, so "not equal X" keeps rows that have no
					// collection.
					if(comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("starts with") || comparator.equalsIgnoreCase("ends with") || comparator.equalsIgnoreCase("like") ){
						
						criteria = collectionCriteria;
					}
					else if(comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like") ){
						
						collectionCriteria = collectionCriteria.or(nullcriteria);
						criteria = collectionCriteria;
						
					}
					else if(comparator.equalsIgnoreCase("not empty") )
					{
						
						// For "not empty", the criteria is rebuilt as "not equal" against the
						// given value and combined with a non-null check. Any other comparator
						// keeps the generic criteria but also requires a non-null name.
						collectionCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Collection" , "COLLECTION_NAME" , "not equal" , value , searchValue2);
						criteria=collectionCriteria.and(notnullcriteria);
					}
					else{
						criteria = collectionCriteria.and(notnullcriteria);
					}
				
				}
				else if("AffectedPatchStatus.STATUS_ID".equals(columnAlias))
				{
					criteria = PatchFilterUtil.getInstance().getCriteriaForLeftJoin(dataType, tableName , columnName , comparator , value , searchValue2);
				}
				else if("Patch.UNINSTALL_STATUS".equalsIgnoreCase(columnAlias))
				{
					// These are substring tests on the value text. If it contains both 0 and 1,
					// there is no restriction (null criteria). If it contains only 0, rows with no
					// UNINSTALL_FOR are kept, and anything else keeps rows where UNINSTALL_FOR is
					// set.
					if(value.contains("0") && value.contains("1")){
						criteria = null;
					}else if(value.contains("0")){
						criteria = new Criteria(Column.getColumn("UninstallPatchRel", "UNINSTALL_FOR"), null ,  QueryConstants.EQUAL);
					}else{
						criteria = new Criteria(Column.getColumn("UninstallPatchRel", "UNINSTALL_FOR"), null ,  QueryConstants.NOT_EQUAL);
					}
						
				}
			}
		}catch(Exception exp){
			// Errors are printed, and the last assigned criteria, possibly null, is returned.
			exp.printStackTrace();
		}		
		return criteria;
	}
	/**
	 * Native SQL filtering is not offered for this view, so callers always get an empty string.
	 */
	public String getNativeDCViewFilterCriteria(JSONObject criteriaDetails){
		return "";
	}
}
