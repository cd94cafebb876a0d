package com.adventnet.sym.webclient.configurations;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Page helpers for configuration forms: fill the VALIDATION_LOGIC target forms, the active period
 * fields and credential request attributes.
 */
public class SYMConfigUtil extends  com.me.devicemanagement.framework.server.config.SYMConfigUtil
{
	
	private static Logger out = Logger.getLogger("ConfigLogger");
	
	private static String sourceClass = "SYMConfigUtil";

	/**
	 * Will update the existing or add a new form for targets selected number of targets other than 1 returns a new form and
	 * sets the target properties
	 * 
	 * @param mapping
	 *            struts action mapping
	 * @param multipleConfigForm
	 *            the dyna action form bean after setting the new targets forms
	 * @param request
	 *            HttpServletRequest object
	 * @throws Exception
	 */
	public static void updateTargetsInBean(ActionMapping mapping, DynaActionForm multipleConfigForm, HttpServletRequest request, String configName, String configType)
		throws Exception
	{
		String sourceMethod = "updateTargetsInBean";		
		String setTargetValues = request.getParameter("setTargetValues");
		String missingResource = (String)request.getAttribute("includeValue");
		String isDecline = (String)request.getAttribute("isDeclineView");
		String  configType_i18n=I18N.getMsg("dc.common.COMPUTER", new Object[0]);
		Hashtable targetEnvObject = new Hashtable();
		Long loginID = SYMClientUtil.getLoginId(request);
		boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
		// Grouping happens only when both setTargetValues and includeValue are present. Otherwise
		// the map stays empty and the latest saved target is loaded instead.
		if((setTargetValues != null) && (missingResource != null))
		{
			// includeValue is a comma-separated list of resource ids. A blank or non-numeric entry
			// makes Long.parseLong throw NumberFormatException, and that escapes this method.
			String[] res = missingResource.split(",");
			Long[] limitedres = new Long[res.length];
			for(int i =0;i<res.length;i++)
			{
				limitedres[i] = Long.parseLong(res[i]);
			}
			// User configurations group by domain, a technician mapped to custom groups groups by
			// those groups, and everyone else groups by remote office.
			if (configType.equalsIgnoreCase("User"))
			{
				configType_i18n =I18N.getMsg("dc.common.USER", new Object[0]);
				FilterHandler.getInstance();
       			targetEnvObject = FilterHandler.getDomainsGroupByResource(limitedres);
			}
			else if(isTechMappedWithCG)
			{
			targetEnvObject = FilterHandler.getInstance().getCgsGroupByResource(limitedres,loginID);
			}
			else
			{
				targetEnvObject = FilterHandler.getInstance().getRemoteOfficesGroupByResource(limitedres);
			}
		}
		LinkedHashMap somEnvObjects = ConfigurationUtil.getInstance().setServerEnvObjects(request);
		int mdSize = targetEnvObject.size();
		DynaActionForm[] validationLogic = null;
		// Zero or one target group needs only one form and a count of 0. Several groups need one
		// form per group plus a leading form at index 0, so 3 groups give an array of 4.
		if( (mdSize == 0) || (mdSize == 1) )
		{
			validationLogic = new DynaActionForm[1];
			multipleConfigForm.set( "VALIDATION_LOGIC_COUNT", 0 );
		}
		else
		{
			validationLogic = new DynaActionForm[mdSize + 1];
		}
		int serverType = 2;
		boolean isBranch = false;
		if( mdSize == 0 )
		{
			// Without target groups these attributes are removed so they are not read again later
			// in this request.
			request.removeAttribute("includeValue");
			request.removeAttribute("setTargetValues");
			DynaActionForm[] targetForm = new DynaActionForm[1];
			targetForm[0] = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
			Properties prop = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm[0]);
			serverType = (Integer)prop.get("serverEnvType");
			isBranch =  (Boolean)prop.get("isBranch");
			
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType ,isBranch);
			
			// The target form is filled from the configuration only when getLatestTarget did not
			// mark the target as the latest.
			if( prop.get("isLatest") == null ) { 
				ConfigurationUtil.getInstance().setTargetForm( request, targetForm[0], configName, configType);
			}
			
			// For a technician mapped to custom groups, user-type targets (configType "User" or
			// "2") start with an empty include list.
			if(isTechMappedWithCG && configType != null && !configType.equalsIgnoreCase("Computer"))
			{
				if(configType.equalsIgnoreCase("User")||configType.equalsIgnoreCase("2"))
				{
					targetForm[0].set( "includeValue" , "");
				}
			}
			
			multipleConfigForm.set(  "VALIDATION_LOGIC", targetForm );
		}
		else if( mdSize == 1 )
		{
			DynaActionForm vlForm = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				String envName = (String)names.nextElement();
				// Each group key is looked up in the server environment map. A key that is not in
				// that map gives a null type, which is appended as the text "null".
				String envType = (String)somEnvObjects.get( envName );
				String server_env = "";
				
				if(isTechMappedWithCG)
				{
					// For a custom-group technician, keys look like "name(env)". The text inside
					// the brackets becomes the environment and the text before "(" becomes the
					// group name. If a key has no "(", substring(0, -1) throws
					// StringIndexOutOfBoundsException.
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					// When there are no brackets, server_env is only ";" plus the type, so the
					// environment name is empty.
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				String serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				request.setAttribute( "server_env", server_env );
				ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType ,isBranch);
				ConfigurationUtil.getInstance().setTargetFormForInitValue( vlForm, serverType, serverName,branchLabel);
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if( includeValue != null )
				{
					String resString = includeValue.toString();
					vlForm.set( "includeValue" , resString );
				}
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[0] = vlForm;
				// Only one key exists here, so the loop runs once and index 0 holds the only form.
				multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
			}
		}
		else if( mdSize > 1 )
		{
			// Index 0 is the general target form. Each group's form goes into index i + 1,
			// following the Hashtable's enumeration order, which is not the order the groups were
			// inserted.
			validationLogic[0] = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
			String serverName = "";
			int i = 0;
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				DynaActionForm vlForm = getDynaActionForm( mapping, "VALIDATION_LOGIC" );
				String server_env = "";
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				if(isTechMappedWithCG)
				{
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				SyMLogger.info(out,sourceClass,sourceMethod, "somEnvObjects got while getting remote offices is ::"+somEnvObjects);
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				// In multi-target forms, environment types 5 and 6 are stored as 1 and 2. All
				// other types are kept unchanged.
				if(serverType == 5) 
				{
					serverType = 1;
				}
				else if(serverType == 6)
				{
					serverType = 2;
				}
				vlForm.set("environmentType", serverType);
				vlForm.set("environmentValue", serverName );
				if(branchLabel != null) {
					vlForm.set("branchLabel", branchLabel );
				}
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if(includeValue != null){
					vlForm.set( "includeValue", includeValue.toString() );
				}
				
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[i + 1] = vlForm;
				validationLogic[i + 1].set( "environmentValue", serverName );
				i++;
				}
			DynaActionForm targetForm = validationLogic[0];
			ConfigurationUtil.getInstance().setServerEnvObjects(request);
			Properties serverProp = null;
			// In the decline view the general target comes from the stored server properties
			// rather than from the latest target. It is then always re-initialised, even when it
			// is marked latest.
			if( "true".equals(isDecline) ) {
				serverProp = ConfigurationUtil.getInstance().getServerPropFromDB(request);
			}else {
				serverProp = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm);
			}
			
			// The unboxing casts assume that the returned properties always contain serverEnvType
			// and isBranch. If either is missing, a NullPointerException is thrown.
			serverType = (Integer)serverProp.get("serverEnvType");
			String serverEnvName = (String)serverProp.get("serverEnvName");
			String branchLabel = (String)serverProp.get("branchLabel");
			isBranch =  (Boolean)serverProp.get("isBranch");
			if( (serverProp.get("isLatest") == null)  || ("true".equals(isDecline))) { 
				ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverType, serverEnvName,branchLabel);
			}
			// The count is the number of groups, which is one less than the array length because
			// of the general form at index 0.
			multipleConfigForm.set( "VALIDATION_LOGIC_COUNT",  mdSize  );
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType, isBranch);
			multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
		}
	}

	/**
	 * Copies the collection's active period into the form. Stored times are in seconds and are
	 * multiplied by 1000 for formatting, so 1700000000 becomes 1700000000000 ms. Null or -1 turns
	 * the matching enabled flag off. A null collnId or an empty result leaves the form unchanged.
	 */
	public static void populateActivePeriodSettings(DynaActionForm multipleConfigForm, Long collnId) throws Exception {
		if (collnId != null) {
			DataObject activePeriodDobj = CollectionUtil.getCollnActivePeriod(collnId);
			if (!activePeriodDobj.isEmpty()) {
				Row activePeriodRow = activePeriodDobj.getRow("CollnActivePeriod");
				Long startTime = (Long) activePeriodRow.get("START_TIME");
				Long endTime = (Long) activePeriodRow.get("END_TIME");
				if ((startTime != null) && (startTime != -1)) {
					long datetime = startTime;
					datetime = datetime * 1000;
					String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm");
					// The "yyyy-MM-dd HH:mm" pattern has exactly one space, so result[0] holds the
					// date and result[1] holds the time.
					String[] result = date_time.split(" ");
					multipleConfigForm.set("INS_AFTER_DATE", result[0]);
					multipleConfigForm.set("INS_AFTER_TIME", result[1]);
					multipleConfigForm.set("INS_AFTER_ENABLED", true);
				}
				else {
					multipleConfigForm.set("INS_AFTER_ENABLED", false);
				}

				if ((endTime != null) && (endTime != -1)) {
					long datetime = endTime;
					datetime = datetime * 1000;
					String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm");
					String[] result = date_time.split(" ");
					multipleConfigForm.set("EXPIRY_DATE", result[0]);
					multipleConfigForm.set("EXPIRY_TIME", result[1]);
					multipleConfigForm.set("EXPIRY_ENABLED", true);
				}
				else {
					multipleConfigForm.set("EXPIRY_ENABLED", false);
				}
			}
		}
	}
	public static void setCredentialsInRequest(HttpServletRequest request)
	{
		// Stores the domain credentials for the logged-in user under "DomainCredential".
		request.setAttribute("DomainCredential",new DCCredentialManager().getDomainTypeCredentialForUser(SYMClientUtil.getLoginId(request)));
	}
	public static void setCredentialsInRequestConfig(HttpServletRequest request)
	{
		// Same as above, but limited to the request's customer.
		request.setAttribute("DomainCredential",new DCCredentialManager().getDomainTypeCredentialForUserConfig(SYMClientUtil.getLoginId(request),MSPWebClientUtil.getCustomerID(request)));
	}
	/**
	 * Builds "name / username" for a credential. A null field appears as "null" in the text.
	 */
	public static String getCredentialDisplayValue(Long credential_id) throws Exception{
		String cred_display_val = "";		
		Row credRow = DBUtil.getRowFromDB("Credential", "CREDENTIAL_ID", credential_id);
		cred_display_val = credRow.get("CREDENTIAL_NAME") + " / "+credRow.get("CRD_USERNAME");
		return cred_display_val;
	}
	/**
	 * Will update the existing or add a new form for targets selected number of targets other than 1 returns a new form and
	 * sets the target properties
	 * 
	 * @param multipleConfigForm
	 *            the dyna action form bean after setting the new targets forms
	 * @param request
	 *            HttpServletRequest object
	 * @throws Exception
	 */
	public static void updateTargetsInBean( DynaActionForm multipleConfigForm, HttpServletRequest request, String configName, String configType)
	throws Exception
	{
		String sourceMethod = "updateTargetsInBean";		
		String setTargetValues = (String)request.getAttribute("setTargetValues");
		String missingResource = (String)request.getAttribute("includeValue");
		String isDecline = (String)request.getAttribute("isDeclineView");
		String  configType_i18n=I18N.getMsg("dc.common.COMPUTER", new Object[0]);
		Hashtable targetEnvObject = new Hashtable();
		ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
		Long loginID = SYMClientUtil.getLoginId(request);
		boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
		if((setTargetValues != null) && (missingResource != null))
		{
			// The same rules apply as above: every comma-separated entry must parse as a long, or
			// NumberFormatException escapes.
			String[] res = missingResource.split(",");
			Long[] limitedres = new Long[res.length];
			for(int i =0;i<res.length;i++)
			{
				limitedres[i] = Long.parseLong(res[i]);
			}
			if (configType.equalsIgnoreCase("User"))
			{
				configType_i18n =I18N.getMsg("dc.common.USER", new Object[0]);
				FilterHandler.getInstance();
       			targetEnvObject = FilterHandler.getDomainsGroupByResource(limitedres);
			}
			else if(isTechMappedWithCG)
			{
			targetEnvObject = FilterHandler.getInstance().getCgsGroupByResource(limitedres,loginID);
			}
			else
			{
				targetEnvObject = FilterHandler.getInstance().getRemoteOfficesGroupByResource(limitedres);
			}
		}
		LinkedHashMap somEnvObjects = ConfigurationUtil.getInstance().setServerEnvObjects(request);
		int mdSize = targetEnvObject.size();
		DynaActionForm[] validationLogic = null;
		if( (mdSize == 0) || (mdSize == 1) )
		{
			validationLogic = new DynaActionForm[1];
			multipleConfigForm.set( "VALIDATION_LOGIC_COUNT", 0 );
		}
		else
		{
			validationLogic = new DynaActionForm[mdSize + 1];
		}
		int serverType = 2;
		boolean isBranch = false;
		if( mdSize == 0 )
		{
			request.removeAttribute("includeValue");
			request.removeAttribute("setTargetValues");
			DynaActionForm[] targetForm = new DynaActionForm[1];
			int applyType = 2;
			targetForm[0] = cfgUtil.createDynaActionForm( "VALIDATION_LOGIC" );
			Properties prop = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm[0]);
			serverType = (Integer)prop.get("serverEnvType");
			isBranch = (Boolean)prop.get("isBranch");
			
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType,isBranch);
			
			if( prop.get("isLatest") == null ) {
				ConfigurationUtil.getInstance().setTargetForm( request, targetForm[0], configName, configType);
			}
			
			if(isTechMappedWithCG && configType != null && !configType.equalsIgnoreCase("Computer"))
			{
				if(configType.equalsIgnoreCase("User")||configType.equalsIgnoreCase("2"))
				{
					targetForm[0].set( "includeValue" , "");
				}
			}
			
			multipleConfigForm.set(  "VALIDATION_LOGIC", targetForm );
		}
		else if( mdSize == 1 )
		{
			DynaActionForm vlForm = cfgUtil.createDynaActionForm("VALIDATION_LOGIC");
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				String server_env = "";
				if(isTechMappedWithCG)
				{
					// Keys are expected as "name(env)". A key without "(" throws
					// StringIndexOutOfBoundsException at the group-name substring below.
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				String serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				request.setAttribute( "server_env", server_env );
				ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType, isBranch);
				ConfigurationUtil.getInstance().setTargetFormForInitValue( vlForm, serverType, serverName, branchLabel);
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if( includeValue != null )
				{
					String resString = includeValue.toString();
					vlForm.set( "includeValue" , resString );
				}
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[0] = vlForm;
				multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
			}
		}
		else if( mdSize > 1 )
		{
			// Index 0 is the general form. Group forms fill indexes 1 to mdSize in enumeration
			// order.
			validationLogic[0] = cfgUtil.createDynaActionForm( "VALIDATION_LOGIC" );
			String serverName = "";
			int i = 0;
			Enumeration names = targetEnvObject.keys();
			while( names.hasMoreElements() )
			{
				DynaActionForm vlForm = cfgUtil.createDynaActionForm("VALIDATION_LOGIC");
				String server_env = "";
				String envName = (String)names.nextElement();
				String envType = (String)somEnvObjects.get( envName );
				if(isTechMappedWithCG)
				{
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					if(intex!=-1 && lastintex!=-1)
					{
						request.setAttribute("server_env_cg", envName);
						server_env = envName.substring(intex+1,lastintex);
					}
					server_env = server_env +";"+envType;
					
					String cgName = envName.substring(0,intex).trim();
					vlForm.set("techSelectedCG", cgName);
				}
				else
				{
					server_env = envName+";"+envType;
				}
				SyMLogger.info(out,sourceClass,sourceMethod, "somEnvObjects got while getting remote offices is ::"+somEnvObjects);
				Properties prop = new Properties();
				prop = ConfigurationUtil.getInstance().setServerEnvProp(prop,server_env);
				serverName = (String)prop.get("serverEnvName");
				serverType = (Integer)prop.get("serverEnvType");
				isBranch = (Boolean)prop.get("isBranch");
				String branchLabel = (String)prop.get("branchLabel");
				// Types 5 and 6 are stored as 1 and 2 here, matching the other overload.
				if(serverType == 5)
				{
					serverType = 1;
				}
				else if(serverType == 6)
				{
					serverType = 2;
				}
				vlForm.set("environmentType", serverType);
				vlForm.set("environmentValue", serverName );
				if(branchLabel != null) { vlForm.set("branchLabel", branchLabel ); }
				StringBuffer includeValue = (StringBuffer)targetEnvObject.get( envName );
				if(includeValue != null){ vlForm.set( "includeValue", includeValue.toString() );}
				
				vlForm.set( "includeType", configType );
				vlForm.set("includeType_i18n",configType_i18n);
				validationLogic[i + 1] = vlForm;
				validationLogic[i + 1].set( "environmentValue", serverName );
				i++;
			}
			DynaActionForm targetForm = validationLogic[0];
			ConfigurationUtil.getInstance().setServerEnvObjects(request);
			Properties serverProp = null;
			// The decline view reads stored server properties and always re-initialises the
			// general form.
			if("true".equals(isDecline)) {
				serverProp = ConfigurationUtil.getInstance().getServerPropFromDB(request);
			}else {
				serverProp = ConfigurationUtil.getInstance().getLatestTarget(request, targetForm);
			}
			serverType = (Integer)serverProp.get("serverEnvType");
			String serverEnvName = (String)serverProp.get("serverEnvName");
			String branchLabel = (String)serverProp.get("branchLabel");
			isBranch =  (Boolean)serverProp.get("isBranch");
			if( (serverProp.get("isLatest") == null)  || ("true".equals(isDecline))) { 
				ConfigurationUtil.getInstance().setTargetFormForInitValue(targetForm, serverType, serverEnvName, branchLabel );
			}
			multipleConfigForm.set(  "VALIDATION_LOGIC_COUNT",  mdSize );
			ConfigurationUtil.getInstance().getTargetObject( request, configName, configType, serverType, isBranch);
			multipleConfigForm.set(  "VALIDATION_LOGIC", validationLogic );
		}
	}

	/**
	 * Uses dc_user_id when it is numeric. Otherwise it falls back to the highest DC_USER_ID mapped
	 * to a numeric collectionID. StringUtils.isNumeric is true for "", and parsing "" throws
	 * NumberFormatException. A null parameter is not numeric and is skipped. Lookup failures are
	 * logged and give null.
	 */
	public static Long getDCUserID(HttpServletRequest request){
		String sourceMethod = "getDCUserID";
		Long dc_user_id = null;
		String dc_user_id_str = request.getParameter("dc_user_id");
		if(StringUtils.isNumeric(dc_user_id_str)){
			dc_user_id = Long.parseLong(dc_user_id_str);
		}else{
			String collectionID_str = request.getParameter("collectionID");//No I18N
			if(StringUtils.isNumeric(collectionID_str)){
				Long collectionID = Long.parseLong(collectionID_str);
				Long coll_user_id = null;
				try {
					coll_user_id = (Long)com.me.devicemanagement.framework.server.util.DBUtil.getMaxOfValue("DCUsersCollectionMapping", "DC_USER_ID", new Criteria(new Column("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, 0));
				} catch (Exception ex) {
					SyMLogger.info(out,sourceClass,sourceMethod,"exception while gettind dc_user_id for collection id ::"+collectionID);
				}
				dc_user_id = coll_user_id;
			}
		}
		return dc_user_id ;
    }
	
	/**
	 * Adds a mapping row for the template only when none exists yet. It returns the existing or
	 * newly added object. Errors are logged rather than thrown, and in that case null may be
	 * returned.
	 */
	public static DataObject addSDPMappedDCTemplate(Long templateID) throws SyMException{
		DataObject resultDO = null;
		try {
            Criteria criteria = new Criteria(Column.getColumn("SDPMappedDCTemplate", "TEMPLATE_ID"), templateID, 0);
            resultDO = SyMUtil.getPersistence().get("SDPMappedDCTemplate", criteria);
            if (resultDO.isEmpty()) {
                Row mapRow = new Row("SDPMappedDCTemplate");
                mapRow.set("TEMPLATE_ID", templateID);
                resultDO.addRow(mapRow);
                SyMUtil.getPersistence().add(resultDO);
            }
            else
            {
        		out.log(Level.INFO, "Template id has been already published to sdp : "+ templateID);
        	}
        }
        catch (Exception ex) {
    		out.log(Level.SEVERE, "Caught exception while adding templateid to sdp details : "+ templateID, ex);
        }
		return resultDO;
	}
}
