/*
 * Narrows the API select query for the MSIRepositoryView custom view using request filters and the
 * current customer's scope. setCriteria first records a sync time when the User-Agent is
 * "ServiceNow". For that view it then ANDs the query's existing criteria with optional package
 * type, platform and licence-type equality filters, a package-name prefix search and a customer
 * criterion. Other views get the query back unchanged.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;

import java.util.HashMap;

public class SDApiViewController extends ApiViewController{

	/**
	 * Only this view name triggers the extra filtering; the filter keys below are read from the
	 * request parameter map after lower-casing.
	 */
	private static final String MSI_REPO_VIEW = "MSIRepositoryView";
	private static final String PACKAGE_TYPE_FILTER = "packagetypefilter";
	private static final String PLATFORM_FILTER = "platformfilter";
	private static final String LICENSE_TYPE_FILTER = "licensetypefilter";
	private static final String SEARCH_PACKAGE_FILTER = "searchpackagefilter";
	
	@Override
	public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest)
	{
		SelectQuery query = selectQuery;
		RequestMapper.Entity.Request request = apiRequest.getRequest();
		apiRequest.getHttpServletRequest();
		RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
		HashMap requestParamMap = apiRequest.getParameterList();
		String userAgent = (String) requestParamMap.get("User-Agent");
		if("ServiceNow".equals(userAgent))
		{
			// Saves the current epoch milliseconds, as a string, under the ServiceNow package sync
			// parameter.
			SolutionUtil.getInstance().updateIntegrationParameter("SNOW_SWPackage_Last_Sync_Time",String.valueOf(System.currentTimeMillis())); //NO I18N
		}
		if(viewConfiguration != null)
		{
			String cvName = viewConfiguration.getCvName();
			if(MSI_REPO_VIEW.equals(cvName))
			{
				query = this.addCriteriaToQuery(selectQuery,requestParamMap);
			}

		}
		try {
			// Builds the SQL from the query without using the result. A QueryConstructionException
			// is only printed, and the query is still returned.
			RelationalAPI.getInstance().getSelectSQL(query);
		} catch (QueryConstructionException e) {
			e.printStackTrace();
		}
		return query;
	}
	
	/**
	 * Existing criteria are kept and every non-null filter is ANDed on. For example,
	 * packagetypefilter=2 with no other filters gives existing AND PACKAGE_TYPE = 2 AND the
	 * customer criterion.
	 */
	private SelectQuery addCriteriaToQuery(SelectQuery selectQuery,HashMap paramMap)
	{
		Criteria cri = selectQuery.getCriteria();
		cri=getJoinedCriteria(cri, getFilterCri(paramMap,Column.getColumn("SWPackage", "PACKAGE_TYPE"),PACKAGE_TYPE_FILTER));
		cri=getJoinedCriteria(cri, getFilterCri(paramMap,Column.getColumn("SWPackage", "OS_PLATFORM"),PLATFORM_FILTER));
		cri=getJoinedCriteria(cri, getFilterCri(paramMap,Column.getColumn("SWPkgLicenseDetails", "PACKAGE_LICENSE_TYPE"),LICENSE_TYPE_FILTER));
		cri=getJoinedCriteria(cri, getSearchCri(paramMap,Column.getColumn("SWPackage", "PACKAGE_NAME"),SEARCH_PACKAGE_FILTER));		
		cri=getJoinedCriteria(cri,getCustomerIdCri());
		selectQuery.setCriteria(cri);
		return selectQuery;
	}
	private Criteria getFilterCri(HashMap paramMap,Column tempColumn,String tempString)
	{
		// String.valueOf turns a missing key into "null", so an absent parameter, a literal "null"
		// and an empty string all add no filter.
		String filterParam = String.valueOf(paramMap.get(tempString.toLowerCase()));
		Criteria cr = null;
		if(!("null".equalsIgnoreCase(filterParam)) && !("".equalsIgnoreCase(filterParam)))
		{
			cr=new Criteria(tempColumn, filterParam, QueryConstants.EQUAL,Boolean.FALSE.booleanValue());
		}
		return cr;
	}
	/**
	 * Returns the AND of both criteria when both exist, whichever one is non-null otherwise, or
	 * null when both are null.
	 */
	private Criteria getJoinedCriteria(Criteria cr1,Criteria cr2)
	{
		if(cr1!=null && cr2!=null)
		{
			return cr1.and(cr2);
		}
		else if(cr1!=null)
		{
			return cr1;
		}
		else if(cr2!=null)
		{
			return cr2;
		}
		return null;
	}
	private Criteria getSearchCri(HashMap paramMap,Column tempColumn,String tempString)
	{
		String filterParam = String.valueOf(paramMap.get(tempString.toLowerCase()));
		Criteria cr = null;
		if(!("null".equalsIgnoreCase(filterParam)) && !("".equalsIgnoreCase(filterParam)))
		{
			// Prefix match: "Fire" matches any package name that starts with "Fire".
			cr=new Criteria(tempColumn, filterParam, QueryConstants.STARTS_WITH,Boolean.FALSE.booleanValue());
		}
		return cr;
	}
	/**
	 * Matches packages flagged for all customers, or packages linked to the current customer
	 * through SWPkgToCustomerRel. This criterion is never null, so the joined criteria never end
	 * up null.
	 */
	private Criteria getCustomerIdCri()
	{
		Criteria cri = null;
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria cr = new Criteria(Column.getColumn("SWPackage","IS_FOR_ALL_CUSTOMERS"), true, QueryConstants.EQUAL);
		cri = cr.or(new Criteria(Column.getColumn("SWPkgToCustomerRel","CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		return cri;
	}
}
