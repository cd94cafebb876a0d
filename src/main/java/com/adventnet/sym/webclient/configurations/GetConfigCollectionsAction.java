/*
 * Builds the configurations list page for a Struts request and forwards to one of four views:
 * configListInSWTab, configListInPatchTab, configListInPatchTabPMP or configList. It moves
 * one-shot session values into request attributes, picks a page mode from the SW_TAB and PATCH_TAB
 * parameters, and fills the request with configuration lists, counts, platform flags and
 * message-box properties. The private helpers query Collection joined to its configuration data
 * and hide promotional messages through MessageProvider when matching collections already exist.
 * Failures in execute are logged and routed to the configFailure forward through
 * SYMClientUtil.handleException.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.SoftwareCRSSyncTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetConfigCollectionsAction extends Action {
    /**
     * Shared by every method here; the helpers log and swallow their own data-access errors
     * instead of rethrowing, so most failures below execute only appear in this log.
     */
    static Logger out=Logger.getLogger(GetConfigCollectionsAction.class.getName());

    /**
     * Order matters: the count call before the branch fills GLOBAL_CONFIG_TOTAL_COUNT, which is
     * read back for the empty-page and getting-started decisions. Any unchecked failure in the
     * body falls into the generic catch and ends on configFailure.
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try
        {

            Properties userProps = SYMConfigUtil.getUserProperties(request);
            
            Long userID = SYMConfigUtil.getUserID(request); 

            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration", "ConfigHomePage");

            MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
            // infoMessage is a one-shot session value: it is removed below so it shows on only one
            // page load.
            String infoMessage                    = (String) request.getSession().getAttribute("infoMessage");
            
            boolean patchConfig = false;
            final String patchTab = request.getParameter("PATCH_TAB");
			
            // Any non-empty PATCH_TAB value selects patch mode, not just "true"; an empty string
            // counts as absent.
            if(patchTab!=null && !patchTab.equals("")){
				patchConfig = true;
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
			}
            else{
            	request.getSession().setAttribute("selectedTab", "Configurations");
            }
            
            if(infoMessage!=null)
            {
                request.getSession().removeAttribute("infoMessage");
                String tempLinkMsg    = ":link:";
                // The stored message is expected as text, url and link label joined by ":link:",
                // for example "Saved:link:/page:link:Open" splits into "Saved", "/page" and
                // "Open". The pieces are read by position, so a message with fewer than two
                // separators fails at arr[2] and reaches the generic catch.
                if(infoMessage.toLowerCase().contains(tempLinkMsg.toLowerCase()))
                {
                    String[] arr        = infoMessage.split(tempLinkMsg);
                    infoMessage            = arr[0];
                    String infoMessageUrl    = arr[1];
                    String infoMsgLinkLabel    = arr[2];

                    if(infoMessageUrl != null && !infoMessageUrl.equals(""))
                    {    
                        request.setAttribute("infoMessageUrl",infoMessageUrl);
                        request.setAttribute("infoMsgLinkLabel",infoMsgLinkLabel);
                    }
                }
                String quitWizard = request.getParameter("QUIT_WIZARD");
                // When QUIT_WIZARD is present the message is still removed from the session but
                // not shown, so leaving a wizard drops it silently.
                if(quitWizard == null || quitWizard.equals("")){
                       
                    request.setAttribute("infoMessage",infoMessage);
                }
            }

            // Same one-shot pattern as infoMessage: read from the session, removed, then exposed
            // only on this request.
            String deployedConfigType = (String) request.getSession().getAttribute("deployedConfigType");
            if(deployedConfigType != null) {
                request.getSession().removeAttribute("deployedConfigType");
                request.setAttribute("deployedConfigType",deployedConfigType);
            }
            final String isSWTab            = request.getParameter("SW_TAB");
            // Sync statistics need SW_TAB to equal "true" exactly, while swConfig further down
            // accepts any non-empty value. SW_TAB=yes therefore gives the software view without
            // the sync attributes.
            if(isSWTab!= null && isSWTab.equals("true"))
            {
                setSyncStat(request);
            } 
			final List configList;
			 // The list filter follows patchConfig only. If both SW_TAB and PATCH_TAB are sent,
			 // the list is patch-filtered but the software branch below wins the forward.
			 if(patchConfig){
				configList = SYMClientUtil.getConfigurations("Patch");
			}else{
				configList = SYMClientUtil.getConfigurations("");
			}
            request.setAttribute("CATEGORY_LIST",configList );
            List dcUserList = getCustomGrpMappedTechUserID();
            request.setAttribute("dcUserList",dcUserList);
            // These unbox Booleans from the user properties; a missing key throws a
            // NullPointerException that ends in the generic catch and the configFailure forward.
            boolean isTechMapWithRO = (Boolean)userProps.get("isROMappedUser"); 
            boolean isTechMapWithCG = (Boolean)userProps.get("isCGMappedUser");  
			boolean isadminorAllManageComp= (Boolean)userProps.get("isUserManagingAllComp");

            request.setAttribute("isTechMapWithRO",isTechMapWithRO);
            request.setAttribute("isTechMapWithCG",isTechMapWithCG);
			request.setAttribute("isadminorAllManageComp",isadminorAllManageComp);

            Long customerID = MSPWebClientUtil.getCustomerID(request);
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("isMacEnabled",  agentSettingsUtil.getMacSettingsfromCache(customerID));
            // The cached flags are compared as strings. When both Mac and Linux are enabled,
            // getOsPlatFormDetails runs twice on the same request.
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")){
                ConfigurationUtil.getInstance().getOsPlatFormDetails(request);
            }
            request.setAttribute("isLinuxEnabled",  agentSettingsUtil.getLinuxSettingsfromCache(customerID));
            if(agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")){
                ConfigurationUtil.getInstance().getOsPlatFormDetails(request);
            }

            boolean isColumnsTrimmed = false;
            isColumnsTrimmed = ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ConfigurationsView");
            request.setAttribute("isColumnsTrimmed",  isColumnsTrimmed);
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ConfigurationsView");

            String selectedOption    = request.getParameter("selectedOption");
            request.setAttribute("selectedOption",selectedOption);
            
            String homeTabSelectView = request.getParameter("homeTabSelectView");
			
			// Choosing the global view is stored twice: in the session for this login and in the
			// user settings under CONFIGURATION_VIEW so it persists.
			if (homeTabSelectView!=null && homeTabSelectView.equals("globalview"))
			{
				out.log(Level.INFO, "Setting selectcfgview to globalview in GetConfigCollectionsAction ");
				request.getSession().setAttribute("selectcfgview", homeTabSelectView);
                DCCoreUserHandler.updateUserSettings(userID, "CONFIGURATION_VIEW", "globalview");
			}
            
			// Tool ID 51 is passed as a string for the page, and the same number looks up the view
			// parameters whose TITLE becomes fileName.
			request.setAttribute("toolID",String.valueOf(51));
            Hashtable hash = SYMReportUtil.getViewParams(51);
            String fileName = (String) hash.get("TITLE");
            request.setAttribute("fileName",fileName);

            // Same value as userID above, fetched again from the request.
            Long userId =SYMConfigUtil.getUserID(request); 
            
            Boolean isuserDefTempUsed = ConfigurationUtil.getInstance().checkuserDefTemplateisCreated(userId);
            String newFeatureHomepageMsg = SyMUtil.getUserParameter(userId, "NewFeatureConfigHomepageMsg");
            // Either of two independent checks can turn the banner on. One is a user with no
            // user-defined template whose own flag is unset or "true". The other is a crawler-wide
            // flag that is unset or "true". Neither check turns it off.
            if (!isuserDefTempUsed){
                if(newFeatureHomepageMsg == null || newFeatureHomepageMsg.equals("true")){
                    request.setAttribute("NewFeatureConfigHomepageMsg","true");
                }
            }
            String newFeatureConfigPage = DBSyncHandler.getCrawlerParam("NewFeatureConfigHomepageMsg");
            if (newFeatureConfigPage==null || newFeatureConfigPage.equalsIgnoreCase("true"))
            {
                request.setAttribute("NewFeatureConfigHomepageMsg","true");
            }

            boolean swConfig = false;
            final String swTab            = request.getParameter("SW_TAB");
            // Any non-empty SW_TAB enables software mode here, unlike the exact "true" test used
            // for sync statistics.
            if(swTab!= null && !swTab.equals(""))
                swConfig                                = true;
            
         // These run before the counts so the message hiding they do through MessageProvider is in
         // place when the message properties are built later.
         handlenewConfigMsg(request, 136);
         handleBrowserConfigMsg();
         SYMConfigUtil.setGlobalAndMyConfigCount(request,swConfig,"SW_TAB",userProps);
         // The value comes from a request attribute, so this line depends on the count call above
         // running first. If the attribute is missing, unboxing fails and the request ends in
         // configFailure.
         int totalConfigCount = (Integer)request.getAttribute("GLOBAL_CONFIG_TOTAL_COUNT");
         // The message is hidden first and shown again only on an empty count, so it never stays
         // visible from an earlier request once configurations exist.
         MessageProvider.getInstance().hideMessage("NO_CONF_ADDED");
         if (totalConfigCount <= 0) {
         MessageProvider.getInstance().unhideMessage("NO_CONF_ADDED");
         }
            // Software mode is checked before patch mode, so it takes precedence when both
            // parameters are present.
            if(swConfig){

                request.setAttribute("SW_TAB","true");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
				
               SWPackageUtil.getInstance().setSDSyncParameters(request);

                request.setAttribute("selectedTreeElem", "All");

                SYMConfigUtil.getAndSetConfigCount(request,null,null,userProps);
                /*Send user role along with response*/
                request.setAttribute("isSuperAdmin",  SYMClientUtil.isUserInAdminRole(request));
            // Message properties are built last in each branch, after the helpers and count calls
            // have adjusted message visibility.
            handleConfigurationMessages(request);
                return mapping.findForward("configListInSWTab");
            }
			else if(patchConfig){
				// This recounts with the patch flag and overwrites what the general count call
				// above stored, so patch pages show patch-scoped counts. totalConfigCount still
				// holds the earlier figure.
				SYMConfigUtil.setGlobalAndMyConfigCount(request,patchConfig,"PATCH_TAB",userProps);
				PatchUtil patchUtil = PatchUtil.getInstance();
				request.setAttribute("PATCH_TAB","true");
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
				request.setAttribute("selectedTreeElem", "viewConfig");
				request.setAttribute("applicablePatchesCount",patchUtil.getPatchReportDetails());
				SYMConfigUtil.getAndSetConfigCount(request,null,null,userProps);
				handleConfigurationMessages(request);
				request.setAttribute("selectedMainTree","deployment");
				// PMP deployments get a separate patch-tab view; everyone else gets
				// configListInPatchTab.
				if(CustomerInfoUtil.isPMP()){
					return mapping.findForward("configListInPatchTabPMP");
				}
				return mapping.findForward("configListInPatchTab");
			}
            else
            {
                // Only the default configuration page reaches this point; both special modes have
                // already returned.
                if(!swConfig && !patchConfig) {
                    SYMConfigUtil.setGlobalAndMyConfigCount(request,false,"false",userProps);
                }
            }
            // The trash check is cached under IS_TRASH_LIMIT_EXCEEDED, so CollectionUtil is
            // consulted only when the cache has no entry, and its result is stored for later
            // requests.
            Boolean isTrashLimitExceeded        = (Boolean) ApiFactory.getCacheAccessAPI().getCache("IS_TRASH_LIMIT_EXCEEDED", 2);
            if (isTrashLimitExceeded == null) {
            isTrashLimitExceeded = CollectionUtil.isTrashLimitExceeded(customerID);
            ApiFactory.getCacheAccessAPI().putCache("IS_TRASH_LIMIT_EXCEEDED", isTrashLimitExceeded, 2);
            }
            isTrashLimitExceeded = false;
            if(isTrashLimitExceeded){
                String trashLimitValue = SyMUtil.getSyMParameter("TRASH_WARNING_LIMIT");
                request.setAttribute("trashLimitValue", trashLimitValue);
            }
            request.setAttribute("trashLimitExceeded", isTrashLimitExceeded);
            SYMConfigUtil.getAndSetConfigCount(request,null,null,userProps);

            // The default page resets the tab to Configurations, overriding whatever the PATCH_TAB
            // check stored earlier.
            request.getSession().setAttribute("selectedTab", "Configurations");
            boolean close = false;
            CustomerInfoUtil.getInstance().isMSP();
            close = GettingStartedUtil.isGettingStartedClosed(request,"CONFIG_GETTING_STARTED_CLOSE");
            // The getting-started panel appears only when there are no configurations and the user
            // has not closed it; the tree navigation is hidden while it shows.
            if((totalConfigCount == 0) && (!close))
            {
                request.setAttribute("loadGettingStarted",true);
                request.setAttribute("SHOW_TREE_NAVIGATION",false);
            }
            handleConfigurationMessages(request);
            return mapping.findForward("configList");
        }
        catch(SyMException exp)
        {
            out.log(Level.WARNING, "SyMException while getting collection list...", exp);
            // SyMException is passed on unchanged, while any other exception is wrapped with code
            // 1002 below, so both end on the same configFailure forward.
            return SYMClientUtil.handleException(exp, request,mapping,"configFailure");
        }
        catch(Exception exp)
        {
            out.log(Level.WARNING, "Exception while getting collection list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
    }
    

    /**
     * Decides whether MAC_CONFIG_MSG stays visible and stores the CONFIG_LIST_PAGE message
     * properties on the request. A data-access error is logged and leaves messageProperties unset.
     */
    private void handleConfigurationMessages(HttpServletRequest request) {
		try{
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			boolean macConfigExists = false;
			boolean noNewConfigs = false;
			SelectQuery query = new SelectQueryImpl(new Table("Collection"));
			// The LEFT JOIN to CollectionTemplate plus a null COLLECTION_ID test keeps only
			// collections with no template row. The inner joins keep only collections that have
			// configuration data.
			query.addJoin(new Join("Collection", "CollectionTemplate",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
			query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
			query.addSelectColumn(new Column(null, "*"));
			Criteria templateCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null,QueryConstants.EQUAL);
			// Restricts the first query to collections whose PLATFORM_ID is 2; any row found sets
			// macConfigExists.
			Criteria platformCriteria = new Criteria(new Column("Collection","PLATFORM_ID"),2, QueryConstants.EQUAL);
			Criteria  criteria = templateCriteria.and(platformCriteria);
			query.setCriteria(criteria);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()){
				macConfigExists = true;
			}
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Collection"));
			selectQuery.addJoin(new Join("Collection", "CollectionTemplate",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column(null, "*"));
			// The second query looks for any collection holding configuration data with CONFIG_ID
			// 414 or 415. It has no template filter, so template-based collections count here too.
			Criteria messageBoxCriteria = new Criteria(new Column("ConfigData","CONFIG_ID"),414,QueryConstants.EQUAL);
			Criteria customScriptCriteria = new Criteria(new Column("ConfigData","CONFIG_ID"),415,QueryConstants.EQUAL);
			criteria = messageBoxCriteria.or(customScriptCriteria) ;
			selectQuery.setCriteria(criteria);
			dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject.isEmpty()){
				noNewConfigs = true;
			}
			// The Mac message stays visible only when the first query found rows and the second
			// found none. Every other combination hides it.
			if(!macConfigExists || !noNewConfigs){
				MessageProvider.getInstance().hideMessage("MAC_CONFIG_MSG");
			}
			MessageProvider msgPro = MessageProvider.getInstance();
			Properties msgProperty = null;
			
			final String isSWTab            = request.getParameter("SW_TAB");
			final String patchTab = request.getParameter("PATCH_TAB");
			
			// Each branch makes the same getPropertiesList call, so the message set does not
			// depend on the tab.
			if(isSWTab!= null && isSWTab.equals("true"))
			{
				msgProperty = msgPro.getPropertiesList("CONFIG_LIST_PAGE",null,
						customerID,request);
			}
			else if(patchTab!=null && patchTab.equals("true")){
				msgProperty = msgPro.getPropertiesList("CONFIG_LIST_PAGE",null,
						customerID,request);
			}
			else
			{
				msgProperty = msgPro.getPropertiesList("CONFIG_LIST_PAGE",null,
						customerID,request);
			}
			request.setAttribute("messageProperties", msgProperty);
		}catch(DataAccessException ex){
			out.log(Level.WARNING,"Exception in setting configuration messages", ex);
		} 
	}

	/**
	 * Hides the message keyed "NEW_CONFIG_MSG_" plus the given id, for example
	 * "NEW_CONFIG_MSG_136" for the id execute passes. It is hidden once a matching collection
	 * exists that has no template row or whose template has TEMPLATE_SOURCE 1.
	 */
	private void handlenewConfigMsg(HttpServletRequest request, int configId ) {
    	try{
    		MessageProvider.getInstance();
    		MSPWebClientUtil.getCustomerID(request);
    		SelectQuery selectQuery = new SelectQueryImpl(new Table("Collection"));
    		selectQuery.addJoin(new Join("Collection", "CollectionTemplate",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
    		selectQuery.addJoin(new Join("CollectionTemplate", "DCTemplate",new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},Join.LEFT_JOIN));
    		selectQuery.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
    		selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
    		selectQuery.addSelectColumn(new Column(null, "*"));
    		// Only existence matters, so the range stops the fetch after the first matching row.
    		selectQuery.setRange(new Range(0, 1));
    		Criteria templateCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null,QueryConstants.EQUAL);
    		Criteria configCriteria = new Criteria(new Column("ConfigData","CONFIG_ID"),configId,QueryConstants.EQUAL);
    		Criteria userDefTemplateCriteria = new Criteria(new Column("DCTemplate", "TEMPLATE_SOURCE"),1, QueryConstants.EQUAL);
    		templateCriteria = templateCriteria.or(userDefTemplateCriteria);
    		// The combined filter is CONFIG_ID equal to configId AND (no template row OR
    		// TEMPLATE_SOURCE 1); the two LEFT JOINs keep template-less collections in the result
    		// so the null test can match.
    		configCriteria = configCriteria.and(templateCriteria);
    		selectQuery.setCriteria(configCriteria);
    		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    		if(!dataObject.isEmpty()){
    			MessageProvider.getInstance().hideMessage("NEW_CONFIG_MSG_"+configId);
    		}
    	}catch(DataAccessException ex){
    		out.log(Level.WARNING,"Exception in setting configuration messages", ex);
    	} 

	}
    
    /**
     * Same template rule as handlenewConfigMsg, but the inner join to BrowserConfigDetailsExtn
     * limits it to collections with browser configuration details. Any match hides
     * BROWSER_CONFIG_MSG. No row range is set, so all matches are fetched.
     */
    private void handleBrowserConfigMsg() {
    	try{
    		SelectQuery selectQuery = new SelectQueryImpl(new Table("Collection"));
    		selectQuery.addJoin(new Join("Collection", "CollectionTemplate",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.LEFT_JOIN));
    		selectQuery.addJoin(new Join("CollectionTemplate", "DCTemplate",new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},Join.LEFT_JOIN));
    		selectQuery.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
    		selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
    		selectQuery.addJoin(new Join("ConfigData","BrowserConfigDetailsExtn",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
    		selectQuery.addSelectColumn(new Column(null, "*"));
    		Criteria templateCriteria = new Criteria(new Column("CollectionTemplate", "COLLECTION_ID"), null,QueryConstants.EQUAL);
    		Criteria userDefTemplateCriteria = new Criteria(new Column("DCTemplate", "TEMPLATE_SOURCE"),1, QueryConstants.EQUAL);
    		templateCriteria = templateCriteria.or(userDefTemplateCriteria);
    		selectQuery.setCriteria(templateCriteria);
    		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    		if(!dataObject.isEmpty()){
    			MessageProvider.getInstance().hideMessage("BROWSER_CONFIG_MSG");
    		}
    	}catch(DataAccessException ex){
    		out.log(Level.WARNING,"Exception in setting configuration messages", ex);
    	} 
	}
	/**
	 * The four steps share one catch, so an exception in any of them skips the steps after it.
	 * setLastDownloadStat already catches its own errors and never stops the chain.
	 */
	private void setSyncStat(HttpServletRequest request)
    {
        try
        {
            setLastDownloadStat(request);
            setProxyStatus(request);
            setUpdateInprogress(request);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
        }
        catch(Exception e)
        {
            out.log(Level.WARNING,"Exception in setting sw sync stat",e);
        }
    }
    private void setLastDownloadStat(HttpServletRequest request)
    {
        // If packageUpdateStat is unset, the page gets "noupdate" and a localized "not updated"
        // text. Otherwise the status message is read from packageStatMsg, which may itself be
        // null.
        String crawlerStat = DBSyncHandler.getCrawlerParam("packageUpdateStat");
        String crawlerMsg = "";
        try
        {
            if(crawlerStat == null)
            {
                crawlerMsg = I18N.getMsg("dc.sd.settings.package_db_not_updated");
                crawlerStat = "noupdate";
            }
            else
            {
                crawlerMsg = DBSyncHandler.getCrawlerParam("packageStatMsg");
            }
            request.setAttribute("packageUpdateStat",crawlerStat);
            request.setAttribute("packageStatMsg",crawlerMsg);
            String lastUpdateTime = DBSyncHandler.getCrawlerParam("PACK_LAST_UPDATE_TIME");
            String lastUpdateTimeFormat = "Unknown";
            // The stored time must be a decimal number. A value such as "abc" throws
            // NumberFormatException, and the catch leaves lastUpdateTime and isClosedNetwork unset
            // while the two status attributes are already on the request.
            if((lastUpdateTime != null) && !(lastUpdateTime.equals("")))
            {
                Long time = new Long(lastUpdateTime);
                lastUpdateTimeFormat = com.me.devicemanagement.framework.server.util.Utils.getEventTime(time);
            }
            request.setAttribute("lastUpdateTime",lastUpdateTimeFormat);
            // Read from the DownloadManager singleton's field on each call, so the page reflects
            // its current value.
            boolean is_closed_network =  DownloadManager.getInstance().isClosedNetwork;
            request.setAttribute("isClosedNetwork",is_closed_network);
        }
        catch(Exception ex)
        {
            out.log(Level.WARNING,"Exception in setting sw sync stat",ex);
        }
    }
    
    private void setProxyStatus(HttpServletRequest request)
    {
       // The parameter is passed through as stored, so the page receives null when proxy_defined
       // has no value.
       String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");  
       request.setAttribute("proxyDefined", proxyDefined);
    }

    private void setUpdateInprogress(HttpServletRequest request)
    {
        // The attribute is set only while an update runs; otherwise it is absent rather than
        // "false".
        if(SoftwareCRSSyncTask.isUpdateRunning()){
            request.setAttribute("updateInprogress", "true");
        }
    }

    /**
     * Lists logins that have at least one row in UserCustomGroupMapping, because of the inner
     * join, sorted by NAME ascending. Each becomes a Hashtable with LOGIN_ID, USER_ID and NAME. On
     * any exception it returns the rows collected so far, which may be an empty list, so callers
     * never receive null.
     */
    public ArrayList<Hashtable> getCustomGrpMappedTechUserID (){
        ArrayList<Hashtable> list = new ArrayList<Hashtable>();
        SelectQuery selectQuery ;
        DataObject dataObject;
        Iterator loginRows;
        try {
        selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
        Join userLoginJoin = new Join("AaaLogin", "UserCustomGroupMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(userLoginJoin);
        // Only AaaLogin columns are selected; the mapping table is used purely to filter.
        selectQuery.addSelectColumn(new Column("AaaLogin", "*"));
        final SortColumn sortColumns = new SortColumn(Column.getColumn("AaaLogin", "NAME"), true);
        selectQuery.addSortColumn(sortColumns);
        dataObject = SyMUtil.getPersistence().get( selectQuery );
        loginRows = dataObject.getRows( "AaaLogin" );
        while ( loginRows.hasNext() )
        {
            
            Row loginrow = (Row) loginRows.next();
            Long loginID = (Long)loginrow.get("LOGIN_ID");
            
            Hashtable hashtable = new Hashtable();
            hashtable.put("LOGIN_ID",loginrow.get("LOGIN_ID" ));
            hashtable.put("USER_ID",loginrow.get("USER_ID" ));
            hashtable.put("NAME",loginrow.get("NAME" ));           
            
            
            list.add(hashtable);
        }
        } catch (Exception e) {
            out.log(Level.SEVERE, "Error in getCustomGrpMappedTechUserID() method  .... ");
            e.printStackTrace();
        }
        
        return list;
    }
}
