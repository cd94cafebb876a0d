/*
 * Prepares the patch deployment configuration page and answers the small Struts dispatch checks
 * the browser makes before a deployment. deployPatch works out which patches and systems to
 * preselect from the request, picks the install configuration from the platform of the first patch
 * or resource, loads the chosen patches' rows from the Patch table and hands off to
 * ConfigurationAction.initSingleConfig through request attributes. The check methods write a
 * plain-text verdict straight to the response and return null, so no forward is followed.
 * convertAsLongList turns comma-separated ids into a de-duplicated list for all of them.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchDeploymentAction extends DispatchAction {
	
	private String className = PatchDetailsAction.class.getName();
    
    private Logger logger = Logger.getLogger(className);
    /**
     * Shared named logger for deployment audit messages, kept apart from the per-instance logger.
     */
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	
	
	/**
	 * Works in stages: parse an optional JSON filter, derive systems from the patches or take them
	 * from resourceID, optionally derive patches from the systems when isDeployPatch is true, then
	 * query patch details and forward. Explicit resource ids win over systems derived from
	 * patches, because the resourceID block runs later and reassigns resourceList and
	 * includeValue. Returns null if the final query or forward throws.
	 */
	public ActionForward deployPatch(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String resourceId = request.getParameter("resourceID");
		String patchStr = request.getParameter("patchStr");
		String shownView = null;
		if(request.getParameter("shownView") != null) {
			shownView = request.getParameter("shownView");
			actionLogger.log(Level.INFO, "Deployment iniiated from View :: " + shownView);
		}
		String isApproveMissingPatch = request.getParameter("isApproveMissingPatch");
		int patchesCount = 0;
		int systemsCount = 0;
		JSONArray newCriteriaArray = null;
		// The filter arrives URL-encoded; a malformed value is only logged, leaving
		// newCriteriaArray null so no criteria filtering happens later.
		if(request.getParameter("jsonObj") != null){
			String criteriaJSONString  = request.getParameter("jsonObj");
			if(criteriaJSONString != null && !criteriaJSONString.equals("")){
			try {
				criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
				JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
				JSONArray criteriaArray =criteriaJSON.getJSONArray("criteria");
				// Map the filter column ids onto the detailed view's columns
   		 		 newCriteriaArray = PatchFilterUtil.getInstance().changeColumndIDForDetailedView(Long.valueOf("17257"), criteriaArray);
			}catch(Exception ee) { 
				logger.log(Level.WARNING, ee.getMessage());
			}
		  }
	    }
		List resourceList = new ArrayList();
		List patchList = new ArrayList();
		String configName = request.getParameter("configName");
		// patchOperation keeps the requested configuration name, because configName may be
		// replaced below by a platform-specific install configuration while the uninstall checks
		// still need the original.
		String patchOperation = configName;
		if(configName.equals("PATCH_UNINSTALL")) {
			request.setAttribute("patchOperation", configName);
			actionLogger.log(Level.INFO, "Uninstall Patch Deployment initiated for patches :: " + patchStr);
		}
		
		// Platform 1 is the default; 2 and 3 switch to the Mac and Linux install configurations,
		// and any other value keeps the configName from the request.
		int platFormID = 1;
		if (patchStr != null && !patchStr.equals("")) {
			patchList = convertAsLongList(patchStr, ",");
			actionLogger.log(Level.INFO, "Deployment initiated for patches :: " + patchStr);
			// The platform of the whole list is taken from its first patch; isSamePlatForm is the
			// check that the list shares one platform.
			Long oneOfthePatchId = (Long)patchList.get(0);
			int platForm = EPMDataProvider.getInstance().getPlatformType(oneOfthePatchId);   
			if (platForm == 2) {
				configName = "MAC_PATCH_INSTALL";
				platFormID = 2;
			} else if(platForm == 3){
				configName = "LINUX_PATCH_INSTALL";
				platFormID = 3;
			}
			request.setAttribute("platFormID",String.valueOf(platFormID));
			String autoPopulate = request.getParameter("autoPopulate");
			// Systems are auto-populated only when no resourceID was sent and autoPopulate is not
			// "false"; a missing autoPopulate counts as true.
			if((resourceId == null || resourceId.equalsIgnoreCase("")) && (autoPopulate == null || !autoPopulate.equalsIgnoreCase("false"))) {
				// The lookups get a shallow copy of the list, leaving patchList itself unchanged.
				List copyPatchList = (ArrayList)((ArrayList)patchList).clone();
				Long customerID = MSPWebClientUtil.getCustomerID(request);
				Long loginId = SYMClientUtil.getLoginId(request);
				// For uninstall, declined patches use the installed-resource lookup for declined
				// patches, and other patches select systems with PATCH_INSTALLED status; for
				// install, systems where the patches are PATCH_MISSING are chosen and then
				// narrowed by the JSON criteria when present.
				if (patchOperation.equals("PATCH_UNINSTALL")){
					int count = copyPatchList.size();
					if(count!=0){
						Long[] patches = new Long[count];
						for(int i=0;i<count;i++){
							Long patchID = (Long) copyPatchList.get(i);
							patches[i]=patchID;
						}
						if (PatchUtil.getInstance().isDeclinedPatches(patches,customerID)){
							resourceList = PatchUtil.getInstance().getInstalledResourceForDeclinePatches(copyPatchList,customerID);
						}else{
							resourceList = PatchUtil.getInstance().getResourceForPatches(copyPatchList,customerID,StatusConstants.PATCH_INSTALLED,loginId);
						}
					}
			   }else {
				    resourceList = PatchUtil.getInstance().getResourceForPatches(copyPatchList,customerID, StatusConstants.PATCH_MISSING,loginId);
				    if(newCriteriaArray != null) {
						resourceList = PatchUtil.getInstance().getResourceListForJsonCrit(resourceList, newCriteriaArray,customerID);
				    }
			    }
				// Joins the ids with commas, e.g. [101, 205] becomes "101,205"; an empty list
				// leaves resourceString null, so includeValue and isDeclineView are not set.
				String resourceString = null;
				systemsCount = resourceList.size();
				 for(int i=0; i < systemsCount; i++){
					if(resourceString == null){
						resourceString = (resourceList.get(i).toString());
					}else{ 
						resourceString += "," + (resourceList.get(i).toString());
					}
				 }
				if(resourceString != null && !resourceString.equalsIgnoreCase("")) {
					request.setAttribute("includeValue",resourceString);
					request.setAttribute("isDeclineView","true");  
				}
			  }
		  }
		 
		// Explicit resource ids take the platform from the first resource, overriding any
		// configName and platFormID derived from the patches.
		if (resourceId != null && !resourceId.equals("")) {
			resourceList = convertAsLongList(resourceId, ",");
			Long oneOftheResourceId = (Long)resourceList.get(0);
			int osPlatformType = PatchUtil.getInstance().getPlatFormIdForResource(oneOftheResourceId);
			if(osPlatformType == 2)
			{
				configName = "MAC_PATCH_INSTALL";
				platFormID = 2;
			}
			else if(osPlatformType == 3){
				configName = "LINUX_PATCH_INSTALL";
				platFormID = 3;
			}
			actionLogger.log(Level.INFO, "Deployment initiated for resources :: " + resourceList);  
			request.setAttribute("includeValue", convertIntoString(resourceList, ","));
			request.setAttribute("isDeclineView","true"); 
		}
		// With isDeployPatch=true the flow runs the other way: patchList is replaced by the
		// patches missing on resourceList, and customerID is passed only when
		// isApproveMissingPatch is true, otherwise null.
		String isDeployPatch = request.getParameter("isDeployPatch");
		if(isDeployPatch != null && isDeployPatch.equals("true")){
			Long customerID = null;
			if(isApproveMissingPatch != null && isApproveMissingPatch.equals("true")){
				customerID = MSPWebClientUtil.getCustomerID(request);
			}
			patchList = PatchUtil.getInstance().getMissingPatchForResource(resourceList,StatusConstants.PATCH_MISSING,null,customerID);
			actionLogger.log(Level.INFO, "Actual Auto Populate Patches :: " + patchList);
			// The JSON filter runs only when there are patches to filter, and then always with the
			// request's customer id.
			if(newCriteriaArray!=null && patchList.size() > 0) {
				customerID = MSPWebClientUtil.getCustomerID(request);
				patchList = PatchUtil.getInstance().getPatchListForJsonCrit(patchList, newCriteriaArray,customerID);
				actionLogger.log(Level.INFO, "Json Criteria Auto Populate Patches :: " + patchList);
		     }
			resourceList = convertAsLongList(resourceId, ",");
			
		}
		try {

			// One IN query loads PATCHID, PATCHNAME, NOREBOOT and BULLETINID for the chosen
			// patches; with no patches ExportPatchData is set to null instead.
			if (patchList.size() > 0) {
				DataObject cddo = SyMUtil.getPersistence().constructDataObject();
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
				Criteria criteria = null;
				patchesCount = patchList.size();
				Long[] patches = new Long[patchesCount];
				for(int i=0;i<patchesCount;i++){
					Long patch = (Long) patchList.get(i);
					patches[i] = patch;
				}
				Column column = Column.getColumn("Patch", "PATCHID");
				criteria = new Criteria(column, patches, QueryConstants.IN);
				selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
				selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
				selectQuery.addSelectColumn(Column.getColumn("Patch", "NOREBOOT"));
				selectQuery.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));
				selectQuery.setCriteria(criteria);
				cddo = SyMUtil.getPersistence().get(selectQuery);
				request.setAttribute("ExportPatchData", cddo);
			}else{
				request.setAttribute("ExportPatchData", null);
			}
			// Set just before the hand-off, so it carries the platform-adjusted configuration into
			// the same request that initSingleConfig receives.
			request.setAttribute("configurationName", configName);
			actionLogger.log(Level.INFO, "Deployment Initiated successfully");
			return new ConfigurationAction().initSingleConfig(mapping, form, request, response);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes "Success" for a single patch, or for several patches sharing both platform and patch
	 * type; "PatchTypeNotSame" when only the type differs; otherwise a localized platform alert.
	 * If resourceID is also sent, a second verdict for the resources is written to the same
	 * response after the first, so the client can receive both strings joined together.
	 */
	public ActionForward isSamePlatForm(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
			 HttpServletResponse response) throws Exception {
		try{
			
			String resourceId = request.getParameter("resourceID");
			String patchStr = request.getParameter("patchStr");
			Long[] resourceList = null;
			Long[] patchList = null;
			
			if (patchStr != null & patchStr != "") {
				List patchesList = convertAsLongList(patchStr, ",");
				patchList = (Long[]) patchesList.toArray(new Long[patchesList.size()]);
				if(patchList.length==1){
			 		response.getWriter().write("Success");
			 	}else if(EPMDataProvider.getInstance().isPatchesFromSamePlatForm(patchList)){
					if(EPMDataProvider.getInstance().isPatchesFromSamePatchType(patchList)){
						response.getWriter().write("Success");
					}else{
						response.getWriter().write("PatchTypeNotSame");
					}
				}else{
					response.getWriter().write(I18N.getMsg("desktopcentral.patch.patchViews.platFormAlert"));
				}
			}
			if (resourceId != null && !resourceId.equals("")) {
				List resourcesList = convertAsLongList(resourceId, ",");
				resourceList = (Long[]) resourcesList.toArray(new Long[resourcesList.size()]);
				if(PatchUtil.getInstance().isResourcesFromSamePlatform(resourceList)){
					response.getWriter().write("Success");
				}else{
					response.getWriter().write(I18N.getMsg("dc.patch.systemvulnerable.platFormAlert"));
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Splits on any delimiter character and drops repeats while keeping first-seen order, e.g.
	 * "5,7,5" gives [5, 7]; an empty string gives an empty list and a non-numeric token throws
	 * NumberFormatException.
	 */
	private List convertAsLongList(String str, String delim) {
		StringTokenizer stt = new StringTokenizer(str, delim);
		List list = new ArrayList();
		while (stt.hasMoreTokens()) {
			String temp = stt.nextToken();
			Long tempid = Long.valueOf(temp);
			if (!list.contains(tempid)) {
				list.add(tempid);
			}
		}
		return list;
	}

	/**
	 * Puts delim only between items, e.g. [3, 4] with "," gives "3,4"; an empty list gives "".
	 */
	private String convertIntoString(List objList, String delim) {
		StringBuilder strBuilder = new StringBuilder();
		int objLen = objList.size();
		for (int i = 0; i < objLen; i++) {
			String obj = objList.get(i).toString();
			if (strBuilder.length() != 0) {
				strBuilder.append(delim);
			}
			strBuilder.append(obj);
		}
		return strBuilder.toString();
	}
	/**
	 * Publishes the AutoPatchScheduler execution time as schedulerDetails; the scheduler flag is
	 * false only when reading that time throws, and a null result sets just the flag.
	 */
	public void setLastScanTime(HttpServletRequest request) {
		boolean scheduler = true;
		Properties prop = null;
		SchedulerUtil scheduleUtil = new SchedulerUtil();
		try {
			prop = scheduleUtil.executionTime("AutoPatchScheduler");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occured while generating the taskID : " + e.getMessage());
			scheduler = false;
		}
		if (prop != null) {
			request.setAttribute("schedulerDetails", prop);
		}
		request.setAttribute("scheduler", scheduler);
	}
	/**
	 * Checks patch type alone, writing "Success" or a localized patch-type alert.
	 */
	public ActionForward isSamePatchType(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
			 HttpServletResponse response) throws Exception {
		try{
			
			 request.getParameter("resourceID");
			String patchStr = request.getParameter("patchStr");
			Long[] resourceList = null;
			Long[] patchList = null;
			
			    List patchesList = convertAsLongList(patchStr, ",");
				patchList = (Long[]) patchesList.toArray(new Long[patchesList.size()]);
				if(EPMDataProvider.getInstance().isPatchesFromSamePatchType(patchList)){
					response.getWriter().write("Success");
				}else{
					response.getWriter().write(I18N.getMsg("desktopcentral.patch.patchViews.patchTypeAlert"));
				}
			
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}
	/**
	 * Writes "Success" unless isLinuxPlatFormPatches is true for the list, in which case
	 * "showDeclineNotSupportedMsg" is written for the client.
	 */
	public ActionForward isLinuxPlatForm(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
			 HttpServletResponse response) throws Exception {
		try{
			String patchStr = request.getParameter("patchStr");
			Long[] patchList = null;
			if (patchStr != null & patchStr != "") {
				List patchesList = convertAsLongList(patchStr, ",");
				patchList = (Long[]) patchesList.toArray(new Long[patchesList.size()]);
				if(!EPMDataProvider.getInstance().isLinuxPlatFormPatches(patchList)){
					response.getWriter().write("Success");
				}else{
					response.getWriter().write("showDeclineNotSupportedMsg");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same check over the systems in resourceStr: "Success" unless isLinuxComputers is true, then
	 * "showNotSupportedMsg".
	 */
	public ActionForward isLinuxPlatFormComputers(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			String resourceStr = request.getParameter("resourceStr");
			Long[] resList = null;
			if (resourceStr != null & resourceStr != "") {
				List patchesList = convertAsLongList(resourceStr, ",");
				resList = (Long[]) patchesList.toArray(new Long[patchesList.size()]);
				if(! PatchUtil.getInstance().isLinuxComputers(resList)){
					response.getWriter().write("Success");
				}else{
					response.getWriter().write("showNotSupportedMsg");
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}
	
	
  }
