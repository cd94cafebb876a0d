/*
 * Fills in SQL for the configuration API views by replacing placeholders in the query text with
 * criteria built from request parameters, and supplies the ORDER BY clause. setVariableValues
 * fills ${TECH_JOIN} and ${SCRITERIA} for the "executionstatus" and "executiondetail" entities. It
 * repeats while the text still holds "${" and keeps changing, then hands the result to the parent
 * for its own placeholders. Users without the All_Managed_Computer role get a join to
 * UserResourceMapping plus a LOGIN_ID filter, so both placeholders must appear together in those
 * queries.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiSQLViewController;

import java.util.HashMap;
import java.util.logging.Logger;

public class ConfigAPIFilterViewController extends ApiSQLViewController{

	private static String className = ConfigAPIFilterViewController.class.getName();
	private static Logger logger = Logger.getLogger(className);
	private String jsonString;
	
	@Override
	public String getSortString(APIRequest apiRequest) {
		String orderByString = "";
		RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = apiRequest.getRequest().getViewConfiguration();
		String sortColString = viewConfiguration.getSortCol();
		if (sortColString != null && !sortColString.trim().equals("")) {
			orderByString = " ORDER BY " + sortColString;
			String sortOrder = viewConfiguration.getSortOrder();
			if (sortOrder != null && sortOrder.equalsIgnoreCase("DESC")) {
				orderByString = orderByString + " DESC";
			} else
				orderByString = orderByString + " ASC";
		}
		return orderByString;
	}
	
	@Override
	public String setVariableValues(APIRequest apiRequest, String queryString){
		StringBuffer sb = new StringBuffer(queryString);
		HashMap parametersList = apiRequest.getParameterList();
		String criteriaStr = "";
		Long collectionID;
		Long resourceId;
		Long collectionId;
		Integer status;
		Long loginID = (Long)apiRequest.getParameterList().get("loginid");

		// This one check decides both the join and the LOGIN_ID filter below. They must agree,
		// because the filter uses the urm alias that the join introduces.
		boolean isAdmin = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");

		// Every occurrence is replaced; other entities, and admins, get an empty string, so the
		// placeholder just disappears.
		while(sb.indexOf("${TECH_JOIN}") != -1){
			int start = sb.indexOf("${TECH_JOIN}");
			int end = start + "${TECH_JOIN}".length();
			criteriaStr = "";

			// The parameter list must hold "entity", because toString is called on it directly.
			if(parametersList.get("entity").toString().equals("executionstatus"))
			{
				if(!isAdmin) {
					criteriaStr = "inner join UserResourceMapping urm on urm.RESOURCE_ID = resource.RESOURCE_ID ";
				}
			}
			sb.replace(start, end, criteriaStr);
		}

		while(sb.indexOf("${SCRITERIA}") != -1){
			int start = sb.indexOf("${SCRITERIA}");
			int end = start + "${SCRITERIA}".length();
			criteriaStr = "";
			String statusStr = "";

			if(parametersList.get("entity").toString().equals("executionstatus")) {
				statusStr = (String) parametersList.get("statusfilter");
				// An empty or "All" status filter adds no clause; any other value must parse as an
				// integer, or parseInt throws.
				if (statusStr != null && !statusStr.equals("") && !statusStr.equals("All")) {
					status = Integer.parseInt(statusStr);
					criteriaStr = " csd.status_id = " + status;
				}
				if (parametersList.get("configid") != null) {
					collectionID = Long.parseLong((String) parametersList.get("configid"));
					// Each further clause is joined with " and" only when some criteria already
					// exist.
					if (!criteriaStr.equalsIgnoreCase(""))
						criteriaStr = criteriaStr + (" and") + " c2r.collection_id = " + collectionID;
					else
						criteriaStr = " c2r.collection_id = " + collectionID;
				}
				if(parametersList.get("domainfilter")!=null) {
					String domain = (String) parametersList.get("domainfilter");
					if (domain != null && !"".equalsIgnoreCase(domain) && !"all".equals(domain)) {
						// Quotes are doubled so the value stays inside the SQL string literal
						if (!criteriaStr.equalsIgnoreCase(""))
							criteriaStr = criteriaStr + (" and") + " resource.domain_netbios_name = '" + domain.replace("'", "''")+"'";
						else
							criteriaStr = " resource.domain_netbios_name = '" + domain.replace("'", "''")+"'";
					}
				}
				if(parametersList.get("remoteofficefilter")!=null) {
					String remoteOffice = (String) parametersList.get("remoteofficefilter");
					if (remoteOffice != null && !"".equalsIgnoreCase(remoteOffice) && !"all".equals(remoteOffice)) {
						if (!criteriaStr.equalsIgnoreCase(""))
							criteriaStr = criteriaStr + (" and") + " branchdet.branch_office_name = '" + remoteOffice.replace("'", "''")+"'";
						else
							criteriaStr = " branchdet.branch_office_name = '" + remoteOffice.replace("'", "''")+"'";
					}
				}
				// Whatever filters were added, the managed-status clause is appended, so the
				// executionstatus criteria are never empty.
				if(!criteriaStr.equals("")){
					criteriaStr =  criteriaStr + (" and") + " ManagedComputer.Managed_Status = " + 61;
					if(!isAdmin)
					{
						criteriaStr = criteriaStr + (" and") + " urm.LOGIN_ID = " + loginID;
					}
				}else{
					criteriaStr =  " ManagedComputer.Managed_Status = 61";
					if(!isAdmin)
					{
						criteriaStr = criteriaStr + (" and") + " urm.LOGIN_ID = " + loginID;
					}
				}
				// A "customerid" parameter overrides the default customer, and the customer clause
				// is always appended.
				Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
				if(parametersList.get("customerid") !=null ){
					customerId = Long.parseLong(parametersList.get("customerid").toString());
				}
				String customerCrit = " Resource.CUSTOMER_ID = "+customerId;
				if(!customerCrit.equals("")){
					if(criteriaStr.equals("")){
						criteriaStr = customerCrit;
					}else{
						criteriaStr = criteriaStr + (" and") + customerCrit;
					}
				}
			}else if(parametersList.get("entity").toString().equals("executiondetail")){
				// Both ids are optional, and with neither the placeholder becomes empty text.
				// Example: resid "5" and configid "9" give "CollnToResources.RESOURCE_ID = 5 and
				// CfgDataToCollection.COLLECTION_ID = 9".
				if(parametersList.get("resid") != null){
					resourceId = Long.parseLong((String) parametersList.get("resid"));
					criteriaStr = "CollnToResources.RESOURCE_ID = "+resourceId;
				}
				if(parametersList.get("configid") != null){
					collectionId = Long.parseLong((String) parametersList.get("configid"));
					if (!criteriaStr.equals("")) {
						criteriaStr = criteriaStr + (" and")+" CfgDataToCollection.COLLECTION_ID = "+collectionId;
					}else{
						criteriaStr = "CfgDataToCollection.COLLECTION_ID = "+collectionId;
					}
				}
			}
			sb.replace(start, end, criteriaStr);
		}
		// Another pass runs only when "${" remains and this pass changed the text. A pass that
		// replaces nothing ends the recursion.
		if(sb.indexOf("${") != -1 && !sb.toString().equals(queryString)){
			queryString = setVariableValues(apiRequest,sb.toString());
		}
		else {
			queryString = sb.toString();
		}
		// After these two placeholders are replaced, the parent fills the placeholders it knows.
		queryString = super.setVariableValues(apiRequest,queryString);
		return queryString;
	}
}
