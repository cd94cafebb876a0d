/*
 * Builds the query Criteria for one filter row in the all-systems view. getDCViewFilterCriteria
 * resolves the row's columnId to column details through PatchFilterUtil, then handles three column
 * aliases: custom resource name, health status and scan status. Each branch starts from the
 * generic criteria returned by DCViewFilterUtil and then widens or narrows it. Any other alias
 * leaves the result null, and the native SQL form is not offered here, so it returns an empty
 * string.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AllSystemsViewFilterHandler implements DCViewFilterHandler
{
	/**
	 * Returns null when the alias is not one of the three handled or when any lookup throws. The
	 * keys columnId, comparator, value and searchValue2 are all read with getString, so a missing
	 * key ends in the catch block.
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
				
				if("CustomResource.NAME".equals(columnAlias))
				{
					criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , comparator , value , searchValue2);
					// With a negative comparator, a computer that has no custom resource name
					// would drop out of an SQL inequality, so the null case is ORed back in. For
					// example, "not equal X" matches names other than X and also computers without
					// a name.
					if((comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) && criteria != null){
						criteria = criteria.or(new Criteria(Column.getColumn("CustomResource", "NAME"), null, QueryConstants.EQUAL));
					    StringBuilder cgQuery = new StringBuilder();
					    // The comparator is flipped to its positive form inside the caller's JSON
					    // object, so criteriaDetails is changed after this call. The flipped value
					    // is read back below to build the group-name match.
					    if(comparator.equalsIgnoreCase("not equal")){
					    	criteriaDetails.put("comparator", "equal");
					    }else{
					    	criteriaDetails.put("comparator", "like");
					    }
					    // Exclude computers that belong to a matching custom group
					    Criteria cgCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , criteriaDetails.getString("comparator") , value , searchValue2);
						String query = PatchDBUtil.getInstance().getPatchViewFilterHandlerSQL(cgCrit,"CustomResource");
						// Resource IDs that satisfy the positive match are then excluded with NOT
						// IN. When the list is empty, no exclusion is added.
						ArrayList resIDs = PatchFilterUtil.getInstance().getResIDForNotInCG(query);
					    if(resIDs.size() > 0){
					    	criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs.toArray() , QueryConstants.NOT_IN));	
					    }
					}
				}
				else if("PMResHealthStatus.HEALTH_STATUS".equals(columnAlias))
				{
					criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , comparator , value , searchValue2);
					// contains is a substring test on the raw value text. Any value holding the
					// character 0, such as a list of several codes, also matches rows where the
					// health status column is null.
					if(value != null && value.contains("0"))
					{
					 	Criteria nullCrit =  new Criteria(Column.getColumn(tableName, columnName), null, QueryConstants.EQUAL, false);
					 	criteria = criteria.or(nullCrit);
					}
				}
				else if("PatchClientScanStatus.SCAN_STATUS_ID".equals(columnAlias))
				{
					criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , comparator , value , searchValue2);
					// This is the same widening to null rows, triggered when the value text
					// contains 229.
					if(value != null && value.contains("229"))
					{
						Criteria nullCrit =  new Criteria(Column.getColumn(tableName, columnName), null, QueryConstants.EQUAL, false);
						criteria = criteria.or(nullCrit);
					}
				}
			}
		}catch(Exception exp){
			// Errors are only printed, and whatever criteria was built before the failure is still
			// returned.
			exp.printStackTrace();
		}		
		return criteria;
	}
	
	public String getNativeDCViewFilterCriteria(JSONObject criteriaDetails){
		return "";
	}
}
