/*
 * Serves the configuration report pages as a Struts DispatchAction: lists grouped by user, by
 * computer and by type, plus detail pages per resource and per category. Most handlers fill the
 * request with message properties, tree and tab selection, view lists and AD update info. They
 * then build a SelectQuery and pass it to SYMClientUtil.submitTableNavigatorModel, which returns
 * the forward. typeConfigDetails instead computes counts and forwards directly. Every public
 * handler routes a SyMException unchanged, and any other exception wrapped as SyMException code
 * 1002, to the "configFailure" forward through SYMClientUtil.handleException. The user and
 * computer list handlers share the private setDomainList helper.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SYMConfigReportAction extends DispatchAction 
{
	String className = SYMConfigReportAction.class.getName();
  	/**
  	 * One logger per action instance, named after the class; every handler logs at WARNING before
  	 * converting a caught exception into a forward.
  	 */
  	Logger out = Logger.getLogger(className);	
  	
	/**
	 * DispatchAction picks which public handler to run by matching a request parameter, named in
	 * the mapping, to a method name with this (mapping, form, request, response) signature.
	 */
	public SYMConfigReportAction(){}
		
	/*List up the details of all configurations applied to computers, grouped by user*/
	public ActionForward userBasedConfigList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// The summary query for the user view is built with 2; computerBasedConfigList makes
			// the same call with 1 and is otherwise a near mirror of this method.
			SelectQuery query = SYMReportUtil.getSelectQueryForCfgSummary(request,new Integer(2));
			MessageProvider msgPro = MessageProvider.getInstance();
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			// The flag is a field on the shared MessageProvider instance, so it is switched off
			// only around getPropertiesList and set back to true right after the REPORT_MSG
			// properties are fetched.
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("REPORT_MSG",null,customerID,request);
			msgPro.isAutoCloseCountFromBackEnd = true;
	        request.setAttribute("messageProperties",msgProperty);
			// configType is read from request attributes, not parameters, so it is non-null only
			// when something earlier in the request set it.
			String configType	= (String)request.getAttribute("configType");
			// Tree element and tool ID are both 21 here; the user detail page keeps tree element
			// 21 but uses tool ID 24.
			request.setAttribute("selectedTreeElem",String.valueOf(21));
			request.setAttribute("selectedTab","Reports");
			request.setAttribute("reportModule", "Configurations By User");
			SYMReportUtil.setADUpdateOperationAndTime(request);
			request.setAttribute("toolID",String.valueOf(21));	
		  	request.setAttribute("reportCategory",String.valueOf(2000));	
		  	SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);
	    	// The user-scoped configuration list is exposed under USER_CONFIGURATIONS;
	    	// userConfigDetails sets the same attribute.
	    	List configList = SYMClientUtil.getConfigurations("User");
	    	request.setAttribute("USER_CONFIGURATIONS",configList);	
	    	// setDomainList can throw SyMException, which lands in the first catch and goes to
	    	// configFailure without wrapping.
	    	setDomainList(request);
			ActionForward actionForward=null;
			// Null, "" or "All" select the unfiltered view "userConfigList"; any other value, for
			// example a specific type name, selects "userConfigListFilter". Both branches pass the
			// same query, the "NAME" column and the "configUserReport" forward.
			if (configType != null && !configType.equals("") && !configType.equals("All")) {
				actionForward = SYMClientUtil.submitTableNavigatorModel(mapping,request,query,"NAME",
						"userConfigListFilter",
						"configUserReport");
			} else {
				actionForward = SYMClientUtil.submitTableNavigatorModel(mapping, request, query,"NAME",
						"userConfigList",
						"configUserReport");
			}
			return actionForward;
		} catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting user based configuration list...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		} catch(Exception exp) {
			out.log(Level.WARNING,"Exception while getting user based configuration list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}

	/*List up the details of all configurations, computer wise*/
	public ActionForward computerBasedConfigList(ActionMapping mapping,	
			ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		try {
			// Passes 1 where the user list passes 2, and uses tree element and tool ID 22 instead
			// of 21.
			SelectQuery query = SYMReportUtil.getSelectQueryForCfgSummary(request,new Integer(1));
			MessageProvider msgPro = MessageProvider.getInstance();
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			// Same switch-off, fetch and switch-on sequence on the shared MessageProvider flag as
			// the user list handler.
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("REPORT_MSG",null,customerID,request);
			msgPro.isAutoCloseCountFromBackEnd = true;
	        request.setAttribute("messageProperties",msgProperty);
			String configType	= (String)request.getAttribute("configType");
			request.setAttribute("selectedTreeElem",String.valueOf(22));		
			request.setAttribute("selectedTab","Reports");
		  	request.setAttribute("reportCategory",String.valueOf(2000));
		  	SYMReportUtil.setViewList(request);
		  	SYMReportUtil.setCRViewList(request);
			request.setAttribute("reportModule", "Configurations By Computer");
			setDomainList(request);
			SYMReportUtil.setADUpdateOperationAndTime(request);	
			request.setAttribute("toolID",String.valueOf(22));

			// The computer-scoped configuration list is stored under COMPUTER_CONFIGURATIONS;
			// computerConfigDetails sets the same attribute.
			List configList = SYMClientUtil.getConfigurations("Computer");
			request.setAttribute("COMPUTER_CONFIGURATIONS",configList);
			ActionForward actionForward=null;
			// Same choice as the user list: null, "" or "All" give "computerConfigList", anything
			// else gives "computerConfigListFilter", always with forward "configCompReport".
			if (configType != null && !configType.equals("") && !configType.equals("All")) {
				actionForward = SYMClientUtil.submitTableNavigatorModel(mapping,request,query, "NAME",
						"computerConfigListFilter",
						"configCompReport");
			}
			else {
				actionForward = SYMClientUtil.submitTableNavigatorModel(mapping,request,query, "NAME",
						"computerConfigList",
						"configCompReport");
			}
			return actionForward;
		}	
		catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting computer based configuration list...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		}
		catch(Exception exp) {
			out.log(Level.WARNING,"Exception while getting computer based configuration list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}

	/*
	* This method is used for listing all the configuration under the given category.
	* Returns the list of all configurations under the given category
	* Config list is categorized and config list by type is built
	*/
	public ActionForward typeBasedConfigList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			request.setAttribute("selectedTreeElem",String.valueOf(23));
			request.setAttribute("selectedTab","Reports");
			request.setAttribute("reportCategory",String.valueOf(2000));
			MessageProvider msgPro = MessageProvider.getInstance();
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("REPORT_MSG",null,customerID,request);
			msgPro.isAutoCloseCountFromBackEnd = true;
	        request.setAttribute("messageProperties",msgProperty);
			// An empty string is passed as the scope, and the returned list is exposed as
			// CATEGORY_LIST, not as a user or computer list.
			List configList = SYMClientUtil.getConfigurations("");
			request.setAttribute("CATEGORY_LIST", configList);	
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);

			String resourceID = request.getParameter("RESOURCE_ID");
			String fromDate   = request.getParameter("FROM_DATE");
			String toDate     = request.getParameter("TO_DATE");
			String configType = request.getParameter("CONFIG_TYPE");

			// Starts from the config summary query built with a null argument, then adds the
			// columns the type view shows.
			SelectQuery query = SYMReportUtil.getSelectQueryForConfigSummary(null);
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "CONFIG_ID"));
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME"));
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
			query.addSelectColumn(Column.getColumn("ConfigTypeSummary", "CONFIG_COUNT"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));

			// These two aliases, ConfigurationName and config_name, match the parameter names that
			// typeConfigDetails reads.
			query.addSelectColumn(Column.getColumn("ConfigData", "LABEL","ConfigurationName"));
			query.addSelectColumn(Column.getColumn("Configuration", "CONFIG_NAME","config_name"));

			query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));

 
			// Replaces the query criteria with COLLECTION_STATE equal to 0, so only collections in
			// that state are listed.
			Criteria criteria =new Criteria(Column.getColumn("Collection","COLLECTION_STATE"),Integer.valueOf(0),QueryConstants.EQUAL);
			query.setCriteria(criteria);

			request.setAttribute("reportModule", "Configurations By Type");
			// The trim status is read before globalViewTrim runs, so the attribute reflects the
			// view's state before this request trims it; swapping the two calls would change what
			// the page sees.
			request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ConfigReportTasks"));
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ConfigReportTasks");
			SYMReportUtil.setADUpdateOperationAndTime(request);
			request.setAttribute("toolID",String.valueOf(23));

			// Unlike the two list handlers, the type list has a single view with no filter branch
			// and passes "LABEL" where they pass "NAME".
			return SYMClientUtil.submitTableNavigatorModel(mapping,request,query, "LABEL", "typeConfigList", "configTypeReport");
		} 
		catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting type based configuration list...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		}
		catch(Exception exp) {
			out.log(Level.WARNING,"Exception while getting type based configuration list...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}
	}

	/*List up the details of all configurations of a user	*/
	public ActionForward userConfigDetails(ActionMapping mapping,	ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		try {			
			//Get the resource ID, from date, to date, type of config and config category from the request 
			String resourceID = request.getParameter("RESOURCE_ID");
			String fromDate   = request.getParameter("FROM_DATE");
			String toDate     = request.getParameter("TO_DATE");
			String configType = request.getParameter("CONFIG_TYPE");
			String configCategory = request.getParameter("CONFIG");
			// Null, "" and "All" are all normalised to the attribute "All"; any other value is
			// stored as given. The history query still receives the raw parameter, which may be
			// null.
			if(configCategory != null && !configCategory.equals("All") && !configCategory.equals("")){
				request.setAttribute("configCategory",configCategory);
			}
			else{
				request.setAttribute("configCategory","All");
			}
			List configList = SYMClientUtil.getConfigurations("User");
			request.setAttribute("USER_CONFIGURATIONS",configList);
			// The history query is built from the raw request parameters for one resource, date
			// range, type and category.
			SelectQuery query =SYMReportUtil.getSelectQueryForHistoryData(resourceID,fromDate,toDate,configType,configCategory);

			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
			
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME"));
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
			query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"));

			request.setAttribute("RESOURCE_ID",resourceID);
			// new Long(resourceID) throws NumberFormatException when RESOURCE_ID is missing or not
			// numeric. The generic catch then wraps it as code 1002 and forwards to configFailure.
			String resName = ResourceDataProvider.getResourceName(new Long(resourceID));
			request.setAttribute("resourceName",resName);
			request.setAttribute("selectedTreeElem",String.valueOf(21));
			request.setAttribute("reportCategory",String.valueOf(2000));
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);
			// Status is read before the trim is applied, for the same reason as in the type list.
			request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ConfigUserDetailTasks"));
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ConfigUserDetailTasks");
			request.setAttribute("reportModule", "Configurations By User");
			request.setAttribute("selectedTab","Reports");
			SYMReportUtil.setADUpdateOperationAndTime(request);
			// Tool ID 24 differs from the tree element 21 set above, which this page shares with
			// the user list.
			request.setAttribute("toolID",String.valueOf(24));

			
			// Passes COLLECTION_NAME where the list pages pass NAME, with view "userConfigData"
			// and forward "configUserReportDetails".
			return SYMClientUtil.submitTableNavigatorModel(mapping,request,query,"COLLECTION_NAME","userConfigData","configUserReportDetails");
		} catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting user based configuration details...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		} catch(Exception exp) {
			out.log(Level.WARNING,"Exception while getting user based configuration details...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}		
	}

	/*List up the details of all configurations of a Computer*/
	public ActionForward computerConfigDetails(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			//Get the resource ID, from date, to date, type of config and config category from the request 
			String resourceID = request.getParameter("RESOURCE_ID");
			String fromDate   = request.getParameter("FROM_DATE");
			String toDate     = request.getParameter("TO_DATE");
			String configType = request.getParameter("CONFIG_TYPE");
      		String configCategory = request.getParameter("CONFIG");
			List configList = SYMClientUtil.getConfigurations("Computer");
			request.setAttribute("COMPUTER_CONFIGURATIONS",configList);
			// Same normalisation as the user details: null, "" or "All" become "All", while the
			// query below still gets the raw value.
			if(configCategory != null && !configCategory.equals("All") && !configCategory.equals("")){
				request.setAttribute("configCategory",configCategory);
			}
			else{
				request.setAttribute("configCategory","All");
			}
			// Here the column trim runs before the query is built; status is still read before the
			// trim is applied.
			request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ConfigCompDetailTasks"));
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ConfigCompDetailTasks");
			
			SelectQuery query =SYMReportUtil.getSelectQueryForHistoryData(resourceID,fromDate,toDate,configType,configCategory);
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
			query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME"));
			query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
			query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"));
			
			request.setAttribute("RESOURCE_ID",resourceID);
			// Same NumberFormatException path as userConfigDetails when RESOURCE_ID is absent or
			// not numeric.
			String resName = ResourceDataProvider.getResourceName(new Long(resourceID));
			request.setAttribute("resourceName",resName);
			request.setAttribute("selectedTreeElem",String.valueOf(22));
			request.setAttribute("reportCategory",String.valueOf(2000));
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);
			request.setAttribute("reportModule", "Configurations By Computer");
			request.setAttribute("selectedTab","Reports");
			SYMReportUtil.setADUpdateOperationAndTime(request);	
			// Tool ID 25, while the tree element stays 22 as on the computer list page.
			request.setAttribute("toolID",String.valueOf(25));

			return SYMClientUtil.submitTableNavigatorModel(mapping,request,query,"COLLECTION_NAME","computerConfigData","configCompReportDetails");
		} catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting computer based configuration details...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		} catch(Exception exp) {
			out.log(Level.WARNING,"Exception while getting computer based configuration details...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}		
	}

	/*List up the details of all configurations under a category*/
	public ActionForward typeConfigDetails(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		try {
      		// userProps feeds the three Boolean flags below and both count calls at the end of
      		// this method.
      		Properties userProps = SYMConfigUtil.getUserProperties(request);
			String configName   = request.getParameter("configurationName");
			String configStatus = request.getParameter("selectedOption");
			String configType   = request.getParameter("CONFIG_TYPE");
			String configCategoryID   = request.getParameter("category"); 
			String config_name   = request.getParameter("config_name"); 
			request.setAttribute("reportModule", "Configurations By Type");
			request.setAttribute("mainConfigLink", "All Configurations");
			// The page gets the I18N-resolved text of configurationName, and the untranslated key
			// is kept separately under configurationNameKey.
			request.setAttribute("configurationName", I18N.getMsg(configName));
			request.setAttribute("config_name", config_name);
			request.setAttribute("configurationNameKey", configName);
			request.setAttribute("selectedOption", configStatus);
			request.setAttribute("configType", configType);
			request.setAttribute("configCategoryID", configCategoryID);
			request.setAttribute("fileName", "AllConfigurations");
			// Tab and tree selection go into the session here, not the request as in the other
			// handlers, so they stay set for later requests in the same session.
			request.getSession().setAttribute("selectedTab","Reports");
			request.getSession().setAttribute("selectedTreeElem",String.valueOf(23));
			request.setAttribute("reportCategory",String.valueOf(2000));
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);
			SYMReportUtil.setADUpdateOperationAndTime(request);

			request.setAttribute("toolID",String.valueOf(51));
	      	Long loginID = SYMClientUtil.getLoginId(request);	
		  	List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);	
			// A null domain list is replaced with an empty ArrayList so that domainListSize is 0
			// and the page never sees null.
			domainList = (domainList == null) ? new ArrayList() : domainList; 
				request.setAttribute("domainList",domainList); 
				request.setAttribute("domainListSize",domainList.size());
			List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
				// Same null-to-empty replacement for the remote office list, giving
				// remoteOfficeListSize 0.
				remoteOfficeList = (remoteOfficeList == null) ? new ArrayList() : remoteOfficeList;
				request.setAttribute("remoteOfficeList",remoteOfficeList); 
				request.setAttribute("remoteOfficeListSize",remoteOfficeList.size()); 
			// Each flag is cast and unboxed directly. A missing key gives null and a
			// NullPointerException, which the generic catch turns into code 1002.
			boolean isTechMapWithRO = ((Boolean)userProps.get("isROMappedUser")).booleanValue();
			boolean isTechMapWithCG = ((Boolean)userProps.get("isCGMappedUser")).booleanValue();
			boolean isadminorAllManageComp = ((Boolean)userProps.get("isUserManagingAllComp")).booleanValue(); 
		  	request.setAttribute("isTechMapWithRO",isTechMapWithRO); 
	 		request.setAttribute("isTechMapWithCG",isTechMapWithCG);  
		  	request.setAttribute("isadminorAllManageComp",isadminorAllManageComp);
			request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ConfigurationsView"));
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ConfigurationsView");
			// Both count helpers get the same userProps. The first is passed two nulls; the second
			// is passed false and the string "false".
			SYMConfigUtil.getAndSetConfigCount(request, null, null, userProps); 						   				
			SYMConfigUtil.setGlobalAndMyConfigCount(request, false, "false", userProps);
			out.log(Level.WARNING,"****************returning to configTypeReportDetails *************");

			// No table navigator is used; the page data comes from the attributes and counts set
			// above.
			return mapping.findForward("configTypeReportDetails");
		} catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting type based configuration details...",exp);
			return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
		} catch(Exception exp) {
			out.log(Level.WARNING,"Exception while getting type based configuration details...",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
		}		
	}
	/**
	 * Get the list of domain mapped to the logged in user to filter the 
	 * configurations based domain
	 *  
	 * @param request
	 * @throws SyMException
	 */
	private void setDomainList(HttpServletRequest request) throws SyMException{
		// The domains mapped to the logged-in user are stored on the request for the user and
		// computer list pages. When the lookup returns null, the page gets an empty list and a
		// size of 0, so it never handles null.
		Long loginID = SYMClientUtil.getLoginId(request);
	  	 List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);	
	  	domainList = (domainList == null) ? new ArrayList() : domainList; 
		int domainListSize = 0;
		if(domainList != null)
			domainListSize = domainList.size();
		request.setAttribute("domainListSize",domainListSize);
		request.setAttribute("domainList",domainList);

	}
}
