/*
 * Produces the SQL text of a WHERE fragment for one filter row in the computers view, as a native
 * string rather than a Criteria object. The row's columnId is resolved to table, column and data
 * type through PatchFilterUtil, and the alias chooses how the fragment is assembled. The handled
 * aliases are custom resource name, patch store location status, download summary, customer patch
 * status and its update time. The Criteria entry point returns null, so only the native path
 * yields a filter.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import org.json.JSONObject;

/*
 * Computers View filter handler
 */

public class ComputerViewFilterHandler implements DCViewFilterHandler
{
	public Criteria getDCViewFilterCriteria(JSONObject criteriaDetails)
	{
		return null;
	}

    /**
     * Returns an empty string when the alias is not handled or when an error occurs before any
     * text is appended. Text appended before an exception is still returned.
     */
    public String getNativeDCViewFilterCriteria(JSONObject criteriaDetails){
    	StringBuilder criteria = new StringBuilder();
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
				
				if("cr.NAME".equalsIgnoreCase(columnAlias))
				{
					// The opening parenthesis is closed on both branches. This keeps the OR IS
					// NULL term grouped with the name test before the AND NOT IN is joined on.
					criteria.append("(");
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, criteriaDetails));
					if(comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")){
						criteria.append(" OR cr.NAME IS NULL");
						criteria.append(")");
					    if(comparator.equalsIgnoreCase("not equal")){
					    	// Rewrites the comparator in the caller's JSON to its positive form.
					    	// The rewritten value is read back on the next statement to build the
					    	// group-name criteria.
					    	criteriaDetails.put("comparator", "equal");
					    }else{
					    	criteriaDetails.put("comparator", "like");
					    }
					    // Exclude computers that belong to a matching custom group
					    Criteria cgCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName , columnName , criteriaDetails.getString("comparator") , value , searchValue2);
						String query = PatchDBUtil.getInstance().getPatchViewFilterHandlerSQL(cgCrit,"cr");
					    // The SQL from getPatchViewFilterHandlerSQL is embedded as a subquery. For
					    // NOT IN to be valid SQL, it has to select a single resource ID column.
					    criteria.append(" AND m.RESOURCE_ID NOT IN (");
					    criteria.append(query);
					    criteria.append(" )");
					}else{
						criteria.append(")");
					}
				}
				else if("psl.STATUS_ID".equals(columnAlias))
				{
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName , columnName , value));
				}
				else if("bods.PATCH_ID".equals(columnAlias))
				{
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName , columnName , value));
				}
				else if("cps.STATUS_ID".equals(columnAlias))
				{
		        	// When no customer ID is set in the current context, the customer defaults to
		        	// 1.
		        	Long custId=CustomerInfoUtil.getInstance().getCustomerId();
		        	if(custId==null){
		        		custId=1L;
		        	}
		        	criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName , columnName , value));
		        	// The customer equality is skipped when the value text contains null.
		        	// Appending it would drop rows where cps has no left-join match, because their
		        	// CUSTOMER_ID is null.
		        	if(!value.contains("null")){
			        	String custIDCrit = " AND cps.CUSTOMER_ID="+String.valueOf(custId);
			        	criteria.append(custIDCrit);
		        	}
				}
				else if("cps.UPDATED_TIME".equals(columnAlias))
				{
		        	Long custId=CustomerInfoUtil.getInstance().getCustomerId();
		        	if(custId==null){
		        		custId=1L;
		        	}
		        	criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, criteriaDetails));
		        	// Unlike the status branch, update-time filters always require a non-null time
		        	// and the current customer.
		        	criteria.append(" AND cps.UPDATED_TIME IS NOT NULL");
		        	String custIDCrit = " AND cps.CUSTOMER_ID="+String.valueOf(custId);
		        	criteria.append(custIDCrit);
				}
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}		
		return criteria.toString();
	}
}
