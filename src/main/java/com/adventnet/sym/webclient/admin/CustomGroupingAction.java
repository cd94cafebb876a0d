/*
 * Serves the admin pages and AJAX calls used to browse domains, pick members, and create, view,
 * edit and delete custom groups of computers or users. The directory tree calls
 * (getADRootNodeJSONTree, getADOUNodeJSONTree, getChildNodes) fill a map keyed by resource type
 * through getADDetails, turn it into JSON nodes with updateJSONArray, and write it with
 * sendTextResponseThroughAjax. addEditGroup builds a context map and request attributes for the
 * add/edit form. saveCustomGroup, deleteGroupPage and their helpers change groups through the
 * object from CustomGroupFactory and then redirect to showGroups, passing the outcome in the
 * session attribute messageCustomGroup. Apart from the static logger, the class holds no state, so
 * calls share data only through request and session attributes.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.sql.SQLQueryAPI;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.admin.CustomGroupFactory;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.discovery.NetworkResourceFinder;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.admin.som.SoMWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.TreeUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.winaccess.ADAccessUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.csvreader.CsvReader;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomGroupingAction extends DispatchAction
{
	/**
	 * Static logger shared by every request. The class has no other fields that change, so
	 * concurrent requests share nothing else through this object.
	 */
	private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");
	/**
	 * Key under which each JSON tree node in these replies lists its child nodes, for the root
	 * wrapper as well as for domain and container nodes.
	 */
	private static final String ITEM="item";
	/**
	 * Resolves a typed list of computer or user names and replies with
	 * {"id":0,"item":[{"Sucess":[...],"Failure":[...]}]}. Resolved names go under Sucess with an
	 * id of the form "<type>_<key>" and their text; unresolved names go under Failure with text
	 * only. The reply is written directly to the response, and null is returned so Struts does not
	 * forward.
	 */
	public ActionForward validateAddedComputer(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String manualComputer = request.getParameter("manualComputer");	
		cgLogger.log(Level.FINEST,"manualComputer :" + manualComputer);
		String domainName = request.getParameter("domainName");
		cgLogger.log(Level.FINEST,"domainName :" + domainName);
		String isUnique = request.getParameter("isUniqueGroup");
		cgLogger.log(Level.FINEST,"isUnique :" + isUnique);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("id",0);
		JSONArray jsonArr1 = new JSONArray();
		JSONObject jsonObj1 = new JSONObject();
		JSONArray jsonArr2 = new JSONArray();
		JSONArray jsonArr3 = new JSONArray();
		JSONArray jsonArr4 = new JSONArray();
		// A null or empty manualComputer skips all lookups, so the reply still has both keys, each
		// holding an empty array.
		if (manualComputer != null && !manualComputer.equals("")) 
		{
			// Splits on any run of commas and whitespace, so "pc1, pc2\npc3" gives
			// ["pc1","pc2","pc3"]. A leading separator gives an empty first name, because
			// Pattern.split keeps leading empty strings.
			String pattern = "[,\\s]+";
			Pattern splitter = Pattern.compile(pattern);
			String[] manualCompArr = splitter.split(manualComputer);
			String adTreeType = request.getParameter("adTreeType");
			// A missing or blank tree type falls back to computers.
			if (adTreeType == null || adTreeType.trim().length() == 0) {
				adTreeType = "computers";
			} // adTreeType can be computers or users
			// Resource type 1 is used for computers and 2 for users. Any value other than "users"
			// (ignoring case) stays at 1.
			int resourceType = 1;
			if (adTreeType.equalsIgnoreCase("users")) {
				resourceType = 2;
			}
			String is_AD_Domain = request.getParameter("is_AD_Domain");
			// Only user names in an AD domain are looked up in the directory, one at a time. Every
			// other case, including AD computers, is matched against the database by
			// validateManagedComputers.
			if (is_AD_Domain != null && is_AD_Domain.equals("true") && resourceType == 2) {// For user tree			
				for (int i = 0; i < manualCompArr.length; i++) {
					String manualCompGUID = null;
					String manualCompName = manualCompArr[i];
					// A failed lookup is caught and logged for that one name, so the rest of the
					// batch continues and this name lands in Failure.
					try {					
						Properties resProps = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(domainName, manualCompName, resourceType, null);
						if(resProps !=null)
						{
							manualCompGUID = (String)resProps.get("objectGUID");
						}
					}
					catch (Exception ex) {
						cgLogger.log(Level.WARNING,"Exception while getting GUID for computer :" + manualCompName + " in domain :" + domainName,ex);
					}
					if (manualCompGUID != null) {	
						JSONObject jsonObj3 = new JSONObject();						
						// For example, a user whose GUID is g1 gets the id "2_g1". The prefix
						// tells the client which resource type the GUID belongs to.
						jsonObj3.put("id", resourceType + "_" + manualCompGUID);
						jsonObj3.put("text", manualCompName);						
						jsonArr3.put(jsonObj3);													
					}
					else {						
						JSONObject jsonObj3 = new JSONObject();														
						jsonObj3.put("text", manualCompName);						
						jsonArr2.put(jsonObj3);						
					}
				}
			}		
			else {
				// Fills jsonArr3 with names found in the database and jsonArr2 with every typed
				// name that was not accepted.
				validateManagedComputers(jsonArr3, jsonArr2, jsonArr4, domainName, manualCompArr, isUnique);
			}
		}
		cgLogger.log(Level.INFO,"Custom Group created AD/WG computer/user Names added using Comma separate Vales Names : ",jsonArr3.toString());
		jsonObj1.put("Sucess", jsonArr3);
		jsonObj1.put("Failure", jsonArr2);	
		jsonArr1.put(jsonObj1);	
		jsonObj.put("item",jsonArr1);
		// The JSON is written as plain text through the shared writer helper, which closes the
		// writer afterwards.
		sendTextResponseThroughAjax(request, response, jsonObj.toString());
		return null;
	}

	/**
	 * Matches typed names against type 1 resources stored for the domain. Rows whose stored name
	 * is already a member of a unique group are dropped when isUnique is "true". Each remaining
	 * row becomes a Sucess node with id "1_<RESOURCE_ID>". A second pass then puts every typed
	 * name that did not match an accepted row into Failure, so names held by a unique group also
	 * end up in Failure.
	 */
	private void validateManagedComputers(JSONArray jsonArr3, JSONArray jsonArr2, JSONArray jsonArr4, String domainName,
			String[] manualCompArr, String isUnique) throws Exception 
	{
		// Only the exact text "true", ignoring case, turns on the unique-group filter. Null or any
		// other value leaves it off.
		Boolean isUniqueGroup = isUnique != null && isUnique.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		// With the filter off, an empty list stands in for the member names, so the contains check
		// below never excludes anything.
		List uniQueCGMember = isUniqueGroup ? CustomGroupingHandler.getUniqueGroupMemberName() : new ArrayList();
		// One IN query fetches every typed name at once, instead of one query per name.
		Criteria c = new Criteria(new Column("Resource", "NAME"), manualCompArr, QueryConstants.IN, false);
		List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domainName, 1, c);
		Iterator availItr = availableList.iterator();	
		ArrayList sucesComList = new ArrayList();
		ArrayList uniQueComList = new ArrayList();
		while (availItr.hasNext()) 
		{
			HashMap idAndName = (HashMap) availItr.next();		
			String name = (String) idAndName.get("NAME");
			// List.contains compares with equals, so the exclusion needs the stored name to match
			// the unique-group member name exactly, including case.
			if(!uniQueCGMember.contains(name))
			{
				// Stored in lower case so the pass below matches typed names regardless of case,
				// for example typed "PC1" against stored "pc1".
				sucesComList.add(name.toLowerCase());
				JSONObject successComObj = new JSONObject();	
				successComObj.put("id","1_"+idAndName.get("RESOURCE_ID"));
				successComObj.put("text", name);
				jsonArr3.put(successComObj);
			}
			else
			{
				uniQueComList.add(name.toLowerCase());
			}
		}
		// Example: typed ["pc1","pc2","pc9"], the database returns pc1 and pc2, and pc2 is in a
		// unique group. Sucess gets pc1; Failure gets "pc2" and "pc9". A typed name repeated twice
		// that is not found appears twice in Failure. One that is found appears once in Sucess,
		// since Sucess comes from database rows.
		int len = manualCompArr.length;
		for (int i=0;i<len;i++)
		{
			String compName = manualCompArr[i];
			if(!sucesComList.contains(compName.toLowerCase()))
			{
				JSONObject failComObj = new JSONObject();
				failComObj.put("text",compName);
				jsonArr2.put(failComObj);
			}
		}
	}
	/**
	 * Builds the top node of the member-picker tree for a domain. For a non-local AD domain the
	 * root id is "ROOT_<domain GUID>" and its children come from sendJSONObjectThroughAjax. If the
	 * domain controller cannot be reached, an error node is sent instead. A non-AD domain gets a
	 * flat computer list from getWorkgroupComputerTree. An AD request with no domain name gets the
	 * plain text "NOT AD Domain".
	 */
	public ActionForward getADRootNodeJSONTree(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String domainName = request.getParameter("domainName");
		String isLocalDomain = request.getParameter("isLocalDomain");
		String distinguishedName = null;
		try {				
				String is_AD_Domain = request.getParameter("is_AD_Domain");
				if (is_AD_Domain != null && is_AD_Domain.equals("true")) {				
					if (domainName != null && !domainName.equals("")) {	
						// For the local domain no GUID is fetched; distinguishedName stays null
						// and the search starts at the local domain's default binding.
						if (isLocalDomain == null || !isLocalDomain.equalsIgnoreCase("true"))
						{
							try
							{
								distinguishedName = DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domainName, CustomerInfoUtil.getInstance().getCustomerId());
								if (distinguishedName == null) {
									sendErrorMessage(request, response, domainName, I18N.getMsg("dc.conf.resbrowser.no_data_avil"));									
								}
							}
							catch (Exception e) {								
								sendErrorMessage(request, response, domainName, I18N.getMsg("dc.admin.cg.domain_controller_not_reachable"));
								return null;
							}
						}							
						sendJSONObjectThroughAjax(request, response, domainName, distinguishedName, "ROOT");
					} else {
						sendTextResponseThroughAjax(request, response, "NOT AD Domain");
					}
				} else {
					getWorkgroupComputerTree(request, response, domainName);
				}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception ", e);
		}
		return null;
	}
	/**
	 * Sends a root node whose only child carries the error text. With domain "corp" the reply is
	 * {"id":0,"item":[{"id":"ROOT_corp","text":"corp","item":[{"id":"error_corp","text":<msg>}]}]}.
	 * The tree therefore shows the message where the children would be.
	 */
	private void sendErrorMessage(HttpServletRequest request, HttpServletResponse response, String domainName, String errorMsg) throws Exception {
		JSONObject jsonObj = new JSONObject();	
		jsonObj.put("id",0);
		JSONArray jsonArr1 = new JSONArray();	
		JSONObject jsonObj1 = new JSONObject();
		jsonObj1.put("id","ROOT_"+domainName);
		jsonObj1.put("text",domainName);	
		JSONArray jsonArr3 = new JSONArray();
		JSONObject jsonObj3 = new JSONObject();
		jsonObj3.put("id","error_"+domainName);
		jsonObj3.put("text", errorMsg);		
		jsonArr3.put(jsonObj3);
		jsonObj1.put(ITEM, jsonArr3);
		jsonArr1.put(jsonObj1);
		jsonObj.put(ITEM, jsonArr1);
		sendTextResponseThroughAjax(request, response, jsonObj.toString());
	}

	/**
	 * Builds the workgroup (non-AD) tree as one root node "ROOT_<domain>" with computer children.
	 * When isCGTree is present and not "true", computers come from a network scan. When isCGTree
	 * is absent or "true", they come from the database, and members of unique groups are skipped
	 * if isUniqueGroup is "true".
	 */
	private void getWorkgroupComputerTree(HttpServletRequest request, HttpServletResponse response, String domainName) throws Exception {
		JSONObject jsonObj = new JSONObject();	
		jsonObj.put("id",0);
		JSONArray jsonArr1 = new JSONArray();	
		JSONObject jsonObj1 = new JSONObject();
		jsonObj1.put("id","ROOT_"+domainName);
		jsonObj1.put("text",domainName);	
		JSONArray jsonArr3 = new JSONArray();
		String isCustomGroupTree = request.getParameter("isCGTree");
		if (isCustomGroupTree != null && !isCustomGroupTree.equalsIgnoreCase("true")) // To get all the domain computers when it is SoM Folder tree
		{
			List computerList = new ArrayList();
			try
			{
				// A failed scan is logged, and the empty list leaves the root with no children
				// instead of failing the request.
				computerList = NetworkResourceFinder.getInstance().getComputers(domainName);			
			}
			catch(Exception ex)
			{
				cgLogger.log(Level.WARNING,"Exception in getting the computers of domain "+domainName,ex);
			}
			int listSize = computerList.size();
			for(int i=0;i<listSize;i++)
			{
				Properties listElem = (Properties) computerList.get(i);
				String compName = (String) listElem.get("NAME");				
				JSONObject jsonObj3 = new JSONObject();			
				// In this branch the id carries the computer name, as in "1_PC1", because it comes
				// from the scan. The database branch below uses "1_<RESOURCE_ID>".
				jsonObj3.put("id","1_"+compName);
				jsonObj3.put("text",compName);
				jsonArr3.put(jsonObj3);
			}
		}
		else
		{
			// A LIKE criterion on "*" is used to select every type 1 resource name in the domain.
			Criteria c = new Criteria(new Column("Resource", "NAME"), "*", QueryConstants.LIKE);
			List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domainName, 1, c);
			String isUnique= request.getParameter("isUniqueGroup");
			Boolean isUniqueGroup = isUnique != null && isUnique.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
			List uniQueCGMember = isUniqueGroup ? CustomGroupingHandler.getUniqueGroupMemberName() : new ArrayList();
			Iterator availItr = availableList.iterator();		
			while (availItr.hasNext()) {
				HashMap idAndName = (HashMap) availItr.next();
				String name = (String) idAndName.get("NAME");
				if(!uniQueCGMember.contains(name))
				{
					JSONObject jsonObj3 = new JSONObject();						
					jsonObj3.put("id", "1_"+idAndName.get("RESOURCE_ID"));					
					// The display text is HTML-encoded in this branch only. Names from the network
					// scan above go out as they are.
					jsonObj3.put("text", DMIAMEncoder.encodeHTML(idAndName.get("NAME").toString()));					
					jsonArr3.put(jsonObj3);
				}
			}
		}
		jsonObj1.put(ITEM, jsonArr3);
		jsonArr1.put(jsonObj1);
		jsonObj.put(ITEM, jsonArr1);
		sendTextResponseThroughAjax(request, response, jsonObj.toString());
	}

	/**
	 * Wraps the children of one directory container in a single node with id
	 * "<rootIDType>_<distinguishedName>" and the domain name as text. For example, type "ROOT" and
	 * GUID g1 give "ROOT_g1". It is used both for the domain root and when a container node is
	 * expanded.
	 */
	private void sendJSONObjectThroughAjax(HttpServletRequest request, HttpServletResponse response, String domainName, String distinguishedName, String rootIDType) throws Exception {
		JSONObject jsonObj = new JSONObject();	
		jsonObj.put("id",0);
		JSONArray jsonArr1 = new JSONArray();	
		JSONObject jsonObj1 = new JSONObject();
		jsonObj1.put("id",rootIDType+"_"+distinguishedName);
		jsonObj1.put("text",domainName);	
		JSONArray jsonArr3  = new JSONArray();
		String adTreeType = request.getParameter("adTreeType"); 
		Map ouDetailsMap = getOULevelDatails(request, distinguishedName, adTreeType, domainName);	
		updateJSONArray(jsonArr3, ouDetailsMap,adTreeType);
		jsonObj1.put(ITEM, jsonArr3);
		jsonArr1.put(jsonObj1);
		jsonObj.put(ITEM, jsonArr1);
		
		sendTextResponseThroughAjax(request, response, jsonObj.toString());
	}

	/**
	 * Appends one JSON node per directory object to jsonArr3 and returns that same array. For each
	 * resource-type key in the map, types 200 and 250 hold plain values and every entry gets id
	 * "<type>_0". Other types hold Properties and get id "<type>_<objectGUID>", with text from
	 * sAMAccountName for type 2 and from name otherwise. HashMap iteration order decides the order
	 * of the type groups in the output.
	 */
	private JSONArray updateJSONArray(JSONArray jsonArr3, Map ouDetailsMap, String adTreeType) throws Exception {
		
		Iterator itr = ouDetailsMap.keySet().iterator();
		while(itr.hasNext()) 
		{
			Object type = itr.next();
			List valueList = (List) ouDetailsMap.get(type);	
			// The cast depends on the keys being Integer, which holds for keys put in by
			// getADDetails, since its int type is autoboxed.
			int resType = (Integer) type;
			if(resType == 200 || resType == 250)
			{
				if(valueList.size() > 0)
				{
					for(int k=0; k<valueList.size(); k++)
					{	
							JSONObject jsonObj3 = new JSONObject();										
							// Every value of the same type gets the same id, so these nodes differ
							// only by their text.
							jsonObj3.put("id",type+"_0");
							jsonObj3.put("text",valueList.get(k));
							jsonArr3.put(jsonObj3);						
					}	
				}
			}
			else
			{
				for(int k=0; k<valueList.size(); k++)
				{
					JSONObject jsonObj3 = new JSONObject();	
					Properties comp = (Properties) valueList.get(k);
					jsonObj3.put("id",type+"_"+comp.getProperty("objectGUID"));

					// Type 2 entries are shown by sAMAccountName because getADDetails asks only
					// for that attribute, not name, for type 2.
					if(resType == 2)
					{
						jsonObj3.put("text",comp.getProperty("sAMAccountName"));
					}
					else
					{
						jsonObj3.put("text",comp.getProperty("name"));
					}
					jsonArr3.put(jsonObj3);
				}
			}
		}
		return jsonArr3;
	}	
	/**
	 * Collects one level of objects (level 1) under a container into a map keyed by resource type.
	 * It fetches users (2) or computers (1) depending on the tree type, then always types 9 and 6.
	 * On a custom-group tree, computers are reduced to managed ones. Any exception is logged and
	 * the map is returned as filled up to that point, possibly empty.
	 */
	public Map getOULevelDatails(HttpServletRequest request, String distinguishedName, String adTreeType, String domainName) {
		Map ouDetailsMap = new HashMap();
		try {
			List listAttr = new ArrayList();
			listAttr.add("name");
			listAttr.add("objectGUID");
			String isLocalDomain = request.getParameter("isLocalDomain");		
			String isUnique = request.getParameter("isUniqueGroup");
			Boolean isUniqueGroup = isUnique != null && isUnique.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
			// A missing or blank tree type means computers, as in validateAddedComputer.
			if (adTreeType == null || adTreeType.trim().length() == 0) {
				adTreeType = "computers";
			} // adTreeType can be computers or users
			// The two tree types are mutually exclusive. Any other non-blank value fetches neither
			// computers nor users, only types 9 and 6.
			if (adTreeType.equalsIgnoreCase("users")) {		
				getADDetails(ouDetailsMap, distinguishedName, 2, 1, isLocalDomain, domainName);			
			}
			if (adTreeType.equalsIgnoreCase("computers")) 
			{		
				getADDetails(ouDetailsMap, distinguishedName, 1, 1, isLocalDomain, domainName);		
				String isCustomGroupTree = request.getParameter("isCGTree");
				// Here the filter runs only when isCGTree is exactly "true". getChildNodes also
				// filters when isCGTree is absent.
				if (isCustomGroupTree != null && isCustomGroupTree.equalsIgnoreCase("true")) // To get the ManagedComputersOnly when it is CG Tree
				{				
					CustomGroupingHandler.filterNonManagedComputers(ouDetailsMap, domainName, isUniqueGroup);		
				}			
			}
			getADDetails(ouDetailsMap, distinguishedName, 9, 1, isLocalDomain, domainName);	
			getADDetails(ouDetailsMap, distinguishedName, 6, 1, isLocalDomain, domainName);
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception ", e);
		}
		return ouDetailsMap;
	}

	/**
	 * Expands one container node. The request's type parameter becomes the prefix of the returned
	 * node id, and distinguishedName is the key passed to the directory lookup. An absent or empty
	 * distinguishedName gets the plain text "Failure".
	 */
	public ActionForward getADOUNodeJSONTree(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String domainName = request.getParameter("domainName");
			String distinguishedName = request.getParameter("distinguishedName");
			if (distinguishedName != null && !distinguishedName.equalsIgnoreCase("")) {
				String type = request.getParameter("type");				
				sendJSONObjectThroughAjax(request, response, domainName, distinguishedName, type);
			} else {
				sendTextResponseThroughAjax(request, response, "Failure");
			}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception ", e);
		}
		return null;
	}
	/**
	 * Returns the objects under one or more containers as a flat list {"id":0,"item":[...]}, with
	 * no wrapping root node. containerID is a comma-separated list of container keys. Each key is
	 * searched with level 2, and the nodes from all containers are appended to the same array in
	 * token order.
	 */
	public ActionForward getChildNodes(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("id",0);
		JSONArray jsonArr3 = new JSONArray();
		String domainName = request.getParameter("domainName");
		String adTreeType = request.getParameter("adTreeType");
		String containerID = request.getParameter("containerID");
		String isLocalDomain = request.getParameter("isLocalDomain");
		String isUnique = request.getParameter("isUniqueGroup");
		Boolean isUniqueGroup = isUnique != null && isUnique.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		String isCustomGroupTree = request.getParameter("isCGTree");
		StringTokenizer token = new StringTokenizer(containerID, ",");
		List listAttr = new ArrayList();
		listAttr.add("name");
		listAttr.add("objectGUID");				
		while (token.hasMoreElements()) {
			String distinguishedName = token.nextToken();
			// Blank tokens, as produced by input like "a,,b" or " ", are skipped.
			if(distinguishedName != null && distinguishedName.trim().length() > 0)
			{                                                                                                                                          
				// A fresh map is used per container because getADDetails replaces the list stored
				// under a type key. A shared map would keep only the last container's objects.
				Map ouDetailsMap = new HashMap();
				if (adTreeType != null && adTreeType.equalsIgnoreCase("computers")) {					
					getADDetails(ouDetailsMap, distinguishedName, 1, 2, isLocalDomain, domainName);
					// Filtering to managed computers applies when isCGTree is absent or "true".
					// Any other value keeps every computer found.
					if (isCustomGroupTree == null || isCustomGroupTree.equalsIgnoreCase("true")) { // To get the ManagedComputersOnly when it is CG Tree			
						CustomGroupingHandler.filterNonManagedComputers(ouDetailsMap, domainName, isUniqueGroup);
					}
					// When it is SoM Folder tree all the computers are obtained
				} else {
					getADDetails(ouDetailsMap, distinguishedName, 2, 2, isLocalDomain, domainName);				
				}
				updateJSONArray(jsonArr3, ouDetailsMap, adTreeType);
			}
		}
		jsonObj.put(ITEM, jsonArr3);			
		sendTextResponseThroughAjax(request, response, jsonObj.toString());
		return null;
	}
	/**
	 * Fetches directory objects of one resource type under a container and stores the list under
	 * that type, replacing any earlier list. For the local domain, objects are read through the
	 * native API using the current NetBIOS domain, a GUID binding, and the attributes and filter
	 * from ADAccessUtil; listAttr is not used on that path. Otherwise the DC access API is queried
	 * with listAttr. If the local domain info fails validation, an empty list is stored.
	 */
	private void getADDetails(Map ouDetailsMap, String distinguishedName, int type, int level, String isLocalDomain, String domainName) throws Exception {
		List listAttr = new ArrayList();
		// Users are read by sAMAccountName and every other type by name. This matches the
		// attribute updateJSONArray reads for the node text.
		if (type == 2) {
			listAttr.add("sAMAccountName");
		} else {
			listAttr.add("name");
		}
		listAttr.add("objectGUID");
		List responseList = new ArrayList();
		if (isLocalDomain != null && isLocalDomain.equalsIgnoreCase("true")) {
			String localDomainNetbiosName = WinAccessProvider.getInstance().getCurrentNetBIOSName();
			DomainInfo domainInfo = new DomainInfo(localDomainNetbiosName);
			if (domainInfo.validateDomainInfoObject()) {
				String ldapStr = null;
				if (distinguishedName != null) {
					ldapStr = "LDAP://<GUID=" + distinguishedName + ">";
				}
				ADAccessUtil adAccessUtil = new ADAccessUtil();
				responseList = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(distinguishedName, ldapStr, null, null, adAccessUtil.getAttributes(type), adAccessUtil.getADSearchFilter(type), level, domainInfo.isSSL, domainInfo.portNo);
			}
		} 
		else 
		{
			responseList = DCApiFactoryProvider.getDCADAccessAPI().getADObjects(domainName, type, distinguishedName, listAttr, level);
		}
		// The int type is autoboxed to an Integer key. updateJSONArray depends on that when it
		// casts the key back.
		ouDetailsMap.put(type, responseList);
	}

	/**
	 * Method to show the custom group list page, with the message of the last add/edit/delete action if any.
	 * @param ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response
	 * @return ActionForward showGroups
	 * @throws Exception
	 */
	public ActionForward showGroups(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		cgLogger.log(Level.INFO,"Entering showGroups....");
		// Clears any error text left by a failed save, so it does not show on this list page.
		request.getSession().removeAttribute("messageGroup");
		request.setAttribute("selectedTreeElem", "CustomGroup");
		request.getSession().setAttribute("selectedTab","Admin");
		String groupName =request.getParameter("groupName");		
		request.setAttribute("groupAdded",isGroupAvailable());
		// The save/delete result is read and removed in one pass, so it is shown on a single
		// rendering of the list only.
		String message = (String) request.getSession().getAttribute("messageCustomGroup");
		request.getSession().removeAttribute("messageCustomGroup");
		if (message != null) 
		{
			request.setAttribute("customGroupMessage", message);				
			// The group name from the query string is HTML-encoded before the page shows it next
			// to the message.
			request.setAttribute("groupName",DMIAMEncoder.encodeHTML(groupName));
		}
		return actionmapping.findForward("showGroups");
	}
	/**
	 * Method to check if a computer or user custom group of a category other than 10 exists
	 * @return isGroupAvailable
	 * @throws Exception
	 */
	private Boolean isGroupAvailable() throws Exception
	{
		// Any failure in the query is logged and leaves the result false, so the page treats it as
		// "no groups".
		Boolean isGroupAvailable = false;
		try
		{
			// Counts only computer and user groups, and the next line also excludes category 10.
			Criteria criteria = new Criteria(Column.getColumn("CustomGroup","GROUP_TYPE"), new long[]{CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER,CustomGroupDetails.CUSTOM_GROUP_TYPE_USER}, QueryConstants.IN);
			criteria = criteria.and( new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"), Integer.valueOf(10), QueryConstants.NOT_EQUAL) );
			DataObject dataObject = SyMUtil.getPersistence().get("CustomGroup",criteria);
			if(dataObject != null && !dataObject.isEmpty())
			{
				isGroupAvailable = true;
			}
		}
		catch(Exception e)
		{
			cgLogger.log(Level.WARNING," sendTextResponseThroughAjax() : Exception : ",e);
		}
		return isGroupAvailable;
	}

	/**
	 * @param request
	 * @param response
	 * @param resultText(which should be json string)
	 */
	public static void sendTextResponseThroughAjax(HttpServletRequest request, HttpServletResponse response, String resultText) {
		PrintWriter writer = null;
		try {
			// The content type is text/plain even when the text is JSON, so clients parse the body
			// themselves.
			response.setContentType("text/plain");
			writer = response.getWriter();
			writer.println(resultText);
			writer.close();
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, " sendTextResponseThroughAjax() : Exception : ", e);
			writer.println("false");
		} finally {
			// The close in finally repeats the one above; PrintWriter.close has no effect once the
			// writer is already closed.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				cgLogger.log(Level.WARNING, " sendTextResponseThroughAjax() : Exception : ", e);
			}
		}
	}
	/**
	 * Loads the current user's AD_OBJ_IGNORE_CHAR setting for the edit page. An unset value is
	 * shown as empty.
	 */
	public ActionForward modifyIgnoreChar(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		Long userID = SYMConfigUtil.getUserID(request);
		String ignoreChar = SyMUtil.getUserParameter(userID, "AD_OBJ_IGNORE_CHAR");
		if (ignoreChar == null) {
			ignoreChar = "";
		}
		request.setAttribute("AD_OBJ_IGNORE_CHAR", ignoreChar);
		return actionmapping.findForward("modifyADObjectIgnoreChar");
	}
	/**
	 * Saves the user's AD_OBJ_IGNORE_CHAR setting. A missing value, or the literal text "null" in
	 * any case, is stored as an empty string, and the reply is always "Sucess".
	 */
	public ActionForward updateIgnoreChar(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		cgLogger.log(Level.INFO, "Entering updateIgnoreChar ....");
		String ignoreCharValue = request.getParameter("ignoreCharValue");
		Long userID = SYMConfigUtil.getUserID(request);
		if (ignoreCharValue == null || ignoreCharValue.equalsIgnoreCase("null")) {
			ignoreCharValue = "";
		}	
		SyMUtil.updateUserParameter(userID, "AD_OBJ_IGNORE_CHAR", ignoreCharValue);
		sendTextResponseThroughAjax(request, response, "Sucess");
		return null;
	}
	
	/**
	 * Method to prepare the page for adding a new custom group or editing an existing custom group
	 * @param ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response
	 * @return ActionForward addGroup
	 * @throws Exception
	 */
	public ActionForward addEditGroup(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		try
		{
			cgLogger.log(Level.INFO,"Entering addEditGroup....");
			request.setAttribute("selectedTreeElem", "CustomGroup");
			request.getSession().setAttribute("selectedTab","Admin");
			String customGroupId = request.getParameter("customGroupId");
			String updateEvalCG = request.getParameter("updateEvalCG");			
			// When updateEvalCG is "true", the group id from the request is replaced by the
			// resource id of "All Features Group" in DUMMYDOMAIN for the current customer, so that
			// group opens in edit mode.
			if(updateEvalCG!= null && updateEvalCG.equals("true")){
				Long customerId = MSPWebClientUtil.getCustomerID(request);
				Long resourceID = ResourceDataProvider.getResourceIdFromDB("All Features Group", "DUMMYDOMAIN",
						101,
						new Long(customerId));
				customGroupId = String.valueOf(resourceID);	
				cgLogger.log(Level.INFO,"Patch Edition, Dummy Domain CG Resource ID" + customGroupId);
			}
			// The context is built before choosing a mode, because both the create and the edit
			// path add their flags to the same map.
			HashMap CGContext = getCustomGroupContext(request);
			// A non-empty id means edit; a null or empty id means create.
			if (customGroupId != null && !customGroupId.equals("") && !customGroupId.isEmpty()){
				cgLogger.log(Level.INFO,"Custom Group ID obtained,"+customGroupId+" Hence editing CG");			
				editCustomGroup(customGroupId, CGContext, request);
			}else {	
				cgLogger.log(Level.INFO,"Custom Group ID not obtained, Hence Creating CG");			
				createCustomGroup(CGContext); 
			}
			request.setAttribute("CGContext", CGContext);
		}catch(Exception e){
			cgLogger.log(Level.WARNING,"Exception occured in addEditGroup",e);
		}
		return actionmapping.findForward("addGroup");
	}

	/**
	 * Method to view details of a particular custom group using CustomGroupUtil Class.
	 * Obtains details like groupName,groupDescription,groupType,domainName etc.., using getResourceProperties of CustomGroupUtil Class and sets it into the request.
	 * Also obtains the member count and the filter criteria of the group.
	 * @param ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response
	 * @return ActionForward viewGroup with all details of the custom group.
	 * @throws Exception
	 */
	public ActionForward viewGroup(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		request.setAttribute("selectedTreeElem", "CustomGroup");
		request.getSession().setAttribute("selectedTab","Admin");
		// The id must be a number; a missing or bad value throws NumberFormatException out of the
		// action.
		Long customGroupId = Long.parseLong(request.getParameter("customGroupId"));
		cgLogger.info("View Group, Group ID"+request.getParameter("customGroupId"));
		String createdTime = request.getParameter("createdTime");
		String modifiedTime = request.getParameter("modifiedTime");
		HashMap resourceProperties = CustomGroupUtil.getInstance().getResourceProperties(customGroupId);
		Long timelong = null;
		cgLogger.info("Group Name ->"+resourceProperties.get("NAME"));
		// The optional time parameters are numeric strings. Each is formatted by
		// Utils.getEventTime and added to the group map only when present.
		if(createdTime != null)
		{
			timelong = Long.valueOf(createdTime);
			createdTime = Utils.getEventTime(timelong);
			resourceProperties.put("createdTime",createdTime);
		}
		if(modifiedTime != null)
		{
			timelong = Long.valueOf(modifiedTime);
			modifiedTime = Utils.getEventTime(timelong);
			resourceProperties.put("modifiedTime",modifiedTime);
		}

		new CustomGroupingHandler();
		int memberCount = CustomGroupingHandler.getGroupMemberCount(customGroupId);
		resourceProperties.put("memberCount", memberCount);
		cgLogger.info("CG Member Count"+memberCount);
		request.setAttribute("Group", resourceProperties);
		ArrayList criteriaList = CriteriaCustomGroupUtil.getInstance().getCGFilterCriteria(customGroupId);
		request.setAttribute("Criteria_Group", criteriaList);
		request.setAttribute("Criteria_Group_Size",criteriaList.size());
		// The per-submodule column lists are merged into one list for the page, in submodule
		// order.
		ArrayList[] totalColList = getCGCriteriaColumnDetails();
		ArrayList columnList = new ArrayList();
		for(int i=0; i<totalColList.length; i++)
		{
			columnList.addAll(totalColList[i]);
		}
		request.setAttribute("customGroupList", columnList);
		request.setAttribute("showDeleteButton", CustomGroupingHandler.isDeleteAllowed(customGroupId));
		TreeMap somEnvObjects = new TreeMap();
		somEnvObjects = BrowserUtil.getSOMEnvObject(somEnvObjects);
		request.setAttribute("SOMObject", somEnvObjects);
		new BranchOfficeConf().getAllBranches(request);
		// Only criteria groups carry the IS_VISIBLE flag that decides whether the view can be
		// rendered.
		if(CriteriaCustomGroupUtil.getInstance().isCriteriaGroup(customGroupId))
		{
			DataObject dObj = CriteriaCustomGroupUtil.getInstance().getDynamicCGSQLDO(customGroupId);
			// If DCG_SQLQUERY is empty query has to be renewed to set the flag
			if(!dObj.isEmpty()){
				Row dcgSqlRow = dObj.getRow("DCGSQLQueryRel");
				boolean isDCGRenderable =  (Boolean) dcgSqlRow.get("IS_VISIBLE");	
				request.setAttribute("isViewRenderable",isDCGRenderable);
			}else{
				// Renew the Query For DCG_SQLQuery to set is_Renderable
				new CustomGroupingHandler().renewDCGQuery(customGroupId);
				dObj = CriteriaCustomGroupUtil.getInstance().getDynamicCGSQLDO(customGroupId);
				Boolean isDCGRenderable =  (Boolean) dObj.getFirstValue("DCGSQLQueryRel", "IS_VISIBLE");
				request.setAttribute("isViewRenderable",isDCGRenderable == null ? false : isDCGRenderable );
				
			}
		}
		return actionmapping.findForward("viewGroup");
	}

	/**
	 * Writes the list of resources available for a custom group as a semicolon separated response.
	 * @param actionmapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @return
	 * @throws  Exception
	 */
	public ActionForward getAvailableList(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws  Exception
	{		
		// With callFor present, the reply comes from the getAvailableList helper, which uses a
		// different field layout. Without it, the reply is "obtainedProperResponse" followed by
		// ";"-separated entries. For example, two computers 5/pc1 and 7/pc2 give
		// "obtainedProperResponse;5,pc1;7,pc2".
		String callFor = request.getParameter("callFor");
		if(callFor != null)
		{
			PrintWriter output = response.getWriter();  
			String temp = getAvailableList(request,response);
			output.println(temp);
		}
		else
		{
			String responseText = "obtainedProperResponse";
			String domainName = request.getParameter("domainName");		
			String type  = request.getParameter("type");		
			String is_AD_Domain = request.getParameter("is_AD_Domain");
			String filterChar = request.getParameter("filterChar");		
			String isUnique= request.getParameter("isUniqueGroup");
			Boolean isUniqueGroup = isUnique != null && isUnique.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
			List uniQueCGMember = isUniqueGroup ? CustomGroupingHandler.getUniqueGroupMemberName() : new ArrayList();
			int typeConstant = 1;
			// Any type other than "computers" is treated as users (2).
			if(type.equals("computers"))
			{
				typeConstant = 1;
			}
			else
			{
				typeConstant = 2;
			}
			// Outside MSP mode, AD users are listed from the directory as
			// "guid,sAMAccountName,mail". The unique-group filter is applied only in the database
			// branch below.
			if (!CustomerInfoUtil.getInstance().isMSP() && is_AD_Domain != null && is_AD_Domain.equals("true") && typeConstant == 2){ // For user tree			
				cgLogger.log(Level.INFO,"is an AD domain & user................");
				List availableList = CustomGroupingHandler.getAvailabeListFromAD(domainName, typeConstant,filterChar);			
				Iterator availItr = availableList.iterator();		
				while (availItr.hasNext()) {
					Properties idAndName = (Properties) availItr.next();		
					responseText = responseText +";"+ idAndName.get("objectGUID")+","+idAndName.get("sAMAccountName")+","+idAndName.get("mail");		
				}
			}
			else{ // For computertype tree		
				cgLogger.log(Level.INFO,"is not an AD domain or is not computer................");
				Criteria c = new Criteria(new Column("Resource", "NAME"), "*", QueryConstants.LIKE);			
				// A filterChar such as "a" limits names to those starting with "a". A null filter
				// or "all" keeps the match-all criterion.
				if(filterChar != null && !filterChar.equalsIgnoreCase("all"))
				{
					c = new Criteria(new Column("Resource", "NAME"), filterChar, QueryConstants.STARTS_WITH, false);
				}	
				List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domainName, typeConstant, c);	
				cgLogger.log(Level.FINE,"availableList ............."+availableList);
				Iterator availItr = availableList.iterator();		
				while (availItr.hasNext()) {
					HashMap idAndName = (HashMap) availItr.next();
						// Skip resources that are already members of a unique group
						String compuName = (String)idAndName.get("NAME");
						// When isUniqueGroup is "true", names already held by a unique group are
						// left out. Otherwise the list is empty and nothing is skipped.
						if(!uniQueCGMember.contains(compuName))
						{
							responseText = responseText +";"+ idAndName.get("RESOURCE_ID")+","+idAndName.get("NAME");		
						}
				}
			}	
			PrintWriter output = response.getWriter();  
			output.println(responseText); 
		}
		return null;
	}

	/**
	 * Method to save custom group details, either editing or saving a new group, using the CustomGroupUtil class.
	 * @param ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response
	 * @return ActionForward showGroups.
	 * @throws Exception
	 */
	public ActionForward saveCustomGroup(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String message = "";
		String groupName = "";
		String url = null;
		try
		{
			cgLogger.log(Level.INFO,"Entering saveCustomGroup....");
			DynaActionForm dynaForm = (DynaActionForm) actionform;
			cgLogger.log(Level.INFO,"Details submitted : "+ dynaForm.toString());
			groupName = (String) dynaForm.get("GROUPNAME");
			String customGroupId = request.getParameter("customGroupId");
			String groupDescription = (String) dynaForm.get("DESCRIPTION");
			String description = request.getParameter("grpDesc");
			Long customerID = null;
			// The cast unboxes, so the form must supply IS_CRITERIA_BASED_GROUP as a Boolean.
			boolean isCriteriaBasedGroup = (Boolean)(dynaForm.get("IS_CRITERIA_BASED_GROUP"));
			String groupTypeString = (String) dynaForm.get("GROUP_TYPE");
			Integer groupType = null;
			// Any type other than "computers" is saved as a user group (2).
			if(groupTypeString.equals("computers"))
			{
				groupType = new Integer(1);
			}
			else
			{
				groupType = new Integer(2);
			}
			CustomGroupDetails cgDetails = new CustomGroupDetails();	
			// grpDesc from the request goes to cgDetails.description, while the form's DESCRIPTION
			// goes to groupDescription further down. These are two separate fields.
			if(description != null)
			{
				cgDetails.description = description.trim();
			}
			if(isCriteriaBasedGroup) // custom group has criteria based groups
			{
				// For criteria groups the CRITERIA_PARAMS string is passed on as is, and the
				// customer comes from the current context instead of the domain.
				String criteriaParams = (String) dynaForm.get("CRITERIA_PARAMS");
				customerID =CustomerInfoUtil.getInstance().getCustomerId();
				cgDetails.criteriaParams = criteriaParams;	
			}
			else // For static custom groups
			{
				String UserEntries = request.getParameter("UserEntries");
				String domain = (String) dynaForm.get("SELECTED_DOMAIN");
				String resourceIdList = (String) dynaForm.get("RESOURCE_IDS");				
				String isADDomain = request.getParameter("isADDomain");
				String uniqueBox = request.getParameter("uniqueBox");
				// Only the presence of uniqueBox counts; any value, even an empty one, marks a
				// static unique group.
				boolean isStaticUniqueCG = uniqueBox != null ? true : false;	
				String isDummyDomain = request.getParameter("isDummyDomain");
				// The customer is found from the Resource row whose NAME equals the selected
				// domain.
				Criteria crit = new Criteria(new Column("Resource", "NAME"), domain,QueryConstants.EQUAL,false);				
				customerID =  CustomerInfoUtil.getInstance().getCustomerIDForResource(crit);
				Long[] resourceIds = null;
				// Outside MSP and SAS, user groups in an AD domain submit GUIDs in RESOURCE_IDS,
				// which are mapped to resource ids. Because groupType is 2 only when the type
				// string is not "computers", restypRequired always ends up 2 in this branch.
				if(!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS() && isADDomain != null && isADDomain.equals("true") && groupType.intValue() == 2)
				{
					List guidList = new ArrayList();
					int restypRequired = 1;
					if(groupTypeString.equals("computers"))
					{
						restypRequired = 1;
					}
					else
					{
						restypRequired = 2;
					}				
					String [] guidIdsString = resourceIdList.split(",");
					for(int s=0;s<guidIdsString.length;s++)
					{						
						guidList.add(guidIdsString[s]);
					}
					resourceIds= CustomGroupingHandler.getResourceIdFromGUID(guidList, customerID, domain, restypRequired);
				}
				else if(resourceIdList != null && !resourceIdList.equals(""))
				{
					// Long.decode accepts decimal, "0x" hex and leading-zero octal text, so "010"
					// becomes 8. A non-numeric entry throws, which the catch below turns into the
					// "error" result.
					String [] resourceIdsString = resourceIdList.split(",");
					resourceIds = new Long[resourceIdsString.length];
					for(int i=0;i<resourceIdsString.length;i++)
					{
						resourceIds[i] = Long.decode(resourceIdsString[i]);		
					}
				}
				else if(UserEntries != null && !UserEntries.equals(""))
				{
					// Typed entries are used only when RESOURCE_IDS is empty. They are trimmed and
					// turned into resource ids by addToResourceTable. If both are empty,
					// resourceIds stays null.
					String[] userEntryArray = UserEntries.split(",");
					for(int i=0; i< userEntryArray.length;i++){
						userEntryArray[i] = userEntryArray[i].trim();
					}
					resourceIds = CustomGroupingHandler.addToResourceTable(userEntryArray, domain, customerID);  
				}
				if(isDummyDomain != null && isDummyDomain.equals("true")){
					cgDetails.isDummyDomain = true;
				}else{
					cgDetails.isDummyDomain = false;
				}
				cgDetails.domainName = domain;
				cgDetails.resourceIds =  resourceIds;		
				cgDetails.isStaticUniqueCG = isStaticUniqueCG;
				// After a dummy-domain group is saved, the "add computers" evaluation message is
				// hidden.
				if(isDummyDomain != null && isDummyDomain.equals("true")){
						MessageProvider.getInstance().hideMessage("ADD_COMPUTERS_EVALUATION_CG");
				}
			}
			boolean status = false;
			// When editing, the name is checked for duplicates only if it differs from oldName
			// ignoring case, so "Sales" renamed to "sales" skips the check. A new group is always
			// checked.
			if(customGroupId != null && !customGroupId.equals("")) //editing CG 
			{
				String oldName = request.getParameter("oldName");
				if(oldName != null && !oldName.equalsIgnoreCase(groupName))
				{
					status = CustomGroupUtil.getInstance().checkIfExist(groupName,null,null);   
					url = "/customGroup.do?actionToCall=addEditGroup&customGroupId="+customGroupId; 
				} 
			}
			else
			{
				status = CustomGroupUtil.getInstance().checkIfExist(groupName,null,null);
				url = "/customGroup.do?actionToCall=addEditGroup"; 
			}	
			// For a duplicate name, the error goes to messageGroup and the user is sent back to
			// the form. The method returns before messageCustomGroup is set.
			if(status)
			{
				cgLogger.log(Level.INFO,"Checking whether already exist........."+status);
				request.getSession().setAttribute("messageGroup", I18N.getMsg("dc.admin.cg.GROUP_NAME_EXIST_CHANGE"));
				if(url != null && !url.isEmpty())
				{
					QuickLoadUtil.redirectURL(url, request, response);
				}
				return null;
			}		
			else
			{
				cgLogger.log(Level.INFO,  " groupName: "+groupName+ " customerID: "+customerID);
				cgDetails.resourceIdStr =  customGroupId;	
				cgDetails.groupType = groupType;
				cgDetails.customerId = customerID;
				cgDetails.isCriteriaCG = isCriteriaBasedGroup;
				cgDetails.groupDescription = groupDescription;
				if(customGroupId != null && !customGroupId.equals("")) 
				{
					// For dummy-domain groups, or an empty name, groupName is left unset in the
					// update details.
					if(!cgDetails.isDummyDomain && !groupName.isEmpty()){
                       cgDetails.groupName = groupName; 
					}                          
					CustomGroupFactory.getCGObject().updateGroup(cgDetails);
					// Events 1202, 1201 and 1203 are logged as update, create and delete. The i18n
					// key for each is chosen in addCGActionLog.
					CustomGroupUtil.getInstance().addCGActionLog(request,groupName,1202);
					message = "updated";
				}
				else
				{
					cgDetails.groupName = groupName;
					cgDetails.isEditable = true;
					CustomGroupFactory.getCGObject().addGroup(cgDetails);
					CustomGroupUtil.getInstance().addCGActionLog(request,groupName,1201);
					message = "created";
				}
			}
		}
		catch(Exception e)
		{
			request.getSession().setAttribute("messageGroup","Error occoured!");
			cgLogger.log(Level.WARNING,"Exception occoured in....",e);
			message = "error";
		}
		request.getSession().setAttribute("messageCustomGroup",message);
		// The name is URL-encoded so it stays intact in the query string; "Sales & HR" becomes
		// "Sales+%26+HR".
		if(groupName != null)
		{
			groupName = URLEncoder.encode(groupName,"UTF-8");
		}
		QuickLoadUtil.redirectURL("/customGroup.do?actionToCall=showGroups&groupName="+groupName, request, response);
		return null;
	}
	/**
	 * Method to build the confirmation message shown before deleting a custom group.
	 * @param ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response.
	 * @return null, the message is written to the response.
	 * @throws Exception
	 */
	
	
	public ActionForward validateCustomGroupDelete(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,	HttpServletResponse response) throws Exception {
		// Builds the warning text shown before a delete. It checks whether the group is used by a
		// collection, managed by a user, has declined patches, has a published package, or is a
		// patch test group. When none of these is true, the plain confirmation text is returned.
		Long resId = Long.decode(request.getParameter("resourceId"));

		//Check delete validation for Collection, Management user, Declined patch to CG, Distribution Pkg to CG, Test Group
		boolean isUsed = SYMClientUtil.isCustomGroupUsedCollection(resId);
		boolean isUserMapped = DCCoreUserHandler.cgIsManagedByUser(resId);
		boolean isgroupDeclined = PatchDeclineHandler.isCustomGroupDeclined(resId);
		SWPublishPkgHandler SWPublishPkgHandler_obj = SWPublishPkgHandler.getInstance();
		boolean isgroupPublished = SWPublishPkgHandler_obj.isCustomGroupPublished(resId);
		boolean isTestGroup = false;
		HashMap collList = new PatchConfigUtil().isTestGroup(resId);
		if(collList != null && collList.size() > 0) {
			isTestGroup = true;
		}

		String responseText = I18N.getMsg("dc.admin.cg.delete_messag_confirm");
				
		if (isgroupPublished && !isUserMapped && !isUsed && !isgroupDeclined && !isTestGroup) {
				responseText = I18N.getMsg("dc.admin.cg.publishPkg_cg_delete");
		}
		
		if (isgroupDeclined && !isUserMapped && !isUsed && !isgroupPublished && !isTestGroup) {
			responseText = I18N.getMsg("dc.admin.cg.decline_cg_delete");
		}
		else if (isUsed && !isUserMapped && !isgroupDeclined && !isgroupPublished && !isTestGroup) {
				responseText = I18N.getMsg("desktopcentral.admin.customgroup.delete_messag_warning");
		} 
		else if (isTestGroup && !isUserMapped && !isgroupDeclined && !isgroupPublished) {
			responseText = I18N.getMsg("dc.admin.testgrp.cg_delete_confirm");
		}
		else if (isUserMapped && !isUsed && !isgroupDeclined && !isgroupPublished && !isTestGroup) {
			responseText = I18N.getMsg("desktopcentral.admin.customgroup.delete_messag_user_warning");
		} 
		else if (isUserMapped  || isUsed  || isgroupDeclined || isgroupPublished  || isTestGroup) {
			int counter = 1;
			responseText = I18N.getMsg("desktopcentral.admin.customgroup.delete_messag_collection_user_warning");
			 
			 if (isgroupDeclined) {
				 responseText += "<br>" + counter + "." + I18N.getMsg("dc.admin.cg.decline_patch_revoke");
				 counter++;
			 }
			 if (isUsed) {
				 responseText += "<br>" + counter + "." +  I18N.getMsg("dc.admin.cg.config_donot_apply");
				 counter++;
			 }
		 
			 if (isUserMapped) {
				 responseText += "<br>" + counter + "." + I18N.getMsg("dc.admin.cg.manage_group");
				 counter++;
			 }
			if (isgroupPublished) {
				 responseText += "<br>" + counter + "." + I18N.getMsg("dc.admin.cg.publishPkg_cg_revoke");
				 counter++;
			}
			 if (isTestGroup) {
				 responseText += "<br>" + counter + "." + I18N.getMsg("dc.admin.testgrp.cg_delete_text");
				 counter++;
			 }
		 
		}

		PrintWriter output = response.getWriter();  
		output.println(responseText);

		return null;
	}
	
	public ActionForward deleteGroup(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,	HttpServletResponse response) throws Exception {
		// Deletes one group and replies with its name, HTML-encoded, for the client to show.
		Long resId = Long.decode(request.getParameter("resourceId"));
		String groupName = request.getParameter("groupName");
		 // The displayed name is taken from the raw query string and URL-decoded here, instead of
		 // through getParameter. The action log below uses the getParameter value.
		 String reqString = request.getQueryString();
	        String[] paramsArr = reqString.split("&");
	        String requestedVal = "groupName";
	        String groupNameI18n = SchedulerUtil.getParamvaluefromReq(paramsArr, requestedVal);
			  groupNameI18n = URLDecoder.decode(groupNameI18n,"UTF-8");

			  Long[] resourceIds = new Long[1];
			  resourceIds[0] = resId;

			  CustomGroupFactory.getCGObject().deleteGroup(resourceIds);
			  String responseText = DMIAMEncoder.encodeHTML(groupNameI18n);
			  CustomGroupUtil.getInstance().addCGActionLog(request,groupName,1203);
				PrintWriter output = response.getWriter();  
				output.println(responseText);
				return null;
	    	
	    }
	
	  /**
	   * Deletes one group like deleteGroup, but redirects to the list page instead of writing
	   * text. The result goes through session attribute messageCustomGroup: "deleted" on success
	   * and "error" on any exception.
	   */
	  public ActionForward deleteGroupPage(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,	HttpServletResponse response) throws Exception {
	        String message = "deletionFailed";
	        String groupName = request.getParameter("groupName");
	        try {
	            Long resId = Long.decode(request.getParameter("resourceId"));

	            Long[] resourceIds = new Long[1];
	            resourceIds[0] = resId;

	            CustomGroupFactory.getCGObject().deleteGroup(resourceIds);
	            CustomGroupUtil.getInstance().addCGActionLog(request,groupName,1203);
	            message = "deleted";
	        } catch (Exception e) {
				cgLogger.log(Level.WARNING,"Exception occoured ....",e);
	            message = "error";
	        }
	        request.getSession().setAttribute("messageCustomGroup", message);
			if(groupName != null)
			{
				groupName = URLEncoder.encode(groupName,"UTF-8");
			}
			QuickLoadUtil.redirectURL("/customGroup.do?actionToCall=showGroups&groupName="+groupName, request, response);
			return null;
	    	
	    }
	
	/**
	 * Adds a custom-group event to the event log with the current login name and the request's
	 * customer. 1201, 1202 and 1203 map to the created, updated and deleted message keys. Other
	 * constants are logged with an empty key. Failures are logged and not rethrown.
	 */
	public void addCGActionLog(HttpServletRequest request, String groupName,int eventConstant)
	{
		String i18n = "";
		request.getLocale();
		try {
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			SYMClientUtil.getCurrentlyLoggedInUserID(request);
			switch(eventConstant)
			{
			case 1201 : i18n = "desktopcentral.admin.customGroup.created_successfuly";
			break;
 			case 1202 : i18n = "desktopcentral.admin.customGroup.updated_successfully";
			break;
			case 1203 : i18n = "desktopcentral.admin.customGroup.deleted_successfully";
			break;	
			}
			DCEventLogUtil.getInstance().addEvent(eventConstant, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, groupName, false, customerId);
		}
		catch (Exception ex) {
			cgLogger.log(Level.WARNING,"Exception occoured in....",ex);
		}
	}
	/**
	 * Copies the browse parameters into request attributes for the criteria browse page.
	 * softwareNameforVersion is trimmed, so it must be present; a missing value throws
	 * NullPointerException.
	 */
	public ActionForward showBrowseWindow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		String columnid = request.getParameter("columnid");
		request.setAttribute("rowid", request.getParameter("rowid"));
		String columndataType = request.getParameter("columndatatype");
		String colNameKey = request.getParameter("colnamekey");
		String softwareNameforVersion = request.getParameter("softwareNameforVersion");	
		request.setAttribute("columnid", columnid);
		request.setAttribute("colnamekey", colNameKey);
		request.setAttribute("softwareNameforVersion", softwareNameforVersion.trim());
		request.setAttribute("columndatatype", columndataType);
		return mapping.findForward("showCriteriaGroupBrowsePage");	  
	}

	/**
	 * Replies with one group's properties as JSON. It adds MEMBER_COUNT from a COUNT query on
	 * CustomGroupMemberRel, formats both times as text, and replaces type and category codes with
	 * words. With no resId, nothing is written. Any exception is logged and leaves the reply
	 * empty.
	 */
	public ActionForward getCGDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{  
		try{
			String resIdStr = request.getParameter("resId");
			if(resIdStr != null){
				//HashMap Object to get resource properties  
				long resId = Long.valueOf(resIdStr);
				HashMap cdPropHash = CustomGroupUtil.getInstance().getResourceProperties(resId);
				//Getting member count for custom group
				SelectQuery countQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
				Criteria countCri =  new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), resId, QueryConstants.EQUAL);
				countQuery.setCriteria(countCri);
				Column countCol = Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID").count();
				countQuery.addSelectColumn(countCol);
				Long memberCount = (Long)SQLQueryAPI.getFirstValue(RelationalAPI.getInstance().getSelectSQL(countQuery));

				cdPropHash.put("MEMBER_COUNT",memberCount);
				//Format custom group dates
				SimpleDateFormat dateFormat  = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
				Long createdTime = (Long)cdPropHash.get("CREATED_TIME");
				Long updatedTime = (Long)cdPropHash.get("LAST_UPDATED_TIME");
				cdPropHash.put("CREATED_TIME",dateFormat.format(createdTime));
				cdPropHash.put("LAST_UPDATED_TIME" ,dateFormat.format(updatedTime));
				int groupType = (Integer)cdPropHash.get("GROUP_TYPE");
				int groupCategory =  (Integer)cdPropHash.get("GROUP_CATEGORY");
				String groupTypeStr = "";
				String groupCategoryStr =  "";
				// Types other than computer or user, and categories other than 1 (Static) and 2
				// (Dynamic), become empty strings.
				if(groupType==CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER){
					groupTypeStr = "Computers";
				}else if(groupType==CustomGroupDetails.CUSTOM_GROUP_TYPE_USER){
					groupTypeStr ="Users";
				}
				if(groupCategory==1){
					groupCategoryStr = "Static";
				}else if(groupCategory==2){
					groupCategoryStr ="Dynamic";
				}
				cdPropHash.put("GROUP_TYPE" ,groupTypeStr);
				cdPropHash.put("GROUP_CATEGORY" ,groupCategoryStr);
				PrintWriter print = response.getWriter();
				JSONObject jsCountObj = new JSONObject(cdPropHash);
				print.println(jsCountObj);
			}
		}catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception in getCGDetails ",e);
		}    
		return null;
	}
	
	/**
	 * Builds the ";"-separated list for callers that pass callFor. The action calls it only when
	 * callFor is present, and the AD branch depends on that. For AD domains it reads from the
	 * directory. For other domains it reads resources from the database as "id,name". When callFor
	 * is "AddComputer", ignoring case, a trailing ";" is appended.
	 */
	public String getAvailableList(HttpServletRequest request, HttpServletResponse response) 
	throws Exception
	{
		String responseText = "obtainedProperResponse";
		String domainName = request.getParameter("domainName");		
		String type  = request.getParameter("type");		
		String is_AD_Domain = request.getParameter("is_AD_Domain");
		String filterChar = request.getParameter("filterChar");	
		String callFor = request.getParameter("callFor");
		int nResType = 1;
		String typeofName ="name";
		if(type.equals("computers"))
		{
			nResType = 1;
		}
		else
		{
			nResType = 2;
			typeofName ="sAMAccountName";
		}
		if(is_AD_Domain != null && is_AD_Domain.equals("true")){ // For AD domains	
			cgLogger.log(Level.INFO,"is an AD domain................");
			// name and objectGUID are always requested. Computers add dNSHostName and
			// operatingSystem, and users add sAMAccountName and mail.
			List attributeList = new ArrayList();
			attributeList.add("name");
			attributeList.add("objectGUID");
			switch(nResType)
			{
			case 1 :
				attributeList.add("dNSHostName");
				attributeList.add("operatingSystem");
				break;
			case 2 :
				attributeList.add("sAMAccountName");
				attributeList.add("mail");
				break;
			}
			// The AddComputer path sorts the objects by display name. For each object it sends
			// "guid,name,isManaged,shortName,os".
			if(callFor.equals("AddComputer"))
			{
				DCADAccessAPI dcadAccessAPI = new SoMWebClientUtil().getADAccessAPI(request);
				List availableList = dcadAccessAPI.getADObjectByCharacter(domainName, nResType, attributeList, filterChar);
				if(availableList != null && !availableList.isEmpty())
				{
					final String sortKey = typeofName;
					// Sorts in place by the name attribute (sAMAccountName for users) using
					// String.compareTo, so upper case sorts before lower case.
					Collections.sort(availableList, new Comparator<Properties>() {

						public int compare(Properties p1, Properties p2) {
							return ((String)p1.get(sortKey)).compareTo((String)p2.get(sortKey));
						}

					});
				}
				Criteria charCriteria = null;
				Iterator availItr = availableList.iterator();
				// A real filter such as "a" limits the managed-computer lookup to FULL_NAME LIKE
				// "a*". Null, "null", empty or "all" loads every managed computer.
				if(filterChar != null && !"null".equalsIgnoreCase(filterChar) && !"".equalsIgnoreCase(filterChar) && !"all".equalsIgnoreCase(filterChar)) {
					charCriteria = new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), filterChar+"*", QueryConstants.LIKE, Boolean.FALSE);
				}
				DataObject managedComputerDO = TreeUtil.getManagedComputerDO(charCriteria);
				while (availItr.hasNext()) {
					Properties idAndName = (Properties) availItr.next();
					Object dnsNameobj=idAndName.get("dNSHostName");
					String dnsName=null;
					String name=null;
					if(dnsNameobj!=null){
						dnsName=dnsNameobj.toString();
					}
					// The short name is the DNS host name up to the first dot, so "pc1.corp.local"
					// gives "pc1". A missing host name, "-", or one without a dot falls back to
					// the directory name.
					if(dnsName != null && !dnsName.equals("-")){
						int idx = dnsName.indexOf(".");
						if(idx != -1) {
							name = dnsName.substring(0, idx);
						}
						else {
							name = (String)idAndName.get(typeofName);
						}
					}
					else {
						name = (String)idAndName.get(typeofName);
					}
					Boolean isManaged = Boolean.FALSE;
					// With no managed computers loaded, every entry is reported as not managed
					// without checking.
					if(managedComputerDO != null && !managedComputerDO.isEmpty()) {
						isManaged = TreeUtil.isAlreadyManagedComputer(name, (String)idAndName.get("objectGUID"), managedComputerDO);
					}
					responseText = responseText +";"+ idAndName.get("objectGUID")+","+(String)idAndName.get(typeofName)+","+isManaged+","+name+","+idAndName.get("operatingSystem");
				}
			}
			else
			{	
				// Other callFor values use the directory search and send "guid,name,mail". mail is
				// printed as "null" when absent.
				List availableList = DCApiFactoryProvider.getDCADAccessAPI().searchAndFetchADObject(domainName, nResType, attributeList, filterChar);
				Iterator availItr = availableList.iterator();
				while (availItr.hasNext()) {
					Properties idAndName = (Properties) availItr.next();
					responseText = responseText +";"+ idAndName.get("objectGUID")+","+idAndName.get(typeofName)+","+idAndName.get("mail");
				}
			}
		}
		else{ // For non-AD domains	
			cgLogger.log(Level.INFO,"is not an AD domain................");
			// Non-AD domains list stored resources whose names start with filterChar, or all of
			// them for "all" or null. Unique-group members are not filtered out here.
			Criteria c = new Criteria(new Column("Resource", "NAME"), "*", QueryConstants.LIKE);			
			if(filterChar != null && !filterChar.equalsIgnoreCase("all"))
			{
				c = new Criteria(new Column("Resource", "NAME"), filterChar, QueryConstants.STARTS_WITH, false);
			}	
			List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domainName, nResType, c);	
			Iterator availItr = availableList.iterator();		
			while (availItr.hasNext()) {
				HashMap idAndName = (HashMap) availItr.next();
				responseText = responseText +";"+ idAndName.get("RESOURCE_ID")+","+idAndName.get("NAME");		
			}
		}	
		
		if(callFor.equalsIgnoreCase("AddComputer")) {
			responseText = responseText +";";
		}
		return responseText;
	}
	/**
	 *  To obtain the criteria column details of the custom group sub modules.
	 *  @return array of ArrayList of HashTable, one list per sub module (Representing the CG criteria ColumnList).
	 */
	public ArrayList[] getCGCriteriaColumnDetails() {
		ArrayList[] columnList = null;
		try {

			List list = new ArrayList();
			list = CriteriaCustomGroupUtil.getInstance().subModuleList("CustomGroup");
			Long module_id = 0L;
			Long sub_module_id = 0L;
			int leng = list.size();
			columnList = new ArrayList[leng];
			for(int c = 0; c < leng; c++){
				String submodulename= (String)list.get(c);	
				cgLogger.log(Level.FINE,"submodulename = "+submodulename);
				SelectQuery selectQuery = CriteriaCustomGroupUtil.getInstance().customGroupModuleQuery("CustomGroup",submodulename);
				DataObject data = DataAccess.get(selectQuery);
				Row firstRow = null;
				Row submodulerow = null;
				if(data != null){
					// The module and submodule ids taken from these rows select which columns are
					// read below.
					firstRow=data.getRow("CRModule");
					submodulerow=data.getRow("CRSubModule");
					module_id =(Long)firstRow.get("MODULE_ID");
					sub_module_id = (Long)submodulerow.get("SUB_MODULE_ID");
					String s =(String)firstRow.get("MODULE_NAME");
				}
				SelectQuery query = CriteriaCustomGroupUtil.getInstance().customReportColumnQuery(module_id,sub_module_id);
				DataObject resultDO = DataAccess.get(query);
				columnList[c] = new ArrayList(10);
				if(!resultDO.isEmpty()) {
					Iterator columnDetails = resultDO.getRows("CRColumns");
					while(columnDetails.hasNext()){
						Row row = (Row) columnDetails.next();
						Hashtable columnHash = new Hashtable();
						Long coumnID = (Long)row.get("COLUMN_ID");
						String columnName = (String)row.get("DISPLAY_NAME");
						// Both the display name and the category go through I18N. column_Name
						// keeps the untranslated key next to the translated one.
						String i18nColumnName = I18N.getMsg(columnName);
						String colDataType = (String)row.get("DATA_TYPE");
						String colCategory = (String)(row.get("COLUMN_CATEGORY"));
						colCategory = I18N.getMsg(colCategory);
						columnHash.put("column_ID",coumnID);
						columnHash.put("column_Name",columnName);
						columnHash.put("i18n_column_Name",i18nColumnName);
						columnHash.put("col_DataType",colDataType);
						columnHash.put("col_category",colCategory);
						columnList[c].add(columnHash);
					}
				}
			}
		}
		catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception in addCriteriaBasedCustomGroupDetails ",e);
		}
		return columnList;
	}
	public ActionForward showBrowseListWindow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		String browsePage = "";
		try {
			request.setAttribute("rowid",request.getParameter("rowid"));
			// The column id must be present and numeric. Otherwise the exception is logged and the
			// page is forwarded without columnList.
			String columnid = request.getParameter("columnid").trim();
			Long colid = new Long(columnid);
			String colDataType = request.getParameter("columndatatype");
			request.getParameter("iscriteriaGroup");
			String versionStr = request.getParameter("versionStr");	
			String softwareNameforVersion = request.getParameter("softwareNameforVersion");	
			String searchChar = request.getParameter("searchchar");		
			cgLogger.log(Level.INFO,"search character  "+ searchChar);
			ArrayList newColList =  CriteriaCustomGroupUtil.getInstance(). getCusQueryList(colid,softwareNameforVersion,searchChar,versionStr, colDataType);	
			request.setAttribute("columnList",newColList);
			request.setAttribute("columnCount",newColList.size());	
			cgLogger.log(Level.FINE,"List is "+ newColList);
		} catch (Exception e) {
			cgLogger.log(Level.WARNING,"Exception while showing browse window  ",e);
		}
		return mapping.findForward("showCGListPage");
	}

	// Supporting methods for CG Add/Edit

	private void createCustomGroup(HashMap cgContext) {
		// Create mode: a new group, with an editable name and a selectable domain.
		cgContext.put("createCG",true);
		cgContext.put("editCGName",true);
		cgContext.put("editDomain",true);
	}

	/**
	 * Method called only from addEditGroup to edit the custom group.
	 * Fills cgContext and the request with the details used by the JSP to render CG edit.
	 * @param customGroupId,HashMap cgContext,HttpServletRequest request
	 */
	private void editCustomGroup(String customGroupId,HashMap cgContext,HttpServletRequest request){
		try{
			HashMap resourceProperties = CustomGroupUtil.getInstance().getResourceProperties(Long.parseLong(customGroupId));
			String groupName  = (String)resourceProperties.get("NAME");
			cgLogger.info("Group Name -> "+groupName);
			request.setAttribute("groupName", groupName); 
			cgContext.put("createCG",false);
			cgContext.put("editCGName",true);
			cgContext.put("editDomain",false);
			String description = (String)resourceProperties.get("DESCRIPTION");
			cgContext.put("desc", description);
			boolean isDummyCG = false;
			// "All Features Group" counts as the dummy group only for a user holding
			// Patch_Edition_Role, and then the free-edition computers are also passed to the page.
			if(ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Patch_Edition_Role") && groupName.equals("All Features Group")){
				isDummyCG = true;
				request.setAttribute("freeEdnComputers",FreeEditionHandler.getInstance().getFreeEditionComputers());
				cgLogger.info("Dummy CG, Patch Edition.");
			}
			cgContext.put("isDummyCG",isDummyCG);
			String domName = (String)resourceProperties.get("DOMAIN_NAME");
			boolean isDummyDomain = false;
			String dummyDomain ="DUMMYDOMAIN";
			if(domName!=null && domName.equals(dummyDomain))
			{	
				cgContext.put("editDomain",true);
				cgContext.put("editCGName",false);
				cgLogger.info("Since dummy domain obtained, Providing user privilege to edit the domain In edit Mode");
				isDummyDomain = true;
			}
			cgContext.put("isDummyDomain",isDummyDomain);
			Long resID = Long.decode(customGroupId);
			request.setAttribute("disablecustomerfilter","true");	
			int type= (Integer)resourceProperties.get("GROUP_TYPE");
			int category = (Integer)resourceProperties.get("GROUP_CATEGORY");
			// Categories 1 and 5 are treated as static groups ("static" and "static unique" in the
			// log), so only they get their current member lists loaded.
			if(category == 1 || category == 5) //static CG
			{
				cgLogger.info("CG Category -> " + (category == 1 ? "static" : "static unique")); 
				boolean isWorkGroup = CustomGroupingHandler.isADNonDomain(domName);
				// In MSP mode, AD user groups are handled as workgroup groups.
				if(!isWorkGroup && CustomerInfoUtil.getInstance().isMSP() && type == 2)
				{
					isWorkGroup = true;
				}
				List addedList = CustomGroupingHandler.getAddedList(resID, isWorkGroup);
				int resLength = addedList.size();
				// Workgroup user members are sent as one comma-joined name string, for example
				// "u1,u2".
				if(isWorkGroup && type == 2)
				{
					cgLogger.log(Level.INFO,"CG Manages Workgroup Users..");
					String WGUserList = "";
					for(int i=0; i<resLength; i++)
					{
						Hashtable temp = (Hashtable) addedList.get(i);
						if(WGUserList.equals("")){
							WGUserList = (String)temp.get("NAME");
						}else{
							WGUserList = WGUserList +","+(String)temp.get("NAME");
						}
					}
					resourceProperties.put("WGUserList", WGUserList);
				}
				else
				{
					Long[] existingList = new Long[resLength];
					if(isWorkGroup) // workgroup
					{
						for(int i=0; i<resLength; i++)
						{
							Hashtable temp = (Hashtable) addedList.get(i);
							existingList[i] = (Long) temp.get("RESOURCE_ID");
						}
						// Workgroup computers also get the domain's type 1 computers that are not
						// yet members (NOT_IN), so the page can offer them.
						Criteria c = new Criteria(new Column("Resource", "RESOURCE_ID"),
								existingList, QueryConstants.NOT_IN);
						cgLogger.info("CG Manages Workgroup Computers");
						List remainingList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domName, 1, c);
						resourceProperties.put("remainingList", remainingList);
						resourceProperties.put("remainingListSize", remainingList.size());
						cgLogger.fine("Remaining List Size for Workgroup -> " +  remainingList.size());
					}
					else // ad domain
					{
						cgLogger.info("CG Manages AD");
					}
				}
				cgLogger.info("Added List Size -> "+ resLength);
				resourceProperties.put("addedList", addedList);
				resourceProperties.put("addedListSize",  resLength);
			}
			request.setAttribute("Group", resourceProperties);
			ArrayList criteriaList = CriteriaCustomGroupUtil.getInstance().getCGFilterCriteria(resID);
			request.setAttribute("Criteria_Group", criteriaList);
			request.setAttribute("Criteria_Group_Size",criteriaList.size());
		}catch (Exception ex){
			cgLogger.log(Level.SEVERE,"Exception in editing custom group.", ex);
		}
	}

	/**
	 * Method called only from addEditGroup to obtain the CGContext details.
	 * @param HttpServletRequest request
	 * @return cgContext to be used to render the JSP
	 * @throws SyMException
	 */
	private HashMap getCustomGroupContext(HttpServletRequest request) throws SyMException {
		// Builds the context for the add/edit form: the domain list, the isLocalDomain flag, the
		// ignore-character setting and the criteria columns, set on the request or in the returned
		// map.
		HashMap cgContext = new HashMap();
		List domainList = CustomGroupingHandler.getAllDomainList();
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
		// Only outside SAS and MSP, and with no known domains, the code checks for the local
		// domain. When isAD() returns 3, a single entry for the current NetBIOS domain marked as
		// AD is used, and isLocalDomain becomes "true".
		if(!isSAS && !isMSP && (domainList==null || domainList.size()==0)){
			try{
				int envir = WinAccessProvider.getWinAccessAPI().isAD();
				if(envir == 3){
					cgLogger.log(Level.INFO,"domainList is empty, using Local Domain.");
					String localDomainNetbiosName = WinAccessProvider.getInstance().getCurrentNetBIOSName();
					Properties localDomainProperty = new Properties();
					localDomainProperty.setProperty("DOMAIN_NETBIOS_NAME", localDomainNetbiosName);
					localDomainProperty.setProperty("IS_AD_DOMAIN", "true");
					domainList = new ArrayList();
					domainList.add(localDomainProperty);
					cgContext.put("isLocalDomain", "true");
				}
			}catch(Exception e){
				cgLogger.log(Level.WARNING,"addBranchOfficeComputer is empty ",e);
			}
		}else{
			cgContext.put("isLocalDomain", "false");
		}
		int noDomain  = domainList.size();
		request.setAttribute("domain", domainList);
		request.setAttribute("noDomain", noDomain);
		cgLogger.info("No of domains -> "+noDomain);
		Long userID = SYMConfigUtil.getUserID(request);
		String ignoreChar = SyMUtil.getUserParameter(userID, "AD_OBJ_IGNORE_CHAR");
		String disString = ignoreChar;
		// The ignore setting is shortened for display: "abcdefg" shows as "abcd...". Values of up
		// to four characters show unchanged, and an empty value shows as null.
		if(ignoreChar != null && ignoreChar.length()>4){
			disString = ignoreChar.substring(0, 4)+"...";
		}else if(ignoreChar != null && ignoreChar.length()==0){
			disString = null;
		}else{
			disString = ignoreChar;
		}
		request.setAttribute("AD_OBJ_IGNORE_CHAR_DISPLAY", disString);
		request.setAttribute("AD_OBJ_IGNORE_CHAR", ignoreChar);
		ArrayList[] totalColList = getCGCriteriaColumnDetails();
		ArrayList columnList = new ArrayList();
		for(int i=0; i<totalColList.length; i++)
		{
			columnList.addAll(totalColList[i]);
		}
		request.setAttribute("customGroupList", columnList);
		return cgContext;
	}
	/**
	 * Reads an uploaded CSV with a header row and collects the "Computer Name" of each row whose
	 * "Domain Name" matches cgDomainName, ignoring case. With selected "corp" and rows (pc1,CORP),
	 * (pc2,other), (pc3,corp), it replies {"isSuccess":true,"computersAdded":"pc1,pc3"}.
	 */
	public ActionForward importCGComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		try {
			DynaActionForm dynaForm = (DynaActionForm) form;
			FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form,request, "IMPORT_CG_COMP_CSV");
			String selectedDomain = request.getParameter("cgDomainName");
			InputStreamReader is = new InputStreamReader(csvFile.getInputStream());
			BufferedReader br = new BufferedReader(is);
			CsvReader reader = new CsvReader(br);
			reader.readHeaders();
			reader.getHeaders();
			// The domain check runs after the headers are read, so an empty domain still reads the
			// header row before replying with the error text.
			if(selectedDomain == null || selectedDomain.equals("")) {
				response.getWriter().write("Error: SelectedDomain is Empty");
				return null;
			}
			StringBuilder computersList = new StringBuilder("");
			while (reader.readRecord()) 
			{
				String compName = reader.get("Computer Name");
				String domainName = reader.get("Domain Name");
				if(domainName.equalsIgnoreCase(selectedDomain))
				{
					computersList.append(computersList.toString().equals("")? compName:","+compName);
				}
			}
			JSONObject outputJSON =  new JSONObject();
			// With no matching computers, the reply carries isSuccess false and a translated alert
			// naming the selected domain.
			if(computersList.toString().length() > 1) {
				outputJSON.put("isSuccess", true);
				outputJSON.put("computersAdded", computersList.toString());
			}else {
				outputJSON.put("isSuccess", false);
				outputJSON.put("errorMsg",I18N.getMsg("dc.cg.importcomp.csv.no_comp_added_alert",new Object[]{selectedDomain}));
			}
			response.getWriter().write(outputJSON.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Method to check if a given domain is active in a custom group. Called only when the user tries to edit a static custom group.
	 */
	public ActionForward isDomainActive(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		try {
			String isDomainActive ="true";
			Long customGroupId = Long.parseLong(request.getParameter("resourceId"));
			String domainName = request.getParameter("domainName");
			//Check if the domain is mapped to any of the computers only for static custom group. Not for dynamic custom group
			HashMap resourceProperties = CustomGroupUtil.getInstance().getResourceProperties(customGroupId);
			if(!resourceProperties.isEmpty() && resourceProperties != null){
				int group_category = (Integer)resourceProperties.get("GROUP_CATEGORY");
				if(group_category != 2 && !domainName.equalsIgnoreCase("DUMMYDOMAIN")){
					Long customerID =  (Long)resourceProperties.get("CUSTOMER_ID");
					Long resourceID = SoMUtil.getInstance().getResourceIDForDomain(domainName, customerID);
					Criteria criteria = new Criteria(Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS"),true,QueryConstants.EQUAL);
					criteria = criteria.and( new Criteria(Column.getColumn("ManagedDomain","RESOURCE_ID"), resourceID, QueryConstants.EQUAL, false) );
					DataObject dataObject = DomainHandler.getInstance().getManagedDomainsDO(criteria);
					if(dataObject.isEmpty() || dataObject == null){
						isDomainActive = "false";
					}
				}
			}
			response.getWriter().write(isDomainActive);
		} catch (Exception ex) {
			cgLogger.log(Level.WARNING,"Exception in getting domain active state... ",ex);
		}
		return null;
	}
}
