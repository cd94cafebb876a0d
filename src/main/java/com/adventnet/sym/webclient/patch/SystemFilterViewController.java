/*
 * Builds the SQL for the patch system views by filling the placeholders in the template SQL that
 * the parent controller supplies. getSQLString repeatedly asks PatchFilterUtil for the next
 * ${name} placeholder and replaces every occurrence with the result of getVariableValue. For
 * applicableSystemFilterView it then removes the Missing/Installed clause unless the request's
 * criteria include a patch filter. getVariableValue supplies the customer id and role-based user
 * scoping. It also builds a criteria string from the request parameters and picks a static or
 * dynamic patch subquery; any name it does not handle goes to the parent.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemFilterViewController extends DCSqlViewController
{
	private static String className = SystemFilterViewController.class.getName();
	private static Logger logger = Logger.getLogger(SystemFilterViewController.className);
	
	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception{
		String sQuery = super.getSQLString(viewCtx);
		
		String placeHolder = "";
		// The loop stops once getNextPlaceHolder returns null. String.replace substitutes every
		// occurrence of a placeholder, so each name needs to be resolved only once.
		while(placeHolder != null){
			placeHolder = PatchFilterUtil.getInstance().getNextPlaceHolder(sQuery);
			if(placeHolder != null){
				sQuery = sQuery.replace("${"+placeHolder+"}", getVariableValue(viewCtx, placeHolder));
			}
		}
		
		String viewName = viewCtx.getUniqueId();
		if("applicableSystemFilterView".equalsIgnoreCase(viewName)){
			// replaceFirst treats this as a regex, which is why the parentheses are escaped. Only
			// the first matching "and (Missing > 0 or Installed > 0)" is removed.
			String criteriaStr = "and \\(Missing > 0 or Installed > 0\\)";
			HttpServletRequest request = viewCtx.getRequest();
			String criteriaJSONString = request.getParameter("criteriaJSON");
			// With no criteriaJSON the clause is removed. With criteriaJSON it is kept only when
			// the criteria array contains a "desktopcentral.common.patch" filter.
			if(criteriaJSONString == null){
				sQuery = sQuery.replaceFirst(criteriaStr, "");
			}
			else {
				JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
				JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
				boolean isPatchFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "desktopcentral.common.patch", "");
				if(!isPatchFilterAvailable){
					sQuery = sQuery.replaceFirst(criteriaStr, "");
				}
			}
		}
		
		logger.log(Level.INFO, "Patch Details View Query  ---- " + sQuery);
		return sQuery;
	}
	
	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName)
      {
	    	String uniqueID=viewCtx.getUniqueId();
		    HttpServletRequest request= viewCtx.getRequest();
	
		    String isScheduledReport = String.valueOf(request.getParameter("isScheduledReport"));
	    	String scMgrId = String.valueOf(request.getParameter("scheduleID"));
	    	ReportCriteriaUtil reportUtil = ReportCriteriaUtil.getInstance();

	    	logger.log(Level.INFO,"Patch Managemnet System : ViewName : "+uniqueID);
	    	// The role checks below use this login id to decide whether user scoping applies.
	    	Long loginID = SYMClientUtil.getLoginId(request);
	        if (variableName.equals("CUST_ID")) {
	        	Long custId = CustomerInfoUtil.getInstance().getCustomerId();
	            if (custId != null) {
	                return custId.toString();
	            }
	            // Falls back to customer "1" when no customer id is available.
	            return "1";
	        }
	        else if(variableName.equals("USER_CRIT")){
	        	String userCrit = "";
				// Users without the All_Managed_Computer role are limited to their own resources.
				// The fragment ends in "and " because the template continues with another
				// condition.
				boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				if(!isAdmin){
					userCrit = " urm.LOGIN_ID="+loginID+" and ";
				}
				return userCrit;
	        	
	        }
	        else if(variableName.equals("SUBJOIN1") || variableName.equals("SUBJOIN2") || variableName.equals("SUBJOIN3"))
	        {
	        	// A null from the parent becomes "", so the replace in getSQLString always
	        	// receives a string.
	        	String subCrit = super.getVariableValue(viewCtx, variableName);
	        	if(subCrit == null){
	        		subCrit = "";
	        	}
	            return subCrit;
	        	
	        }
	        else if(variableName.equals("SCRITERIA1") || variableName.equals("SCRITERIA2") || variableName.equals("SCRITERIA3")){
	        	String subCrit = super.getVariableValue(viewCtx, variableName);
	        	if(subCrit == null || subCrit == ""){
	        		// "(1=1)" is always true, so the template's surrounding "and" chain stays
	        		// valid SQL when no sub-criteria are set.
	        		subCrit = "(1=1)";
	        	}
	            return subCrit;
	        	
	        }
	        else if(variableName.equals("ID_JOIN")){
	        	String userJoin = "";
	        	boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
	        	if(!isAdmin){
	        		// Adds the urm alias that the USER_CRIT and SCRITERIA conditions refer to; it
	        		// is joined on m.RESOURCE_ID, so the template must define m.
	        		userJoin = " inner join UserResourceMapping urm on m.RESOURCE_ID = urm.RESOURCE_ID";
	        	}
	            return userJoin;
	        }
	        else if(variableName.equals("MAINJOIN")){
	            String joinStr = "";
	            joinStr = super.getVariableValue(viewCtx, variableName);
	            return joinStr;
	        }
	        else if(variableName.equals("SCRITERIA")){
	            String crit = super.getVariableValue(viewCtx, variableName);
	            try {
	            	if(crit == null || crit == ""){
	            		crit = "(1=1)";
	            	}
	            	
	            	// For users without the role, for example loginID 5, this gives "(1=1) and
	            	// urm.LOGIN_ID = 5".
	            	boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
	            	if(!isAdmin){
	            		String userCrit = "urm.LOGIN_ID = "+loginID;
	            		crit = crit + " and "+userCrit;
	            	}
	            	
	            	String deploymentStatus = request.getParameter("deploymentStatus");
	            	String deploymentCrit = null;
	            	// "failed" maps to status id 206 and "rebootPending" maps to 207. An empty or
	            	// missing parameter adds nothing.
	            	if(deploymentStatus != null && !deploymentStatus.equalsIgnoreCase("") ){
	            		if(deploymentStatus.equals("failed")){
	            			deploymentCrit =" ResourceDeploymentStatus.DEPLOY_STATUS_ID = 206 ";
	            		} else if(deploymentStatus.equals("rebootPending")){
	            			deploymentCrit = " ResourceDeploymentStatus.DEPLOY_STATUS_ID = 207 ";
	            		}
	            		if(crit == null || crit.equals("")){
	            			crit = deploymentCrit;
	            		} else {
	            			crit = crit + " and " + deploymentCrit ;
	            		}
	            	}
	            	
	            	String branchId = request.getParameter("branchId");
	            	// only numeric branch ids are put into the query
	            	if(branchId != null && !branchId.equals("-1") && !branchId.equals("") && branchId.matches("\\d+")){
	            		// For example, branchId "12" appends " and  bmr.BRANCH_OFFICE_ID = 12".
	            		String branchCrit = " bmr.BRANCH_OFFICE_ID = " + branchId;
	            		if(crit == null || crit.equals("")){
	            			crit = branchCrit;
	            		} else {
	            			crit = crit + " and " + branchCrit;
	            		}
	            	}
	        	
	            	String osCategory = request.getParameter("osCategory");
	            	String win10Version = request.getParameter("win10Version");
	            	if(osCategory != null && !osCategory.equals("")){
	            		// For example, osCategory "Server" gives " poi.OS_NAME like '%Server%'";
	            		// the value is escaped by toLikeLiteral first.
	            		String osCrit = " poi.OS_NAME like '%"+toLikeLiteral(osCategory)+"%'";
	            		if(crit == null || crit.equals("")){
	            			crit = osCrit;
	            		} else {
	            			crit = crit + " and " + osCrit;
	            		}
	            	}
	            	if(win10Version != null  && !win10Version.equals("")){
	            		// The version must appear in SERVICE_PACK, and SERVICE_PACK must also
	            		// match the fixed second pattern appended below.
	            		String win10VersionCrit = " poi.SERVICE_PACK like '%"+toLikeLiteral(win10Version)+"%'";
	            		win10VersionCrit += " and poi.SERVICE_PACK like " + "'%Windows 10%'";
	            		if(crit == null || crit.equals("")){
	            			crit = win10VersionCrit;
	            		} else {
	            			crit = crit + " and " + win10VersionCrit;
	            		}
	            	}
	            	
	            	// The platform clause is appended on every path. It admits OS_PLATFORM 1 or 2,
	            	// or OS_PLATFORM 3 only with one of the listed OSFLAVOR_ID values.
	            	crit = crit + " and (cmp.OS_PLATFORM=1 or cmp.OS_PLATFORM=2 or (cmp.OS_PLATFORM=3 and ( OSFamily.OSFLAVOR_ID = " +4+" OR OSFamily.OSFLAVOR_ID = "+8+" OR OSFamily.OSFLAVOR_ID = "+16+" OR OSFamily.OSFLAVOR_ID = "+32+" OR OSFamily.OSFLAVOR_ID = "+128+")))";
	            	
	           return crit;
	            	
	    	    }
	        	catch(Exception ee){
	        		// After an exception nothing is returned here, so control falls through to the
	        		// parent's getVariableValue at the end.
	        		ee.printStackTrace();
	        	}
	        }
	        else if(variableName.equals("SUBQUERY1") || variableName.equals("SUBQUERY2") || variableName.equals("SUBQUERY3")){
	        	String subquery = "";
	        	try{
	        		// Turns SUBQUERY1, SUBQUERY2 or SUBQUERY3 into 1, 2 or 3 for PatchFilterUtil.
	        		int subQueryNum = 0;
	        		if(variableName.equals("SUBQUERY1")){
	        			subQueryNum = 1;
	        		}
	        		else if(variableName.equals("SUBQUERY2")){
	        			subQueryNum = 2;
	        		}
	        		else if(variableName.equals("SUBQUERY3")){
	        			subQueryNum = 3;
	        		}
	        		
	        		String criteriaJSONString = request.getParameter("criteriaJSON");
	        		String isDCViewFilterReset = request.getParameter("isDCViewFilterReset");
	        		// Only when the request has neither criteriaJSON nor isDCViewFilterReset is
	        		// the criteriaJSON saved in the view state used. A reset flag alone leaves the
	        		// string null, so no patch filter is found.
	        		criteriaJSONString = (criteriaJSONString == null) && (isDCViewFilterReset == null) ? (String)viewCtx.getStateParameter("criteriaJSON") : criteriaJSONString; //No I18N
					boolean isPatchFilterAvailable = false;
					if(criteriaJSONString != null){
						// The criteria string is URL-decoded as UTF-8 before JSON parsing.
						criteriaJSONString =	URLDecoder.decode(criteriaJSONString,"UTF-8");
						JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
						JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
						isPatchFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "desktopcentral.common.patch", ""); //No I18N
					}
					// The static subquery is used only for numbers 1 and 2 when no patch filter is
					// present; SUBQUERY3, or any query when a patch filter exists, takes the
					// dynamic subquery.
					if(!isPatchFilterAvailable && (subQueryNum == 1 || subQueryNum == 2)){
						subquery = PatchFilterUtil.getInstance().getStaticPatchSubqueryForSystemView(subQueryNum);
					}
					else {
						subquery = PatchFilterUtil.getInstance().getDynamicPatchSubqueryForSystemView(subQueryNum);
					}
					return subquery;
	        	}
	        	catch(Exception ee){
	        		ee.printStackTrace();
	        	}
	        }
	        // Names not handled above, and the two branches that caught an exception, are resolved
	        // by the parent controller.
	        return super.getVariableValue(viewCtx, variableName);
      }

	/**
	 * Strips backslashes and doubles single quotes so the value stays inside the quoted LIKE
	 * literal; for example, O'Brien becomes O''Brien. The % and _ characters are left as they are,
	 * so they still act as LIKE wildcards.
	 */
	private static String toLikeLiteral(String value) {
		return value.replace("\\", "").replace("'", "''");
	}

}
