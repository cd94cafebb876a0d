/*
 * Builds the SQL pieces for an API list view of software configurations on top of
 * ApiSQLViewController. The sort method returns an ORDER BY clause only for a column name made of
 * letters, digits, underscores and dots. The variable method replaces each ${SCRITERIA}
 * placeholder with a criterion built from an optional configid parameter and the customer
 * restriction, then lets the parent class resolve the remaining variables.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiSQLViewController;

import java.util.HashMap;
import java.util.logging.Logger;

public class SoftwareConfigAPIFilterViewController extends ApiSQLViewController {

	private static String className = SoftwareConfigAPIFilterViewController.class.getName();
	private static Logger logger = Logger.getLogger(className);
	
	/**
	 * Returns "" when the sort column is null, blank or contains any other character. For example,
	 * column "collection.name" with order "desc" gives " ORDER BY collection.name DESC"; any other
	 * or null order gives ASC.
	 */
	@Override
	public String getSortString(APIRequest apiRequest){
		String orderByString = "";
		RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = apiRequest.getRequest().getViewConfiguration();
		String sortColString = viewConfiguration.getSortCol();
		// Only plain (optionally table-qualified) column names are accepted in the ORDER BY clause
		if(sortColString!=null && !sortColString.trim().equals("") && sortColString.trim().matches("[A-Za-z0-9_.]+")){
			orderByString = " ORDER BY "+sortColString;
			String sortOrder = viewConfiguration.getSortOrder();
			if(sortOrder!=null && sortOrder.equalsIgnoreCase("DESC")){
				orderByString +=" DESC";
			}
			else{
				orderByString +=" ASC";
			}
		}
		return orderByString;
	}
	
	@Override
	public String setVariableValues(APIRequest apiRequest, String queryString) {
		StringBuffer sb = new StringBuffer(queryString);
		String criteriaStr = "";
		
		HashMap parametersList = apiRequest.getParameterList();
    
		while (sb.indexOf("${SCRITERIA}") != -1) {
			int start = sb.indexOf("${SCRITERIA}");
			// 12 is the length of "${SCRITERIA}", so the replace below removes exactly the
			// placeholder.
			int end = start + 12;
			if(parametersList.get("configid") != null){
				// A non-numeric configid throws NumberFormatException out of this method.
				Long collectionID=Long.parseLong((String)parametersList.get("configid")) ;
				if(!criteriaStr.equalsIgnoreCase(""))
				{
					criteriaStr = criteriaStr + " and"+ " collection.collection_id = "+collectionID;
				}
				else
				{
					criteriaStr = " collection.collection_id = "+collectionID;	
				}
			}
			
			 
			String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
			// An empty customer criterion adds no restriction. If configid is also absent, the
			// placeholder is replaced by an empty string.
			if(!customerCrit.equals(""))
			{
				if(criteriaStr.equals("")){
					criteriaStr = customerCrit;
				}else{		
					criteriaStr = criteriaStr + " and " + customerCrit;
				}
			}
			
			sb.replace(start, end, criteriaStr);

		}
		
		// The method recurses only while a "${" remains and the pass changed the text, so a pass
		// that replaces nothing ends the recursion.
		if(sb.indexOf("${")!=-1 && !sb.toString().equals(queryString)){
			queryString = setVariableValues(apiRequest,sb.toString());
		}
		else{
			queryString = sb.toString();
		}
		// The parent class resolves the other placeholders after this class has handled its own.
		queryString = super.setVariableValues(apiRequest, queryString);
		return queryString;
	}
}
