package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers that turn filter rows into display strings and properties, and set request attributes
 * that decide which target and exclude options the configuration page shows.
 */
public class ConfigurationUtil
{
    private static Logger out = Logger.getLogger("ConfigLogger");
    
    /**
     * Appends one negated FilterComponent per comma-separated value to typeVec and returns that
     * same vector. Each new component gets its index from the vector size before it is added, so
     * indexes stay contiguous: with 2 existing entries and "a,b", the new components get indexes 2
     * and 3.
     */
    private Vector addExcludeFilter(String excludeType, String excludeValue,String excludeValueDN, Vector typeVec,String nameSpace){
        out.log(Level.FINEST,"Target exclude type is {0} and exclude value is {1}",new Object[]{excludeType,excludeValue});
        // A null or empty excludeValue leaves typeVec unchanged.
        if(excludeValue != null && !excludeValue.equals("")){
            List valueST = BrowserUtil.getCommaSeparatedValues(excludeValue);
            String[] dnValueST = null;
            // The DN list is split on ";" while the value list is split on commas, and they are
            // paired by position. An empty DN string falls back to the whole excludeValue before
            // splitting.
            if(excludeValueDN!=null) {
                if(excludeValueDN.equals("")) {
                    excludeValueDN=excludeValue;
                }
                dnValueST = excludeValueDN.split(";");
            }
            for(int i=0;i<valueST.size();i++){
                excludeValue = ((String)valueST.get(i)).trim();
                // When there are fewer DNs than values, the remaining values reuse the last DN
                // assigned, because excludeValueDN is not reset between iterations.
                if(dnValueST!=null && dnValueST.length>i){
                    excludeValueDN = dnValueST[i];
                }  
                String excludeValueNS = nameSpace;  
                // excludeType is rewritten in place, so after the first iteration "wgUser" is
                // already "User". Later iterations then take neither branch for workgroup types
                // and keep the stripped type.
                if(excludeType.equals("wgUser") || excludeType.equals("wgComputer") || excludeType.equals("wgIP Address")) {
                    excludeType = excludeType.replace("wg", "");
                }
                else if(excludeType.equals("Branch")){
                    try {
                        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                        Long branchId=BranchOfficeUtil.getBranchOfficeID(excludeValue,customerId);
                        excludeValueDN = excludeValue;
                        excludeValue = String.valueOf(branchId);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                FilterComponent fct = FilterUtil.createFilterComponent(excludeType,excludeValue,excludeValueDN,excludeValueNS);
                fct.setFilterIndex(typeVec.size());
                fct.setIsNegate(true);
                typeVec.add(fct);
            }
        }
        return typeVec;
    }
    
    /**
     * Returns {values joined by ", ", DNs joined by ";"} for the given expression ids, in list
     * order. An id with no RESOURCE_GUID parameter adds a value but no DN, so the two lists can
     * differ in length. An empty id list gives {"", ""}.
     */
    public String[] getExcludeValue(List filterComponentIDList, DataObject filterDO) throws com.me.devicemanagement.framework.server.exception.SyMException, Exception{
        String excludeValue = "";
        String excludeValueDN="";
        try {
            for(int i=0;i<filterComponentIDList.size();i++){
                Row row = new Row("FilterComponentExpr");
                row.set("FILTER_COMP_EXPR_ID",filterComponentIDList.get(i));
                // getRow looks up by the primary key set on the template row. A missing id gives
                // null, and the next line then throws NullPointerException, which is not caught
                // here.
                row = filterDO.getRow("FilterComponentExpr",row);
                String exclude = (String) row.get("FILTER_COMP_VALUE");
                int filterClassID = (Integer) row.get("FILTER_CLASS_ID");
                // Class 52 stores a branch id and is shown by branch name. Class 52 and class 17
                // values that contain a comma are wrapped in double quotes, so a later comma split
                // keeps them as one item.
                if(filterClassID == 52 || filterClassID == 17)
                {
                	String branchName="";
                	if(filterClassID == 52)
                	{
                		// A non-numeric stored value throws NumberFormatException here. A null
                		// branch name is appended as the text "null".
                		Long branchID=Long.valueOf(exclude);
                		branchName= BranchOfficeUtil.getBranchNameFromBranchId(branchID);
                		exclude=branchName;
                	}
                    if(exclude!=null){
                    	out.log(Level.INFO, "filterClassID : this is branch filter");
                        if(exclude.indexOf(",") != -1)
                        {
                        	exclude="\""+ exclude + "\"";
                        }
                        out.log(Level.INFO, "exclude now : " +exclude);
                    }

                }
                if(excludeValue.equals("")){
                    excludeValue = exclude;
                }
                else{
                     excludeValue = excludeValue+", "+exclude;
                }

                String excludeDN="";
                row = new Row("FilterComponentParams");
                row.set("FILTER_COMP_EXPR_ID",filterComponentIDList.get(i));
                row.set("FC_PARAM_NAME","RESOURCE_GUID");
                row = filterDO.getRow("FilterComponentParams",row);
                if(row!=null) {
                    excludeDN =(String)row.get("FC_PARAM_VALUE");
                }
                if(excludeDN!=null && !excludeDN.equals("")) {
                    if(excludeValueDN.equals("")) {
                        excludeValueDN = excludeDN;
                    }
                    else {
                        excludeValueDN = excludeValueDN+";"+excludeDN;
                    }
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting exclude value...", ex);
            throw new SyMException(1001, ex);
        }
        // Index 0 holds the display values and index 1 holds the DNs.
        String[] excludeArray = {excludeValue, excludeValueDN};
        return excludeArray;
    }  
    
       /**
        * Maps the collection's summary counts to the keys read by getGraphDataForCollectionStatus.
        * "inactive" is always 0. Counts absent from the summary would make Hashtable.put throw
        * NullPointerException.
        */
       public Hashtable getCollectionStatus(Long collectionID) throws SyMException{
        
        Hashtable statusCountHash = CollectionUtil.getTargetResourcesCountWithStatusFromSummaryTable(collectionID);
        Hashtable targetCount = new Hashtable();
        
        targetCount.put("total",statusCountHash.get(CollectionUtil.TOTAL_TARGETS_COUNT));
        targetCount.put("inactive",0);
        targetCount.put("success",statusCountHash.get(CollectionUtil.SUCCEEDED_TARGETS_COUNT));
        targetCount.put("failure",statusCountHash.get(CollectionUtil.FAILED_TARGETS_COUNT));
        targetCount.put("pending",statusCountHash.get(CollectionUtil.YET_TO_APPLY_TARGETS_COUNT));
        targetCount.put("notApplied",statusCountHash.get(CollectionUtil.NOT_APPLICABLE_TARGETS_COUNT));
        targetCount.put("retryInProgress",statusCountHash.get(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT));
        
        return targetCount;
    }
    /**
     * Insertion order in the LinkedHashMap fixes the order of the graph series. The keys are
     * display labels, and inactive and total are left out.
     */
    public static LinkedHashMap getGraphDataForCollectionStatus(Hashtable targetCount) throws Exception {
	LinkedHashMap graphData = new LinkedHashMap();
	Integer yetToApplyCount = (Integer)targetCount.get("pending");
	Integer successCount = (Integer)targetCount.get("success");
	Integer failedCount = (Integer)targetCount.get("failure");
	Integer notAppliedCount = (Integer)targetCount.get("notApplied");
	Integer retryInprogressCount = (Integer)targetCount.get("retryInProgress");
	graphData.put("Yet To Apply",yetToApplyCount);
	graphData.put("Success",successCount);
	graphData.put("Failed",failedCount);
	graphData.put("Not Applicable",notAppliedCount);
	graphData.put("Retry In Progress",retryInprogressCount);
	return graphData;
	}
    
    /**
     * When there are several Filter rows, the last one wins, since each row overwrites the same
     * keys. BRANCH_LABEL is only overwritten by a non-null label. With no Filter table the
     * properties are empty.
     */
    public Properties getEnvironmentProperties(DataObject filterDO) throws SyMException{
        Properties envProp = new Properties();
        try {
            // This default is never stored unless a row exists, so it has no effect on the result.
            int envType = 1;
            if(filterDO.containsTable("Filter")) {
                Iterator iter = filterDO.getRows("Filter");
                while(iter.hasNext()) {
                    Row filterRow = (Row)iter.next();
                    // Properties extends Hashtable, so a null DOMAIN_NETBIOS_NAME makes the put
                    // below throw NullPointerException.
                    envType = (Integer) filterRow.get("FILTER_TYPE");
                    String envValue = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    String branchLabel = (String) filterRow.get("BRANCH_LABEL");
                    envProp.put("ENVIRONMENT_TYPE", envType);
                    envProp.put("ENVIRONMENT_VALUE", envValue);
                    if(branchLabel!=null) {
                        envProp.put("BRANCH_LABEL", branchLabel);
                    }
                }
            }
            return envProp;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting exclude parameter value...", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Groups the ids of exclude expressions by FILTER_CLASS_ID, keeping row order within each
     * class.
     */
    public Hashtable getExcludeFilterHash(DataObject filterDO) throws SyMException{
         Hashtable filterHash = new Hashtable();
         try{
            // The third argument 0 is the equal comparator, so this matches IS_EXCLUDE = true.
            Criteria crit2 = new Criteria(Column.getColumn("FilterComponentExpr", "IS_EXCLUDE"),true,0);
            Iterator iterator = filterDO.getRows("FilterComponentExpr",crit2);

            while(iterator.hasNext()) {

                Row filterRow = (Row) iterator.next();
                Long filterComponentID =(Long) filterRow.get("FILTER_COMP_EXPR_ID");
                Integer  filterClassID = (Integer)filterRow.get("FILTER_CLASS_ID");
                List filterComponentIDList = null;
                if(filterHash.get(filterClassID)==null){
                    filterComponentIDList = new ArrayList();
                    filterComponentIDList.add(filterComponentID);
                     filterHash.put(filterClassID,filterComponentIDList);
                }
                else{
                    filterComponentIDList =(List) filterHash.get(filterClassID);
                    filterComponentIDList.add(filterComponentID);
                     // The put is redundant: the list was changed in place and is already in the
                     // table.
                     filterHash.put(filterClassID,filterComponentIDList);
                }
            }
        }catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting exclude parameter value...", ex);
            throw new SyMException(1001, ex);
        }


        return filterHash;
    }
    
    /**
     * Builds the include summary from the non-exclude rows of category 100, leaving out class 30.
     * INCLUDE_TYPE comes from the last matched row, so one type is assumed for all includes.
     */
    public Properties getIncludeProperties(DataObject filterDO) throws SyMException, Exception{
        Properties includeValueProp = new Properties();
        try {
            Criteria crit = new Criteria(Column.getColumn("FilterComponentExpr", "IS_EXCLUDE"), false, 0);
            //Adding a criteria to select all the rows with category 100
            Criteria crit1 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CATEGORY_ID"), 100, 0);
            //Adding a criteria to leave out the rows with FILTER_CLASS_ID 30
            Criteria crit2 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 30, 1);
            crit = crit.and(crit1);
            crit = crit.and(crit2);
            
            Iterator iterator = filterDO.getRows("FilterComponentExpr",crit);
            
            String includeValue = "";
            String includeValueDN = "";
            String includeType="";
            String includeType_i18n ="";
            String nameDNMapping = "";
            String excludeSubOU = "false";
            
            Hashtable includeHash = FilterUtil.getIncludePropertiesHash();
            while(iterator.hasNext()) {

                Row filterRow = (Row) iterator.next();
                Long filterComponentID =(Long) filterRow.get("FILTER_COMP_EXPR_ID");
                int  filterClassID = (Integer) filterRow.get("FILTER_CLASS_ID");
                String include="";
                String includeDN="";
                Enumeration e = includeHash.keys();
                // Hashtable key order is unspecified. For class 17 every entry matches the else
                // branch, so the label left behind is whichever entry is enumerated last.
                while(e.hasMoreElements()){
                    String name = (String) e.nextElement();
                    Properties includeProp = (Properties) includeHash.get(name);
                    if(filterClassID==((Integer)includeProp.get("FILTER_CONSTANT")).intValue()){
                        includeType = (String) includeProp.get("LABEL");
                        includeType_i18n = (String)includeProp.get("I18N_LABEL");
                    }
                    else if(filterClassID == 17 ){
                    	 	includeType = (String)includeProp.get("LABEL");
                             includeType_i18n = (String)includeProp.get("I18N_LABEL");
                    	}
                }

                include = (String) filterRow.get("FILTER_COMP_VALUE");

                // A null FILTER_COMP_VALUE throws NullPointerException here rather than being
                // skipped.
                if(!include.equals("") && filterClassID!=30){
                	if(filterClassID == 52)
                	{
                		Long branchID=Long.valueOf(include);
                		String branchName= BranchOfficeUtil.getBranchNameFromBranchId(branchID);
                		include=branchName;
                	}
                    if(include!=null){
                        // NAME_DN_MAPPING is a ":"-separated list of entries, each "name;dn;flag".
                        // For example, "OU1;guid1;1:OU2;guid2;0". A row with a name but no GUID
                        // adds just the name.
                        if(includeValue.equals("")){
                            includeValue = include;
                            nameDNMapping = include ;
                        }
                        else{
                            includeValue = includeValue+", "+include;
                            nameDNMapping = nameDNMapping+":"+include;
                        }
                    }
                }

                Row row = new Row("FilterComponentParams");
                row.set("FILTER_COMP_EXPR_ID",filterComponentID);
                row.set("FC_PARAM_NAME","RESOURCE_GUID");
                row = filterDO.getRow("FilterComponentParams",row);
                if(row!=null) {
                    includeDN =(String) row.get("FC_PARAM_VALUE");
                }
                // An empty mapping at this point (no usable name) makes the entry start with ";",
                // for example ";guid;1".
                if(includeDN!=null && !includeDN.equals("")){
                     nameDNMapping = nameDNMapping+";"+includeDN;
                     if(includeValueDN.equals("")) {
                        includeValueDN = includeDN;
                    }
                    else {
                        includeValueDN = includeValueDN+";"+includeDN;
                    }
                     Row row1 = new Row("FilterComponentParams");
                     row1.set("FILTER_COMP_EXPR_ID",filterComponentID);
                     row1.set("FC_PARAM_NAME","EXCLUDE_SUB_OU");
                     row1 = filterDO.getRow("FilterComponentParams",row1);
                     // excludeSubOU carries over from earlier rows when a row has no
                     // EXCLUDE_SUB_OU parameter. The reported value is the last one found.
                     if(row1!=null){
                         excludeSubOU =(String) row1.get("FC_PARAM_VALUE");
                     }
                     // The flag is inverted: "false" (sub-OUs included) is written as 1 and
                     // anything else as 0.
                     if(excludeSubOU.equalsIgnoreCase("false")){
                         nameDNMapping = nameDNMapping+";1";
                     }
                     else{
                         nameDNMapping = nameDNMapping+";0";
                     }

                }
            }
            includeValueProp.put("INCLUDE_TYPE", includeType);
            includeValueProp.put("INCLUDE_TYPE_I18N", includeType_i18n);
            includeValueProp.put("INCLUDE_VALUE", includeValue);
            includeValueProp.put("INCLUDE_VALUEDN", includeValueDN);
            includeValueProp.put("NAME_DN_MAPPING", nameDNMapping);
            includeValueProp.put("EXCLUDE_SUB_OU", excludeSubOU);
            return includeValueProp;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting include value properties...", ex);
            throw new SyMException(1001, ex);
        }        
    }
    
    
    /**
     * Joins with "," and no spaces. Null or empty input gives "". Null elements are written as
     * "null".
     */
    public String getArrayAsString(String[] arrStr)
    {
        String strToReturn = "";
        try{
        	StringBuilder strToReturnBuilder = new StringBuilder();
        	if(arrStr!=null)
        	{
        		int len = arrStr.length;
        		for(int i = 0;i<len;i++)
        		{
        			strToReturnBuilder.append(arrStr[i]);
        			if(i!=len-1)
        			{
        				strToReturnBuilder.append(",");
        			}
        		}
        	}
        	strToReturn = strToReturnBuilder.toString();
        }
        catch(Exception ex){
            out.log(Level.WARNING,"Exception while getting String for given array : "+Arrays.toString(arrStr),ex);
        }
        return strToReturn;
    }
    
    
    
    /**
     * Starts with every target and exclude option visible, then hides options by branch mode,
     * server environment, config type and edition. Each later step can override an earlier one;
     * for Computer configs, exwgUser is set back to "true" even when serverEnv 1 turned it off.
     */
    public void getTargetObject(HttpServletRequest request, String configName, String configType, int serverEnv, boolean isBranch){
        out.log(Level.INFO,"Inside getTargetObject method...;configName : "+configName+"configType : "+configType+" serverEnv : "+serverEnv+" isBranch : "+isBranch );
        request.setAttribute("site","true");
        request.setAttribute("branch","true");
        request.setAttribute("domain","true");
        request.setAttribute("workgroup","true");
        request.setAttribute("ou","true");
        request.setAttribute("group","true");
        request.setAttribute("computer","true");
        request.setAttribute("wgComputer","true");
        request.setAttribute("ip","true");
        request.setAttribute("wgIP","true");
        request.setAttribute("user","true");
        request.setAttribute("wgUser","true");
        request.setAttribute("exBranch","true");
        request.setAttribute("exDomain","true");
        request.setAttribute("exOU","true");
        request.setAttribute("exGroup","true");
        request.setAttribute("exComputer","true");
        request.setAttribute("exwgComputer","true");
        request.setAttribute("exIP","true");
        request.setAttribute("exwgIP","true");
        request.setAttribute("exUser","true");
        request.setAttribute("exwgUser","true");
        request.setAttribute("noExclude","true");
        request.setAttribute("CustomGroup","true");
        request.setAttribute("exCustomGroup","true");;
        if(isBranch) {
            request.setAttribute("domain","false");
            request.setAttribute("workgroup","false");
            request.setAttribute("exBranch","false");
        }
        else {
            request.setAttribute("branch","false");
        }
        // serverEnv 1 hides all workgroup options, and serverEnv 2 hides all domain-type options.
        if(serverEnv==1) {
            request.setAttribute("workgroup","false");
            request.setAttribute("wgComputer","false");
            request.setAttribute("wgIP","false");
            request.setAttribute("wgUser","false");
            request.setAttribute("exwgComputer","false");
            request.setAttribute("exwgIP","false");
            request.setAttribute("exwgUser","false");
        }
        if(serverEnv==2) {
            request.setAttribute("site","false");
            request.setAttribute("domain","false");
            request.setAttribute("ou","false");
            request.setAttribute("group","false");
            request.setAttribute("computer","false");
            request.setAttribute("user","false");
            request.setAttribute("ip","false");

            request.setAttribute("exDomain","false");
            request.setAttribute("exOU","false");
            request.setAttribute("exGroup","false");
            request.setAttribute("exIP","false");
            request.setAttribute("exComputer","false");
            request.setAttribute("exUser","false");

        }

        boolean isPresent;
        String server_env = (String) request.getAttribute("server_env");
        // The custom group check only runs when both the config type and the "server_env"
        // attribute are set.
        if(configType==null || configType.equals("") || server_env==null || server_env.equals("")){
             request.setAttribute("showAddCustomGroup", "true");
        }
        else{
             // server_env must be "name;type" with both parts. A value without ";" throws
             // ArrayIndexOutOfBoundsException. For branch types, name is a branch label and is
             // resolved to a domain NetBIOS name.
             String[] env = server_env.split(";");
             String domNam =env[0];
             String envType =env[1];
             if(envType.contains("branch")){
                domNam = WANUtil.getInstance().getDomainNBNameFromBranchLabel(env[0]);
             }
             out.log(Level.INFO,"Going to check CustomGroup in domain :"+domNam+" of type :"+configType);
             isPresent= CustomGroupUtil.getInstance().checkIfExist(null,domNam,configType);
             if(isPresent){
                  request.setAttribute("showAddCustomGroup", "true");
             }
             else{
                  request.setAttribute("showAddCustomGroup", "false");
             }
        }

        // The request attribute is only a fallback. If it is also missing, equals throws
        // NullPointerException.
        if(configType==null) configType = (String) request.getAttribute("configType");

        if(configType.equals("User")){
            request.setAttribute("wgComputer","false");
            request.setAttribute("computer","false");
            request.setAttribute("ip","false");
            request.setAttribute("wgIP","false");
        }
        else{
            if(configType.equals("Computer")){
                request.setAttribute("user","false");
                request.setAttribute("wgUser","false");
                request.setAttribute("exUser","false");
                request.setAttribute("exwgUser","true");
            }
        }
        
        
        if(FreeEditionHandler.getInstance().isFreeEdition()){
            request.setAttribute("site","false");
            request.setAttribute("domain","false");
            request.setAttribute("ou","false");
            request.setAttribute("group","false");
            request.setAttribute("exDomain","false");
            request.setAttribute("exOU","false");
            request.setAttribute("exGroup","false");
        }
    }

	/**
	 * Puts the environments the logged-in user may see in "SOMObject" and returns them. Any
	 * failure is logged, and whatever was collected so far is returned.
	 */
	public LinkedHashMap setServerEnvObjects(HttpServletRequest request){
		LinkedHashMap somEnvObjects = new LinkedHashMap();     
		try{
			String userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
			boolean isAllManagedCmpUser = true;
			// The SDP-SYSTEM-USER account, or no user name at all, is treated as having the
			// All_Managed_Computer role.
			if(userName != null && !userName.equals("SDP-SYSTEM-USER")) {
				isAllManagedCmpUser = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
			}
			if(isAllManagedCmpUser) {
				TreeMap domainEnvObjects = new TreeMap();
			    domainEnvObjects = BrowserUtil.getSOMEnvObject(domainEnvObjects);/* No I18n */
			    request.setAttribute("DomainObject",domainEnvObjects);
				LinkedHashMap branchEnvObjects = new LinkedHashMap();
				branchEnvObjects = BrowserUtil.getBranchEnvObject(branchEnvObjects);/* No I18n */
				request.setAttribute("BranchObject",branchEnvObjects);
				
				// Branches are added before domains, so a domain with the same name replaces the
				// branch's type but keeps the branch's position.
				Iterator itr = branchEnvObjects.entrySet().iterator();
				while(itr.hasNext()) {
					Map.Entry entry = (Map.Entry)itr.next();
					String envName = (String)entry.getKey();
					String envType = (String)entry.getValue();
					somEnvObjects.put(envName,envType);
				}
				Iterator ditr = domainEnvObjects.entrySet().iterator();
				while(ditr.hasNext()) {
					Map.Entry entry = (Map.Entry)ditr.next();
					String envName = (String)entry.getKey();
					String envType = (String)entry.getValue();
					somEnvObjects.put(envName,envType);
				}
				out.log(Level.INFO,"In setServerEnvObjects method..., \tsomEnvObjects Hash : "+somEnvObjects);
			}
			else {
				somEnvObjects = getUserMappedObject(somEnvObjects,request);
			}
			request.setAttribute("SOMObject",somEnvObjects);
		} catch(Exception e)
               { out.log(Level.WARNING,"Caught exception in setServerEnvObjects().",e);
               }
        return somEnvObjects;
    }
	
	/**
	 * Clears and refills the passed map. Mapped custom groups take priority; remote offices are
	 * used only when the user has no custom groups. A later group with the same environment name
	 * overwrites the earlier type.
	 */
	private LinkedHashMap getUserMappedObject(LinkedHashMap somEnvObjects,HttpServletRequest request){
		JSONArray cgJSONArr = new JSONArray();
		JSONObject childResponseObject = null;
		try{
			ArrayList customGrpDomainList = new ArrayList();     
			somEnvObjects.clear();
			Long loginID = SYMClientUtil.getLoginId(request);
			customGrpDomainList = BrowserUtil.getCustomGroupEnvObject(customGrpDomainList,null,loginID);
			request.setAttribute("customGrpList", customGrpDomainList);

			int mappedCGSize = customGrpDomainList.size();
			if(mappedCGSize>0){
				for(int m=0;m<mappedCGSize;m++){
					Hashtable hash = (Hashtable)customGrpDomainList.get(m); 
					String envName = (String)hash.get("CUSTGRP_SERVER_ENV");
					String envType = (String)hash.get("CUSTGRP_SERVER_ENV_TYPE");
					childResponseObject = new JSONObject();
					childResponseObject.put("CUSTOM_GROUP_NAME", hash.get("CUSTOM_GROUP_NAME"));
					childResponseObject.put("CUSTOM_GROUP_DOMAIN", hash.get("CUSTOM_GROUP_DOMAIN"));
					childResponseObject.put("CUSTGRP_SERVER_ENV", hash.get("CUSTGRP_SERVER_ENV"));
					childResponseObject.put("CUSTGRP_SERVER_ENV_TYPE", hash.get("CUSTGRP_SERVER_ENV_TYPE"));
					cgJSONArr.put(childResponseObject);
					somEnvObjects.put(envName,envType);
				}
				request.setAttribute("cgJSONList", cgJSONArr);
			}
			else{
				List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);   // for technician login
				if(remoteOfficeList!=null){
					ArrayList roNameList =new ArrayList();
					for(int m=0;m<remoteOfficeList.size();m++){
						Hashtable hash = (Hashtable)remoteOfficeList.get(m); 
						String roName = (String)hash.get("REMOTE_OFF_NAME");
						roNameList.add(roName);
					}
					// When getROForTechnician returns a different map, the caller's map stays
					// cleared.
					somEnvObjects = getROForTechnician(roNameList,somEnvObjects,request);
				}
			}
		} catch(Exception e)
        { out.log(Level.WARNING,"Caught exception in getUserMappedObject().",e); }
		return somEnvObjects;
	}

}
