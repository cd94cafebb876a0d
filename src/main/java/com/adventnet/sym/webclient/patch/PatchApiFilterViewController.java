/*
 * Builds the SQL for patch API views by replacing ${...} placeholders in a query template. For the
 * apdTaskListdetails entity it fills in only the customer id and fixed always-true criteria. For
 * other entities it first sets a patchStatus request attribute, then fills each placeholder from
 * ApiViewFilters, and builds the search criteria from the patchid, platform and severity filters.
 * It recurses while PatchFilterUtil still finds a placeholder, then passes the text to the parent
 * class's setVariableValues; getSortString supplies the matching ORDER BY.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.api.ApiViewFilters;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiSQLViewController;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchApiFilterViewController extends ApiSQLViewController {

	private static String className = PatchApiFilterViewController.class.getName();
	private static Logger logger = Logger.getLogger(className);
	private String jsonString;

	@Override
	public String getSortString(APIRequest apiRequest) {
		HashMap parametersList = apiRequest.getParameterList();
		/**
		 * For the allpatches entity, order by release time (newest first)
		 */
		String orderByString = "";
		// The request must carry an entity parameter, or toString throws NullPointerException;
		// entities other than allpatches get an empty string and no ordering.
		if(parametersList.get("entity").toString().equals("allpatches"))
		{
			orderByString = " ORDER BY pd.RELEASEDTIME DESC";
		}
		return orderByString;
	}
	@Override
	public String setVariableValues(APIRequest apiRequest, String queryString) {
		HashMap parametersList = apiRequest.getParameterList();
		StringBuffer sb=new StringBuffer(queryString);
		int start,end;
		// Default value handed to every ApiViewFilters.getVariableValue call below.
		String criteria="(1 = 1)"; 
		if(parametersList.get("entity").toString().equals("apdTaskListdetails"))
		{
			// Each loop finds the first remaining placeholder and swaps it out until none is left;
			// the offset is the placeholder's length, here 14 characters for "${CUSTOMER_ID}". The
			// loop ends because the new text holds no placeholder.
			while(sb.indexOf("${CUSTOMER_ID}")!=-1){
				start=sb.indexOf("${CUSTOMER_ID}");
				end=start+14;
				sb.replace(start,end,CustomerInfoUtil.getInstance().getCustomerId()+"");
			}
			while(sb.indexOf("${SCRITERIA}")!=-1){
				start=sb.indexOf("${SCRITERIA}");
				end=start+12;
				// Always-true conditions, so the task list is not narrowed by search or by user.
				sb.replace(start,end," (2=2) ");
			}
			while(sb.indexOf("${RESTRICT_TASK_USER}")!=-1){
				start=sb.indexOf("${RESTRICT_TASK_USER}");
				end=start+21;
				sb.replace(start,end," (3=3) ");
			}
			queryString=sb.toString();
		}
		else{
			HttpServletRequest request = apiRequest.getHttpServletRequest();
				parametersList = apiRequest.getParameterList();
		ApiViewFilters viewFilters = new ApiViewFilters();

		// Only 202 and 201 pass through; any other value, or no filter at all, stores -1.
		if(parametersList.get("patchstatusfilter") != null){
			if(parametersList.get("patchstatusfilter").equals("202")){
				request.setAttribute("patchStatus", "202");
			}
			else if(parametersList.get("patchstatusfilter").equals("201")){
				request.setAttribute("patchStatus", "201");
			}
			else{
				request.setAttribute("patchStatus", "-1");
			}
		}
		else{
			request.setAttribute("patchStatus", "-1");
		}
		
		sb=new StringBuffer(queryString);
		criteria="(1 = 1)"; 
			// "${LANG_JOIN_CRIT}" is 17 characters, which gives end; the other loops follow the
			// same length rule.
			while(sb.indexOf("${LANG_JOIN_CRIT}")!=-1){
				start=sb.indexOf("${LANG_JOIN_CRIT}");
				end=start+17;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"LANG_JOIN_CRIT",criteria));
			}

			while(sb.indexOf("${TECH_ID}")!=-1){
				start=sb.indexOf("${TECH_ID}");
				end=start+10;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"TECH_ID",criteria));
			}

			while(sb.indexOf("${SUBQUERY1}")!=-1){
				start=sb.indexOf("${SUBQUERY1}");
				end=start+12;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"SUBQUERY1",criteria));
			}

			while(sb.indexOf("${SUBQUERY2}")!=-1){
				start=sb.indexOf("${SUBQUERY2}");
				end=start+12;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"SUBQUERY2",criteria));
			}

			while(sb.indexOf("${SUBQUERY3}")!=-1){
				start=sb.indexOf("${SUBQUERY3}");
				end=start+12;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"SUBQUERY3",criteria));
			}

			
			while(sb.indexOf("${MAINJOIN}")!=-1){
				start=sb.indexOf("${MAINJOIN}");
				end=start+11;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"MAINJOIN",criteria));
			}

			while(sb.indexOf("${SCRITERIA}")!=-1){
				start=sb.indexOf("${SCRITERIA}");
				end=start+12;

				// A servlet request parameter takes precedence over the API parameter list. If the
				// list value is not a String, the cast fails, the failure is logged and the filter
				// stays null, so it is skipped.
				String patchID = request.getParameter("patchid");
				if(patchID == null) {
					try {
						patchID = (String) parametersList.get("patchid");
					}
					catch(Exception e) {
						logger.log(Level.SEVERE, "error trying to get patchid: ", e);
					}
				}
		
				String platformName = request.getParameter("platformfilter");
				if(platformName == null) {
					try {
						platformName = (String) parametersList.get("platformfilter");
					}
					catch(Exception e)
					{
						logger.log(Level.SEVERE, "error trying to get platformName: ", e);
					}
				}
				
				String severityfilter = request.getParameter("severityfilter");
				if(severityfilter == null) {
					try {
						severityfilter = (String) parametersList.get("severityfilter");
					}
					catch(Exception e) {
						logger.log(Level.SEVERE, "error trying to get severityfilter: ", e);
					}
				}

				if(patchID != null && !patchID.equals("")) {
					// numeric parse keeps request input out of the SQL text
					long patchIdValue = Long.parseLong(patchID.trim());
					// Each filter puts its condition in place of ${SCRITERIA} and adds a fresh
					// ${SCRITERIA} after it, then moves start and end to that new marker so the
					// next filter chains on. For example, patchid 5, platform "Windows 10" and
					// severity 3 give "p.PATCHID=5 and pf.PLATFORM_ID=1 and s.SEVERITYID=3 and"
					// followed by the ApiViewFilters value. A patch id that is not numeric throws
					// NumberFormatException.
					String crit = "p.PATCHID=" + patchIdValue + " and ${SCRITERIA}";
					sb.replace(start, end, crit);

					start = (sb).indexOf("${SCRITERIA}");
					end = start + 12;
				}

				if(platformName != null && !platformName.equals("")) {
					// Matching ignores case and is tried in order, so a name containing "windows"
					// wins over "mac". A name that matches none of the three still adds a
					// condition, using -1.
					int platformID = -1;
							
					if(platformName.toLowerCase().contains("windows"))	{
						platformID = 1;
					}
					else if(platformName.toLowerCase().contains("mac")) {
							platformID = 2;
					}
					else if(platformName.toLowerCase().contains("linux")) {
							platformID = 3;
					}

					String crit = "pf.PLATFORM_ID=" + platformID + " and ${SCRITERIA}";
					sb.replace(start, end, crit);

					start = (sb).indexOf("${SCRITERIA}");
					end = start + 12;
				}
				
				if(severityfilter != null && !severityfilter.equals(""))	{
					// The value is not trimmed here, so any spaces or non-digit characters throw
					// NumberFormatException.
					int severityId = Integer.parseInt(severityfilter);
					String crit = "s.SEVERITYID=" + severityId + " and ${SCRITERIA}";
					sb.replace(start, end, crit);
					start = (sb).indexOf("${SCRITERIA}");
					end = start + 12;
				}

			// Fills the last ${SCRITERIA}, either the original marker or the one added by the
			// filters, with the ApiViewFilters value.
			sb.replace(start, end, viewFilters.getVariableValue(apiRequest, "SCRITERIA", criteria));
			}
		
			while(sb.indexOf("${SCRITERIA1}")!=-1){
				start=sb.indexOf("${SCRITERIA1}");
				end=start+13;

			sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"SCRITERIA1",criteria));
			}

			while(sb.indexOf("${SCRITERIA2}")!=-1){
				start=sb.indexOf("${SCRITERIA2}");
				end=start+13;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"SCRITERIA2",criteria));
			}

			while(sb.indexOf("${SCRITERIA2}")!=-1){
				start=sb.indexOf("${SCRITERIA2}");
				end=start+13;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"SCRITERIA2",criteria));
			}

			while(sb.indexOf("${CUST_ID}")!=-1){
				start=sb.indexOf("${CUST_ID}");
				end=start+10;
				sb.replace(start,end,viewFilters.getVariableValue(apiRequest,"CUST_ID",criteria));
			}

			while(sb.indexOf("${USER_JOIN}")!=-1){
				start=sb.indexOf("${USER_JOIN}");
				end=start+12;
				// User join and user criteria placeholders are simply removed.
				sb.replace(start,end,"");
			}
			while(sb.indexOf("${USER_CRIT}")!=-1){
				start=sb.indexOf("${USER_CRIT}");
				end=start+12;
				sb.replace(start,end,"");
			}
			while(sb.indexOf("${CRITICAL_PATCHES_CRITERIA}") != -1){
				start = sb.indexOf("${CRITICAL_PATCHES_CRITERIA}");
				end = start + 28;
				sb.replace(start,end," (1=1) ");
			}		

			while(sb.indexOf("${SUPPORTED_PATCHES_CRIT}") != -1){
				start = sb.indexOf("${SUPPORTED_PATCHES_CRIT}");
				end = start + 25;
				// The supported patch type string is wrapped in parentheses.
				sb.replace(start,end,"(" + PatchUtil.getInstance().SupportedPatchTypesStr() + ")");
			}		

			// A value inserted above may itself contain a placeholder, so the text is processed
			// again. That recursive call also runs super.setVariableValues, and the outer call
			// then applies it once more to text that is already resolved.
			if(PatchFilterUtil.getInstance().getNextPlaceHolder(sb.toString())!=null){
				queryString = setVariableValues(apiRequest,sb.toString());
			}
			else{
				queryString = sb.toString();
			}

		}
		// Both branches end here, so the parent class handles the placeholders it knows after this
		// class's own.
		queryString = super.setVariableValues(apiRequest,queryString);
		return queryString;
	}
}
