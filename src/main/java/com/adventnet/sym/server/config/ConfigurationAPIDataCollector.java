/*
 * Turns an API request into a deployed configuration. deployConfigTemplate checks the caller's
 * write role and the template id, finds the template's collection, and builds the same Struts form
 * and request attributes the web UI would. It then turns JSON targets or domain names into target
 * data and passes the built properties to ConfigRequestHandler, which creates the collection. Most
 * state moves between helpers as HttpServletRequest attributes, which must all be set before
 * constructConfigProps or constructCollectionProps reads them. Failures come back as a JSON object
 * with error_code and error_description, not as exceptions. getAllTemplate separately lists
 * templates with their collection's platform, keyed by template id.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationAPIDataCollector {
    /**
     * Instance logger for validation and informational messages about the request.
     */
    private Logger logger = Logger.getLogger("DCAPILogger");
    /**
     * Shared static logger for the deployment flow and for the warnings logged by every catch
     * block.
     */
    private static Logger configActionlog = Logger.getLogger("ConfigActionLogger");
    
    /**
     * Delegates straight to deployConfigTemplate and returns its JSON unchanged.
     */
    public JSONObject deployConfiguration(APIRequest apiRequest){

        JSONObject responseJSON= new JSONObject();
        responseJSON = deployConfigTemplate(apiRequest);
        return responseJSON;        
    }
    
    /**
     * On success the response holds colln_id, config_name and config_status; otherwise it holds an
     * error object. Any exception inside the try block is logged and mapped to error 6003, so
     * callers never see a thrown exception.
     */
    public JSONObject deployConfigTemplate(APIRequest apiRequest){
            
        JSONObject responseJSON = new JSONObject();
        HttpServletRequest request = apiRequest.getHttpServletRequest();
		HashMap parameterList = apiRequest.getParameterList();
        try {
            // When fromSDP is "true", raw servlet parameters are copied into parameterList so that
            // later code reads a single source. templateid is always copied, but the other fields
            // are copied only when a targets parameter is present.
            String fromsdp=request.getParameter("fromSDP");
            if(fromsdp!=null && fromsdp.equalsIgnoreCase("true")){
                    String workorderid=request.getParameter("templateid");
                    parameterList.put("templateid", workorderid);
                    String targets = request.getParameter("targets");
                    if(targets!=null){
                            parameterList.put("fromSDP", fromsdp);
                            // The targets string is parsed here because later code casts
                            // parameterList's "targets" to JSONArray; malformed JSON throws and
                            // ends as error 6003.
                            JSONArray json = new JSONArray(targets);
                            parameterList.put("targets",json);
                            String config_name=request.getParameter("config_name");
                            parameterList.put("config_name", config_name);
                            String taskid=request.getParameter("callbackurl");
                            parameterList.put("callbackurl", taskid);
                            String config_desc=request.getParameter("config_desc");
                            parameterList.put("config_desc", config_desc);
                            String os = request.getParameter("os");
                            parameterList.put("os", os);
                    } 
            } 
            ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();

            Long loginID = (Long)parameterList.get("loginid");
		// The role check runs before any template lookup, so a caller without Configurations_Write
		// gets 6002 even when the template id is also bad.
		Boolean isUserInSWWriteRole = DMUserHandler.isUserInRole(loginID, "Configurations_Write");
		if (!isUserInSWWriteRole) {
                    responseJSON = setErrorDetails("6002", "User is not authenticated to add Configuration");
                    return responseJSON;
		}
            
            if(parameterList.get("templateid")==null||parameterList.get("templateid").equals("")){
                responseJSON = setErrorDetails("6004", "Template Id is Empty or invalid");
                return responseJSON;
            }
            // The id is read through toString, so either a String or a number works; a non-numeric
            // value throws NumberFormatException and ends as 6003.
            Long templateID=Long.valueOf(parameterList.get("templateid").toString());
            Long collectionID = cfgUtil.getCollectionID(templateID);
            logger.log(Level.INFO,"Template id and the corresponding collection id for creating config "+templateID+" & "+collectionID);
            
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            DataObject collnDO=SyMUtil.getPersistence().get("Collection", criteria);
            if(!collnDO.isEmpty()){
            Row collnRow=collnDO.getRow("Collection");
            Integer collntype=(Integer)collnRow.get("COLLECTION_TYPE");
            // A collection of type 1 needs an os value, so a missing or empty os returns 6004. The
            // check is skipped when no Collection row exists for the id.
            if(collntype==1&&(parameterList.get("os")==null||parameterList.get("os").equals(""))){
                responseJSON = setErrorDetails("6004", "OS Name is Empty or invalid");
                return responseJSON;
            }
            }
            // A collection id of 0 means the template maps to no collection, and the request is
            // rejected with 6001.
            if(collectionID==0){
                logger.log(Level.INFO,"No collection has been available for the template id"+templateID);
                responseJSON = setErrorDetails("6001", "Invalid Template_id.");
                 return responseJSON;
            }
            
              // The Struts module config is also published as "moduleConfig" and is needed below
              // to create the DynaActionForms.
              ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute(org.apache.struts.Globals.MODULE_KEY);
              request.setAttribute("moduleConfig", moduleConfig);
            
              String currentConfig = cfgUtil.getConfigNamefromCollId(collectionID);
              Integer.valueOf(SYMConfigUtil.getConfigID(currentConfig));
              configActionlog.log(Level.INFO, "ConfigAPI : Applied config name : " + currentConfig);
            
              // In MSP mode the customer id comes from CustomerInfoThreadLocal, parsed as a Long,
              // instead of the default. This id scopes the templates list and the later ownership
              // check on targets.
              Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
              Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
              if (isMSP){
                   customerID = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
              }
              List templatesList=DeploymentTemplateHandler.getInstance().getTemplatesList(customerID);
              Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
              request.setAttribute("currentUserId", userID);
              if(templatesList!=null){
                  request.setAttribute("templatesList",templatesList);
              }
              configActionlog.log(Level.FINE, "ConfigAPI : Deployment policy applied for the template id : " + templatesList);
            
            boolean isSingleConfig = false;
            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            Row collectionRow = collectionDO.getRow("Collection");
            // IS_SINGLE_CONFIG decides both how the form is filled here and whether
            // constructConfigProps or constructCollectionProps builds the properties later.
            isSingleConfig=((Boolean)collectionRow.get("IS_SINGLE_CONFIG")).booleanValue();
            Integer collectionType = (Integer) collectionRow.get("COLLECTION_TYPE");
            // COLLECTION_TYPE 2 maps to "User" and any other non-null value maps to "Computer";
            // for example, 1 gives "Computer".
            if (collectionType != null) {
                String configTypeStr = "Computer";
                if (collectionType == 2) {
                    configTypeStr = "User";
                }
                request.setAttribute("configType", configTypeStr);
                SYMConfigUtil.getConfigListForCollection(request, configTypeStr);
            }
            String cloneType = "None";
            request.setAttribute("cloneType", cloneType);
            request.setAttribute("login_id", (Long)parameterList.get("loginid"));
            request.setAttribute("fromSDP",fromsdp);
            // For a single config this form is filled in place. The tools path builds its own form
            // and publishes it as the MULTIPLE_CONFIG request attribute.
            DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig,"MULTIPLE_CONFIG");
            if(isSingleConfig){
                SYMConfigUtil.populateConfigTemplateinForm(collectionID, isSingleConfig, multipleConfigForm, request, moduleConfig);
            }else{
                populateToolsConfigTemplateinForm(collectionID,multipleConfigForm,request,moduleConfig,templateID);
            }
                        
            // The label is fixed, and the stored suffix counter advanced, before targets are
            // checked, so the counter moves even when the request later fails with 6005, 6006 or
            // 1007.
            String configLabel = setlabelAndDescDetails(parameterList, multipleConfigForm);
             
            JSONArray targetArray = (JSONArray)parameterList.get("targets");
            // Domain names are upper-cased here but used only when no targets array is supplied.
            JSONArray domainNameList =(JSONArray) parameterList.get("domain_name");
            List domainList=new ArrayList();
             if(domainNameList!=null){
                for(int i=0; i<domainNameList.length();i++){
                    domainList.add(domainNameList.get(i).toString().toUpperCase());
                }
            }
            if(targetArray != null){
                
                // Explicit targets are accepted only for computer templates; a user-type
                // collection (type 2) with targets returns 6005.
                if (collectionType == 2) {
                    logger.log(Level.INFO,"deploying user template to specific users not supprted");
                    responseJSON = setErrorDetails("6005", "Deploying user template to specific users not supported");
                    return responseJSON;
                }
                configActionlog.log(Level.INFO,"API REQUEST : "+targetArray);            
                String filterType="Computer";
                List<Long> resIdList  =new ArrayList<Long>();
                // Each target must carry a filter object with type and values. Every value/domain
                // pair is looked up by name and added to one shared list, and a pair that matches
                // no resource adds nothing.
                for (int i = 0; i < targetArray.length(); i++) {
                        JSONObject targetList = (JSONObject) targetArray.get(i);
                        JSONArray domainArray = (JSONArray) targetList.get("domains");
                        JSONObject filter = (JSONObject) targetList.get("filter");
                        // filterType keeps only the last target's value. The ownership check below
                        // applies to all resolved resources, whatever that last type is.
                        filterType = (String)filter.get("type");
                        // A "user" filter in any target rejects the whole request with 6006 before
                        // anything is created.
                        if(filterType.equalsIgnoreCase("user")){
                            logger.log(Level.INFO,"invalid target type for computer template");
                            responseJSON = setErrorDetails("6006", "invalid target type");
                            return responseJSON;
                        }
                        JSONArray valuesArray = (JSONArray) filter.get("values");
                        for (int k = 0; k < valuesArray.length(); k++) {
                            JSONObject filterJson = (JSONObject) valuesArray.get(k);
                            String filterValue = (String) filterJson.get("value");
                            String filterDomain = (String) filterJson.get("domain");
                            resIdList = getResourceIDList(resIdList, filterValue,filterDomain,filterType);
                        }
                    }
                
                // Every resolved resource id must belong to the customer chosen above, or the
                // request fails with 1007.
                if(!APIUtil.getInstance().isResourcesManagedByCustomer(String.valueOf(customerID), resIdList)) { 
			responseJSON = setErrorDetails("1007", "Resource ID value is not associated to this customer.");
                        return responseJSON;
		}                
                // Converts the resolved ids into the targetData request attribute read during
                // property construction.
                populateTargetProps(resIdList, parameterList,request);
            }
            else if(domainList != null &&domainList.size() != 0){
                        JSONObject targetData = generateTargetForDomain(domainList);
                        request.setAttribute("targetData", targetData.toString());
            }
            
            // These attributes (state, loginName, fromAPI) are read downstream while the
            // properties are built, so they must be set before the branch below.
            request.setAttribute("state", "2");
            request.setAttribute("loginName", "DC-SYSTEM-USER");
            if(fromsdp!=null && fromsdp.equalsIgnoreCase("true")){
                request.setAttribute("loginName","SDP-SYSTEM-USER");
            }
            request.setAttribute("fromAPI", "true");
        
    
            
            Properties collProps = null;
            if(isSingleConfig){
                collProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, false);
                } else {
                int status = 2;
                collProps = SYMConfigUtil.constructCollectionProps(request, status, false);
            }
            // handleRequest receives the built properties and returns the set from which the new
            // collectionId is read.
            ConfigRequestHandler crh = new ConfigRequestHandler();
            collProps = crh.handleRequest(2, collProps);
 
            Long collectionId = (Long) collProps.get("collectionId");
            // This value is read from parameterList, where it is set only when targets came with
            // fromSDP, so a callback URL is stored only in that case.
            String fromSDP=(String)parameterList.get("fromSDP");
            if(fromSDP!=null&&fromSDP.equalsIgnoreCase("true")){
                String callBackURL=(String)parameterList.get("callbackurl");
                if(callBackURL!=null){
                    // Records the callback URL against the newly created collection id in
                    // SDPCollectionToCallbackUrl.
                    DataObject data = SyMUtil.getPersistence().constructDataObject();
                    Row callBackUrlRow=new Row("SDPCollectionToCallbackUrl");
                    callBackUrlRow.set("CALLBACK_URL", callBackURL);
                    callBackUrlRow.set("COLLECTION_ID", collectionId);
                    data.addRow(callBackUrlRow);
                    SyMUtil.getPersistence().add(data);
                }
            }
           
            configActionlog.log(Level.INFO, "ConfigAPI : Created collection id from the template : " + collectionId);
           
            // Runs after creation; its failures are logged inside and never change the response.
            addOndemandTask(collProps);
            String status = ConfigurationUtil.getCollectionStatusDef(collectionId);
            responseJSON.put("colln_id", collProps.get("collectionId"));
            responseJSON.put("config_name", configLabel);
            responseJSON.put("config_status", status);
            
        } catch (Exception exp) {
            configActionlog.log(Level.WARNING,"Exception caused while deploying configuration from the template....",exp);
            responseJSON = setErrorDetails("6003", "Unknown error while deploying configuration.");
            return responseJSON;
        }
        return responseJSON;
    }


    /**
     * Wraps one domain target row into the nested shape
     * allTargets[{singleTargetComponent:[{singleTargetRow: row}]}], which is then stored as the
     * targetData attribute.
     */
    public JSONObject generateTargetForDomain(List domainList) throws Exception {
        
        JSONObject targetData = new JSONObject();
        JSONArray allTargets = new JSONArray();
        JSONArray singleFilterComponent = new JSONArray();
        JSONObject mainTargetRowObject = new JSONObject();
        JSONObject mainTargetRow = new JSONObject();
        mainTargetRow = TargetGenerationUtil.getInstance().createDomainTargetRow(Boolean.TRUE,4, domainList);
        mainTargetRowObject.put("singleTargetRow", mainTargetRow);
        singleFilterComponent.put(mainTargetRowObject);
        JSONObject singleTargetCompObject = new JSONObject();                
        singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
        allTargets.put(singleTargetCompObject);
        targetData.put("allTargets", allTargets);        

        return targetData;
     }

    /**
     * Only computer configurations are started at once, and only when the target count is at most
     * NO_OF_COMPUTER_PER_LOT from getApplyNowParams(9). For example, with a lot size of 100, 50
     * targets start now and 150 do not. Exceptions are logged and not rethrown, despite the throws
     * clause.
     */
    private void addOndemandTask(Properties collProps) throws Exception{
        try{
            Long collectionID = (Long) collProps.get("collectionId");
            String configType = (String) collProps.get("CONFIG_TYPE");
            if (configType.equalsIgnoreCase("computer")) 
                {
                List resList = CollectionUtil.getTargetResourceIds(collectionID);
		Hashtable applyNowParam = ConfigurationUtil.getInstance().getApplyNowParams(9);
		int no_Of_Lots = ((Integer) applyNowParam.get("NO_OF_COMPUTER_PER_LOT")).intValue();
		if (resList.size() <= no_Of_Lots) {
                    ConfigHandler confHandler = new ConfigHandler();
                    confHandler.initiateOnDemandTask(collectionID, resList);
                    }
                }
        }catch(Exception ex){
          configActionlog.log(Level.WARNING,"Exception caused while initiating On demand  task...",ex);
        }
    }

    
    /**
     * Appends the next suffix to the requested name and stores that suffix back. For example, with
     * a stored suffix of "41", name "Wifi" gives "Wifi42" and no name gives "Configuration-42";
     * either way the stored value becomes 42.
     */
    private String setlabelAndDescDetails(HashMap parameterList, DynaActionForm multipleConfigForm) {
        
         String configLabel=(String)parameterList.get("config_name");
        String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
        // A stored suffix that is not numeric throws NumberFormatException, which reaches the
        // caller's catch as 6003.
        int suffixInt=new Integer(configurationSuffix).intValue()+1;
        if(configLabel==null){
            configLabel = "Configuration-"+suffixInt;
        }else
        {
            configLabel=configLabel+suffixInt;
        }        
        // Persisting the incremented suffix keeps later calls from reusing the same number.
        SyMUtil.updateSyMParameter("configuration-suffix",String.valueOf(suffixInt));        
        multipleConfigForm.set("LABEL", configLabel);
        String description =(String)parameterList.get("config_desc");
        if(description != null){
            multipleConfigForm.set("DESCRIPTION", description);
        }
        return configLabel;
    }
  
    /**
     * Always builds computer-type targets from the resolved ids, on behalf of the login id in
     * parameterList.
     */
    public void populateTargetProps(List resIdList, HashMap parameterList, HttpServletRequest request) throws DataAccessException, SyMException, Exception{

        String filterType="Computer";
        JSONObject alltargetJSON = TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList(filterType, resIdList,(Long)parameterList.get("loginid"));
        String targetData=alltargetJSON.toString();
        request.setAttribute("targetData", targetData);   
    }

    
    /**
     * The inner joins keep only templates that have an SDPMappedDCTemplate row and a collection.
     * For non-MSP setups, collections with no customer row or with the current customer's row are
     * kept. Any exception returns null, not an error object.
     */
    public JSONObject getAllTemplate(APIRequest apiRequest){
        try{
            String tableName = "DCTemplate";
            SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
            query.addJoin(new Join(tableName,"SDPMappedDCTemplate",new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join(tableName, "CollectionTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));       
            query.addSelectColumn(new Column(tableName,"*"));
            query.addSelectColumn(new Column("Collection","COLLECTION_ID"));
            query.addSelectColumn(new Column("Collection","PLATFORM_ID"));
            
            Boolean isMSP= CustomerInfoUtil.getInstance().isMSP();
            if(isMSP==false){
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                Criteria defaultCriteria=new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), null, QueryConstants.EQUAL);
                query.setCriteria(defaultCriteria.or(new Criteria(Column.getColumn("CollnToCustomerRel","CUSTOMER_ID"),customerId,QueryConstants.EQUAL)));
            } 
            DataObject DO = SyMUtil.getPersistence().get(query);
            HashMap templateMap=new HashMap();
            if (DO != null) {
                // Template and Collection rows are walked together by position, so the n-th
                // template is paired with the n-th collection row.
                Iterator agentContact= DO.getRows(tableName);
                Iterator collection=DO.getRows("Collection");
                while (agentContact.hasNext()) {
                    Row dctemplateRow= (Row) agentContact.next();
                    Row collectionRow=(Row)collection.next();
                    String templateName =(String) dctemplateRow.get("TEMPLATE_NAME");
                    int templateType = (int)dctemplateRow.get("TEMPLATE_TYPE");
                    String templateDesc = (String)dctemplateRow.get("TEMPLATE_DESC");
                    int ostype=(int)collectionRow.get("PLATFORM_ID");
                    HashMap<String,String> map=new HashMap<String,String>();
                    // TEMPLATE_NAME and TEMPLATE_DESC are treated as I18N keys and resolved to
                    // display text.
                    map.put("Name",I18N.getMsg(templateName, new Object[0]));
                    map.put("type", String.valueOf(templateType));
                    map.put("Desc",I18N.getMsg(templateDesc, new Object[0]));
                    map.put("ostype", String.valueOf(ostype));
                    // Entries are keyed by TEMPLATE_ID, so a repeated id keeps only the last row
                    // read.
                    templateMap.put(dctemplateRow.get("TEMPLATE_ID"),map);
                }
            }
            JSONObject templateJson=new JSONObject(templateMap);
            return templateJson;
        }catch (Exception e){ 
           return null;
        } 
    }
    
    /**
     * Appends the ids of resources matching name, domain and type to the given list and returns
     * that same list. A filterType of "User" selects resource type 2, and anything else selects 1.
     * On any exception the list is returned as it was, after logging.
     */
    private List getResourceIDList(List resIdList,String resourceName,String domainName,String filterType){
    	
        try {
        
            
            int resourceType = 1;
            if(filterType.equalsIgnoreCase("User")){
              resourceType = 2;
            }
                Criteria criteria=new Criteria(Column.getColumn("Resource","NAME"),resourceName,QueryConstants.EQUAL,Boolean.FALSE.booleanValue());
                criteria = criteria.and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,Boolean.FALSE.booleanValue()));
                criteria =criteria.and(new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),resourceType, QueryConstants.EQUAL));
                DataObject resDO = ResourceDataProvider.getResourceDO(criteria);
                
                if (!resDO.isEmpty())
                {
                    Iterator rows = resDO.getRows("Resource");
                    while(rows.hasNext()){
                        Row row = (Row) rows.next();
                        resIdList.add((Long) row.get("RESOURCE_ID"));
                    }
                }
        } catch (Exception ex) {

            configActionlog.log(Level.WARNING,"Exceptionoccured while getting resource ID list for target...",ex);
        }
        return resIdList;
    }   
    
    /**
     * Builds the uniform error shape used by every failing return in this class.
     */
    public JSONObject setErrorDetails(String errorCode, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", errorMessage);
        } catch (Exception e) {
            configActionlog.log(Level.SEVERE, "Exception while setting error details in message response ", e);
        }
        return jsonObject;
    }
    
    
        /**
         * Builds a new MULTIPLE_CONFIG form flagged as a tools, non-single computer config. It
         * gets one CONFIGURATION_LIST subform and one SCHEDULER subform, plus the domain flat name
         * when not in MSP mode. The form is published as a request attribute, and
         * TemplateAction.setConfigValues then fills it from the template.
         */
        private void populateToolsConfigTemplateinForm(Long collectionID,DynaActionForm multipleConfigForm, HttpServletRequest request, ModuleConfig moduleconfig,Long templateID) throws SyMException{
                    
            multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleconfig,"MULTIPLE_CONFIG");
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.FALSE);
            multipleConfigForm.set("CONFIG_TYPE", "Computer");
            multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.FALSE);
            multipleConfigForm.set("IS_TOOLS", Boolean.TRUE);
            
            DynaActionForm[] configDetailForm = new DynaActionForm[1];
            configDetailForm[0] = SYMConfigUtil.getDynaActionForm(moduleconfig,"CONFIGURATION_LIST");            
            multipleConfigForm.set("CONFIGURATION_LIST", configDetailForm);
                    
            DynaActionForm[] schedulerForm = new DynaActionForm[1];
            schedulerForm[0] = SYMConfigUtil.getDynaActionForm(moduleconfig,"SCHEDULER");
            multipleConfigForm.set("SCHEDULER", schedulerForm);
            
	    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (!isMSP) {
                String domainFlatName = WinAccessProvider.getWinAccessAPI().getDomainFlatName();
                multipleConfigForm.set("domainFlatName",domainFlatName );
            }
        
           request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);

            configActionlog.log(Level.FINEST, "configList " + multipleConfigForm);
               
            configActionlog.log(Level.FINEST, "before forwarding to addToolsIntro...");
            // The long template id is narrowed to int for setConfigValues.
            int templateid=templateID.intValue();
            TemplateAction.setConfigValues(collectionID.longValue(), request, moduleconfig, templateid);
            request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
        }        
    

}
