/*
 * Handles the add, edit and delete announcement API operations. For add and edit, it turns a JSON
 * announcement into Struts form beans, builds collection properties from them and passes those to
 * a ConfigRequestHandler. For delete, it marks the given collections as deleted. performOperation
 * dispatches on operationName. On MSP servers, add and edit go through
 * validateAnnouncementUserforMSP, which calls newOrModifyAnnouncement once per customer; otherwise
 * they call newOrModifyAnnouncement directly. parseJSONPopulateForm and setRequestAttributes write
 * request attributes such as environmentValue, includeValue and configType, which
 * newOrModifyAnnouncement reads back afterwards. The invalidDomains field carries per-request
 * state from parsing into the response message.
 */
package com.adventnet.sym.server.announcement;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.dcapi.executor.DCAPIModuleExecutor;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.adventnet.sym.server.dcapi.util.DCAPIUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one operation name, taken from the superclass. Because invalidDomains is an
 * instance field written during each parse, an instance holds per-request state between parsing
 * and building the response.
 */
public class DCAPIAnnouncementExecutor extends DCAPIModuleExecutor{
	
	/**
	 * Prefix used in every log line written by this class.
	 */
	String sourceClass = "DCAPIAnnouncementExecutor";
	private static final Logger LOG_API = Logger.getLogger("DCAPILogger");
	/**
	 * Comma-separated managed domain names for which no resource rows were found for the customer;
	 * null when every domain was found. It is reset to null at the start of each
	 * parseJSONPopulateForm call and of each customer loop in validateAnnouncementUserforMSP.
	 * newOrModifyAnnouncement reads it to choose between the partial and the full success message.
	 */
	String invalidDomains;

	/**
	 * The operation name is compared case-insensitively in performOperation against
	 * AddAnnouncement, EditAnnouncement and DeleteAnnouncement.
	 */
	public DCAPIAnnouncementExecutor(String operationName) {
		super(operationName);
		
	}
	
	/**
	 * Validates the operation name, then routes the payload and tokens to the add, edit or delete
	 * path and returns that path's JSON response string. DCAPIException is rethrown unchanged so
	 * its status code reaches the caller. Any other exception is printed and reported as a generic
	 * 500 through logAndThrowAPIException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object performOperation(HttpServletRequest request, Object announcementObject, ArrayList<String> operationTokenList) throws DCAPIException, Exception {
		
		String sourceMethod = "performOperation"; 
		Object result=null;
		Boolean isModify=false;
		JSONObject announcementJSON;
		ArrayList tokenList = operationTokenList;
		Object announcement = announcementObject;
		
		try {
			LOG_API.log(Level.INFO,sourceClass+" --> "+sourceMethod+" Invoked");
			// The delete payload is not logged and is shown as "--". Other payloads are logged
			// through truncateString, so at most 99 characters plus "..." appear.
			String logAnnouncement = (operationName.equalsIgnoreCase("DeleteAnnouncement")) ? "--" : truncateString(announcementObject.toString());
            LOG_API.log(Level.INFO,"Invoked for "+operationName+" with JSON Object - "+logAnnouncement+", and OperationTokenList - "+tokenList);
			if(!operationName.equalsIgnoreCase("EditAnnouncement") && !operationName.equalsIgnoreCase("AddAnnouncement") && !operationName.equalsIgnoreCase("DeleteAnnouncement")){
				// An unsupported operation name is reported as a 400 error, and none of the
				// handlers below run.
				DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, operationName+" is not supported", 400);
			}else {
				if(operationName.equalsIgnoreCase("AddAnnouncement")) {
					Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
					// On MSP servers the JSON is passed whole because Target_Details is keyed by
					// customer name and is split per customer later. On other servers
					// checkTargetDetails first rejects an empty Target_Details with a 400.
					if(isMSP) {
						announcementJSON = new JSONObject(announcement.toString());
						result = validateAnnouncementUserforMSP(request,announcementJSON,tokenList,isModify);
					}else {
						announcementJSON = checkTargetDetails(announcement);
						result = newOrModifyAnnouncement(request,announcementJSON,tokenList,isModify);
					}
				}else if(operationName.equalsIgnoreCase("EditAnnouncement")) {
					// For edit, checkTokenList requires a non-empty token list whose first token
					// parses as a collection id that still exists with COLLECTION_STATE 0.
					isModify = true;
					checkTokenList(tokenList,isModify);
					Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
					if(isMSP) {
						announcementJSON = new JSONObject(announcement.toString());
						result = validateAnnouncementUserforMSP(request,announcementJSON,tokenList,isModify);
					}else {
						announcementJSON = checkTargetDetails(announcement);
						result = newOrModifyAnnouncement(request,announcementJSON,tokenList,isModify);
					}
				}else if(operationName.equalsIgnoreCase("DeleteAnnouncement")){
					// With isModify false, checkTokenList expands the first token's comma list,
					// keeps only the ids still in state 0 and rewrites tokenList in place as one
					// comma-joined string, which deleteAnnouncement then splits again.
					checkTokenList(tokenList,isModify);
					result = deleteAnnouncement(tokenList, request);
				}
				// Incremented once per call that reaches this point, that is, after any supported
				// operation that did not throw.
				METrackParamManager.incrementMETrackParams("SdpAnnouncementCount");
			}
		}
		catch(DCAPIException dcapie) { throw dcapie; }
        catch (Exception e) {
        	// The original exception is printed and replaced by a 500 carrying only the method
        	// name.
        	e.printStackTrace();
			DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Exception in "+sourceMethod,500);
        }
		
		return result;
	}


	/**
	 * Builds the ANNOUNCEMENT single-config form and the MULTIPLE_CONFIG form from the JSON and
	 * from request attributes. For edits it decides whether to update the existing collection or
	 * to delete it and create a new one. It then picks a request-handler action, starts the
	 * on-demand task and returns a JSON response holding COLLECTIONID. If the handler returns an
	 * empty collectionDO, the result is null.
	 */
	@SuppressWarnings("unchecked")
	private Object newOrModifyAnnouncement(HttpServletRequest request, JSONObject announcementJSON, ArrayList<String> operationTokenList, Boolean isModify) throws DCAPIException, Exception {
		
		String sourceMethod = "newOrModifyAnnouncement"; 
		Object result=null;
		try {
			LOG_API.log(Level.INFO,sourceMethod+" :: Invoked for JSONObject --> "+truncateString(announcementJSON.toString()));
			
			// The Struts module config is read from the request, and both form beans are created
			// from it by name.
			ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
            request.setAttribute("moduleConfig", moduleConfig);	
			// configName is set here and read straight back, so "ANNOUNCEMENT" is the form name
			// used for the single-config bean.
			request.setAttribute("configName","ANNOUNCEMENT");
			
			String configName = (String) request.getAttribute("configName");
			DynaActionForm multipleConfigForm =  SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
			DynaActionForm [] singleConfigForm = null; 
			singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(moduleConfig, configName);
            FormBeanIfc formClass = (FormBeanIfc)singleConfigForm[0];
            // The bean returned by initializeBean replaces the raw form in slot 0. The array
            // always has exactly one element and is stored under configName on the multiple-config
            // form.
            singleConfigForm[0] = formClass.initializeBean();
            // This call must run before the attribute reads below. It fills the single form and
            // sets environmentValue, includeValue, includeType and, through setRequestAttributes,
            // configType "user" and environmentType "1". It returns a map from managed domain name
            // to that domain's comma-joined users.
            HashMap targetDetail = parseJSONPopulateForm(announcementJSON,request, singleConfigForm ,multipleConfigForm);
            
            String configType =(String) request.getAttribute("configType");
            
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);
        	multipleConfigForm.set("CONFIG_TYPE", configType);
            multipleConfigForm.set(configName, singleConfigForm);
            multipleConfigForm.set("CURRENT_CONFIG", configName);
        	DynaActionForm targetForm = null;
        	// Holds whatever VALIDATION_LOGIC array the fresh form carries. It is replaced only in
        	// the user case of the switch below.
        	DynaActionForm [] targetFormArray = (DynaActionForm [])multipleConfigForm.get("VALIDATION_LOGIC");
        	String includeValue = (String)request.getAttribute("includeValue");
       		String environmentValue = (String)request.getAttribute("environmentValue");
       		String environmentType = (String)request.getAttribute("environmentType");
       		String includeType=(String)request.getAttribute("includeType");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		        // On MSP servers the customer id comes from the accountName attribute that
		        // validateAnnouncementUserforMSP set for the customer being processed.
		        if(isMSP) {
		        	String customerName = (String)request.getAttribute("accountName");
		        	Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerName);
		        	customerID=(Long)customerInfo.get("CUSTOMER_ID");
		        }
            multipleConfigForm.set("CUSTOMER_ID", customerID);
            // environmentValue is the comma list of valid managed domains. domainEnvironmentType
            // gives 1 for a managed AD domain and 2 otherwise.
            String validDomains[] = environmentValue.split(",");
            int envType[] = new int[validDomains.length];
            for(int i=0; i<validDomains.length;i++){
            	envType[i] = domainEnvironmentType(validDomains[i]);
            }
            Boolean modify = false;
			Boolean deleteParent = false;
			Long parentCollectionId = null;
            // editAnnouncement compares the stored targets of the collection in the first token
            // with the new includeValue. If they differ, it returns true: the old collection is
            // deleted and modify is cleared, so a new collection is persisted. If they match,
            // modify stays true and the existing collection is updated.
            if(isModify) {
            	modify = true;
            	deleteParent = editAnnouncement(operationTokenList, includeValue, includeType, deleteParent, parentCollectionId);
            	if(deleteParent!=null && deleteParent){
					modify = false;
					// A new list is built because deleteAnnouncement rewrites the list it
					// receives, and operationTokenList is still read later for the collection id.
					String collId = operationTokenList.get(0);
					List id = new ArrayList(); 
					id.add(collId);
					deleteAnnouncement(id, request);
				}
            }
            // The mapping is Domain 5, Branch 7, CustomGroup 101 and user 2. Any other value stays
            // 0, and the switch then leaves targetFormArray as read from the form.
            int targetType = 0;
            if(configType.equalsIgnoreCase("Domain")) {
            	targetType = 5;
            }
            else if(configType.equalsIgnoreCase("Branch")) {
            	targetType = 7;
            }
            else if(configType.equalsIgnoreCase("CustomGroup")) {
            	targetType = 101;
            }
            else if(configType.equalsIgnoreCase("user")) {
           		targetType = 2;
        	}
            Object domain[] = targetDetail.keySet().toArray();
            switch(targetType){
            
            case 2:
            	// Slot 0 holds a blank VALIDATION_LOGIC form and slots 1..n hold one form per
            	// domain. For example, two domains give an array of length 3.
            	targetFormArray = new DynaActionForm[domain.length+1];
            	targetFormArray[0] =  SYMConfigUtil.getDynaActionForm(moduleConfig, "VALIDATION_LOGIC"); 
            	for(int i=0;i<targetDetail.size();i++) {
            		targetForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "VALIDATION_LOGIC");
            		targetForm.set("environmentValue",domain[i].toString());
	       			// The AD check uses the session's customer id, not the MSP customer id chosen
	       			// above.
	       			boolean adDomain= SoMHandler.getInstance().isADDomain(domain[i].toString(), CustomerInfoUtil.getInstance().getCustomerId());
	       			if(!adDomain){
	       				targetForm.set("includeType", "wgUser");
	       				// For a non-AD domain, includeValueDN repeats the domain name once per
	       				// user, joined by ';'. For example, domain WG with users "a,b,c" gives
	       				// "WG;WG;WG".
	       				String includeValueDN = domain[i].toString(); 
	       				String[] includeValues= (targetDetail.get(domain[i].toString())).toString().split(",");
	       				for(int j=1;j<includeValues.length;j++){
	       					includeValueDN+=";"+ domain[i].toString();
	       	        	}
	       				targetForm.set("includeValueDN", includeValueDN);
	       			}
	       			// configType is non-null on this path because equalsIgnoreCase already ran on
	       			// it, so each per-domain form ends with includeType equal to configType.
	       			if(configType!=null){
	       				targetForm.set("includeType", configType);
	       			}
	       			targetForm.set("includeValue", targetDetail.get(domain[i].toString()));
	       			// These request attributes are overwritten on each iteration, so after the
	       			// loop they hold the last domain's values.
	       			request.setAttribute("setTargetValues","true");
	       			request.setAttribute("includeValue", targetDetail.get(domain[i].toString()));
	       			request.setAttribute("includeDomain", domain[i].toString());
	       			targetForm.set("environmentType",2);
	       			targetForm.set("environmentValue", domain[i].toString());
	       			targetFormArray[i+1] = targetForm;	
        			}            			
            default:
            	break;
            }
            LOG_API.log(Level.INFO,"Target Form created of length - "+targetFormArray.length);
           	// environmentType is "1" from setRequestAttributes, so envType becomes "1;1".
           	request.setAttribute("envType",environmentType+";"+environmentType);
        	// Only slot 0, the blank form, is passed to setTargetForm.
        	ConfigurationUtil.getInstance().setTargetForm(request, targetFormArray[0], configName, configType);
        	multipleConfigForm.set("VALIDATION_LOGIC", targetFormArray);
        	multipleConfigForm.set("VALIDATION_LOGIC_COUNT", targetFormArray.length);
        	multipleConfigForm.set("LABEL","ANNOUNCEMENT");
        	// The finished multiple-config form is placed in the session under MULTIPLE_CONFIG
        	// before constructConfigProps runs.
        	request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
			Properties addCollProps = ConfigurationUtil.getInstance().constructConfigProps(request,multipleConfigForm,modify);
			LOG_API.log(Level.INFO,"Collection properties created");
			ConfigRequestHandler crh = new ConfigRequestHandler();
			Integer actionToPerform = (Integer)addCollProps.get("actionToPerform");
			Properties collProps = null;
			addCollProps.setProperty("CONFIG_TYPE",configType);
			// An update with actionToPerform 2 uses handler action 4, with the collection id,
			// targetChanged and the current time added. A new collection with actionToPerform 2
			// uses action 2. Any other actionToPerform uses action 1 and only persists.
			if(modify && actionToPerform.intValue() == 2) {
				Long collectionId= Long.valueOf(operationTokenList.get(0));
				addCollProps.put("collectionId", collectionId);
				addCollProps.put("targetChanged", true);
				addCollProps.put("time",SyMUtil.getCurrentTime());
				LOG_API.log(Level.INFO,"PERSIST_AND_DEPLOY_MODIFIED_COLLECTION request handler invoked for collection id - "+collectionId);
				collProps = crh.handleRequest(4, addCollProps);
			}else if(actionToPerform.intValue() == 2) {
				LOG_API.log(Level.INFO,"PERSIST_AND_DEPLOY_COLLECTION request handler invoked");
				collProps = crh.handleRequest(2, addCollProps);
			}else {
				LOG_API.log(Level.INFO,"PERSIST_COLLECTION request handler invoked");
				collProps = crh.handleRequest(1, addCollProps);
			}
			// addOndemandTask reads collectionId and CONFIG_TYPE from the properties the handler
			// returned.
			addOndemandTask(collProps);
			DataObject collectionDO = (DataObject)collProps.get("collectionDO");
			Long collectionId = AnnouncementUtil.getInstance().getCollectionID(collProps);
			// A response is built only when the handler returned a non-empty collectionDO;
			// otherwise null is returned.
			if(collectionDO!=null && !collectionDO.isEmpty()) {
				Row collectionRow = collectionDO.getRow("Collection");
				Long collectionID = (Long)collectionRow.get("COLLECTION_ID");
				LinkedHashMap details = new LinkedHashMap();
				details.put("COLLECTIONID", collectionID);
				// A non-null invalidDomains, left by the parse of this request, turns the reply
				// into a partial-success message naming the domains that were skipped.
				if(invalidDomains!=null) {
					result = DCAPIUtil.getInstance().getJSONResponseString(details, operationName+" successful for users of '"+environmentValue+"', not applied to users of '"+invalidDomains+"'", operationName);
					LOG_API.log(Level.INFO,operationName +" SUCCESS! Applied only for users of '"+environmentValue+"', not applied to users of '"+invalidDomains+"', Collection ID : "+collectionId);
				}else {
					result = DCAPIUtil.getInstance().getJSONResponseString(details, operationName+" successful!", operationName);
					LOG_API.log(Level.INFO,operationName +" SUCCESS! Applied for users of '"+environmentValue+"', Collection ID : "+collectionId);
				}
			}
		}
		catch(DCAPIException dcapie) { throw dcapie; }
        catch (Exception e) {
			throw e;
        }
		return result;
	}
	

	/**
	 * Returns true when the target type or the user sets have changed, so the caller deletes the
	 * old collection. Otherwise it returns the deleteParent value passed in, which the caller
	 * passes as false. Any exception, such as a non-numeric token or a failed target lookup, is
	 * printed and the incoming value is returned.
	 */
	private Boolean editAnnouncement(ArrayList<String> operationTokenList, String includeValue, String includeType, Boolean deleteParent, Long parentCollectionId) throws DCAPIException {

		String sourceMethod = "editAnnouncement"; 
		if(!operationTokenList.isEmpty()){
			parentCollectionId=Long.valueOf(operationTokenList.get(0));
		}
		Long collectionId=null;
		Boolean modify=false;
		try {

			LOG_API.log(Level.INFO,sourceMethod+" :: Invoked");
			
			collectionId=Long.valueOf(operationTokenList.get(0));
			modify = true;
			parentCollectionId=collectionId;
			HashMap oldTargetDetails = AnnouncementUtil.getInstance().getTargets(collectionId);
			String oldTargetType=(String)oldTargetDetails.get("targetType");
			String oldTargets=(String)oldTargetDetails.get("targets");
			Boolean includeValueCheck = compareTargets(oldTargets,includeValue);
			// includeType comes from the request attribute that setRequestAttributes sets to
			// "User". It is compared case-sensitively with the stored target type.
			if(oldTargetType.equals(includeType) && includeValueCheck){
				LOG_API.log(Level.INFO,"Target are the same. deleteParent = "+deleteParent+", isModify = "+modify);
			}
			else{
				deleteParent=true;
				LOG_API.log(Level.INFO,"Target changed. Delete Old Announcement with collectionID "+ collectionId+" and create like new Announcement. deleteParent = "+deleteParent+", isModify = "+modify);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return deleteParent;
	}



	/**
	 * Returns "Failed" when the resource lookup returned no rows and "Success" otherwise.
	 */
	private String validateDomain(DataObject data, String environmentValue) throws Exception  {
		String sourceMethod = "validateDomain";
		String domainStatus = "Success";
		try{
			if(data.isEmpty()) {
				domainStatus = "Failed";
			}
			LOG_API.log(Level.INFO, sourceMethod + " :: "+ environmentValue+" - "+domainStatus);
			return domainStatus;
		}
		catch (Exception e) {
			domainStatus = "Failed";
			throw e;
		}
	}


	/**
	 * Normalises the details object and copies it into the single-config form. It then resolves
	 * each target domain to its managed name and keeps only domains with resources. It builds the
	 * comma list of valid domains and the "domain(users);" include string, and publishes both as
	 * request attributes. If no domain is valid, it reports a 400.
	 */
	private HashMap parseJSONPopulateForm(JSONObject announcementJSON, HttpServletRequest request, DynaActionForm [] singleConfigForm ,DynaActionForm multipleConfigForm) throws DCAPIException, Exception {
		
		String sourceMethod = "configObjectValues"; 
		HashMap targetDetail = new HashMap();
		try {
			LOG_API.log(Level.INFO,sourceMethod+" :: Invoked for JSONObject - "+truncateString(announcementJSON.toString()));
			
			// Details
			JSONObject details = (JSONObject) announcementJSON.get("details");
			Long fromDate = (Long)details.get("START_TIME");
			// START_TIME must be a JSON long. It is reformatted as a "dd-MM-yyyy, HH:mm" string
			// before being copied into the form.
			String fromDateString = DateTime.longdateToString(fromDate, "dd-MM-yyyy, HH:mm");
			details.put("START_TIME", fromDateString);
			String toDateString = null;
			String fromDat = null;
			String message = details.getString("MESSAGE");
	    	// Escaped quotes (backslash followed by a quote) become plain quotes. The UTF-8
	    	// encode/decode round trip gives back the same text.
	    	message = message.replace("\\\"", "\"");
	    	message = URLDecoder.decode(URLEncoder.encode(message, "UTF-8"), "UTF-8");
	    	details.put("MESSAGE", message);
			String title = details.getString("TITLE");
	    	title = title.replace("\\\"", "\"");
	    	title = URLDecoder.decode(URLEncoder.encode(title, "UTF-8"), "UTF-8");
	    	details.put("TITLE", title);
			// An END_TIME of 0 means no end. Putting null into an org.json object removes the key,
			// so populateForm then sets no END_TIME on the form.
			if (Long.valueOf(details.get("END_TIME").toString())!=0) {
				Long toDate = Long.valueOf(details.get("END_TIME").toString());
				toDateString = DateTime.longdateToString(toDate, "dd-MM-yyyy, HH:mm");
				details.put("END_TIME", toDateString);
			} else {
				details.put("END_TIME", fromDat);
			}
			// Every key still in details is copied into the form as a string.
			populateForm(details, singleConfigForm);
				
			multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.FALSE);
			singleConfigForm[0].set("CREATED_BY", "SDP-SYSTEM-USER");
			
	// 		Target Details
			JSONObject targetDetailsObject = (JSONObject) announcementJSON.get("Target_Details");
			JSONArray targetType = new JSONArray();
			// Only the first of Domain, Branch and CustomGroup present is used. If none is
			// present, the array is empty, no targets are collected and the 400 below is raised.
			if(targetDetailsObject.has("Domain")) {
				targetType = (JSONArray) targetDetailsObject.get("Domain");
			    request.setAttribute("includeType", "User");
			}
			else if(targetDetailsObject.has("Branch")) {
			   targetType = (JSONArray) targetDetailsObject.get("Branch");
			}
			else if(targetDetailsObject.has("CustomGroup")) {
				targetType = (JSONArray) targetDetailsObject.get("CustomGroup");
			}
			String domainName=null;
			String domainNBName=null;
			String includeValue = null;
			String envValue=null;
			String domainCheck=null;
			invalidDomains=null;
			DataObject data = null;
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(isMSP) {
				String customerName = (String)request.getAttribute("accountName");
				Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerName);
				customerID=(Long)customerInfo.get("CUSTOMER_ID");
			}
			for(int i=0;i<targetType.length();i++){
				String targetList = null;
				JSONObject target = (JSONObject) targetType.get(i);
				domainName = (String)target.get("Domain_Name");
				domainNBName= SoMADUtil.getInstance().getManagedDomain(domainName);
				LOG_API.log(Level.INFO, "getManagedDomain : "+domainName+" = "+domainNBName);
				// The managed domain name is passed as both lookup arguments together with the
				// customer id. An empty result marks the domain invalid.
				data =  ResourceDataProvider.getResourceRowsAlone(domainNBName, domainNBName,customerID);
				domainCheck = validateDomain(data, domainNBName);
				if(domainCheck.equalsIgnoreCase("Success")) {
					JSONArray targets = (JSONArray) target.get("user");
					for(int j=0;j<targets.length();j++){
						// The users of one entry are comma-joined; for example, ["u1","u2"] gives
						// "u1,u2".
						targetList = (targetList == null) ? targets.getString(j) : targetList+","+targets.getString(j) ;
					}
					// This handles several Domain_Name entries that map to the same managed
					// domain. New users are appended to the stored list, and any user whose name
					// String.contains already finds in it is skipped. For example, stored "u1,u2"
					// plus "u2,u3" gives "u1,u2,u3".
					if(envValue!=null && (Arrays.asList(envValue.split(",")).contains(domainNBName))) {
						String[] targetListToAppend = targetList.split(",");
						targetList = String.valueOf(targetDetail.get(domainNBName));
						for(int j=0;j<targetListToAppend.length;j++) {
							if(!targetList.contains(targetListToAppend[j])) {
								targetList += ","+targetListToAppend[j];
							}else {
								LOG_API.log(Level.INFO, "Removing duplicate target '"+targetListToAppend[j]+"' for domain '"+domainNBName+"'");
							}
						}
						LOG_API.log(Level.INFO, "Changed targets of '"+domainNBName+"' to` '"+targetList+"'");
					}
					if(targetList!=null) {
						targetDetail.put(domainNBName, targetList);
					}
					// envValue collects each valid managed domain once, in first-seen order.
					if(envValue==null) {
						envValue = domainNBName;
					}else if(!(Arrays.asList(envValue.split(",")).contains(domainNBName))) {
						envValue += ","+domainNBName;
					}
					LOG_API.log(Level.INFO, "'"+domainNBName+"' targets - '"+targetDetail.get(domainNBName)+"'");
				}else if(domainCheck.equalsIgnoreCase("Failed")) {
					invalidDomains = (invalidDomains == null) ? domainNBName : invalidDomains+","+domainNBName;
				}
			}
			if(!targetDetail.isEmpty()) {
				String[] envVals = envValue.split(",");
				for(int i=0;i<envVals.length;i++) {
					String[] targetListParse = (targetDetail.get(envVals[i])).toString().split(",");
					// This builds the format that compareTargets parses. For example, envValue
					// "A,B" with A mapped to "u1,u2" and B to "u3" gives "A(u1,u2);B(u3);".
					includeValue = (includeValue==null) ? envVals[i]+"("+targetDetail.get(envVals[i])+");" : includeValue+envVals[i]+"("+targetDetail.get(envVals[i])+");";
				}
			}
			// If no domain had resources, nothing can be targeted, and the reply names the invalid
			// domains.
			if(targetDetail.isEmpty()) {
				DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Announcement is not applied to users of "+invalidDomains+" because these domains are not available in Desktop Central", 400);
			}
			if(invalidDomains==null) {
				LOG_API.log(Level.INFO,"Announcement applied for '"+envValue+"' users. Target details - "+truncateString(targetDetail.toString()));
			}else {
				LOG_API.log(Level.INFO,"Announcement not applied for '"+invalidDomains+"' users. Applied only for '"+envValue+"' users. Target details changed to "+truncateString(targetDetail.toString()));
			}			
			request.setAttribute("environmentValue", envValue);
			request.setAttribute("includeValue",includeValue);
			// includeDomain holds the last domain processed, whether or not it was valid.
			// setRequestAttributes then sets the fixed attributes, overwriting includeType with
			// "User".
			request.setAttribute("includeDomain",domainNBName);
			setRequestAttributes(request);
			return targetDetail;
		}
		catch(DCAPIException dcapie) { throw dcapie; }
		catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Sets each JSON key as a form property of the same name with the value's string form, so
	 * every key must be a property that the ANNOUNCEMENT form defines.
	 */
	private void populateForm(JSONObject detail, DynaActionForm[] singleConfigForm) throws DCAPIException, Exception {
		
		String sourceMethod = "populateForm"; 
		try {
			LOG_API.log(Level.INFO,sourceMethod+" :: Invoked for JSONObject - "+detail);
	
			Iterator keys = detail.keys();
	
			while(keys.hasNext() ) {
			    String key = (String) keys.next();
			    singleConfigForm[0].set(key, detail.get(key).toString());
			    LOG_API.log(Level.INFO, key+" - "+detail.get(key).toString());
			}
		}catch (Exception e) {
			throw e;
		}
		
	}

	
	/**
	 * Returns 1 only when managed-domain info exists and IS_AD_DOMAIN is true. It returns 2 when
	 * the info is missing or the domain is not AD. On any exception the value stays 1.
	 */
	private int domainEnvironmentType(String environmentValue) throws DCAPIException {
		
		int resourceType=1;
		String sourceMethod = "domainEnvironmentType";
		
		try {
			LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for environmentValue - " + environmentValue);
			
			Properties domainProps = SoMHandler.getInstance().getManagedDomainInfo(environmentValue);
			if (domainProps==null)
			{
				resourceType =2;
			}
			else
			{
			boolean isADDomain=(boolean)domainProps.get("IS_AD_DOMAIN");
				if(!isADDomain)
				{
					resourceType =2;
				}
			}
			LOG_API.log(Level.INFO,environmentValue +" - "+resourceType);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return resourceType;	 
	 }

	/**
	 * For computer configs, it starts an on-demand task only when the target resource count is at
	 * most NO_OF_COMPUTER_PER_LOT from the apply-now params. For user configs, it shows the
	 * announcement to the collection's targets. Other config types do nothing.
	 */
	private void addOndemandTask(Properties collProps) throws DCAPIException, Exception {
		
		String sourceMethod = "addOnDemandTask";
		try {
			Long collectionID = (Long)collProps.get("collectionId");
			LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for collectionId - "+ collectionID);
			String configType = (String) collProps.get("CONFIG_TYPE");
			if(configType.equalsIgnoreCase("computer")){
				List resList = CollectionUtil.getTargetResourceIds(collectionID);
				Hashtable applyNowParam = ConfigurationUtil.getInstance().getApplyNowParams(9);
				int no_Of_Lots=((Integer)applyNowParam.get("NO_OF_COMPUTER_PER_LOT")).intValue();
				if(resList.size()<=no_Of_Lots) {
					ConfigHandler confHandler = new ConfigHandler();
					confHandler.initiateOnDemandTask(collectionID, resList);
				}
			}else if(configType.equalsIgnoreCase("user") ){
				AnnouncementUtil.getInstance().showAnnouncementToMultipleTarget(collectionID.longValue());
			}
			LOG_API.log(Level.INFO,"Added OnDemand");
		}catch (Exception e) {
			throw e;
		}
	}
			
	/**
	 * The first list element holds comma-separated collection ids; square brackets, as in a List's
	 * string form, are stripped. For example, "[101,102]" gives ids 101 and 102. Each id gets
	 * status 4 and an on-demand task. The list is then rewritten in place to hold those ids as
	 * Longs and is passed as collectionIds to handler action 9. Any failure is reported as a 500.
	 */
	private Object deleteAnnouncement(List collectionId, HttpServletRequest request) throws DCAPIException, Exception {
			
		String sourceMethod = "deleteAnnouncement";
		Object result = null;
		try{
			String collections = collectionId.get(0).toString();
			collections = collections.replaceAll("\\[", "").replaceAll("\\]","");
			String[] collIds = collections.split(",");
			LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for collectionIds - "+ collections);
			// Removing the string and inserting the parsed Longs at indexes 0..n-1 changes the
			// caller's list.
			collectionId.remove(0);
			for(int i=0; i<collIds.length; i++){
				Long id = Long.valueOf(collIds[i]).longValue();
				AnnouncementUtil.getInstance().changeAnnouncementStatus(4, id);
				AnnouncementUtil.getInstance().setOnDemandTask(request, id);
				collectionId.add(i,id);
				LOG_API.log(Level.INFO,id+" deleted");
			}
			Properties prop = new Properties();
			prop.put("collectionIds",collectionId);
			// The handler receives a fixed user id of 11 with the ids.
			prop.put("userID", Long.valueOf("11"));
			ConfigRequestHandler crh = new ConfigRequestHandler();
			crh.handleRequest(9, prop);
			result = DCAPIUtil.getInstance().getJSONResponseString(null, "SUCCESS - Announcement Deleted Successfully", operationName);
			LOG_API.log(Level.INFO,"MARK_AS_DELETE SUCCESS");
		}catch(Exception e){
			DCAPIUtil.getInstance().logAndThrowAPIException(Level.SEVERE, "Exception while Deleting Announcement", e,500);	
		}
		return result;
	}
		
		
	/**
	 * Parses two strings of the form "domain(users);" and returns true only when both have the
	 * same number of segments and, for every new domain, the sorted user list equals the old one.
	 * Any parse failure, or a new domain missing from the old targets, is printed and yields
	 * false. For example, old "A(u2,u1);" and new "A(u1,u2);" give true.
	 */
	private Boolean compareTargets(String oldTarget, String newTarget) throws DCAPIException {
		
		String sourceMethod = "compareTargets";
		Boolean check=true;
		HashMap oldTargets = new HashMap();
		HashMap newTargets = new HashMap();
		
		try {
		
		LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for old Target - "+ truncateString(oldTarget)+", and new Target - "+ truncateString(newTarget));
			
		String oldTargetsDomain[] = oldTarget.split(";");
		String newTargetsDomain[] = newTarget.split(";");
		String domains = null;
		
		if(oldTargetsDomain.length == newTargetsDomain.length){
			for(int i=0; i<oldTargetsDomain.length; i++){
				String oldDomainUsers = oldTargetsDomain[i];
				String newDomainUsers = newTargetsDomain[i];
				
				String oldDomain = oldDomainUsers.substring(0, oldDomainUsers.indexOf("("));
				String oldUsers = oldDomainUsers.substring(oldDomainUsers.indexOf("(")+1,oldDomainUsers.indexOf(")"));
				
				String newDomain = newDomainUsers.substring(0, newDomainUsers.indexOf("("));
				String newUsers = newDomainUsers.substring(newDomainUsers.indexOf("(")+1,newDomainUsers.indexOf(")"));
				
				oldTargets.put(oldDomain, oldUsers);
				newTargets.put(newDomain, newUsers);
				domains = (domains==null) ? newDomain : domains+","+newDomain;
			}
			String[] newDomains = domains.split(",");
			for(int i=0; i<newDomains.length; i++){
				// Once a domain differs, check stays false and the remaining domains are skipped.
				if(check){
					String[] oldDomUsers = oldTargets.get(newDomains[i]).toString().split(",");
					String[] newDomUsers = newTargets.get(newDomains[i]).toString().split(",");
					Arrays.sort(oldDomUsers);
					Arrays.sort(newDomUsers);
					check = Arrays.equals(oldDomUsers, newDomUsers);
				}
			}
		}
		else{
			check=false;
		}
		}catch (Exception e) {
			e.printStackTrace();
			check=false;
		}
		return check;
	
		}
		
		
	
	/**
	 * Sets the fixed attributes that newOrModifyAnnouncement and constructConfigProps read, and it
	 * overwrites includeType and configType set earlier. An exception is printed, and any
	 * attributes already set remain.
	 */
	private void setRequestAttributes(HttpServletRequest request) {
		
		String sourceMethod = "setRequestAttributes";
		
		try{
			LOG_API.log(Level.INFO,sourceMethod +" :: Invoked");
			request.setAttribute("moduleConfig","createConfiguration");
			request.setAttribute("environmentType", "1");
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(!isMSP) {
				request.setAttribute("accountName", "");
			}
			else {
				// On MSP servers the accountName already set by validateAnnouncementUserforMSP is
				// kept. On other servers it is blanked.
				request.setAttribute("accountName", request.getAttribute("accountName"));
			}
			request.setAttribute("includeType", "User");
			request.setAttribute("configName","ANNOUNCEMENT");
			request.setAttribute("configType","user");
			request.setAttribute("loginName","SDP-SYSTEM-USER");
			request.setAttribute("server_env", "");
			request.setAttribute("state", "ApplyNow");
			String isDemoMode = String.valueOf( ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
			request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("isDemoMode", isDemoMode);
			// The session action is "add" for edits too.
			request.getSession().setAttribute("action", "add");
			String configName = (String) request.getAttribute("configName");
			// The configuration params are looked up by the numeric config id of ANNOUNCEMENT.
			int configID = SYMConfigUtil.getConfigID(configName);
			Properties cfgParams = ConfigUtil.getConfigurationParams(new Integer(configID));
			request.setAttribute("configParams", cfgParams);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Keeps only the ids that still exist in state 0. When none remain, it clears the list and
	 * reports a 500. Otherwise it replaces the list contents in place with the ids found, in row
	 * order, and drops the others after logging. collectionIds and operationTokenList are the same
	 * list, so the caller's list changes. Other exceptions are printed and the list is returned as
	 * it stands.
	 */
	private ArrayList<String> checkDeletedAnnouncements(ArrayList<String> operationTokenList) throws DCAPIException  {
		
		ArrayList<String> collectionIds = operationTokenList;
		String sourceMethod = "checkDeletedAnnouncements";
		Long collectionId = null;
		
		try {
			
			LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for collectionIds - "+ collectionIds);
			
			String baseTblName="Collection";
			SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
			String collectionIdsDeleted = "None";
			String collectionIdsNotDeleted = "None";
			
			// COLLECTION_ID in the given ids and COLLECTION_STATE equal to 0
			Criteria criteriaCollnId = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIds.toArray(),QueryConstants.IN);
			Criteria criteriaIsDeleted = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL);
			criteriaCollnId = criteriaCollnId.and(criteriaIsDeleted);
			query.setCriteria(criteriaCollnId);
			// All columns are selected, although only COLLECTION_ID is read from the rows.
			query.addSelectColumn(Column.getColumn(null, "*"));
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			if(dataObject.isEmpty()){
				collectionIds.clear();
				collectionIdsDeleted = operationTokenList.toString();
				DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Announcement has been deleted/modified in DC", 500);
			}else{
				Iterator it = dataObject.getRows("Collection");
				while(it.hasNext()) {
					Row collectionRow = (Row) it.next();
					collectionId = (Long) collectionRow.get("COLLECTION_ID");
					collectionIdsNotDeleted = (collectionIdsNotDeleted.equalsIgnoreCase("None")) ? collectionId.toString() : collectionIdsNotDeleted+","+collectionId.toString();
				}
				operationTokenList.clear();
				LOG_API.log(Level.INFO,collectionIdsNotDeleted+" are still present in Desktop Central. "+collectionIdsDeleted+" have already been edited or deleted.");
			}
			// With one or more ids found, collectionIdsNotDeleted is their comma list, and each id
			// becomes a separate list element.
			String[] collnIdsNotDel = collectionIdsNotDeleted.split(",");
			for(int i=0;i<collnIdsNotDel.length;i++) {
				operationTokenList.add(collnIdsNotDel[i]);
			}
			
		}catch(DCAPIException dcapie) { throw dcapie; }
		catch (Exception e) {
			e.printStackTrace();
		}
		return operationTokenList;
	}
	
	/**
	 * Reports a 500 unless this single collection id exists with COLLECTION_STATE 0. Exceptions
	 * other than DCAPIException are printed and swallowed.
	 */
	private void checkEditAnnouncements(Long collectionId) throws DCAPIException  {
		
		String sourceMethod = "checkAnnouncementStatus";
		
		try {
			
			LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for collectionId - "+collectionId);
			
			String baseTblName="Collection";
			SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
			
			Criteria criteriaCollnId = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId,QueryConstants.EQUAL);
			Criteria criteriaIsDeleted = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL);
			criteriaCollnId = criteriaCollnId.and(criteriaIsDeleted);
			query.setCriteria(criteriaCollnId);
			query.addSelectColumn(Column.getColumn(baseTblName, "COLLECTION_ID"));
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			if(dataObject.isEmpty()) {
				DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Announcement has been deleted/modified in DC", 500);
			}
		}catch(DCAPIException dcapie) { throw dcapie; }
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Target_Details maps customer names to objects holding a Domain, Branch or CustomGroup array;
	 * values that are not objects are skipped. For each customer, it validates the domains, drops
	 * users unknown for that customer, rebuilds a single-customer JSON with the shared details and
	 * calls newOrModifyAnnouncement. The result of the last customer that produced an announcement
	 * is returned; earlier results are discarded. If no customer yields any users, null is
	 * returned.
	 */
	private Object validateAnnouncementUserforMSP(HttpServletRequest request, JSONObject announcementJson, ArrayList tokenList, Boolean isModify) throws DCAPIException, Exception {
		  
		String sourceMethod = "validateAnnouncementUserforMSP";
		Object result = null;
	
		LOG_API.log(Level.INFO,sourceMethod +" :: Invoked");
		JSONObject targetJSON = (JSONObject)announcementJson.get("Target_Details");
		if(targetJSON.length()==0) {
			DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Target_Details is empty", 400);
		}
		Iterator<?> keys = targetJSON.keys();
		while( keys.hasNext() ) {
			JSONObject domainJson = new JSONObject();
			JSONObject targetJson = new JSONObject();
			String customerName = (String) keys.next();
			if ( targetJSON.get(customerName) instanceof JSONObject ) {
			JSONObject domainJSONfromSDP = (JSONObject)targetJSON.get(customerName);
			JSONArray targetType = new JSONArray();
			if(domainJSONfromSDP.has("Domain")) {
				targetType = (JSONArray) domainJSONfromSDP.get("Domain");
			}
			else if(domainJSONfromSDP.has("Branch")) {
				targetType = (JSONArray) domainJSONfromSDP.get("Branch");
			}
			else if(domainJSONfromSDP.has("CustomGroup")) {
				targetType = (JSONArray) domainJSONfromSDP.get("CustomGroup");
			}
			String domainName=null;
			String domainNBName=null;
			String domainCheck=null;
			invalidDomains=null;
			// The customer id is resolved from the key name. setAttribute("accountName") below
			// lets newOrModifyAnnouncement find the same customer.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
			DataObject data = null;
			JSONArray announcementArray = new JSONArray();
			for(int i=0;i<targetType.length();i++){
				JSONObject target = (JSONObject) targetType.get(i);
				domainName = (String)target.get("Domain_Name");
				domainNBName= SoMADUtil.getInstance().getManagedDomain(domainName);
				LOG_API.log(Level.INFO, "getManagedDomain : "+domainName+" = "+domainNBName);
				data =  ResourceDataProvider.getResourceRowsAlone(domainNBName, domainNBName,customerID);
				domainCheck = validateDomain(data, domainNBName);
				if(domainCheck.equalsIgnoreCase("Success")) {
					JSONObject announcementJSON = new JSONObject();
					JSONArray usersList = (JSONArray) target.get("user");
					// Drop users that are not known as user resources of this customer
					for(int j=0;j<usersList.length();j++){
						String user = (String) usersList.get(j);
						// The lookup uses the original Domain_Name and resource type 2, not the
						// managed domain name.
						Long resourceId = ResourceDataProvider.getResourceIdFromDB(user, domainName, 2,customerID);
						if(resourceId==null) {
							// Removing shifts the later users left, so j is decremented to recheck
							// the same index. For example, in ["a","b"] with "a" unknown, "b" is
							// checked next at index 0.
							usersList.remove(j);
							j--;
						}
					}
					// A domain with no known users left is omitted from this customer's
					// announcement.
					if(usersList.length()>=1) {
						announcementJSON.put("user", usersList);
						announcementJSON.put("Domain_Name", domainName);
						announcementArray.put(announcementJSON);
					}
				}
				else if(domainCheck.equalsIgnoreCase("Failed")) {
					invalidDomains = (invalidDomains == null) ? domainNBName : invalidDomains+","+domainNBName;
				}
			}
			if(invalidDomains!=null) {
				LOG_API.log(Level.INFO,"Announcement not applied for '"+invalidDomains+"' users. Applied only for users. Target details changed to "+truncateString(announcementArray.toString()));
			}			
			if(announcementArray.length()>=1) {
				request.setAttribute("accountName", customerName);
				// Kept domains are always placed under "Domain", whichever key they came from.
				domainJson.put("Domain", announcementArray);
				targetJson.put("Target_Details", domainJson);
				JSONObject detailsJson = (JSONObject)announcementJson.get("details");
				targetJson.put("details", detailsJson);
				result = newOrModifyAnnouncement(request,targetJson,tokenList,isModify);
				}
			}
		}
		return result;
	}
		
	/**
	 * Parses the payload and reports a 400 when Target_Details has no keys. Otherwise it returns
	 * the parsed JSON.
	 */
	private JSONObject checkTargetDetails(Object announcementObject) throws DCAPIException, Exception {
			
		String sourceMethod = "checkTargetDetails";
		
		LOG_API.log(Level.INFO,sourceMethod +" :: Invoked");
		JSONObject announcementJSON = new JSONObject(announcementObject.toString());
		JSONObject targetJSON = (JSONObject)announcementJSON.get("Target_Details");
		if(targetJSON.length()==0) {
			DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Target_Details is empty", 400);
		}
		return announcementJSON;
	}
	
	
	/**
	 * An empty list is reported as a 500. For a non-modify call, the first token is split on
	 * commas; when it holds more than one id, the list is replaced by those ids. The list is then
	 * filtered by checkDeletedAnnouncements. For modify calls, the list is returned unchanged.
	 */
	private ArrayList checkOperationTokenList(ArrayList<String> operationTokenList, Boolean isModify) throws DCAPIException  {
		
		String sourceMethod = "checkOperationTokenList";
		
		LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for operationTokenList = "+operationTokenList+", isModify = "+isModify);

		if(operationTokenList.isEmpty()) {
		    DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "The announcement does not exist in Desktop Central", 500);
		}
		else if(!isModify){
			String[] tokenList = operationTokenList.get(0).split(",");
			
			if(isModify == false){
				if(tokenList.length>1) {
					operationTokenList = new ArrayList<String>(Arrays.asList(tokenList));
				}
				operationTokenList = checkDeletedAnnouncements(operationTokenList);
			}
		}
		return operationTokenList;
	}
		
				
	/**
	 * An empty list is reported as a 400. For edits, the first token must parse as a long and name
	 * a live collection. Otherwise the list is collapsed in place into one comma-joined string of
	 * live ids, which the caller's list then holds. For example, ["101,102,103"] with 102 deleted
	 * becomes ["101,103"].
	 */
	private void checkTokenList(ArrayList tokenList, Boolean isModify) throws DCAPIException  {
		
		String sourceMethod = "checkTokenList";
		
		LOG_API.log(Level.INFO,sourceMethod +" :: Invoked for operationTokenList - "+tokenList);

		if(tokenList.isEmpty()) {
		    DCAPIUtil.getInstance().logAndThrowAPIException(Level.WARNING, "Tokenlist is empty for "+operationName , 400);
		}else {
			if(isModify){
				Long collectionId = Long.parseLong(tokenList.get(0).toString());
				checkEditAnnouncements(collectionId);
			}else {
				String ids = String.join(",", (List<String>) checkOperationTokenList(tokenList, isModify));
				tokenList.clear();
				tokenList.add(ids);
			}
		}
	}
	
	/**
	 * Keeps log lines short. A string longer than 100 characters is cut to its first 99 plus
	 * "...", so 150 characters become 102.
	 */
	private String truncateString(String str) {
        String truncString = str;
        if (truncString.length() > 100) {
            truncString = truncString.substring(0, 99) + "...";
        }
        return truncString;
    }
	
}
