package com.adventnet.sym.webclient.configurations.templates;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONArray;
import org.json.simple.JSONObject;

/**
*
* TemplateAction
* 
* viewList - displays the configuration templates
* 
* showTemplate - invoked, when user tries to view the details of a template 
* 
* createTemplate - redirects to the configuration wizard for the template's collection 
* 
* getHashFromDO - builds a hashtable of the column values of the given data object
*
*/

public class TemplateAction extends DispatchAction{
    
	/**
	 * One static logger that every handler writes to; messages use INFO for progress and WARNING
	 * or SEVERE for caught exceptions.
	 */
	private static Logger logger = Logger.getLogger(TemplateAction.class.getName());
    
	/**
	 * Prepares the template list page: tree and tab selection, the tag list, the category list,
	 * status banners and role flags. It forwards to "configListIntro" or, when PATCH_TAB is
	 * "true", to a patch variant. Any exception in the setup is wrapped as a SyMException and
	 * routed through handleException to the "configFailure" forward.
	 */
	public ActionForward viewList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
	    // Declared outside the try because the forward choice after the try reads it again.
	    String patchTab = null;
		try
		{
            logger.log(Level.INFO,"Enters into!!");
            String selectConf = request.getParameter("selectConf");
            patchTab = request.getParameter("PATCH_TAB");
					// The trial click counter is bumped before anything else, so if this call
					// throws, the whole page falls through to the failure forward.
					ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Configuration", "ConfigTemplatePage");
            request.getSession().setAttribute("selectedTab", "Configurations");
            // selectConf takes priority over PATCH_TAB: selectConf=true with PATCH_TAB=true still
            // highlights "AddConfig". selectConf must match "true" exactly, while PATCH_TAB
            // ignores case.
            if((selectConf != null) && (selectConf.equals("true")))
            {
                request.setAttribute("selectedTreeElem", "AddConfig");
            }else if(patchTab != null && (patchTab.equalsIgnoreCase("true")))
            {
                request.setAttribute("selectedTab", "PatchMgmt");
            	request.setAttribute("selectedTreeElem", "disableUpdate");
            }
            else
            {
                request.setAttribute("selectedTreeElem", "Template");
            }
						String platform = request.getParameter("platform");
						if(platform != null){
							request.setAttribute("platform", platform);
						}
						// The trim status is read before globalViewTrim runs, so the attribute
						// reports the view's state as it was before this request trimmed it.
						request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ConfigUserDefinedTemplateView"));
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ConfigUserDefinedTemplateView");
            // Sets "tagList" and "tagListLen" on the request. The method catches and logs its own
            // failures, so the page still renders without those attributes if the tag query fails.
            getTemplateTagList(request);
            logger.log(Level.INFO,"After Template tag list !!");
            List configList=SYMClientUtil.getConfigurations("");
            request.setAttribute("CATEGORY_LIST",configList);
            logger.log(Level.INFO,"aftre catefory list !!");
            logger.log(Level.INFO,"modifymscolumn !!");
            Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode(); // To check if integration is done ?
            request.setAttribute("is_SDP_Enabled", isSDPEnabled);
            logger.log(Level.INFO,"after sdp enabled !!");
            Long userId = SYMConfigUtil.getUserID(request);
            logger.log(Level.INFO,"after sdp enabled !!");
            // The new-feature banner needs two things: the user has created no user-defined
            // template, and the user parameter is either unset or "true". For example, a stored
            // "false" hides the banner even for a user with no template.
            Boolean isuserDefTempUsed = ConfigurationUtil.getInstance().checkuserDefTemplateisCreated(userId);
            String newFeatureHomepageMsg = SyMUtil.getUserParameter(userId,"NewFeatureConfigHomepageMsg");
            if(!isuserDefTempUsed && (newFeatureHomepageMsg == null || newFeatureHomepageMsg.equals("true"))){
            	request.setAttribute("NewFeatureConfigHomepageMsg","true");
            }
            logger.log(Level.INFO,"after sdp enabled !!");
           // "userDef" is matched ignoring case. The template name is then passed through
           // unencoded as a request attribute.
           String defaultTempType = request.getParameter("defaultType");
            if(defaultTempType != null && defaultTempType.equalsIgnoreCase("userDef")){
            	request.setAttribute("defaultType","userDef");
            	String templateName = request.getParameter("templateName");
            	request.setAttribute("templateName",templateName);
            }
            logger.log(Level.INFO,"after sdp enabled !!");
            // A "label" parameter marks a template that was just saved. It is HTML-encoded before
            // it goes into the message, and any non-null "action" parameter swaps the "saved"
            // wording for "modified".
            String tempName = request.getParameter("label");
            if(tempName != null){
	            tempName = DMIAMEncoder.encodeHTML(tempName);
	            String action = request.getParameter("action");
	            String message = tempName+" "+I18N.getMsg("dc.conf.conf_util.has_been")+" "+I18N.getMsg("dc.conf.conf.util.save.template")+" "+I18N.getMsg("dc.rc.rccontent.success");
            	if(action != null){
            		message = tempName+" "+I18N.getMsg("dc.conf.conf_util.has_been")+" "+I18N.getMsg("dc.conf.collist.modified")+" "+I18N.getMsg("dc.rc.rccontent.success");
            	}
            	request.setAttribute("statusMsg", message);
            }
            logger.log(Level.INFO,"safter action formed !!");
            // The "statusMsg" parameter carries a template name after a delete, publish or revoke.
            // In that case "actionType" must be present and numeric, or parseInt throws and the
            // page goes to the failure forward. Because it runs later, this message replaces any
            // message built from "label" above.
            String templatename= request.getParameter("statusMsg");
            if(templatename != null){
            	Integer actionType = Integer.parseInt(request.getParameter("actionType"));
            	templatename = DMIAMEncoder.encodeHTML(templatename);
            	String msg= I18N.getMsg("dc.config.template.delete.success",new Object[]{templatename});
            	// actionType 1 selects the published text and 2 the revoked text. Any other value
            	// keeps the delete-success text.
            	if(actionType == 1){
            		msg = I18N.getMsg("dc.config.template.published.sdp",new Object[]{templatename});
            	}
            	else if(actionType == 2){
            		msg = I18N.getMsg("dc.config.template.revoked.sdp",new Object[]{templatename});
            	}
            	request.setAttribute("statusMsg", msg);
            }
            logger.log(Level.INFO,"after statusMsg !!");
            Boolean isAdminUser = SYMClientUtil.isUserInAdminRole(request);
            request.setAttribute("isAdminUser",isAdminUser);
            logger.log(Level.INFO,"after isAdminUser!!");
						logger.log(Level.INFO,"Template view list method is invoked !!");
            
		}
		catch(Exception ex)
		{
            logger.log(Level.WARNING,"Exception occured in template view list",ex);
            return SYMClientUtil.handleException(new SyMException(1002,ex), request, mapping, "configFailure");
		}
	    // The forward is chosen only after the try succeeds. With PATCH_TAB the patch intro is
	    // used, and isPMP picks between its two names.
	    if(patchTab != null&& (patchTab.equalsIgnoreCase("true"))){
	    	request.setAttribute("selectedMainTree", "deployment");
	        return mapping.findForward((CustomerInfoUtil.isPMP()) ? "patchConfigListIntroPMP" : "patchConfigListIntro");
	    }else{
	    	return mapping.findForward("configListIntro");
	    }
		
	}
	/**
	 * Builds the detail page of one template: it resolves the template's collection, reads the
	 * collection's settings and populates one form bean per configuration into the request-scoped
	 * "MULTIPLE_CONFIG" form. It then forwards to "showDetails", or to its patch and PMP variants.
	 * Exceptions become a SyMException routed to "configFailure".
	 */
	public ActionForward showTemplate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
        String forwardURL = "showDetails";
		try
		{
            ConfigurationUtil cfgUtil= ConfigurationUtil.getInstance();
            request.getSession().setAttribute("selectedTab", "Configurations");
            request.setAttribute("selectedTreeElem", "Template");
            logger.log(Level.INFO,"Template details method invoked for template Id : "+request.getParameter("templateID"));
            // templateID stays -1 when the parameter is missing or empty, and every later lookup
            // is then made with -1. A non-numeric value throws and ends in the failure forward.
            long templateID=-1;
            Long userID =-1L;
  
            if((request.getParameter("templateID")!=null) && ( !(request.getParameter("templateID").equalsIgnoreCase(""))))
            {
                templateID=Long.parseLong(request.getParameter("templateID"));
            }
            
             // The owner flags are set only when a userID parameter is present. isSameUser is
             // "true" only when that id equals the logged-in user, and isAdminUser comes from the
             // caller's role.
             if((request.getParameter("userID")!=null) && ( !(request.getParameter("userID").equalsIgnoreCase(""))))
            {
                userID=Long.parseLong(request.getParameter("userID"));	
                Long currentuserID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                boolean isAdminUser = true;
                String isSameUser="";
                isAdminUser=SYMClientUtil.isUserInAdminRole(request);
                isSameUser="false";				
                if (userID.equals(currentuserID)){
                    isSameUser="true";
                }				
                request.setAttribute("isAdminUser", isAdminUser);
                request.setAttribute("isSameUser", isSameUser);	      
                
            }
            
            // The collection behind the template drives every later lookup in this method:
            // configurations, schedule, reboot, window and progress data.
            long collectionID = cfgUtil.getCollectionID(templateID);
            request.setAttribute("collectionID",collectionID);
            request.setAttribute("templateID",templateID);
            Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode(); // To check if integration is done ?
            request.setAttribute("is_SDP_Enabled", isSDPEnabled);
            Boolean istemplatePublished = isTemplatePublishedtoSDP(templateID); // To check if template is published
            request.setAttribute("is_Template_Published", istemplatePublished);
            // Yields "single_config", "collection", "system_tools" or "unknown"; getOperationType
            // throws on a data access failure.
            String opType=getOperationType(collectionID);
            request.setAttribute("OPERATION_TYPE",opType);
            DataObject templateDO = cfgUtil.getTemplateDO(templateID);
            Hashtable templateHashtable = new Hashtable();   
            templateHashtable=getHashFromDO(templateDO,templateHashtable);
            request.setAttribute("dctemplateHash",templateHashtable);
            String tagName = getTagsForTemplate(templateID);
            request.setAttribute("tagName",tagName);
            request.setAttribute("templatesource","predef");
            // TEMPLATE_SOURCE 1 marks a user-defined template, which additionally disables the
            // customer filter and shows the collection's creation and modification times. A null
            // TEMPLATE_SOURCE would fail on unboxing and reach the failure forward.
            Row tempRow = templateDO.getRow("DCTemplate");
            Integer isUserDefTemplate = (Integer)tempRow.get("TEMPLATE_SOURCE");
            if (isUserDefTemplate==1) {
            	request.setAttribute("templatesource","userdef");
            	request.setAttribute("disablecustomerfilter","true");
            	DataObject collectionDO = ViewDataProvider.getCollectionDetails(collectionID);
            	if(!collectionDO.isEmpty()){
            		Row collectionRow = collectionDO.getRow("Collection");
            		Long createdTime=(Long)collectionRow.get("CREATION_TIME");
            		request.setAttribute("createdtime",Utils.getEventTime(createdTime));
            		Long modifiedTime=(Long)collectionRow.get("MODIFIED_TIME");
            		request.setAttribute("modifiedtime",Utils.getEventTime(modifiedTime));
            	}
            	
            	
            }
		    
		    List configDOs=ConfigUtil.getConfigurations(Long.valueOf(collectionID));
		    Hashtable collectionDetails=ConfigurationUtil.getInstance().getConfiguredCollection(collectionID);
		    Vector configList=new Vector();
		    Hashtable fileNameList=new Hashtable();
							
		    // This one form object is filled by everything below, including populateDynaForm for
		    // each configuration, and is placed on the request at the end.
		    DynaActionForm multipleConfigForm=SYMConfigUtil.getDynaActionForm(mapping,"MULTIPLE_CONFIG");
		    if(opType.equals("system_tools"))
		        multipleConfigForm.set("IS_CONFIG_COLLECTION",Boolean.FALSE);
		    	
		    // The collection summary holds a Vector of Properties, each with a LABEL. Labels are
		    // compared with localized messages, so patch and software entries are recognised only
		    // when both use the same message texts.
		    Vector isScriptBased=(Vector)collectionDetails.get("configList");
		    if(isScriptBased!=null){
		    int vectorsize=isScriptBased.size();
		    int patchCount=0;
		    int swCount=0;
		    Enumeration listofConfig=isScriptBased.elements();
		    while(listofConfig.hasMoreElements()){
		    	Properties s=(Properties)listofConfig.nextElement();
		    	String name=s.getProperty("LABEL");
		    	if((name.equals(I18N.getMsg("dc.conf.conf_param.Install_Patches")))||(name.equals(I18N.getMsg("dc.conf.conf_param.Install_Mac_Patches")))||(name.equals(I18N.getMsg("dc.conf.conf_param.Unnstall_Patches")))|| (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Uninstall_Patches"))) || (name.equals(I18N.getMsg("dc.conf.conf_param.Install_Linux_Patches"))))
		    		patchCount++;
		    	if((name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_WINDOWS_SOFTWARE"))) || (name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_MAC_SOFTWARE"))) || (name.equals(I18N.getMsg("dc.common.INSTALL_UNINSTALL_LINUX_SOFTWARE"))))
					swCount++;
			}
		    // When every entry is a software install, the execution option and active period are
		    // loaded. For example, two entries that both match software labels give swCount 2 ==
		    // size 2. An empty vector makes both counts equal 0, so this branch and
		    // PatchSingleConfig both apply.
		    if(swCount==vectorsize){
		    	DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
		        if(!scheduleExecutionDO.isEmpty()){
		        	Row scheduleExeRow=scheduleExecutionDO.getRow("CollSchExecution");
		    		Integer exeOpt=(Integer)scheduleExeRow.get("EXECUTION_OPTION");
		    		multipleConfigForm.set("EXECUTION_OPTION",exeOpt);
		        }
                SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collectionID);
		    	
		    		}
		    if(patchCount==vectorsize)
		    	request.setAttribute("PatchSingleConfig","true");
		    }
		    // Collection type 1 maps to "Computer" and 2 to "User". Any other type leaves
		    // CONFIG_TYPE unset on both the form and the request.
		    int collection_type=CollectionUtil.getCollectionType(collectionID);
		    if(collection_type == 1){
		    	multipleConfigForm.set("CONFIG_TYPE","Computer");
		    	request.setAttribute("CONFIG_TYPE","Computer");
		    }
		    else if(collection_type == 2){
		    	multipleConfigForm.set("CONFIG_TYPE","User");
		    	request.setAttribute("CONFIG_TYPE","User");
		    }
		    
		    
		    // Each bucket has its own counter and array, all sized to the total number of
		    // configuration DOs, so one bucket could hold every configuration. A counter advances
		    // only when its bucket takes a bean.
		    int patchSize = 0;
		    int swSize = 0;
		    int networkMountSize =0;
			int loginItemSize = 0;
		    int fontsSize = 0;
		    int webclipsSize = 0;
		    DynaActionForm[] multipleBean =new DynaActionForm[configDOs.size()];
		    DynaActionForm[] patchBean =new DynaActionForm[configDOs.size()];
		    DynaActionForm[] networkMountBean =new DynaActionForm[configDOs.size()];
		    DynaActionForm[] loginItemBean =new DynaActionForm[configDOs.size()];
		    DynaActionForm[] fontsBean =new DynaActionForm[configDOs.size()];
		    DynaActionForm[] webclipsBean =new DynaActionForm[configDOs.size()];
		    String configName="";
		    for(int i=0;i<configDOs.size();i++)
			{
		        DataObject configDO = (DataObject)configDOs.get(i);
		        // Set on every pass, always to the same total, so it ends up equal to the number
		        // of configuration DOs.
		        request.setAttribute("PatchCount",configDOs.size());
										
		        Row configDataRow=configDO.getRow("ConfigData");
		        Integer configID=(Integer)configDataRow.get("CONFIG_ID");
		        configName=SYMConfigUtil.getConfigName(configID);
		        // Unknown names yield an empty path; getfileName matches names exactly and
		        // case-sensitively.
		        String fileName = getfileName(configName);
		        fileNameList.put(configName,fileName);	
		        configList.add(configName);
		        DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping,configName);
		        FormBeanIfc formClass = (FormBeanIfc)dynaForm;
		        // Assigns a static field on SYMConfigUtil before populateDynaForm runs, so that
		        // call can see the current mapping.
		        SYMConfigUtil.actionMapping=mapping;
		        
		        request.setAttribute("CONFIG_NAME", configName);
		        DynaActionForm[] multiFormBean= null;
		        // The form class turns one configuration DO into an array of beans and may fill
		        // shared fields of multipleConfigForm. A null result is handled below as a count
		        // of 0.
		        multiFormBean=formClass.populateDynaForm(configDO,multipleConfigForm);

                if (multiFormBean != null)
                {
                    // For installers, only the first returned bean is kept, in the next free
                    // software slot. The whole bucket array is stored, trailing nulls included,
                    // and _COUNT is the full array length: with 3 DOs and one installer, slot 0 is
                    // filled and _COUNT is 3.
                    if(configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")){ 
                    		 multipleBean[swSize]=multiFormBean[0];
    	            		 multipleConfigForm.set(configName,multipleBean);
    	            		 int length=multipleBean.length;
    	            		 multipleConfigForm.set(configName+"_COUNT",length);
    	            		 request.setAttribute("SWSingleConfig","true");
    	            		 swSize++;
    	            }
    	            else if(configName.equals("PATCH_INSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("LINUX_PATCH_INSTALL")){
    	            		 // The patch bucket works like the software bucket.
    	            		 // multipleBean.length equals configDOs.size(), the same as
    	            		 // patchBean's length, so _COUNT is again the total number of DOs.
    	            		 patchBean[patchSize]=multiFormBean[0];
    	            		 multipleConfigForm.set(configName,patchBean);
    	            		 int length=multipleBean.length;
    	            		 multipleConfigForm.set(configName+"_COUNT",length);
    	            		 patchSize++;
    	            }
    	            else{
    	            		if(configName.equals("NETWORKSHARES_OSX")){
    	            			 // Each of these configuration names has its own bucket array and
    	            			 // its own "SingleConfig" request flag. Only the first bean of the
    	            			 // result is taken.
    	            			 networkMountBean[networkMountSize]=multiFormBean[0];
	            				 multipleConfigForm.set(configName,networkMountBean);
	            				 int length=multipleBean.length;
	            				 multipleConfigForm.set(configName+"_COUNT",length);
	            				 networkMountSize++;
    	            			 request.setAttribute("NetworkMountSingleConfig","true"); 
    	            		}
    	            		else if(configName.equals("LOGINITEMS_OSX")){
    	            			loginItemBean[loginItemSize]=multiFormBean[0];
    	            			multipleConfigForm.set(configName,loginItemBean);
    	            			int length=multipleBean.length;
    	            			multipleConfigForm.set(configName+"_COUNT",length);
    	            			loginItemSize++;
    	            			request.setAttribute("LoginItemSingleConfig","true");
    	            		}
                		else if(configName.equals("FONTS_OSX")){
    	            			fontsBean[fontsSize]=multiFormBean[0];
    	            			multipleConfigForm.set(configName,fontsBean);
    	            			int length=multipleBean.length;
    	            			multipleConfigForm.set(configName+"_COUNT",length);
    	            			fontsSize++;
    	            			request.setAttribute("FontsSingleConfig","true"); 
    	            		}
            			else if(configName.equals("WEBCLIPS_OSX")){
    	            			webclipsBean[webclipsSize]=multiFormBean[0];
    	            			multipleConfigForm.set(configName,webclipsBean);
    	            			int length=multipleBean.length;
    	            			multipleConfigForm.set(configName+"_COUNT",length);
    	            			webclipsSize++;
    	            			request.setAttribute("WebclipsSingleConfig","true"); 
    	            		}
		                else if(configName.equals("FILE_FOLDER")){
		                	// FILE_FOLDER additionally puts its source details on the request
		                	// before the full returned array is stored.
		                	ConfigurationUtil.getInstance().getFFSrcDetailsList(configDO,request);
							multipleConfigForm.set(configName,multiFormBean);
		                    int length=multiFormBean.length;
		                    multipleConfigForm.set(configName+"_COUNT",length);
		                }
		            	else{
							// All other configurations store the full returned array, and _COUNT
							// is its length: three beans give _COUNT 3.
							multipleConfigForm.set(configName,multiFormBean);
		                    int length=multiFormBean.length;
		                    multipleConfigForm.set(configName+"_COUNT",length);
		                    }
		            	}

                }// if checks for null
                else
                {
                    // No beans: only _COUNT 0 is set, and no array is stored under the
                    // configuration name.
                    multipleConfigForm.set(configName+"_COUNT",0);
                }
		    }
		    
		    // Used both on the request and to resolve the deployment template's details below.
		    Long collModified_time = CollectionUtil.getModifiedTime(collectionID);
		    request.setAttribute("collModifiedTime", collModified_time);
		    
		    // configName now holds the last configuration processed by the loop, so the schedule,
		    // window and reboot data load only when that last one is an installer, patch or
		    // service pack configuration.
		    if((!configName.equals("")) && ( (configName.equals("WINDOWS_INSTALLER")) || (configName.equals("MAC_INSTALLER")) || (configName.equals("LINUX_INSTALLER")) || (configName.equals("PATCH_INSTALL")) ||(configName.equals("MAC_PATCH_INSTALL")) || (configName.equals("SERVICEPACK_INSTALL")) ) || (configName.equals("PATCH_UNINSTALL")) || (configName.equals("LINUX_PATCH_INSTALL")))
		    {
		    	DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
		        if(!scheduleExecutionDO.isEmpty())
		        {
		        	Row scheduleExeRow=scheduleExecutionDO.getRow("CollSchExecution");
		    		Integer exeOpt=(Integer)scheduleExeRow.get("EXECUTION_OPTION");
		    		multipleConfigForm.set("EXECUTION_OPTION",exeOpt);
		        }
                SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collectionID);
                
                // If the collection is mapped to a deployment template, the window days, weeks and
                // times come from that template. Otherwise the collection's own window, reboot and
                // progress rows are read.
                DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
				DataObject collToTemplateDO = SYMConfigUtil.getCollToTemplateDO(collectionID);                
            	if(!collToTemplateDO.isEmpty()){        		            		
            		Row r = collToTemplateDO.getRow("CollnToDeployTemplate");
            		Long templateId = (Long)r.get("TEMPLATE_ID");
            		multipleConfigForm.set("TEMPLATE_ID",templateId);
            		// The collection's modified time is passed along with the template id when
            		// resolving the template's details.
            		Hashtable templateHash = tempHandler.getTemplateDetailsHash(templateId,collModified_time);
            		request.setAttribute("templateHash",templateHash);
            		String templateDays = (String)templateHash.get("WINDOW_DAYS_NUMBERS");
            		String templateWeeks = (String)templateHash.get("WINDOW_WEEKS_NUMBERS");
            		String windowStartTime = (String)templateHash.get("WIN_START_TIME");
            		String windowEndTime = (String)templateHash.get("WIN_STOP_TIME");
            		request.setAttribute("templateDays",templateDays);
            		request.setAttribute("windowStartTime",windowStartTime);
            		request.setAttribute("windowEndTime",windowEndTime);
            		request.setAttribute("templateWeeks",templateWeeks);
                }
            	else{        						
                // Without a template mapping, the collection's own execution window is copied into
                // the form when one exists.
                DataObject collWinDowDo = tempHandler.getConfigWindowDO(collectionID);               
                if(!collWinDowDo.isEmpty())
                {
                    Row windowRow=collWinDowDo.getRow("CollectionExecWindow");
                    multipleConfigForm.set("WINDOW_START_TIME",windowRow.get("WINDOW_START_TIME"));        		
                    multipleConfigForm.set("WINDOW_STOP_TIME",windowRow.get("WINDOW_END_TIME"));        		            		    		            		
                }
                DataObject rebootDO = SYMConfigUtil.getRebootDO(collectionID);
                if(!rebootDO.isEmpty()){
            		Row r = rebootDO.getRow("RebootPolicy");
            		multipleConfigForm.set("REBOOT_REQUIRED",r.get("REBOOT"));
            		multipleConfigForm.set("EXCLUDE_SERVER",r.get("EXCLUDE_SERVER"));
            		int tempTime = (Integer)r.get("REBOOTTIME");
            		multipleConfigForm.set("REBOOT_TIME",tempTime);
            		multipleConfigForm.set("REBOOT_MESSAGE",r.get("MESSAGE"));
		    	}
            	DataObject configProgressDO = SYMConfigUtil.getConfigProgressDO(collectionID);
            	// Progress settings are read only when a CollectionSettings row exists.
            	if (configProgressDO.size("CollectionSettings")>0) {
            		Row r = configProgressDO.getRow("CollectionSettings");
            		multipleConfigForm.set("SHOW_PROGRESS",r.get("SHOW_PROGRESS")); 
            		multipleConfigForm.set("SKIP_COLLECTION",r.get("SKIP_COLLECTION"));
            		// SKIP_TILL_TIME is stored in seconds, with -1 meaning no skip time is set. It
            		// is multiplied by 1000 for the formatter, for example 1000 becomes 1000000
            		// ms. The "yyyy-MM-dd HH:mm:ss" text is then split at its single space into
            		// date and time fields.
            		Long skip_time = ((Long)r.get("SKIP_TILL_TIME"));
            		if(skip_time.longValue() != -1){
            			long datetime = skip_time;          	            	
            			datetime = datetime * 1000;  
            			String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss");
            			String result[]=  date_time.split(" ");
            			multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
            			multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
            			// The display format differs from the form fields. The page receives "-1"
            			// when no skip time is set.
            			request.setAttribute("skipTillTime", DateTime.longdateToString(datetime, "MMM d, yyyy hh:mm aaa"));
            		}
            		else{
            			request.setAttribute("skipTillTime","-1");
            		}
            	}
            }
            }
		    request.setAttribute("configList",configList);
		    request.setAttribute("fileNameList",fileNameList);
		    request.setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
		    // The patch tab adds suffixes to the forward: "showDetails" becomes
		    // "showDetails_Patch", and "showDetails_Patch_PMP" when isPMP is true.
		    String patchTab = request.getParameter("PATCH_TAB");
		    if(patchTab != null&& (patchTab.equalsIgnoreCase("true"))){
		    	request.getSession().setAttribute("selectedTab","PatchMgmt");
		    	request.setAttribute("selectedTreeElem", "disableUpdate");
		    	request.setAttribute("selectedMainTree", "deployment");
		    	forwardURL = forwardURL+"_Patch";
		    	forwardURL = (CustomerInfoUtil.isPMP() ? forwardURL.concat("_PMP") : forwardURL);
		    }
            return mapping.findForward(forwardURL);
		}
		catch(Exception ex)
		{
            logger.log(Level.WARNING,"Exception occured in template view list",ex);
            return SYMClientUtil.handleException(new SyMException(1002,ex), request, mapping, "configFailure");
		}
	}

	/**
	 * Maps a configuration name to the JSP that renders its details. The match is exact and
	 * case-sensitive. Unknown names return "", and a null name throws on equals.
	 */
	public String getfileName(String configName)
	{
		String fileName = "";
		if(configName.equals("CHECK_DISK")){
			fileName = "/jsp/tools/checkDiskDetails.jsp";
		}
		else if(configName.equals("ENVIRONMENT_VARIABLE")){
			 fileName = "/jsp/configurations/details/envVariableDetails.jsp";
		}
		else if(configName.equals("DISK_DEFRAGMENTER")){
			 fileName = "/jsp/tools/defragmenterDetails.jsp";
		}
		else if(configName.equals("CLEAN_UP_DISK")){
			 fileName = "/jsp/tools/cleanUpManagerDetails.jsp";
		}
		else if(configName.equals("PATCH_INSTALL")){
			 fileName = "/jsp/configurations/details/patchDetails.jsp";
		}
		else if(configName.equals("PATCH_UNINSTALL")){
			 fileName = "/jsp/configurations/details/patchUninstallDetails.jsp";
		}
		else if(configName.equals("MAC_PATCH_INSTALL")){
			 fileName = "/jsp/configurations/details/macPatchDetails.jsp";
		}
		else if(configName.equals("LINUX_PATCH_INSTALL")){
			 fileName = "/jsp/configurations/details/linuxPatchDetails.jsp";
		}
		else if(configName.equals("ALERTS")){
			 fileName = "/jsp/configurations/details/alertsDetails.jsp";
		}
		else if(configName.equals("BROWSER_SETTINGS")){
			 fileName = "/jsp/configurations/details/browserDetails.jsp";
		}
		else if(configName.equals("MS_OFFICE")){
			 fileName = "/jsp/configurations/details/msOfficeDetails.jsp";
		}
		else if(configName.equals("DISPLAY")){
			 fileName = "/jsp/configurations/details/displayDetails.jsp";
		}
		else if(configName.equals("APPEARANCE_AND_PERSONALIZATION")){
			 fileName = "/jsp/configurations/details/appearanceAndPersonalizationDetails.jsp";
		}
		else if(configName.equals("FONT")){
			 fileName = "/jsp/configurations/details/fontDetails.jsp";
		}
		else if(configName.equals("FILE_BACKUP")){
			 fileName = "/jsp/configurations/details/fileBackupDetails.jsp";
		}
		else if(configName.equals("DRIVE_MAP")){
			 fileName = "/jsp/configurations/details/driveMapDetails.jsp";
		}
		else if(configName.equals("PATH")){
			 fileName = "/jsp/configurations/details/pathDetails.jsp";
		}
		else if(configName.equals("FOLDER_REDIRECTION")){
			 fileName = "/jsp/configurations/details/folderRedirDetails.jsp";
		}
		else if(configName.equals("COMMON_FOLDER_REDIRECTION")){
			 fileName = "/jsp/configurations/details/commonFolderRedirDetails.jsp";
		}
		else if(configName.equals("OUTLOOK")){
			 fileName = "/jsp/configurations/details/outlookDetails.jsp";
		}
		else if(configName.equals("APPLICATION_LAUNCHER")){
			 fileName = "/jsp/configurations/details/applnLaunchDetails.jsp";
		}
		else if(configName.equals("CUSTOM_REGISTRY")){
			 fileName = "/jsp/configurations/details/registryDetails.jsp";
		}
		else if(configName.equals("SECURITY_POLICIES")){
			 fileName = "/jsp/configurations/details/securityPolicyDetails.jsp";
		}
		else if(configName.equals("GENERAL")){
			 fileName = "/jsp/configurations/details/generalDetails.jsp";
		}
		else if(configName .equals("LEGAL_NOTICE")){
			 fileName = "/jsp/configurations/details/legalNoticeDetails.jsp";
		}
		else if(configName.equals("SHORTCUT")){
			 fileName = "/jsp/configurations/details/shortcutDetails.jsp";
		}
		else if(configName.equals("MESSAGE_BOX")){
			 fileName = "/jsp/configurations/details/messageBoxDetails.jsp";
		}
		else if(configName.equals("MAIL_PROFILE")){
			 fileName = "/jsp/configurations/details/mailProfileDetails.jsp";
		}
		else if(configName.equals("OUTLOOK_PROFILE")){
			 fileName = "/jsp/configurations/details/outlookProfileDetails.jsp";
		}
		else if(configName.equals("SHARED_PRINTER")){
			 fileName = "/jsp/configurations/details/sharedPrinterDetails.jsp";
		}
		else if(configName.equals("IP_PRINTER")){
			 fileName = "/jsp/configurations/details/ipPrinterDetails.jsp";
		}
		else if(configName.equals("CUSTOM_SCRIPT")){
			 fileName = "/jsp/configurations/details/customScriptDetails.jsp";
		}
		else if(configName.equals("FIREWALL")){
			 fileName = "/jsp/configurations/details/firewallBaseDetails.jsp";
		}
		else if(configName.equals("SERVICE")){
			 fileName = "/jsp/configurations/details/serviceDetails.jsp";
		}
		else if(configName.equals("WINDOWS_INSTALLER")){
			 fileName = "/jsp/configurations/details/windowsInstDetails.jsp";
		}
		else if(configName.equals("MAC_INSTALLER")){
			 fileName = "/jsp/configurations/details/macInstDetails.jsp";
		}
		else if(configName.equals("LINUX_INSTALLER")){
			 fileName = "/jsp/configurations/details/linuxInstDetails.jsp";
		}
		else if(configName.equals("USER_MGMT")){
			 fileName = "/jsp/configurations/details/userMgmtDetails.jsp";
		}
		else if(configName.equals("GROUP_MGMT")){
			 fileName = "/jsp/configurations/details/groupMgmtDetails.jsp";
		}
		else if(configName.equals("SCHEDULER")){
			 fileName = "/jsp/configurations/details/schedulerDetails.jsp";
		}
		else if(configName.equals("POWER_MGMT")){
			 fileName = "/jsp/configurations/details/powerMgmtDetails.jsp";
		}
		else if(configName.equals("SERVICEPACK_INSTALL")){
			 fileName =  "/jsp/configurations/details/servicepackDetails.jsp";
		}
		else if(configName.equals("FILE_FOLDER")){
			 fileName = "/jsp/configurations/details/fileFolderDetails.jsp";
		}
		else if (configName.equals("PERMISSION_MGMT")) {
			fileName = "/jsp/configurations/details/permissionMgmtDetails.jsp";
			}
		else if (configName.equals("SECURE_USB")) {
			fileName = "/jsp/configurations/details/secureUSBDetails.jsp";
			}
		else if (configName.equals("LOGINWINDOW_OSX")) {
			fileName = "/jsp/configurations/details/osxLoginWindowDetails.jsp";
			}
		else if (configName.equals("GATEKEEPER_OSX")) {
			fileName = "/jsp/configurations/details/osxGateKeeperDetails.jsp";
			}
		else if (configName.equals("ENERGYSAVER_OSX")) {
			fileName = "/jsp/configurations/details/osxEnergySaverDetails.jsp";
			}
		else if (configName.equals("NETWORKSHARES_OSX")) {
			fileName = "/jsp/configurations/details/osxNetworkSharesDetails.jsp";
			}
		else if (configName.equals("LOGINITEMS_OSX")) {
			fileName = "/jsp/configurations/details/osxLoginItemsDetails.jsp";
			}
		else if (configName.equals("FONTS_OSX")) {
			fileName = "/jsp/configurations/details/osxFontsDetails.jsp";
			}
		else if (configName.equals("WEBCLIPS_OSX")) {
			fileName = "/jsp/configurations/details/osxWebclipsDetails.jsp";
			}
		else if (configName.equals("SYSTEMPREFERENCE_RESTRICTIONS_OSX")) {
			fileName = "/jsp/configurations/details/osxSystemPreferenceDetails.jsp";
			}
		else if (configName.equals("MESSAGEBOX_OSX")) {
			fileName = "/jsp/configurations/details/osxMessageBoxDetails.jsp";
			}
		else if (configName.equals("CUSTOMSCRIPT_OSX")) {
			fileName = "/jsp/configurations/details/osxCustomScriptDetails.jsp";
			}
		else if (configName.equals("WIRELESS")) {
			fileName = "/jsp/configurations/details/wirelessDetails.jsp";
			}
		else if (configName.equals("INSTALL_CERTIFICATE")) {
			fileName = "/jsp/configurations/details/installCertificateDetails.jsp";
			}
		else if (configName.equals("CUSTOMSCRIPT_LINUX")) {
			fileName = "/jsp/configurations/details/linuxCustomScriptDetails.jsp";
			}
		else if (configName.equals("MESSAGEBOX_LINUX")) {
			fileName = "/jsp/configurations/details/linuxMessageBoxDetails.jsp";
			}
		return fileName;
	}
	
	
	/**
	 * Builds a URL into the wizard that matches the collection's operation type, redirects the
	 * response there, and returns null so Struts performs no forward of its own.
	 */
	public ActionForward createTemplate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
        logger.log(Level.INFO,"Template create method is invoked for collection ID : "+request.getParameter("collectionID"));
        String frwString="";
		try
		{
			// collectionID is required: a missing or non-numeric value throws here, and the
			// exception is caught below. The redirect is then still issued with the URL built so
			// far.
			Long collectionID = Long.valueOf(request.getParameter("collectionID"));
	        long templateID=-1;            
            if((request.getParameter("templateID")!=null) && ( !(request.getParameter("templateID").equalsIgnoreCase(""))))
            {
            	templateID=Long.parseLong(request.getParameter("templateID"));
            }
			int platformId = CollectionUtil.getCollectionPlatForm(collectionID);
			String opType=getOperationType(collectionID);
			Boolean.valueOf(request.getParameter("isFromUserDefTemp"));
		    List configDOs=ConfigUtil.getConfigurations(collectionID);
			// frwString is overwritten on every pass, so the last configuration DO decides the
			// URL. CONFIG_TYPE 1 gives "Computer", and any other value gives "User".
			for(int i=0;i<configDOs.size();i++)
			{
		       	DataObject configDO = (DataObject)configDOs.get(i);
				
										
		        Row configDataRow=configDO.getRow("ConfigData");
		        Integer configID=(Integer)configDataRow.get("CONFIG_ID");
		        int configType=(Integer)configDataRow.get("CONFIG_TYPE");
		        String config_type = "User";
		        if(configType == 1){
		        	config_type = "Computer";
		        }
		        else if(configType==2){
		        	config_type = "User";
		        }
		        // Only for configuration id 135 is the store name list, looked up by the
		        // configuration type, placed on the request.
		        if(configID.intValue()==135)
			    {
			        ArrayList storeList=ConfigUtil.getStoreNames(configType);
			        request.setAttribute("STORE_LIST",storeList);
			    }
		        String configName=SYMConfigUtil.getConfigName(configID);
	            // "single_config" and "system_tools" are compared exactly, and "collection"
	            // ignoring case. An "unknown" type leaves frwString unchanged.
	            if(opType.equals("single_config"))
	            { 
	            	frwString="/configAction.do?actionToCall=initSingleConfig&configName="+configName+"&configType="+config_type+"&getStarted=&template=true&collectionID="+collectionID+"&templateID="+templateID+"&platFormID="+platformId;
	            }
	            else if(opType.equalsIgnoreCase("collection")){
	            	frwString="/configDetails.do?actionToCall=proceedAddConfig&configType="+config_type+"&template=true&collectionID="+collectionID+"&templateID="+templateID;
	            }
	            else if(opType.equals("system_tools"))
	            {
	                frwString="/pmToolsWizard.do?actionToCall=showWizard&template=true&collectionID="+collectionID+"&templateID="+templateID;    
	            }  
			}
			// The flag is appended with "&", so it joins the query string of the URL built in the
			// loop.
			String patchTab = request.getParameter("PATCH_TAB");
            if(patchTab != null&& (patchTab.equalsIgnoreCase("true"))){
				frwString+="&PATCH_TAB=true";
			}
		}
		catch(Exception ex)
		{
            logger.log(Level.WARNING,"Exception occured in template create method",ex);
		}
        logger.log(Level.INFO,"FORWARD STRING URL : "+frwString);
        // The redirect happens even when an exception was logged above; the handler always returns
        // null.
        QuickLoadUtil.redirectURL(frwString, request, response);
        return null;
	}

    /**
     * Flattens the first row of every table in the DataObject into the caller's hashtable, using
     * "Table__COLUMN" keys, and returns that same hashtable. Null values become "--".
     * DataAccessException is rethrown as SyMException 1001 and any other failure as 1002.
     */
    public Hashtable getHashFromDO(DataObject dataObject,Hashtable detailHash) throws SyMException
    {
        try
        {
            List tableList=dataObject.getTableNames();
            for(int i=0;i<tableList.size();i++)
            {
                String tableName=(String)tableList.get(i);
                // Only the first row of each table is read; further rows of the same table are
                // ignored.
                Row row=dataObject.getFirstRow(tableName);
                List columnList=row.getColumns();
                for(int j=0;j<columnList.size();j++)
                {
                    String columnName=(String)columnList.get(j);
                    Object obj=row.get(columnName);
									// The key is qualified before the comparison below, so the
									// check uses the "DCTemplate__" prefixed form.
									columnName=tableName+"__"+columnName;
                    // Template name and description are stored as message keys and resolved
                    // through I18N. For example, a key "x.name" is stored under
                    // "DCTemplate__TEMPLATE_NAME" as the localized text. A null value here throws
                    // and is rethrown as 1002.
                    if(columnName.equals("DCTemplate__TEMPLATE_DESC") || columnName.equals("DCTemplate__TEMPLATE_NAME"))
                    {
                    	obj = I18N.getMsg(obj.toString()); 
                    }
									if(obj!=null)
									{
									    detailHash.put(columnName,obj);
									}
									else
									{
									    detailHash.put(columnName,"--");
	                      }
	              }
	        }
	        return detailHash;
	    
	   		}
	    	catch(DataAccessException exp)
	    	{
	        logger.log(Level.WARNING,"DataAccessException while creating hash from dataObject...",exp);
	        throw new SyMException(1001, exp);
	    	}
        catch (Exception exp)
        {
            logger.log(Level.WARNING,"Exception while creating hash from dataObject...",exp);
            throw new SyMException(1002, exp);
        
		}
   	}
	/**
	 * Classifies a collection by flags with a fixed priority: single config, then config
	 * collection, then tools, else "unknown". For example, IS_SINGLE_CONFIG false,
	 * IS_CONFIG_COLLECTION false and a tools collection give "system_tools".
	 */
	private String getOperationType(long collectionID) throws SyMException
    {
        boolean isSingleConfig=false;
        boolean isConfigCollection=true;
        
        try
        {
            DataObject collectionDO=CollectionUtil.getCollection(Long.valueOf(collectionID));
            Row collectionRow=collectionDO.getRow("Collection");
            isSingleConfig=(Boolean)collectionRow.get("IS_SINGLE_CONFIG");
            isConfigCollection=(Boolean)collectionRow.get("IS_CONFIG_COLLECTION");
    	}
    	catch(DataAccessException ex)
    	{
        logger.log(Level.WARNING,"Caught exception while populating formbean during configuration modification...",ex);
        throw new SyMException(1001,ex);
    	}
    	// The checks run only after both flags are read; a null flag would already have failed on
    	// unboxing inside the try, which catches only DataAccessException.
    	if(isSingleConfig)
    	{
        return "single_config";
    	}

    	if(isConfigCollection)
    	{
        return "collection";
    	}
    	boolean isToolsCollection=CollectionUtil.isToolsCollection(collectionID);
    	if(isToolsCollection)
    	{
        return "system_tools";
    	}
    	return "unknown";
	}
	
	/**
	 * Loads all tag rows for one template, sorted ascending by the raw TAG_NAME key, and joins
	 * their localized names with ", ", so tags "a" and "b" give "A, B" in localized form. On any
	 * error it logs and returns whatever was joined so far, possibly "".
	 */
	private static String getTagsForTemplate(long templateID){
		String tagName = "";
		try{
			String baseTableName = "DCTemplateTag";
		    Table baseTable = Table.getTable(baseTableName);
		    SelectQuery query = new SelectQueryImpl(baseTable);
		    Column resCol = Column.getColumn("DCTemplateTag","TEMPLATE_ID");
		    Criteria cri = new Criteria(resCol,Long.valueOf(templateID),QueryConstants.EQUAL);
		    query.setCriteria(cri);
		    query.addSelectColumn(new Column(null, "*"));
		    Column selCol = Column.getColumn("DCTemplateTag","TAG_NAME");
	    	SortColumn sortCol = new SortColumn(selCol,true);
	    	query.addSortColumn(sortCol);
	    	DataObject TagDO = SyMUtil.getPersistence().get(query);
	    	Iterator tagRows = TagDO.getRows("DCTemplateTag");
	    	
	    	// Tracks whether a tag has been written yet, so the first one gets no leading
	    	// separator.
	    	int count = 0;
	    	while(tagRows.hasNext()){
				Row row = (Row)tagRows.next();
				if(count == 0){
					tagName = I18N.getMsg(row.get("TAG_NAME").toString());
				}else{
					tagName = tagName+", "+I18N.getMsg((String)row.get("TAG_NAME"));
				}
				count += 1;
		    }
		}catch(Exception ex){
            logger.log(Level.WARNING,"Caught exception while getting template tag names...",ex);
		}
		return tagName;
	}

	/**
	 * Puts the distinct tag names of every template on the request as a list of hashtables:
	 * "tag_key" holds the raw key and "tag_name" its localized text. It runs the query on a raw
	 * connection from RelationalAPI and sets the attributes only when the query completes.
	 */
	public static void getTemplateTagList(HttpServletRequest request) 
	{
		 		List tagList = new ArrayList();
				String baseTableName = "DCTemplateTag";			    
			    Table baseTable = Table.getTable(baseTableName);
			    SelectQuery query = new SelectQueryImpl(baseTable);
			    
			    Column selCol = new Column("DCTemplateTag","TAG_NAME");
			    // distinct() returns a new column, so the result is assigned back before it is
			    // used for selection and sorting.
			    selCol = selCol.distinct();
			    query.addSelectColumn(selCol);
			    SortColumn sortCol = new SortColumn(selCol,true);
			    query.addSortColumn(sortCol);
			    RelationalAPI relapi = RelationalAPI.getInstance();
			    Connection conn = null;			    
			    try
			    {
			        conn = relapi.getConnection();
			        DataSet ds = relapi.executeQuery(query, conn);			        
			        while(ds.next())
			        {
				       // Data set columns are 1-based, so index 1 is the only selected column, the
				       // distinct tag name. Null tag names are skipped.
				       Object value = ds.getValue(1);				       
				       if(value != null)
				       {
				       	Hashtable tags = new Hashtable();
				       	tags.put("tag_key", value);
				       	value = (Object)(I18N.getMsg(value.toString()));				       	
				       	tags.put("tag_name", value);
				       	tagList.add(tags);
				       }     
			        }
			        // The length is set together with the list, so a page can test for "no tags"
			        // without reading the list.
			        request.setAttribute("tagListLen", tagList.size());
			        request.setAttribute("tagList", tagList);
			       	    
				    // The data set is closed only on the success path, while the connection is
				    // closed in the finally block for every outcome.
				    ds.close();
				   
			    }
				    catch(QueryConstructionException ex)
				    {
			        logger.log(Level.WARNING,"Caught exception while populating template tag names...",ex);
				    }
				    catch(SQLException ex)
				    {
			        logger.log(Level.WARNING,"Caught exception while populating template tag names...",ex);
				    }
				    catch(Exception ex)
				    {
			        logger.log(Level.WARNING,"Caught exception while populating template tag names...",ex);
				    }
				    finally
				    {
				    		try
						    {
					        // conn stays null if getConnection failed, so the null check keeps
					        // close from being called in that case.
					        if(conn != null)
						      {
					        		conn.close();
						      }     
						    }
						    catch(Exception ex)
						    {
						        logger.log(Level.WARNING,"Caught exception while populating template tag names...",ex);
			        }
					  }
	}
	
	
/**
 * Takes the module config from the mapping and delegates to the ModuleConfig overload.
 */
public static void setConfigValues(long collectionID,HttpServletRequest request,ActionMapping mapping,long templateID) throws SyMException
    {
    	ModuleConfig moduleConfig = mapping.getModuleConfig();
    	setConfigValues(collectionID,request,moduleConfig,templateID);
    }
	
    /**
     * Populates the configuration forms from the configuration DOs
     * of the given collection ID and stores them in the session.
     */
    public static void setConfigValues(long collectionID,HttpServletRequest request,ModuleConfig moduleconfig,long templateID) throws SyMException
    {
    	
    	// The configuration DOs drive the per-configuration loop. Both dynamic forms are looked up
    	// from the module config by name, and multipleConfigForm collects everything before it
    	// goes into the session.
    	List configDOs=ConfigUtil.getConfigurations(Long.valueOf(collectionID));
    	List configList=new ArrayList();
    	Properties configProps=new Properties();
    	DynaActionForm multipleConfigForm=SYMConfigUtil.getDynaActionForm(moduleconfig,"MULTIPLE_CONFIG");
    	DynaActionForm collectionDynaForm=SYMConfigUtil.getDynaActionForm(moduleconfig,"CONFIGURATION_LIST");
        boolean isSingleConfig=false;
        boolean isConfigCollection=true;
        DataObject collectionDO=null;
        Integer applyAlways=null;
        // Evaluated outside the try blocks, so a failure here propagates directly rather than as
        // SyMException 1001.
        boolean isToolsCollection=CollectionUtil.isToolsCollection(collectionID);
        try
        {
            collectionDO=CollectionUtil.getCollection(Long.valueOf(collectionID));
            Row collectionRow = collectionDO.getRow("Collection");
            isSingleConfig=(Boolean)collectionDO.getFirstValue("Collection","IS_SINGLE_CONFIG");
            Boolean isConfigColl=(Boolean)collectionDO.getFirstValue("Collection","IS_CONFIG_COLLECTION");
            isConfigCollection=isConfigColl;
            multipleConfigForm.set("IS_CONFIG_COLLECTION",Boolean.TRUE);
            multipleConfigForm.set("IS_TOOLS",isToolsCollection);
            applyAlways = (Integer)collectionRow.get("APPLY_TYPE");
            		
            // A single config takes the next number from the global "configuration-suffix"
            // parameter: a stored "7" becomes "MyConfiguration8", and "8" is written back. The
            // second block below replaces LABEL with COLLECTION_NAME, but the stored counter stays
            // advanced. A non-numeric value is rethrown as SyMException 1001.
            if(isSingleConfig ) {
               		 
               		 String configurationSuffix  = SyMUtil.getSyMParameter("configuration-suffix");
               		 int suffixInt = Integer.parseInt(configurationSuffix);
               		 suffixInt++;
               		 SyMUtil.updateSyMParameter("configuration-suffix", suffixInt+"");
               		 multipleConfigForm.set("LABEL","MyConfiguration"+suffixInt); //temp name for configuration
               		
               	 }
            else if(!isSingleConfig){
               
               	 // Config collections use "collection-suffix" in the same way, and tools
               	 // collections take a number from ToolsUtil and mark the form as not a config
               	 // collection. A non-config, non-tools collection gets no label, and
               	 // IS_CONFIG_COLLECTION stays TRUE.
               	 if(isConfigCollection){
               	 	String collectionSuffix  = SyMUtil.getSyMParameter("collection-suffix");
               	 	int suffixInt = Integer.parseInt(collectionSuffix);
               	 	suffixInt++;
               	 	SyMUtil.updateSyMParameter("collection-suffix",suffixInt+"");
               	 	
               	 	multipleConfigForm.set("LABEL","MyCollection"+suffixInt); //temp name for collection
               	 }
               	 else if(!isConfigCollection && isToolsCollection){
               	 	long suffixLong = ToolsUtil.getNextSequenceValue();
               	 	multipleConfigForm.set("IS_CONFIG_COLLECTION",Boolean.FALSE);
               	 	
               	 	multipleConfigForm.set("LABEL","MyTask"+suffixLong); //temp name for task
               	 }
            }
            // "--" is the placeholder for no description. When the "template" parameter is "true",
            // the localized TEMPLATE_DESC from the DCTemplate row of the same DO is used, and
            // TEMPLATE_TYPE is set to templateID. The second block sets DESCRIPTION again from the
            // collection row whenever that is not "--".
            String description=(String)collectionRow.get("DESCRIPTION");
            if(!description.equals("--"))
            {
            	String isTemplate = request.getParameter("template");
                if((isTemplate != null) && (isTemplate.equals("true")))
            	{
            		Row templateRow = collectionDO.getRow("DCTemplate");
            		description = I18N.getMsg((String)templateRow.get("TEMPLATE_DESC"));
            		multipleConfigForm.set("TEMPLATE_TYPE",templateID);
            	}
		        multipleConfigForm.set("DESCRIPTION",description);
			}
		    multipleConfigForm.set("IS_SINGLE_CONFIG",collectionRow.get("IS_SINGLE_CONFIG"));
		}
		catch(Exception ex)
		{
		    logger.log(Level.WARNING,"Caught exception while populating formbean during configuration modification...",ex);
		    throw new SyMException(1001,ex);
		}
		    
		// The wizard step list of a collection always starts with the "addConfigList" step.
		if(!isSingleConfig)
		{
		    configProps.setProperty("NAME","addConfigList");
		    configList.add(configProps);
		}
		// -1 marks retry values not yet loaded. They are filled from a CollectionRetry row if one
		// exists; otherwise the loop fills them with defaults.
		Boolean enableRetry=Boolean.FALSE;
		int noOfRetries=-1;
		int refreshMinRetry=-1;
		int logonStartupMinRetry=-1;
		try
		{
		    Row collectionRow = collectionDO.getRow("Collection");
		    Integer platformID=(Integer)collectionRow.get("PLATFORM_ID");
		    multipleConfigForm.set("LABEL",collectionRow.get("COLLECTION_NAME"));
		    String description=(String)collectionRow.get("DESCRIPTION");
		    applyAlways = (Integer)collectionRow.get("APPLY_TYPE");
										
		    if(!description.equals("--"))
		        multipleConfigForm.set("DESCRIPTION",description);
		    multipleConfigForm.set("IS_SINGLE_CONFIG",collectionRow.get("IS_SINGLE_CONFIG"));
		    multipleConfigForm.set("PLATFORM_ID",(Integer)collectionRow.get("PLATFORM_ID"));
		    multipleConfigForm.set("APPLY_ALWAYS",applyAlways);
		    Long loginID = SYMClientUtil.getLoginId(request);
		    // The flag is only ever set to TRUE; otherwise the form's own default stays.
		    boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
		    if(isTechMappedWithCG)
		    {
      multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
		    }
        
		    // CollectionRetry is optional in the collection DO, so the table is tested before a
		    // row is fetched.
		    if(collectionDO.containsTable("CollectionRetry"))
		    {
		        Row collectionRetryRow = collectionDO.getRow("CollectionRetry");
		        if(collectionRetryRow != null){
		            enableRetry = (Boolean) collectionRetryRow.get("ENABLE_RETRY");
		            noOfRetries = (Integer) collectionRetryRow.get("NO_OF_RETRIES");
		            refreshMinRetry=(Integer) collectionRetryRow.get("REFRESH_MIN_RETRY");
		            logonStartupMinRetry=(Integer) collectionRetryRow.get("LOGON_STARTUP_MIN_RETRY");
		        }
		    }
		}
		catch(DataAccessException ex)
		{
		        logger.log(Level.WARNING,"Caught exception while populating formbean during configuration modification...",ex);
		        throw new SyMException(1001,ex);
		}
		// patchForm has one extra slot, because index 0 holds a blank bean and configuration i's
		// bean goes to i+1. swPackForm gets the extra slot only when there are several DOs: with 1
		// DO it has length 1 and the bean sits at 0, while with 3 DOs it has length 4, a blank at
		// 0 and beans at i+1.
		DynaActionForm[] patchForm =new DynaActionForm[configDOs.size() + 1];
		DynaActionForm[] swPackForm = null;
		int configDOSize =  configDOs.size(); 
		if(configDOSize > 1){
			swPackForm = new DynaActionForm[configDOSize + 1];
		}
		else{
			swPackForm = new DynaActionForm[configDOSize];
		}
		int patchSize = 0;
		String configName="";
		String config_Type = "User";

		for(int i=0;i<configDOs.size();i++)
		{
				
				DataObject configDO = (DataObject)configDOs.get(i);
				// Any failure for one configuration is rethrown as SyMException 1001 and ends the
				// method before the session attributes are written.
				try{
								Row configDataRow=configDO.getRow("ConfigData");
								Integer configID=(Integer)configDataRow.get("CONFIG_ID");
								Long configDataID=(Long)configDataRow.get("CONFIG_DATA_ID");
				        int configType=(Integer)configDataRow.get("CONFIG_TYPE");
				        // CONFIG_TYPE is reset to "User" on each pass and set to "Computer" only
				        // for type 1, so the last configuration's type wins.
				        multipleConfigForm.set("CONFIG_TYPE","User");
				        if(configType == 1){
				        	config_Type = "Computer";
				        	multipleConfigForm.set("CONFIG_TYPE","Computer");
				        }
								configName=SYMConfigUtil.getConfigName(configID);
				        configProps=ConfigUtil.getConfigurationParams(configID);
				        request.setAttribute("configName",configName);			        	        
				        // Patch configurations switch the selected tab. The chain below picks the
				        // tree element, and the patch kinds also load the applicable patch report
				        // details.
				        if(configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL") )
			          	request.setAttribute("selectedTab","PatchMgmt");
				        if(configName.equals("FIREWALL")){
				        	request.setAttribute("isFirewallConfig", "true");
				        }					          
				        if(configName.equals("SECURITY_POLICIES")){
				        	if(configType == 1){
				        		request.setAttribute("policyCategory", SYMConfigUtil.getSecPolicyCategory("Computer"));
				        	}
				        	else if(configType == 2){
				        		request.setAttribute("policyCategory", SYMConfigUtil.getSecPolicyCategory("User"));
				        	}
				        }
				        if(configName.equals("SERVICE"))
			          	request.setAttribute("serviceDetailsJSON",SYMConfigUtil.getServiceDetailsJSON());
			        // Windows installers split the tree element by configuration type, 1 for
			        // computer and anything else for user. The Mac and Linux installers always use
			        // the computer element.
			        if(configName.equals("WINDOWS_INSTALLER"))
			        {
			        	if(configType == 1){
				          request.setAttribute("selectedTreeElem", "WinInstComputer");
				          }
				        else{
				          request.setAttribute("selectedTreeElem", "WinInstUser");
				          }
			     	}
			     	else if(configName.equals("MAC_INSTALLER"))
			     	    request.setAttribute("selectedTreeElem", "MacInstComputer");
			     	else if(configName.equals("LINUX_INSTALLER"))
			     	    request.setAttribute("selectedTreeElem", "LinuxInstComputer");
				    else if (configName.equals("PATCH_INSTALL")){
								     	    PatchUtil patchUtil=PatchUtil.getInstance();
				     	    request.setAttribute("applicablePatchesCount",patchUtil.getPatchReportDetails());
				     	    request.setAttribute("selectedTreeElem", "installPatch");
				     	}				     	    
				    else if (configName.equals("PATCH_UNINSTALL")){
				     	    PatchUtil patchUtil=PatchUtil.getInstance();
				     	    request.setAttribute("applicablePatchesCount",patchUtil.getPatchReportDetails());
				     	    request.setAttribute("selectedTreeElem", "uninstallPatch");
				     	}	
				    else if (configName.equals("MAC_PATCH_INSTALL")){
				     	    PatchUtil patchUtil=PatchUtil.getInstance();
				     	    request.setAttribute("applicablePatchesCount",patchUtil.getPatchReportDetails());
				     	    request.setAttribute("selectedTreeElem", "installMacPatch");
				     	}

					else if(configName.equals("LINUX_PATCH_INSTALL")){
							request.setAttribute("applicablePatchesCount",PatchUtil.getInstance().getPatchReportDetails());
							request.setAttribute("selectedTreeElem", "installLinuxPatch");
							}
					else if(configName.equals("SERVICEPACK_INSTALL")){
				     	PatchUtil patchUtil=PatchUtil.getInstance();
				     	request.setAttribute("applicablePatchesCount",patchUtil.getPatchReportDetails());
				     	request.setAttribute("selectedTreeElem", "installServicePack");
				     	}
				    else if(configName.equals("SECURE_USB")){
				    	// Opening a SECURE_USB configuration rebuilds its draft table for this
				    	// config data id.
				    	USBConfigUtil.getInstance().recreateDraftTable(configDataID);
				     	}
				     else if(configName.equals("FILE_FOLDER")){
								 ConfigurationUtil.getInstance().getFFSrcDetailsList(configDO,request);
								}
				    SYMConfigUtil.setCredentialsInRequest(request);
		            // In a collection, each configuration becomes a wizard step with its
		            // parameters and is flagged on CONFIGURATION_LIST, except SCHEDULER in
		            // non-config collections. A single config instead sets CURRENT_CONFIG, its
		            // parameters and a quick note keyed "<CONFIG_TYPE>_<configName>".
		            if(!isSingleConfig){
		            	if((!isConfigCollection)&&(configName.equals("SCHEDULER"))){
										//Scheduler is not listed for non-config collections
		            	}
		            	else{
		                collectionDynaForm.set(configName,true);
		                configProps.setProperty("NAME",configName);
		                configList.add(configProps);
		                // The -1 test means these collection defaults of 2 retries and 1 and 1
		                // minutes apply only once, and only when no CollectionRetry row was
		                // loaded.
		                if(noOfRetries == -1){
		                    noOfRetries = 2;
		                    refreshMinRetry = 1;
		                    logonStartupMinRetry = 1;
		                }
		            	}
		            }
		            else{
		                multipleConfigForm.set("CURRENT_CONFIG",configName);
		                request.setAttribute("configParams",configProps);
		                request.setAttribute("QUICK_NOTE",SYMConfigUtil.getQuickNote(multipleConfigForm.get("CONFIG_TYPE")+"_"+configName));
		                if(noOfRetries == -1){
		                    // These come from the configuration parameters with get rather than
		                    // getProperty, so the stored values must be Integer objects for the
		                    // casts to succeed.
		                    noOfRetries = (Integer)configProps.get("DEFAULT_RETRY_COUNT");
		                    refreshMinRetry = (Integer)configProps.get("REFRESH_MIN_RETRY");
		                    logonStartupMinRetry = (Integer)configProps.get("LOGON_STARTUP_MIN_RETRY")	;
		              }
		            }
		            multipleConfigForm.set("ENABLE_RETRY",enableRetry);
		            multipleConfigForm.set("NO_OF_RETRIES",noOfRetries);
		            // Both minute-retry switches are off when retry is disabled or when APPLY_TYPE
		            // is 2; otherwise both are on. For example, retry enabled with APPLY_TYPE 1
		            // sets both to TRUE.
		            if(enableRetry == false){
		                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY",Boolean.FALSE);
		                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY",Boolean.FALSE);
		            }
		            else if(applyAlways != null && applyAlways == 2){
		                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY",Boolean.FALSE);
		                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY",Boolean.FALSE);
		            }
		            else {
		                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY",Boolean.TRUE);
		                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY",Boolean.TRUE);
		            }
		            multipleConfigForm.set("REFRESH_MIN_RETRY",refreshMinRetry);
		            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY",logonStartupMinRetry);
		            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(moduleconfig,configName);
		            FormBeanIfc formClass = (FormBeanIfc)dynaForm;
			        //Notification include
					String email = "";
					new AlertsUtil();
					// With stored "config-alert" settings, notification is enabled with their
					// period and days. An empty stored address falls back to the current user's
					// contact email. Without settings, the user's email is shown and notification
					// is disabled.
					DataObject alertDO = AlertsUtil.getAlertSettingDO("config-alert",collectionID);
			        if(alertDO != null && alertDO.isEmpty() == false)
			        {
			            Row alertRow = alertDO.getRow("AlertSettings");
								email = (String)alertRow.get("EMAIL_ADDR");
								if(email!=null && email.equals("")){
									Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
								   	Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
				                email = contactInfoProp.getProperty("EMAIL_ID");
								}
								multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
								multipleConfigForm.set("EMAIL_DURATION",(Integer)alertRow.get("PERIODIC_TIME"));
								multipleConfigForm.set("EMAIL_ENABLED_DAYS",(Integer)alertRow.get("ENABLED_DAYS"));
								multipleConfigForm.set("EMAIL",email);
			        }
			        else
			        {
								Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
							   	Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
				             email = contactInfoProp.getProperty("EMAIL_ID");
				             multipleConfigForm.set("EMAIL",email);
				             multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
			        }
					
					// Stored as the strings "true" and "false" for the page, with "true" when no
					// mail server is configured.
					String mailServerNotConfigured="true";
			        boolean ismailServerConfigured =  ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			        if(ismailServerConfigured){
						mailServerNotConfigured="false";
			        }
			        request.setAttribute("MAIL_SERVER_NOT_CONFIGURED",mailServerNotConfigured);
					DynaActionForm [] multiFormBean;
						// These configs are populated from all the config DOs of the collection at once
						if(configName.equals("NETWORKSHARES_OSX") || configName.equals("LOGINITEMS_OSX") || configName.equals("FONTS_OSX") || configName.equals("WEBCLIPS_OSX") ){
							// All DOs are run through this configuration's form class, and only
							// the first bean of each result is kept. A null result from any DO
							// throws here and is rethrown as 1001.
							multiFormBean = new DynaActionForm[configDOs.size()];
							for(int l=0;l<configDOs.size();l++){
								DynaActionForm[] formBean=formClass.populateDynaForm((DataObject) configDOs.get(l),multipleConfigForm);
								multiFormBean[l] = formBean[0];
								// Setting the outer index to the last DO index makes the outer
								// loop end after this pass. For example, with 3 DOs and FONTS_OSX
								// first, i becomes 2 and then 3 after increment.
								i=l;
							}
						}
						else{
				            multiFormBean=formClass.populateDynaForm(configDO,multipleConfigForm);	
						}
		            
											// A "clone" request attribute and a "template"
											// parameter equal to "true" both run the beans through
											// the same config data item id removal. For
											// FILE_BACKUP, the pair ids are removed as well.
											if (request.getAttribute("clone") != null) {
													SYMConfigUtil.removeConfigDataItemIDForCloneConfig(multiFormBean, request,configName);
													if(configName.equals("FILE_BACKUP")){
														SYMConfigUtil
																.removepairIDForCloneFileBackupConfig(multiFormBean);
													}
												}
											
											if((request.getParameter("template") != null)){
												String dcTemplate = request.getParameter("template");
												if(dcTemplate.equals("true")){
													SYMConfigUtil.removeConfigDataItemIDForCloneConfig(multiFormBean, request,configName);
													if(configName.equals("FILE_BACKUP")){
														SYMConfigUtil.removepairIDForCloneFileBackupConfig(multiFormBean);
													}
												}
											}
		            // With no beans, a single freshly initialized bean is stored and _COUNT is 0.
		            if(multiFormBean==null){
		                DynaActionForm[] configForm=new DynaActionForm[1];		                
	                    multipleConfigForm.set(configName+"_COUNT",0);
	                    configForm[0]=SYMConfigUtil.getDynaActionForm(moduleconfig,configName);
	                    configForm[0]=formClass.initializeBean();
	                    multipleConfigForm.set(configName,configForm);
		            }
		            else{
		                int size=multiFormBean.length;
		                DynaActionForm[] configForm;
		                ArrayList<String> singleConfigNamesList = new ArrayList<String>();
		                singleConfigNamesList.add("SECURITY_POLICIES");
		                singleConfigNamesList.add("NETWORKSHARES_OSX");
		                singleConfigNamesList.add("LOGINITEMS_OSX");
		                singleConfigNamesList.add("FONTS_OSX");
		                singleConfigNamesList.add("WEBCLIPS_OSX");
		                singleConfigNamesList.add("FIREWALL");
		                singleConfigNamesList.add("WIRELESS");
		                // Results of size 0 or 1 choose an array shape by configuration kind.
		                // Larger results always get a blank bean at index 0 followed by every
		                // returned bean.
		                if(size==0 || size == 1){
		                    if(size != 0 && (configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER") || configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("SERVICEPACK_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))){
					                	
					                	// For a deployment configuration with one bean, a mapped
					                	// deployment template supplies the template id, name and
					                	// owning user. Without a mapping, the collection's reboot,
					                	// progress and window rows are used instead.
					                	DataObject collToTemplateDO = SYMConfigUtil.getCollToTemplateDO(collectionID);
					                	if(!collToTemplateDO.isEmpty()){
					                		Row r = collToTemplateDO.getRow("CollnToDeployTemplate");
					                		Long templateId = (Long)r.get("TEMPLATE_ID");											
					    		            multipleConfigForm.set("TEMPLATE_ID",templateId);
					    		            String tempName = new DeploymentTemplateHandler().getTemplateName(templateId);
					    		            multipleConfigForm.set("TEMPLATE_NAME",tempName);
					    		            Long userId = new DeploymentTemplateHandler().getTemplateUser(templateId);
					    		            multipleConfigForm.set("USER_ID",userId);
					    		        	}
					    		        else{
					    		           // Reboot settings are copied only when a RebootPolicy
					    		           // row exists for the collection.
					    		           DataObject rebootDO = SYMConfigUtil.getRebootDO(collectionID);
									                if(!rebootDO.isEmpty()){
									                    Row r = rebootDO.getRow("RebootPolicy");
									                    multipleConfigForm.set("REBOOT_REQUIRED",r.get("REBOOT"));
									                    multipleConfigForm.set("EXCLUDE_SERVER",r.get("EXCLUDE_SERVER"));
									                    Integer tempTime = (Integer)r.get("REBOOTTIME");
									                    multipleConfigForm.set("REBOOT_TIME",tempTime);
									                    multipleConfigForm.set("REBOOT_MESSAGE",r.get("MESSAGE"));
									                }
												DataObject configProgressDO = SYMConfigUtil.getConfigProgressDO(collectionID);
							                    if(configProgressDO.size("CollectionSettings")>0){					                    	
													Row r = configProgressDO.getRow("CollectionSettings");
													multipleConfigForm.set("SHOW_PROGRESS",r.get("SHOW_PROGRESS"));		            		
													multipleConfigForm.set("SKIP_COLLECTION",r.get("SKIP_COLLECTION"));
													// The seconds value is scaled to milliseconds as in
													// showTemplate. SKIP_COLL_TIME "1" tells the form
													// that a skip time exists, and no such flag is set
													// when the value is -1.
													long datetime = ((Long)r.get("SKIP_TILL_TIME"));
													if(datetime != -1){
														datetime = datetime * 1000;  
														String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss");
				                        	            multipleConfigForm.set("SKIP_COLL_TIME", "1");
				                        	      		String result[] = date_time.split(" ");
				                        	      		multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
				                        	      		multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
													}
							                    }
	                        	      	
		                        	      	// With no window row, the window defaults to the full
		                        	      	// day, "00:00:00" to "23:59:59".
		                        	      	DataObject configWindowDO = SYMConfigUtil.getConfigWindowDO(collectionID);
		        						    String windowStartTime = "00:00:00";
		        						    String windowStopTime = "23:59:59";
		        						    if(configWindowDO.size("CollectionExecWindow")>0){
		        							 	Row r = configWindowDO.getRow("CollectionExecWindow");
		        							 	windowStartTime = (String)r.get("WINDOW_START_TIME");
		        							 	windowStopTime = (String)r.get("WINDOW_END_TIME");
		        							}
			        	      	            multipleConfigForm.set("WINDOW_START_TIME", windowStartTime);
			        	      	            multipleConfigForm.set("WINDOW_STOP_TIME", windowStopTime);
					    		        }
			        	      		SYMConfigUtil.populateActivePeriodSettings(multipleConfigForm, collectionID);
		        	      		} 	
		                        // Installers use the shared swPackForm. With several DOs there is
		                        // a blank bean at 0, the bean goes at i+1, and _COUNT is the DO
		                        // total. With one DO the bean goes at index 0 and _COUNT is 0.
		                        // configForm is allocated but not what gets stored for installers.
		                        if((configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER") ) && size != 0){		                                      			
		                        	configForm = new DynaActionForm[2];
		                        	if(configDOSize > 1){
		                        		swPackForm[0] = SYMConfigUtil.getDynaActionForm(moduleconfig,configName);
		                        		swPackForm[0] = formClass.initializeBean();
		                        		int len = i+1;
		                        		System.arraycopy(multiFormBean,0,swPackForm,len,size);
		                        		multipleConfigForm.set(configName+"_COUNT",configDOs.size());
		                        	}
		                        	else{
		                        		int len = i;
		                        		System.arraycopy(multiFormBean,0,swPackForm,len,size);
		                               	multipleConfigForm.set(configName+"_COUNT",0);
		                        	}
						            String swStoreChange = SyMUtil.getSyMParameter("swrepository_temp");
						            // Any stored "swrepository_temp" parameter, whatever its
						            // value, sets isHTTPChanged on the request.
						            if(swStoreChange != null){
						               request.setAttribute("isHTTPChanged","true");
						            }
		                         }
		                        else if((configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))&& size != 0){	
		                        	// Patch configurations always put a blank bean at 0 and this
		                        	// bean at i+1 in the shared patchForm, and _COUNT is the total
		                        	// number of DOs.
		                        	configForm = new DynaActionForm[2];
		                        	patchForm[0] = SYMConfigUtil.getDynaActionForm(moduleconfig,configName);
		                        	patchForm[0] = formClass.initializeBean();
		                        	int len = i+1;
		                        	System.arraycopy(multiFormBean,0,patchForm,len,size);
		                        	multipleConfigForm.set(configName+"_COUNT",configDOs.size());
		                        }
		                       else if(configName.equals("SERVICEPACK_INSTALL") && size!=0){
		                        	// A service pack keeps a one-slot array with _COUNT 0; the
		                        	// bean is placed at index 0 below.
		                        	configForm = new DynaActionForm[1];
		                        	multipleConfigForm.set(configName+"_COUNT",0);
		                        }
		                       else if(singleConfigNamesList.contains(configName) && size != 0){
		                        	// The listed single-bean kinds get length size+1 and _COUNT
		                        	// size: for size 1, a blank bean at 0 and the result at 1.
		                        	configForm = new DynaActionForm[size+1];
		                        	multipleConfigForm.set(configName+"_COUNT",size);
		                        }
		                        else{
		                        	// Remaining size-0 or size-1 cases get one slot and _COUNT 0.
		                        	configForm = new DynaActionForm[1];
		                        	multipleConfigForm.set(configName+"_COUNT",0);
		                        }		                            	    
		                }
		                else{
		                	// For example, size 3 gives an array of length 4 and _COUNT 3, with
		                	// the beans copied from index 1.
		                	configForm=new DynaActionForm[size+1];
		                    multipleConfigForm.set(configName+"_COUNT",size);
		                }
		                // For size 1, the listed kinds keep a blank bean first. Every other kind
		                // stores the returned bean directly at index 0.
		                if(size==1){
			                if(singleConfigNamesList.contains(configName) && size != 0){
			                	configForm[1]=multiFormBean[0];
			                    configForm[0]=SYMConfigUtil.getDynaActionForm(moduleconfig,configName);
			                    configForm[0]=formClass.initializeBean();
			                }
			                
			                else{
			                    configForm[0]=multiFormBean[0];
			                }
		                
                }
		                else{
                    // For size 0 or above 1, index 0 always holds an initialized blank bean. For
                    // size 0 nothing else is copied.
                    configForm[0]=SYMConfigUtil.getDynaActionForm(moduleconfig, configName);
                    configForm[0]=formClass.initializeBean();
                    if(size == 0){
                    }
                    else
                    	System.arraycopy(multiFormBean, 0, configForm, 1, size);
                    }
                 // Installer and patch names store the shared arrays, which collect beans across
                 // passes; every other name stores the array built for this pass.
                 if((configName.equals("WINDOWS_INSTALLER") || configName.equals("MAC_INSTALLER") || configName.equals("LINUX_INSTALLER")))
			            multipleConfigForm.set(configName,swPackForm);
			            else if(configName.equals("PATCH_INSTALL") || configName.equals("PATCH_UNINSTALL") || configName.equals("MAC_PATCH_INSTALL") || configName.equals("LINUX_PATCH_INSTALL"))
			            multipleConfigForm.set(configName,patchForm);
			            else
			            multipleConfigForm.set(configName,configForm);
		                }
		            }
		            catch(Exception ex)
		            {
		              logger.log(Level.WARNING,"Caught exception while populating formbean during configuration modification...",ex);
		              throw new SyMException(1001,ex);
		            }
		}
		// Closes a collection's step list. For example, a tools collection with configurations A
		// and B gives addConfigList, A, B, target, scheduler, summary.
		if(!isSingleConfig)
		{
		    DynaActionForm[] configurationList=new DynaActionForm[1];
		    configurationList[0]=collectionDynaForm;
		    multipleConfigForm.set("CONFIGURATION_LIST",configurationList);
		    configProps=new Properties();
		    configProps.setProperty("NAME","target");
		    configList.add(configProps);
		    if(isToolsCollection)
		    {
            configProps=new Properties();
            configProps.setProperty("NAME","scheduler");
            configList.add(configProps);
		    }
		    configProps=new Properties();
		    configProps.setProperty("NAME","summary");
		    configList.add(configProps);
		}

		String serverName="";
		int serverType=1;
		boolean isBranch = false;

		// Only the first server environment is used
		TreeMap somEnvObjects = new TreeMap();
		// The TreeMap orders environments by name, so the one used is the lowest key. An empty map
		// leaves server_env unset on the request.
		somEnvObjects = BrowserUtil.getSOMEnvObject(somEnvObjects);
		request.setAttribute("SOMObject",somEnvObjects);
		Iterator itr = somEnvObjects.entrySet().iterator();
		int temp = 0;
		while (itr.hasNext())
		{
			Map.Entry entry = (Map.Entry) itr.next();
			String envName = (String) entry.getKey();
			String envType = (String) entry.getValue();
			String server_env = envName + ";" + envType;
			if(temp!= 0)
			{
				break;
			}
			
			Properties prop = new Properties();
			prop = ConfigurationUtil.getInstance().setServerEnvProp(prop, server_env);
			serverName = (String)prop.get("serverEnvName");
			serverType=(Integer)prop.get("serverEnvType");
			isBranch = (Boolean)prop.get("isBranch");
			logger.log(Level.INFO, "server env in forwardtosameconfig INIT : "+server_env);
			request.setAttribute("server_env",server_env);
			temp++;
		}
		
		// Default retry settings for collections
        try
        {
            // For collections, these defaults run after the loop and replace any retry values the
            // loop copied from a CollectionRetry row; for example, a stored 5 retries shows as 2.
            if(!isSingleConfig){
            	multipleConfigForm.set("ENABLE_RETRY",Boolean.FALSE);
            	multipleConfigForm.set("NO_OF_RETRIES",2);
            	multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY",Boolean.FALSE);
            	multipleConfigForm.set("REFRESH_MIN_RETRY",1);
            	multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY",Boolean.FALSE);
            	multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY",1);
			}
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        

        // These session attributes are what the wizard reads next. configList and step 0 are set
        // only for collections, because a single config has no step list.
        request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
		request.getSession().setAttribute("collectionID",collectionID);
		request.getSession().setAttribute("action","add");
		if(!isSingleConfig)
		{
		    request.getSession().setAttribute("configList",configList);
		    request.getSession().setAttribute("currentStepNo",Integer.valueOf(0));
		}
	    }
	 /**
	  * Writes, as JSON under "configListObj", the configurations for a platform and configuration
	  * type. OS_Platform must be an integer. On any error the exception is logged, no body is
	  * written, and null is returned.
	  */
	 public ActionForward getConfigurationList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
			try{
			    String configType = request.getParameter("configType");
			    int platform = Integer.parseInt(request.getParameter("OS_Platform"));
				ArrayList configList=SYMClientUtil.getConfigurations(Integer.valueOf(platform),configType,request);
				JSONArray configListArr = new JSONArray(configList);
				JSONObject configListObj = new JSONObject();
				configListObj.put("configListObj",configListArr);
			    response.getWriter().write(configListObj.toJSONString());
			}catch(Exception exp){
				logger.log(Level.WARNING, "Caught IOException while getting package name details.", exp);
				exp.printStackTrace();
			}
			return null;
		}
	 
    /**
     * Maps a template for publishing and answers with JSON: the template name, status, message and
     * actionType 1. status is "success" only when addSDPMappedDCTemplate returns a non-null DO,
     * and only then is an event logged. On an exception nothing is written.
     */
    public ActionForward publishTemplate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
    	String status = "";
      	JSONObject mainObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonPro=new JSONObject();
    	try{
    	Long templateID=Long.parseLong(request.getParameter("templateID"));
    	DataObject dobj = SYMConfigUtil.addSDPMappedDCTemplate(templateID);
    	if(dobj!=null)
    	{
    		status = "success";
    	}
        // The name is read from the template row unlocalized and placed both into the JSON and
        // into the localized message.
        String templatename = getTemplateNameFromId(templateID);
        String statusMsg = I18N.getMsg("dc.config.template.published.sdp",new Object[]{templatename});
        jsonPro.put("templatename",templatename);
        jsonPro.put("status",status);
        jsonPro.put("statusMsg", statusMsg);
        jsonPro.put("actionType", 1);
        jsonArray.put(jsonPro);
  		mainObj.put("returnstatus", jsonArray);
  		// The event carries the login name and the customer id from the request, along with the
  		// template name as its argument.
  		if(status == "success"){
  			  String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
  			  Long customerId = MSPWebClientUtil.getCustomerID(request);
  			  DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_PUBLISHED_SDP, loginName, null,
  			         "dc.config.template.published.sdp", templatename, false,customerId);
  			}
  		 response.getWriter().write(mainObj.toJSONString());
    	}
    	catch(Exception e){
    		logger.log(Level.SEVERE,"Caught exception while published user defingd template to sdp ",e );
    	}
    	return null;
    }
    /**
     * Removes the template's publish mapping and answers like publishTemplate, with actionType 2.
     * removeSDPMappedDCTemplate also returns true when no mapping existed, so that case reports
     * "success" and logs a revoke event too.
     */
    public ActionForward revokePublishedTemplate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
    	String status = "";
    	JSONObject mainObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonPro=new JSONObject();
    	try{
    		Long templateID=Long.parseLong(request.getParameter("templateID"));
    	   	Boolean isSuccess = removeSDPMappedDCTemplate(templateID);
    	   	if(isSuccess)
    	   	{
	    		status = "success";
	    	}
            String templatename = getTemplateNameFromId(templateID);
            String statusMsg = I18N.getMsg("dc.config.template.revoked.sdp",new Object[]{templatename});
            jsonPro.put("templatename",templatename);
            jsonPro.put("status",status);
            jsonPro.put("statusMsg", statusMsg);
            jsonPro.put("actionType", 2);
            jsonArray.put(jsonPro);
      		mainObj.put("returnstatus", jsonArray);
      		if(status == "success"){
	  			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	  			Long customerId = MSPWebClientUtil.getCustomerID(request);
	  			  DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_REVOKED_SDP, loginName, null,
                		  "dc.config.template.revoked.sdp", templatename, false,customerId);
	  		}
	  		response.getWriter().write(mainObj.toJSONString());
    	}
    	catch(Exception e){
    		logger.log(Level.SEVERE,"Caught exception while published user defingd template to sdp ",e );
    	}
      	return null;
    }
    
    /**
     * Returns false only when the lookup or delete throws. A missing mapping is logged and still
     * returns true.
     */
    public Boolean removeSDPMappedDCTemplate(Long templateID) throws SyMException
    {
    	Boolean isDeleted = true;
    	try{
    		Criteria criteria = new Criteria(Column.getColumn("SDPMappedDCTemplate", "TEMPLATE_ID"),templateID, QueryConstants.EQUAL);
        	DataObject resultDO = SyMUtil.getPersistence().get("SDPMappedDCTemplate", criteria);
    	    if(!resultDO.isEmpty())
            {
    	    	// The delete reuses the lookup criteria, so it removes every SDPMappedDCTemplate
    	    	// row for this template id.
    	    	SyMUtil.getPersistence().delete(criteria);
            }
            else
            {
            	logger.log(Level.INFO,"No such Template Id is published to sDP : "+templateID);
            }
    	}
    	catch(Exception ex){
    		isDeleted=false;
            logger.log(Level.SEVERE, "Caught exception while adding templateid to sdp details : " + templateID, ex);
    	}
    return isDeleted;
    }
    
    /**
     * True when at least one mapping row exists. A lookup failure is logged and reported as false.
     */
    public Boolean isTemplatePublishedtoSDP(long templateID) throws SyMException
    {
    	Boolean isPublished = false;
    	try{
    		Criteria criteria = new Criteria(Column.getColumn("SDPMappedDCTemplate", "TEMPLATE_ID"),Long.valueOf(templateID), QueryConstants.EQUAL);
        	DataObject resultDO = SyMUtil.getPersistence().get("SDPMappedDCTemplate", criteria);
    	    if(!resultDO.isEmpty())
            {
    	    	isPublished = true;
            }
            else
            {
            	logger.log(Level.INFO,"No such Template Id is published to sDP : "+templateID);
            }
    	}
    	catch(Exception ex){
    		isPublished=false;
            logger.log(Level.SEVERE, "Caught exception while adding templateid to sdp details : " + templateID, ex);
    	}
    return isPublished;
    }
    /**
     * Deletes one template after the owner-or-admin check. A caller who fails the check gets null
     * and no response body. The event and JSON are produced even when deleteTemplateFromDB reports
     * "failed"; status is then "".
     */
    public ActionForward deleteTemplate(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
    	String status = "";
    	JSONObject mainObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonPro=new JSONObject();
    	try{
    		Long templateID=Long.parseLong(request.getParameter("templateID"));
    		Long collectionID=Long.parseLong(request.getParameter("collectionID"));
    		if(!isTemplateOwnerOrAdmin(templateID, request)){
    			return null;
    		}
    		Long customerId = MSPWebClientUtil.getCustomerID(request);
    		// The name must be read before deletion, because the template row is gone afterwards.
    		String templatename = getTemplateNameFromId(templateID);
    	   	String deleteOpn = deleteTemplateFromDB(templateID,collectionID);
    	   	// The boolean result of removing the publish mapping is not checked; only deleteOpn
    	   	// decides status.
    	   	removeSDPMappedDCTemplate(templateID);
    	   	if(deleteOpn.equals("success"))
    	   	{
	    		status = "success";
	    	}
            // The name is HTML-encoded inside the message but placed raw in the "templatename"
            // field.
            String statusMsg = I18N.getMsg("dc.config.template.delete.success",new Object[]{DMIAMEncoder.encodeHTML(templatename)});
            jsonPro.put("templatename",templatename);
            jsonPro.put("status",status);
            jsonPro.put("statusMsg", statusMsg);
            jsonPro.put("actionType", 0);
            jsonArray.put(jsonPro);
      		mainObj.put("returnstatus", jsonArray);
      		String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
               DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_DELETED, loginName, null,
                  "dc.conf.template.deleted.success", templatename, false,customerId);
		  		response.getWriter().write(mainObj.toJSONString());
    	}
    	catch(Exception e){
    		logger.log(Level.SEVERE,"Caught exception while published user defingd template to sdp ",e );
    	}
      	return null;
    }
    
    /**
     * Returns the raw TEMPLATE_NAME value, unlike getHashFromDO, which localizes it. A missing row
     * or any exception yields "".
     */
    public String getTemplateNameFromId(Long templateid){
	    try{
	    String templateName = "";
	    ConfigurationUtil cfgUtil= ConfigurationUtil.getInstance();
        DataObject templateDO = cfgUtil.getTemplateDO(templateid);
        if(!templateDO.isEmpty()){
        	Row row = templateDO.getRow("DCTemplate");
        	templateName = (String)row.get("TEMPLATE_NAME"); 
        }
        return templateName;
	    }
    	catch(Exception e){
    		logger.log(Level.SEVERE,"Caught exception while getTemplateNameFromId ",e );
    	}
    	return "";
    }

    /**
     * Deletes the DCTemplate rows for the id and then the collection. Either step throwing gives
     * "failed"; if the collection step throws, the template delete has already been issued.
     */
    public String deleteTemplateFromDB(Long templateID,Long collectionID) throws SyMException {
        String success = "success";
    	try{
    		Criteria criteria = new Criteria(Column.getColumn("DCTemplate", "TEMPLATE_ID"),templateID, QueryConstants.EQUAL);
        	SyMUtil.getPersistence().delete(criteria);
        	CollectionUtil.deleteCollection(collectionID);
    	}
    	catch(Exception ex){
    		success="failed";
            logger.log(Level.SEVERE, "Caught exception while adding templateid to sdp details : " + templateID, ex);
    	}
    return success;
    }
    
    /**
     * Inner joins from DCTemplate through CollectionTemplate to DCUsersCollectionMapping, so
     * templates without a user mapping give an empty DataObject. Any exception is logged and
     * yields null, which callers must test for.
     */
    public DataObject getTemplateuserRoleDO(Long templateId)
    {
    	DataObject resultDO = null;
    	try{
    	Table baseTable = Table.getTable("DCTemplate");
        SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join("DCTemplate", "CollectionTemplate",new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},Join.INNER_JOIN));
        query.addJoin(new Join("CollectionTemplate", "DCUsersCollectionMapping",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
        Column col = Column.getColumn("DCTemplate", "TEMPLATE_ID");
        Criteria criteria = new Criteria(col,templateId,QueryConstants.EQUAL);
        query.setCriteria(criteria);
        query.addSelectColumn(new Column("DCUsersCollectionMapping","COLLECTION_ID"));
        query.addSelectColumn(new Column("DCUsersCollectionMapping","DC_USER_ID"));
        resultDO = SyMUtil.getPersistence().get(query);
    	}
    	catch(Exception e){
			logger.log(Level.WARNING,"Exception occured in checkuserDefTemplateisCreated....",e);
		}
          return resultDO;
    
    	
    }
    
    /**
     * Splits the comma-separated "template_ids" into ids whose collection is mapped to the current
     * user ("tempIdToDelete") and all others ("tempIdToRetain"). For example, "5,6" with only 5
     * owned gives "5" and "6". A non-numeric id, or a null role DO, ends in the failure forward.
     */
    public ActionForward chkPermissiontodelTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException
    {
    	logger.log(Level.INFO," isConfigDefinedforMultiplePkgIds method is invoked for package ids : "+request.getParameter("package_ids"));
		try {
			JSONObject pkgIdResponseJSON = new JSONObject();
			JSONArray associatedpkgsArray = new JSONArray();
			JSONObject jsonPerPkgObj = null;
			jsonPerPkgObj = new JSONObject();
	    	String templateId = request.getParameter("template_ids");
	    	String[] templateIdArray = templateId.split(",");
	    	String templateIds = "";
	    	String templateIdsToRetain = "";
	    	Long userID= SYMClientUtil.getCurrentlyLoggedInUserID(request);
	    	for (int tempId =0;tempId < templateIdArray.length;tempId++){
	    		Long templateIdToValidate = Long.parseLong(templateIdArray[tempId]);
	    		DataObject userdo = getTemplateuserRoleDO(templateIdToValidate);
	    		boolean isAdminUser = true;
				String isSameUser="";
	    		// Only the first mapping row is compared. An empty DO leaves isSameUser "", which
	    		// sends the id to the retain list.
	    		if(!userdo.isEmpty()){
	    			Row dcUsersrow = userdo.getFirstRow("DCUsersCollectionMapping");
	    			Long tempUserId = (Long) dcUsersrow.get("DC_USER_ID");
					isAdminUser=SYMClientUtil.isUserInAdminRole(request);
					isSameUser="false";				
					if (tempUserId.equals(userID)){
					    isSameUser="true";
					}
	    		}
	    		// isSameUser only ever holds the literals assigned above, so this comparison picks
	    		// out the "true" case.
	    		if(isSameUser=="true"){
	    			if(templateIds.equals(""))
	    			templateIds = templateIdToValidate.toString();
	    		else
	    			templateIds = templateIds+","+templateIdToValidate.toString();	
	    		}
	    		else{
	    			if(templateIdsToRetain.equals(""))
	    				templateIdsToRetain = templateIdToValidate.toString();
		    		else
		    			templateIdsToRetain = templateIdsToRetain+","+templateIdToValidate.toString();
	    			
	    		}
	    		
	    	}
	    	 jsonPerPkgObj.put("tempIdToDelete", templateIds);
	    	 jsonPerPkgObj.put("tempIdToRetain", templateIdsToRetain);
	    	 associatedpkgsArray.put(jsonPerPkgObj);
	    	 pkgIdResponseJSON.put("associatedpkgsArray",associatedpkgsArray );
	     	 response.getWriter().write(pkgIdResponseJSON.toJSONString());
	    	 return null;
	    	}
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting MSI package details ...", exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
        }
		
	}
    
    /**
     * Deletes each id in "tempIdToDelete" that passes the owner-or-admin check, silently skipping
     * the rest, and logs one event per deletion. The JSON status is the last attempted deletion's
     * result, and templatecount counts every listed id, skipped ones included.
     */
    public ActionForward deleteMulTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException
    {
	  String deleteOpn = "success";
	     String status = "";
	     JSONObject mainObj = new JSONObject();
	     JSONArray jsonArray = new JSONArray();
	     JSONObject jsonPro=new JSONObject();
	     try{
	    	 String templateId = request.getParameter("tempIdToDelete");
	    	 String tempIdToRetain = request.getParameter("tempIdToRetain"); 
	    	 // The customer id is read once and attached to every deletion event.
	    	 Long customerId = MSPWebClientUtil.getCustomerID(request);
	    	 String[] templateIdArray = templateId.split(",");
	    	 ConfigurationUtil cfgUtil= ConfigurationUtil.getInstance();
	    	 int count = templateIdArray.length;
	    	 for (int tempId =0;tempId < templateIdArray.length;tempId++){
	    		 Long idToDelete = Long.parseLong(templateIdArray[tempId]);
	    		 if(!isTemplateOwnerOrAdmin(idToDelete, request)){
	    			 continue;
	    		 }
	    		 // Each template's collection is resolved first, so deleteTemplateFromDB can
	    		 // remove both.
	    		 Long collectionID = cfgUtil.getCollectionID(idToDelete);
	    		 String templatename = getTemplateNameFromId(idToDelete);
			    	deleteOpn = deleteTemplateFromDB(idToDelete,collectionID);
			    	removeSDPMappedDCTemplate(idToDelete);
			    	String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	                DCEventLogUtil.getInstance().addEvent(EventConstant.TEMPLATE_DELETED, loginName, null,
		                  "dc.conf.template.deleted.success", templatename, false,customerId);
	    	 }
	    	 int tempToretainCount =0;
	    	 // "" and "undefined" count as no retained ids, and a missing parameter throws into
	    	 // the failure forward. For example, delete "3,4" with retain "9" gives message
	    	 // arguments 2 and 3.
	    	 if (!tempIdToRetain.equals("") && !tempIdToRetain.equalsIgnoreCase("undefined")){
                 String[] pkgIdToRetainArray = tempIdToRetain.split(",");
                 tempToretainCount = pkgIdToRetainArray.length;
             }
	    	 int totalTempToDel = templateIdArray.length+tempToretainCount;
	    	 String statusMsg = I18N.getMsg("dc.config.template.multi.delete.success",new Object[]{templateIdArray.length,totalTempToDel});
       jsonPro.put("templatecount",count);
       jsonPro.put("status",deleteOpn);
       jsonPro.put("statusMsg", statusMsg);
       jsonArray.put(jsonPro);
   	mainObj.put("returnstatus", jsonArray);
   	response.getWriter().write(mainObj.toJSONString());
   	 return null;
	     }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while getting MSI package details ...", exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
        }
		
	}
    
    /**
     * Admins always pass. Anyone else passes only when the first mapped user of the template's
     * collection equals the logged-in user, and a null or empty mapping result denies.
     */
    private boolean isTemplateOwnerOrAdmin(Long templateId, HttpServletRequest request) throws Exception
    {
    	if(SYMClientUtil.isUserInAdminRole(request)){
    		return true;
    	}
    	DataObject userdo = getTemplateuserRoleDO(templateId);
    	if(userdo == null || userdo.isEmpty()){
    		return false;
    	}
    	Long tempUserId = (Long) userdo.getFirstRow("DCUsersCollectionMapping").get("DC_USER_ID");
    	return tempUserId != null && tempUserId.equals(SYMClientUtil.getCurrentlyLoggedInUserID(request));
    }
    
    /**
     * Adds a publish mapping for each id in "template_ids" and reports the number of ids in the
     * message. The first failure stops the loop and goes to the failure forward without writing
     * JSON; mappings added before it stay.
     */
    public ActionForward publishMulTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException
    {
		String publishOpn = "success";
	     JSONObject mainObj = new JSONObject();
	     JSONArray jsonArray = new JSONArray();
	     JSONObject jsonPro=new JSONObject();
	     try{
	    	 String templateId = request.getParameter("template_ids");
	    	 String[] templateIdArray = templateId.split(",");
	    	 int count = templateIdArray.length;
	    	 for (int id =0;id < templateIdArray.length;id++){
	    		 Long idTopublish = Long.parseLong(templateIdArray[id]);
	    		 SYMConfigUtil.addSDPMappedDCTemplate(idTopublish);
	    	 }
	    	 String statusMsg = I18N.getMsg("dc.config.template.multi.publish.success",new Object[]{count});
	    	 jsonPro.put("statusMsg", statusMsg);
	    }
		     catch(Exception exp)
		     {
		    	 publishOpn = "failed";
	            logger.log(Level.WARNING, "Exception while getting MSI package details ...", exp);
	            return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
	        }
		     jsonPro.put("status",publishOpn);
		     jsonArray.put(jsonPro);
		     mainObj.put("returnstatus", jsonArray);
		     response.getWriter().write(mainObj.toJSONString());
	    	 return null;
    }
    
    /**
     * Reports the publishing options as JSON. For non-MSP installs it adds the integration flag
     * and, when integrated, the template integration flag, the template action (default "default")
     * and the user's publish-alert preference (default "true"). Any collectionID, configId and
     * templateID parameters are echoed back.
     */
    public ActionForward checkSDPPublishOptions(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
    	String status = "";
    	JSONObject mainObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonPro=new JSONObject();
    	try{
        	boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
    	    if(!isMsp)
	        {
    	    	Boolean isSDPEnabled = SolutionUtil.getInstance().isIntegrationMode(); // To check if integration is done ?
        	    if(isSDPEnabled){
        	    	String isTemplateIntegrated = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_TEMPLATE_INTEGRATION");
    	    	    String templateAction ="default";
    	    	    // A null integration parameter throws here; the error is logged and no body is
    	    	    // written.
    	    	    if(isTemplateIntegrated.equalsIgnoreCase("true"))
				    {
			    	    		templateAction = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_TEMPLATE_ACTION");
		    	    }
    	    	    jsonPro.put("isTemplateIntegrated",isTemplateIntegrated);
    	    	    String showAlert = SyMUtil.getUserParameter(SYMConfigUtil.getUserID(request), "config_template_publish_alert");
    	    	    String showPublishOptionAlert =  (showAlert!=null ) ? showAlert :"true";
    	    	    jsonPro.put("templateAction", templateAction);
    	    	    jsonPro.put("showPublishOptionAlert", showPublishOptionAlert);
    	    	      
            	}
        	    jsonPro.put("is_SDP_Enabled", isSDPEnabled);
		  }
    	    String collectionId = request.getParameter("collectionID");
    	    if(collectionId != null){
    	    	jsonPro.put("collectionID", collectionId);
    	    }
    	    String configId = request.getParameter("configId");
    	    if(configId != null){
    	    	jsonPro.put("configId", configId);
    	    }
    	    String templateID = request.getParameter("templateID");
    	    if(templateID != null){
    	    	jsonPro.put("templateID", templateID);
    	    }
    	    jsonArray.put(jsonPro);
 	  		mainObj.put("returnstatus", jsonArray);
 	  		response.getWriter().write(mainObj.toJSONString());
        }
    	catch(Exception e)
    	{
    		logger.log(Level.SEVERE,"Caught exception while published user defingd template to sdp ",e );
    	}
    	return null;
    }
    
    /**
     * Stores any named user parameter for the current user when both name and value are given. It
     * writes no response body and always returns null.
     */
    public ActionForward updateuserParamsSettings(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
    	try{
    	String paramName = request.getParameter("paramName");
    	String paramValue = request.getParameter("paramValue");
    	if(paramName != null && paramValue != null)
    	{
    		SyMUtil.updateUserParameter(SYMConfigUtil.getUserID(request),paramName,paramValue);
    	}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		return null;
    	
    }
}
