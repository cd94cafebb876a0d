package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationUtil {

	private static Logger out = Logger.getLogger("ConfigLogger");

	private LinkedHashMap getROForTechnician(ArrayList roNameList, LinkedHashMap somEnvObjects, HttpServletRequest request)
	{
		Long loginID = SYMClientUtil.getLoginId(request);
		List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
		ArrayList currentUserROList = new ArrayList();
		ArrayList unmappedRO= new ArrayList();
		if(request.getAttribute("configAction")!=null && request.getAttribute("configAction").equals("ModifyConfig")){
			if(remoteOfficeList != null) {
				for(int m=0;m<remoteOfficeList.size();m++) {
					Hashtable hash = (Hashtable)remoteOfficeList.get(m);
					String roName = (String)hash.get("REMOTE_OFF_NAME");
					currentUserROList.add(roName);
				}
			 }
			int roNameListSize=roNameList.size();
			ArrayList roScopeList= new ArrayList();
			// Walks roNameList from the last index down to 0; the post-decrement test means index
			// size-1 is read first and the loop ends after index 0.
			while(roNameListSize-->0){
				if(!currentUserROList.contains(roNameList.get(roNameListSize))){
					unmappedRO.add(roNameList.get(roNameListSize));
				}
			} 
			// Removals are collected first and applied afterwards, so roNameList is never changed
			// while it is being indexed above. remove(Object) drops only the first equal entry, so
			// a name listed twice keeps one copy.
			for(int aa=0;aa<unmappedRO.size();aa++){
				roNameList.remove(unmappedRO.get(aa));
			}
			unmappedRO.clear();
		}
		LinkedHashMap branchEnvObjects = new LinkedHashMap();
		LinkedHashMap branchToDomainObjects = new LinkedHashMap();
		ArrayList tempROList = new ArrayList();
		branchEnvObjects = BrowserUtil.getBranchEnvObject(branchEnvObjects);
		branchToDomainObjects = BrowserUtil.getROEnvObject(branchToDomainObjects);
		unmappedRO= new ArrayList(); 
		// Each environment whose remote office is in roNameList goes into somEnvObjects with its
		// type from branchEnvObjects; every other environment is queued and then dropped from
		// branchEnvObjects, so "BranchObject" holds only in-scope branches.
		Iterator itr = branchToDomainObjects.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String envName = (String) entry.getKey();
			String remoteOfficeName = (String) entry.getValue();
			if(roNameList.contains(remoteOfficeName)){
				String envType = (String) branchEnvObjects.get(envName);
				somEnvObjects.put(envName,envType);
				if(!tempROList.contains(remoteOfficeName)){
					tempROList.add(remoteOfficeName);
				}
			}else{
				unmappedRO.add(envName);
			}
		}
		for(int h=0;h<unmappedRO.size();h++){
			branchEnvObjects.remove(unmappedRO.get(h));
		}
		// On a modify, "scopeMsg" turns true when fewer distinct remote offices matched an
		// environment than roNameList holds, e.g. 3 requested names but only 2 found in the
		// branch-to-environment map.
		if(request.getAttribute("configAction")!=null && request.getAttribute("configAction").equals("ModifyConfig") 
				&& tempROList.size()!=roNameList.size()){
			request.setAttribute("scopeMsg","true");
		}
		request.setAttribute("BranchObject", branchEnvObjects);
		return somEnvObjects;
	}

	/**
	 * Builds the server environment objects for a technician mapped with custom groups
	 * or remote offices and sets "scopeMsg" when the technician's scope differs from
	 * the given mapped objects.
	 */
	public LinkedHashMap setServerEnvObjects(HttpServletRequest request, ArrayList mappedObjList) {
		LinkedHashMap somEnvObjects = new LinkedHashMap();
		try {
			JSONArray cgJSONArr = new JSONArray();
			JSONObject childResponseObject = null;
			// Reset first so the flag is true only if this call finds a scope mismatch; later
			// steps only ever set it to "true".
			request.setAttribute("scopeMsg","false");
			ArrayList customGrpDomainList = new ArrayList();
			int mappedCGSize = 0;
			Boolean isTechMappedWithCG = (Boolean)request.getAttribute("isTechMappedWithCG");
			if(isTechMappedWithCG != null && isTechMappedWithCG) {
				Long loginID = SYMClientUtil.getLoginId(request);
				customGrpDomainList = BrowserUtil.getCustomGroupEnvObject(customGrpDomainList, mappedObjList, loginID);
				mappedCGSize = customGrpDomainList.size();
				for(int m=0;m<mappedCGSize;m++) {
					Hashtable hash = (Hashtable)customGrpDomainList.get(m);
					String envName = (String)hash.get("CUSTGRP_SERVER_ENV");
					String envType = (String)hash.get("CUSTGRP_SERVER_ENV_TYPE");
					// A custom group absent from mappedObjList is not added and marks the scope as
					// changed.
					if(mappedObjList.contains(hash.get("CUSTOM_GROUP_NAME"))){
						somEnvObjects.put(envName, envType);
						childResponseObject = new JSONObject();
						childResponseObject.put("CUSTOM_GROUP_NAME", hash.get("CUSTOM_GROUP_NAME"));
						childResponseObject.put("CUSTOM_GROUP_DOMAIN", hash.get("CUSTOM_GROUP_DOMAIN"));
						childResponseObject.put("CUSTGRP_SERVER_ENV", hash.get("CUSTGRP_SERVER_ENV"));
						childResponseObject.put("CUSTGRP_SERVER_ENV_TYPE", hash.get("CUSTGRP_SERVER_ENV_TYPE"));
						cgJSONArr.put(childResponseObject);
					}else{
						request.setAttribute("scopeMsg","true");
					}					
				}
				List cgObjList1= DCCoreUserHandler.getUserMappingCG(loginID);
				int noOfcg= cgObjList1.size();      
				// Also flags a change when the count of mapped custom groups differs from the
				// logged-in user's own mapping count, e.g. 2 returned against 3 mapped; skipped
				// when the flag is already true.
				if(mappedCGSize!=noOfcg && request.getAttribute("scopeMsg").equals("false")){
					request.setAttribute("scopeMsg","true");
				}
				request.setAttribute("customGrpList", customGrpDomainList);
				request.setAttribute("cgJSONList",cgJSONArr);
			}
			Boolean isTechMappedWithRO = (Boolean)request.getAttribute("isTechMappedWithRO");
			if(isTechMappedWithRO != null && isTechMappedWithRO) {
				// The single-argument overload fills the request first, and the remote-office
				// filtering then narrows that result.
				setServerEnvObjects(request);
				somEnvObjects = getROForTechnician(mappedObjList,somEnvObjects,request);
			}
			request.setAttribute("SOMObject", somEnvObjects);
		}catch(Exception e) {
			out.log(Level.WARNING, "Caught exception in setServerEnvObjects().", e);
		}
		return somEnvObjects;
	}

	public void setRBCASettingsForTechnician(HttpServletRequest request) {
		try {
			String systemUser = SYMClientUtil.getCurrentlyLoggedInUserName(request);
			boolean isAdminUserOrTechAllMC;
			boolean isTechMapWithCG;
			boolean isTechMapWithRO;
			// The system user is treated as having every managed computer and no group or office
			// mapping.
			if(!systemUser.equals("SDP-SYSTEM-USER")){
				Long loginID = SYMClientUtil.getLoginId(request);
				isAdminUserOrTechAllMC = (boolean) DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				isTechMapWithCG = (boolean) DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
				isTechMapWithRO = (boolean) DCCoreUserHandler.isUserMappedWithRO(loginID);
				// Both flags start false and are set to TRUE only below, so callers that unbox
				// them never see null when this method finishes normally.
				request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
				request.setAttribute("isTechMappedWithRO", Boolean.FALSE);
			}else {
				isAdminUserOrTechAllMC = true;
				isTechMapWithCG = false;
				isTechMapWithRO = false;
				request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
				request.setAttribute("isTechMappedWithRO", Boolean.FALSE);
			}
			request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
			if(isTechMapWithCG) {
				request.setAttribute("isTechMappedWithCG", Boolean.TRUE);
			}
			if(isTechMapWithRO) {
				request.setAttribute("isTechMappedWithRO",Boolean.TRUE);
			}
		}catch(Exception e) {
			out.log(Level.WARNING, "Caught exception in setRBCASettingsForTechnician().", e);
		}
	}

	public void setServerEnvironmentObj(HttpServletRequest request, Long confOwnerTechLoginID) {
		ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
		// These unboxings rely on setRBCASettingsForTechnician having set all three attributes; if
		// it failed before doing so they are null.
		boolean isAllManagedCmpUser = (Boolean)request.getAttribute("isAdminUserOrTechAllMC");
		boolean isTechMapwithCG = (Boolean)request.getAttribute("isTechMappedWithCG");
		boolean isTechMappedWithRO = (Boolean)request.getAttribute("isTechMappedWithRO");
		// Custom-group mapping is checked before remote-office mapping, so a technician mapped
		// with both is scoped by custom groups only.
		if(!(isAllManagedCmpUser) && isTechMapwithCG) {
			ArrayList custgrpNameList = getMappedCGForTechnician(confOwnerTechLoginID);
			ConfigurationUtil.getInstance().setServerEnvObjects(request, custgrpNameList);
		}else if(!(isAllManagedCmpUser) && isTechMappedWithRO) {
			ArrayList remoteOfficeList = getMappedROForTechnician(confOwnerTechLoginID, request);
			ConfigurationUtil.getInstance().setServerEnvObjects(request, remoteOfficeList);
		}else {
			ConfigurationUtil.getInstance().setServerEnvObjects(request);
		}
	}


	private static ArrayList getMappedCGForTechnician(Long confOwnerTechLoginID) {
		ArrayList custgrpNameList = new ArrayList();
		try {
			List cgObjList= DCCoreUserHandler.getUserMappingCG(confOwnerTechLoginID);
			int cgListSize=cgObjList.size();
			// Reads the mapping from last to first, so the returned names are in reverse order of
			// the mapping list.
			while(cgListSize>0){
				cgListSize--;      
				Hashtable ht=(Hashtable)cgObjList.get(cgListSize);                    
				custgrpNameList.add(ht.get("CUSTOM_GP_NAME"));
			}
		}catch(Exception e) {
			out.log(Level.WARNING, "Exception while handling for custom group mapped user ...", e.getMessage());
		}
		return custgrpNameList;
	}

	private static ArrayList getMappedROForTechnician(Long confOwnerTechLoginID, HttpServletRequest request) {
		ArrayList remoteOfficeList = new ArrayList();
		try {
			// A login ID of 0 means no owner technician; the remote offices then come from the
			// filter of the collection in the session, or of the task when no collection is there.
			if(confOwnerTechLoginID == 0) {
				// No owner technician: resolve the remote offices from the collection or task in the session
				Long collectionID = null;
				Long taskID = null;
				if(request.getSession().getAttribute("collectionID") != null) {
					collectionID = (Long)request.getSession().getAttribute("collectionID");
				}else {
					taskID= (Long)request.getSession().getAttribute("taskID");
				}
				SelectQuery query1 = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
				if(collectionID != null) {
					query1.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToCollection",new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
					query1.addJoin(new Join("FilterToCollection", "DCUsersCollectionMapping",new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
				}else {
					query1.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToTask",new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
					query1.addJoin(new Join("FilterToTask", "TaskToUserRel",new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2));
				}
				query1.addJoin(new Join("FilterToRemoteOfficeMap","BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" },2));
				query1.addSelectColumn(new Column("BranchOfficeDetails", "*"));
				if(collectionID != null) {
					query1.setCriteria(new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, 0));
				}else {
					query1.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskID, 0));
				}
				DataObject dobj1 = SyMUtil.getPersistence().get(query1);
				Iterator iter = null;
				if (!dobj1.isEmpty()) {
					iter=dobj1 .getRows("BranchOfficeDetails");
					while (iter.hasNext()) {
						Row row = (Row)iter.next();
						String branchName = (String)row.get("BRANCH_OFFICE_NAME");
						// Several filters can map to the same branch, so names are de-duplicated
						// while keeping first-seen order.
						if(!remoteOfficeList.contains(branchName)) {
							remoteOfficeList.add(branchName);
						}
					}
				}
			}else {
				List roObjList= DCCoreUserHandler.getUserMappingRO(confOwnerTechLoginID);
				int roListSize=roObjList.size();
				while(roListSize>0){
					roListSize--;      
					Hashtable ht=(Hashtable)roObjList.get(roListSize);                    
					remoteOfficeList.add(ht.get("REMOTE_OFF_NAME"));
				}
			}
		}catch(Exception e) {
			out.log(Level.WARNING, "Exception while handling for Remote Office mapped user ...", e.getMessage());
		}
		return remoteOfficeList;
	}

	public Properties getServerPropFromRequest(HttpServletRequest request) {
		Properties serverEnvProp = new Properties();
		out.log(Level.INFO, "In getServerPropFromRequest method..., server_env : " + request.getParameter("server_env"));
		String serverEnv = request.getParameter("server_env");
		request.setAttribute("server_env_cg",request.getParameter("server_env"));
		String envName = serverEnv;
		boolean isAllManagedCmpUser = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
		// A value shaped like "groups (domain) type" is split into its parts; lastintex+2 skips
		// the ")" and the following space, e.g. "CG1,CG2 (dom) domain" gives "dom;domain",
		// selected groups "CG1,CG2", and single-group value "CG1 (dom);domain". intex-1 assumes
		// one space before "(".
		int intex = envName.indexOf("(");
		int lastintex = envName.indexOf(")");
		// Users with all managed computers keep the raw parameter as the server environment.
		if(!(isAllManagedCmpUser) && (intex!=-1 && lastintex!=-1)){
			String domainName = envName.substring(intex+1, lastintex);
			String envType = envName.substring(lastintex+2);
			serverEnv = domainName+";"+envType;
			request.setAttribute("selectedCGs",envName.substring(0,intex-1));
			if(envName.substring(0,intex-1).indexOf(",")!=-1){
				String singleCGServerEnv = envName.substring(0,envName.indexOf(","))+" ("+domainName+");"+envType;
				request.setAttribute("server_env_cg_single",singleCGServerEnv);
			}else{
				request.setAttribute("server_env_cg_single",request.getParameter("server_env"));
			}
		}		
		request.setAttribute("server_env", serverEnv);
		serverEnvProp = setServerEnvProp(serverEnvProp, serverEnv);
		return serverEnvProp;
	}

	public Properties getServerPropFromDB(HttpServletRequest request){
		Properties prop = new Properties();
		out.log(Level.INFO, "In getServerPropFromDB method...,  ");
		LinkedHashMap somEnvObjects = (LinkedHashMap) request.getAttribute("SOMObject");
		Iterator itr = somEnvObjects.entrySet().iterator();
		// The loop runs at most once because of the temp == 0 guard, so only the first entry of
		// the "SOMObject" map (in insertion order) becomes the server environment; an empty map
		// leaves prop empty and falls to the default below.
		for(int temp = 0;itr.hasNext() && temp == 0;temp++) {
			Map.Entry entry = (Map.Entry) itr.next();
			String envName = (String) entry.getKey();
			String envType = (String) entry.getValue();
			Long loginID = SYMClientUtil.getLoginId(request);
			boolean isTechMapWithCG = (boolean) DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			int intex = envName.indexOf("(");
			int lastintex = envName.indexOf(")");
			// For a custom-group user the environment key carries the domain in parentheses; only
			// that domain is kept for the property lookup.
			if(isTechMapWithCG  && (intex!=-1 && lastintex!=-1)) {
				request.setAttribute("server_env_cg",envName);
				envName = envName.substring(intex+1, lastintex);
			}
			String server_env = envName+";"+envType;
			prop = setServerEnvProp(prop, server_env);
			request.setAttribute("server_env", server_env);
		}
		if(prop==null || prop.isEmpty()) {
			out.log(Level.INFO, "SOM might not be defined !!");
			// Fallback when no environment could be resolved.
			prop = setServerEnvProp(prop, "0;workgroup");
		}
		return prop;
	}

	public Properties getLatestTarget(HttpServletRequest request, DynaActionForm targetForm){
		Persistence persistence = SyMUtil.getPersistence();
		Properties prop = new Properties();
		try{
			Long loginID = SYMClientUtil.getLoginId(request);
			Criteria criteria = new Criteria(Column.getColumn("CfgLastTargetByUser", "USER_ID"),SyMUtil.getInstance().getLoggedInUserID(),0);
			DataObject dataObject = persistence.get("CfgLastTargetByUser", criteria);   
			boolean isAllManagedCmpUser = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
			// Only users with all managed computers reuse the last stored target; everyone else
			// and an empty table use the first environment from the request.
			if(!dataObject.isEmpty() && (isAllManagedCmpUser)){
				Row latTargetDetailRow = dataObject.getFirstRow("CfgLastTargetByUser");
				Long filter_id = (Long) latTargetDetailRow.get("FILTER_TYPE_ID");
				out.log(Level.INFO, "In getLatestTarget method and DB not Empty ...,  ");
				LinkedHashMap somEnvObjects = (LinkedHashMap) request.getAttribute("SOMObject");
				String envName = "";
				String envType = "";
				// The stored filter type selects which environment type to look up; any other
				// value leaves envName empty and falls back to getServerPropFromDB.
				if(filter_id == 3) {
					envType = "branch-domain";
					envName = getKey(somEnvObjects,envType);
				}else if(filter_id == 6) {
					envType = "branch-workgroup";
					envName = getKey(somEnvObjects,envType);
				}else if(filter_id == 2) {
					envType = "workgroup";
					envName = getKey(somEnvObjects,envType);
				}else if(filter_id == 1) {
					envType = "domain";
					envName = getKey(somEnvObjects,envType);
				}

				if(envName.contains("(")){
					int intex = envName.indexOf("(");
					int lastintex = envName.indexOf(")");
					String domainName = envName.substring(intex + 1, lastintex);
					envName = domainName;
				}

				if(envName.equals("")) {
					prop = getServerPropFromDB(request);
				} else {
					String server_env = envName+";"+envType;
					prop = setServerEnvProp(prop, server_env);
					request.setAttribute("server_env", server_env);
					if(prop==null || prop.isEmpty()) {
						out.log(Level.INFO, "SOM might not be defined !!");
						prop = setServerEnvProp(prop, "0;workgroup");
					}

					Hashtable includeHash = FilterUtil.getIncludePropertiesHash();
					long filterClassID = ((Long) latTargetDetailRow.get("FILTER_CLASS_ID")).intValue();
					String includeType = "";
					String includeType_i18n = "";
					Enumeration e = includeHash.keys();
					// The last matching entry in hash order wins. For filter class 17 every entry
					// overwrites the labels, so the result depends on the Hashtable's iteration
					// order.
					while(e.hasMoreElements()){
						String name = (String) e.nextElement();
						Properties includeProp = (Properties) includeHash.get(name);
						if(filterClassID == ((Integer) includeProp.get("FILTER_CONSTANT")).intValue()){
							includeType = (String) includeProp.get("LABEL");
							includeType_i18n = (String) includeProp.get("I18N_LABEL");
							continue;
						}else if(filterClassID == 17){
							includeType = (String) includeProp.get("LABEL");
							includeType_i18n = (String) includeProp.get("I18N_LABEL");
						}
					}
					String configType =request.getParameter("configType");
					// configType may come from the parameter or the attribute; a null here throws
					// below and is caught by the outer handler.
					if(configType==null){
						configType=(String) request.getAttribute("configType");
					}
					// The stored include type is switched between its user and computer forms to
					// match the current configuration type, keeping the "wg" variant.
					if(includeType.contains("User") && configType.equals("Computer")){
						if(includeType.contains("wg")){
							includeType = "wgComputer";
							includeType_i18n = I18N.getMsg("dc.common.COMPUTER",new Object[0]);
						} else {
							includeType = "Computer";
							includeType_i18n = I18N.getMsg("dc.common.COMPUTER",new Object[0]);
						}
					}else if(includeType.contains("Computer") && configType.equals("User")){
						if(includeType.contains("wg")) {
							includeType = "wgUser";
							includeType_i18n = I18N.getMsg("dc.common.USER",new Object[0]);
						} else {
							includeType = "User";
							includeType_i18n = I18N.getMsg("dc.common.USER",new Object[0]);
						}
					}
					if(includeType.contains("IP Address") && configType.equals("User")){
						includeType = "User";
						includeType_i18n = I18N.getMsg("dc.common.USER",new Object[0]);
					}
					targetForm.set("includeType", includeType);
					targetForm.set("includeType_i18n", includeType_i18n);
					if(includeType.equals("Branch")){
						targetForm.set("branchLabel", prop.get("branchLabel"));
						Properties branchProp = WANUtil.getInstance().getBranchProp((String)prop.get("branchLabel"));
						String branchName = (String) branchProp.get("BRANCH_OFFICE_NAME");
						targetForm.set("includeValue", branchName);
					}else if(includeType.equals("Domain")){
						String domainName = ResourceBrowserAction.getDomainName((String) prop.get("serverEnvName"));
						targetForm.set("includeValue", domainName);
					}else if(includeType.equalsIgnoreCase("WorkGroup")){
						targetForm.set("includeValue", (String) prop.get("serverEnvName"));
					}else{
						targetForm.set("includeValue", "");
					}					
					targetForm.set("environmentType", (Integer) prop.get("serverEnvType"));
					targetForm.set("environmentValue", prop.get("serverEnvName"));
					prop.put("isLatest","true");
				}
			}else {
				prop = getServerPropFromDB(request);
			}
		} catch(Exception ex){
			out.log(Level.WARNING,"Exception in getLatestTarget: "+ex);
		}
		return prop;
	}
	/**
	 * Returns the key of the last entry whose value equals the given type, or "" when none match.
	 */
	private static String getKey(LinkedHashMap map, String value) {
		String keyName = "";
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (((String) entry.getValue()).equals(value)) {
				keyName = (String) entry.getKey();
			}
		}
		return keyName;
	}
}
