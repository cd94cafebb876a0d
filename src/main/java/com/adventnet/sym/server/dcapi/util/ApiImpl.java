/*
 * Supplies the product side of the REST API framework hooks. It authenticates API keys, checks
 * that resource IDs belong to a customer, records usage tracking and an access-log row before an
 * API runs, and decides whether a caller's roles and the license allow a call. Role checks read a
 * per-login role map that getRoleListForUser keeps in a shared cache, with write and admin roles
 * removed in demo mode. Both checks pass any request whose version parses below 1.2.
 */
package com.adventnet.sym.server.dcapi.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.admin.AuthenticationKeyUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.RestAPIOptionals;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.FrameworkStatusCodes;
import com.me.devicemanagement.framework.webclient.api.util.DMApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiImpl extends RestAPIOptionals implements DMApi{
        
    private static Logger logger = Logger.getLogger(ApiImpl.class.getName());

    /**
     * When the fromSDP parameter equals "true" in any case, the apiKey query parameter is checked
     * by AbstractAuthenticationKeyHandler with 101; otherwise the Authorization header goes to
     * AuthenticationKeyUtil with "301". The method returns whatever DataObject that handler gives
     * back.
     */
    public DataObject getAPIKeyDO(HttpServletRequest servletRequest) throws JSONException
    {
    		    
    	String fromsdp = servletRequest.getParameter("fromSDP");
    	
    	String apiKey = null; DataObject apiAuthDO = null;
    	
    	if(fromsdp != null && fromsdp.equalsIgnoreCase("true"))
    	{
    		apiKey = servletRequest.getParameter("apiKey");
    		apiAuthDO = AbstractAuthenticationKeyHandler.getInstance().authenticateAPIKey( apiKey , Integer.parseInt("101") );

    	}
    	else
    	{
    		apiKey = servletRequest.getHeader("Authorization");
    		apiAuthDO = AuthenticationKeyUtil.getInstance().authenticateAPIKey( apiKey, "301" );
    	}
    	return apiAuthDO;
    }

	/**
	 * Returns true only when the ManagedComputer-Resource join finds as many rows for this
	 * customer as there are IDs in the list. IDs [5, 7] with only 5 under the customer give one
	 * row against two, so false. Duplicate IDs also give false, since they raise the expected
	 * count but not the rows. A non-numeric customerID or non-Long list elements throw inside the
	 * try and end as false.
	 */
	@Override
	public boolean isResourcesManagedByCustomer(String customerID, List resourceIDList) throws Exception {
		try {
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

		selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

		selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));

		Criteria customerCrit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),Long.valueOf(customerID), QueryConstants.EQUAL);
		Criteria resourceListcrit=new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),resourceIDList.toArray(new Long[resourceIDList.size()]),QueryConstants.IN);
		selectQuery.setCriteria(customerCrit.and(resourceListcrit));


		int listLength=resourceIDList.size();

		DataObject resDO = DataAccess.get(selectQuery);

		// false if some resource ids don't belong to the customer
		if(resDO != null && !resDO.isEmpty() && resDO.size("ManagedComputer") == listLength){
			return true;
		}else{
			return false;
		}

		}catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured while checking the resource is managed by customer or not :", ex);
			return false;
		}
	}
	/**
	 * Counts an API call's usage and writes an access-log row. The tracker class is the common one
	 * by default, the mobile-app one for the two DCMobileApp user agents, and the third-party one
	 * when the user agent or integrationName matches a listed integration. The tracked name is
	 * module plus "." plus operationName, or requestUri when operationName is absent.
	 */
	@Override
	public int preInvoker(HashMap parameterList,JSONObject apiDetails) {
		
		// String.valueOf turns a missing header into the text "null" rather than a null reference.
		String userAgent=String.valueOf(parameterList.get("User-Agent"));
		String moduleName;
		String integParam="";
    	try {
			String className = "com.adventnet.sym.server.medc.METrackerCommonAPIImpl";
			if(apiDetails.has("integrationName")) {
			 integParam = (String) apiDetails.get("integrationName");
			}
			if((userAgent!=null) && (userAgent.equalsIgnoreCase("DCMobileAppAndroid") || userAgent.equalsIgnoreCase("DCMobileAppiOS"))){
				className = "com.adventnet.sym.server.medc.MEDCTrackerMobileAppImpl";
			}
			else if( (userAgent!=null) && (userAgent.equalsIgnoreCase("ServiceNow") || userAgent.equalsIgnoreCase("DCSpiceworks")) || (integParam != null) && (integParam.equalsIgnoreCase("Zendesk") || integParam.equalsIgnoreCase("Jira") || integParam.equalsIgnoreCase("DCSpiceworks") || integParam.equalsIgnoreCase("ServiceDeskPlus") )){
				className = "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl";
			}
			moduleName = (String) parameterList.get("module");
			String metrackParamName = null;
			String secondParamValue = null;
			
			// Constructing meTracker
			
				if(apiDetails.has("operationName")) {
					secondParamValue = (String) apiDetails.get("operationName");
                }
                    else {
					secondParamValue = (String) apiDetails.get("requestUri");
                }
			// The concatenation always yields a string, so a null module is what leads to the
			// NO_CONTENT return below; module "patch" with operation "installpatch" gives
			// "patch.installpatch".
			metrackParamName = moduleName + "."+secondParamValue;
			if(metrackParamName!=null && moduleName!=null && metrackParamName!=null){
				Properties meTrackProps = new Properties();
				meTrackProps.put("meTrackClassName",className);
				meTrackProps.put("meTrackParamName",metrackParamName);
				meTrackProps.put("integrationName",integParam);
				meTrackProps.put("userAgent",userAgent);

				// Update the meTrackProps for addConfig API
				if(metrackParamName.equalsIgnoreCase("swdeployment.addConfig")) {
					// For addConfig, only the first entry of the packages array supplies
					// operation_type.
					String toModify = (String) parameterList.get("modify");
					JSONArray packageArray = (JSONArray) parameterList.get("packages");
					JSONObject packageDetails = (JSONObject) packageArray.get(0);
					String operationType = packageDetails.getString("operation_type");
													
					meTrackProps.put("toModify", toModify);
					meTrackProps.put("operationType",operationType);
				}
	    
				//  Update the meTrackProps for patch install/uninstall API
				if(metrackParamName.equalsIgnoreCase("patch.installpatch") || metrackParamName.equalsIgnoreCase("patch.uninstallpatch")) {
										
					// Patch install and uninstall record the modify flag as text, defaulting to
					// "false" when the parameter is absent.
					if(parameterList.containsKey("modify")) {
						String toModify = String.valueOf(parameterList.get("modify"));
						meTrackProps.put("toModify",toModify);
					}
					else {
						meTrackProps.put("toModify","false");
					}
	      
					String operationType = (String) parameterList.get("operation");
					meTrackProps.put("operationType",operationType);

				}										
							
				// request_method is read after the count is incremented, so a missing one still
				// counts the call but skips the log row and returns NO_CONTENT through the catch.
				METrackParamManager.incrementMETrackParams(meTrackProps);
	    // logging the API acess
			String requestMethod = apiDetails.getString("request_method");
	    String userName = (String) parameterList.get("username");
			
			logAPIAccess(metrackParamName,integParam,userAgent,requestMethod,userName);
	   
				return FrameworkStatusCodes.SUCCESS_RESPONSE_CODE;	
			}
			return FrameworkStatusCodes.NO_CONTENT_RESPONSE_CODE;

    	}catch(JSONException ex) {
    		// Only JSONException is handled here; a missing packages array or a null value put
    		// into the Properties raises a runtime exception that reaches the caller.
    		logger.log(Level.SEVERE,"Excepting occured in classifying and adding METracking from API ",ex);
    		return FrameworkStatusCodes.NO_CONTENT_RESPONSE_CODE;
    	}
            
	}
	/**
	 * Writes one fixed-width row: each field is followed by "|||" and fillgaps gets the column
	 * width minus the field length plus a gap of 10. For example, "patch.installpatch" (18
	 * characters) in the 22-wide name column passes 14. The last column shows the user agent if it
	 * is one of four listed, else a listed integration name, else "General". Any exception, such
	 * as a null user name, is logged at INFO and the row is skipped.
	 */
	private void logAPIAccess(String metrackParamName, String integParam, String userAgent, String requestMethod, String userName){
		try {
			Logger accessLogger = getAPIAccessLogger();
			int apiNameLen=22;
			int apiMethodLen=10;
			int apiUserLen=20;
			int headerParamLen=30;
			int gapLen=10;
      String apiHeaderParam = "General";
			String printStr=metrackParamName+"|||";
			printStr=SyMUtil.fillgaps(printStr,apiNameLen-metrackParamName.length()+gapLen);
	    printStr=printStr+requestMethod+"|||";
	    printStr=SyMUtil.fillgaps(printStr,apiMethodLen-requestMethod.length()+gapLen);
	    printStr=printStr+userName+"|||";
	    printStr=SyMUtil.fillgaps(printStr,apiUserLen-userName.length()+gapLen);
      if(userAgent!=null && (userAgent.equalsIgnoreCase("DCMobileAppAndroid")  || userAgent.equalsIgnoreCase("DCMobileAppiOS") || userAgent.equalsIgnoreCase("ServiceNow") || userAgent.equalsIgnoreCase("DCSpiceworks"))){
        apiHeaderParam = userAgent;
      }
      else if((integParam != null) && (integParam.equalsIgnoreCase("Zendesk") || integParam.equalsIgnoreCase("Jira") || integParam.equalsIgnoreCase("DCSpiceworks") || integParam.equalsIgnoreCase("ServiceDeskPlus"))){
        apiHeaderParam = integParam;
      }
      printStr=printStr+apiHeaderParam+"|||";
	    printStr=SyMUtil.fillgaps(printStr,headerParamLen-apiHeaderParam.length()+gapLen);				
			accessLogger.log(Level.INFO,printStr);
		}catch(Exception e){
			 logger.log(Level.INFO,"Exception occured while generating API Access Log :"+e);
		}
	}
	/**
	 * Sets up the access-log file with its two header lines under the logger name, then returns
	 * the logger by that same name, so the two names must stay equal. It runs for every logged
	 * row.
	 */
	private Logger getAPIAccessLogger(){
    String LOGGER_LINE1 = "     API_NAME                       METHOD                           USER                          USER-AGENT ";
    String LOGGER_LINE2 = "----------------------         ----------------             --------------------          ------------------------------";
    SyMUtil.dataPopulationFileHandling("dcapiaccesslog0.txt",LOGGER_LINE1,LOGGER_LINE2,"DCAPIAccessLogger");
    return Logger.getLogger("DCAPIAccessLogger");

	}
	/**
	 * Allows the call when the version is below 1.2, when no roles are required, or when the
	 * user's roles share at least one name with the comma-separated list. "1.1" skips the check;
	 * "1.2" parses to a float not below the double 1.2, so it is checked. Entries are not trimmed
	 * one by one, so "A, B" tests "A" and " B". A non-numeric version throws
	 * NumberFormatException.
	 */
	@Override
	public boolean getRolesAndCheckAuthorization(Long loginId, String roleNames,String apiVersion) {
		//If requested api version(< 1.2) is 1.1 no need to check authoirzation
		float requestAPIVersion =Float.parseFloat(apiVersion);
		if(requestAPIVersion < 1.2) {
			return true;
		}
		
		if(roleNames == null) {
			return true;
		}
		
		 String[] roles=  roleNames.trim().split(",");
		 
		 Map<String, Long> authorizedRoleMap = getRoleListForUser(loginId);
		 
		 List userRoleList = new ArrayList<>(authorizedRoleMap.keySet());
		 
		 userRoleList.retainAll(Arrays.asList(roles));
		
		 if(userRoleList.size()>0) {
			 return true;
		 }else {
			 return false;
		 }

	}
	
	
	/**
	 * Returns the role-name to ID map for a login from the API_USER_ROLE_CACHE entry, which maps
	 * login IDs to role maps. On a miss the roles are loaded through DMUserHandler, filtered in
	 * demo mode, added, and the whole map is stored back. When no cache entry exists, the fresh
	 * TreeMap holds only this login.
	 */
	public Map getRoleListForUser(Long loginId){
		Map<Long,Object> roleListForLoginId = new TreeMap<Long,Object>();
		Map<String,Long> authorizedRoleMap = new TreeMap<String,Long>();
		String cacheName = "API_USER_ROLE_CACHE";
		boolean isDataAvailableInCache=false;
		if(ApiFactoryProvider.getCacheAccessAPI().getCache(cacheName,2)!=null){
			roleListForLoginId = (Map)ApiFactory.getCacheAccessAPI().getCache(cacheName);
			if(roleListForLoginId.containsKey(loginId)){
				isDataAvailableInCache=true;
				authorizedRoleMap = (Map)roleListForLoginId.get(loginId);
			}
		}
		if(!isDataAvailableInCache){
			authorizedRoleMap = (Map) DMUserHandler.getAuthorizedRolesForAccId(loginId);
			if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
				authorizedRoleMap = filterReadRolesForUser(authorizedRoleMap);
			}
			roleListForLoginId.put(loginId,authorizedRoleMap);
			ApiFactoryProvider.getCacheAccessAPI().putCache(cacheName, roleListForLoginId);
		}
		return authorizedRoleMap;
	}
	
   /**
    * Removes role names ending in "Write" or "Admin" from the given map itself and returns the
    * same map. Names are gathered first and removed after the loop, since removing through the map
    * during iteration would throw ConcurrentModificationException.
    */
   private Map<String, Long> filterReadRolesForUser(Map<String, Long> authorizedRoleMap) {

		List rolesToRemove = new ArrayList<>();

		Iterator<Map.Entry<String, Long>> it = authorizedRoleMap.entrySet().iterator();
		while( it.hasNext() ){
			Map.Entry<String, Long> entry = it.next();
			if(entry.getKey().endsWith("Write") || entry.getKey().endsWith("Admin")) {
				rolesToRemove.add(entry.getKey());
			}
		}

		authorizedRoleMap.keySet().removeAll(rolesToRemove);

		return authorizedRoleMap;
	}

	/**
	 * A free license ("F") passes unless free-edition forwarding is required. Otherwise, when an
	 * expiry message is required and the expiry date is not "never", a trial ("T") fails once its
	 * evaluation days go negative. Any other type fails once the parsed expiry time is before now,
	 * and every remaining case passes.
	 */
	@Override
	public boolean checkProductValidity( String apiVersion)
	{
		//If requested api version(< 1.2) is 1.1 no need to check product validity
		float requestAPIVersion =Float.parseFloat(apiVersion);
		if(requestAPIVersion < 1.2) {
			return true;
		}

		
		String licenseType = LicenseProvider.getInstance().getLicenseType();
		if(licenseType != null && licenseType.equalsIgnoreCase("F"))
		{
			if(LicenseProvider.getInstance().isFreeEditionForwardRequired())
			{
				return false;
			}
			return true;
		}
		String expiryDate = LicenseProvider.getInstance().getProductExpiryDate();
		if(LicenseProvider.getInstance().isLicenseExpiryMsgRequired() && 
				!"never".equals(expiryDate) )
		{
			long noOfDays = LicenseProvider.getInstance().getEvaluationDays();
			if((licenseType != null) && licenseType.equals("T"))//Trail expired
			{
				if(noOfDays < 0)
				{
					return false;
				}
			}
			else//Production Edition expired
			{
				long expDate = DateTimeUtil.convertDateToLong(expiryDate," ");
				Calendar cal = Calendar.getInstance();
				Date today=new Date(); 
				cal.setTime(today); 
				// Adding zero days leaves the current moment, so thisDay is the present time in
				// milliseconds.
				cal.add(Calendar.DATE, 0);
				long thisDay=cal.getTime().getTime();
				if(expDate < thisDay)
				{
					return false;
				}
			}
		}
		return true;

	}


    
}
