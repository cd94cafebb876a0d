package com.adventnet.sym.webclient.admin.som;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUpgradeManager;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.adventnet.sym.winaccess.ADObjectsConvertor;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TroubleshootSoM {

    private static Logger somLogger = Logger.getLogger("SoMLogger");
    private HashMap resourceMap = new HashMap();
    protected JSONArray adRemovedResIdArr = new JSONArray();
    protected JSONObject dsUpgradeStatus = new JSONObject();
    protected JSONObject dsUpgradeSummary = new JSONObject();
    protected String selectedAgentVersion = null;
    protected JSONArray canUpgradeAgentArr = new JSONArray();

    protected int getNoOfAgentsToBeTroubleshooted(String agentVersion) {
        int agentVersionCount = -1;
        try {
            agentVersionCount = SoMUtil.getInstance().getAgentVersionCount(61, null, agentVersion);
        } catch (SyMException e) {
            somLogger.log(Level.SEVERE,"Exception while fetching agentVersion Count",e);
        }
        return agentVersionCount;
    }

    protected void initiateTroubleShooting(String agentVersion) {
        int agentVersionCnt = getNoOfAgentsToBeTroubleshooted(agentVersion);
        if((agentVersionCnt != -1) && (agentVersionCnt < 50)){
            JSONObject statusObj = new JSONObject();
        }
    }

    protected JSONArray checkAvailabilityInAD(){
        List lisAttr = new ArrayList();
        lisAttr.add("lastLogonTimeStamp");
        try{
            Long startTime = System.currentTimeMillis();
            somLogger.log(Level.INFO,"Start Time"+startTime);
            Map resourceADMap = new HashMap();
            for (Object resourceDetailsObj : resourceMap.values()) {
                JSONObject resourceDetails = (JSONObject)resourceDetailsObj;
                String fullName = (String)resourceDetails.get("FULL_NAME");
                String name = (String)resourceDetails.get("NAME");
                String guid = (String)resourceDetails.get("GUID");
                String domainName = (String)resourceDetails.get("DOMAIN_NETBIOS_NAME");
                Long resourceId = (Long)resourceDetails.get("RESOURCE_ID");
                String resourceName;
                JSONObject resourceIDRel;
                JSONObject domainResDetails = (JSONObject)resourceADMap.get(domainName);
                if(domainResDetails == null){
                    domainResDetails = new JSONObject();
                }
                resourceName = domainResDetails.has("nameList") ? (String)domainResDetails.get("nameList") : null;
                resourceIDRel = domainResDetails.has("resourceIDRel") ? (JSONObject)domainResDetails.get("resourceIDRel") : new JSONObject();
                resourceName = resourceName == null ? name : resourceName+","+name;
                resourceIDRel.put(name,resourceId);
                domainResDetails.put("nameList",resourceName);
                domainResDetails.put("resourceIDRel",resourceIDRel);
                resourceADMap.put(domainName,domainResDetails);
            }
            Set domainNameKeySet = resourceADMap.keySet();
            Iterator domainItr = domainNameKeySet.iterator();
            List adObjectDetailsList = null;
            while(domainItr.hasNext()){
                String domainName = (String)domainItr.next();
                JSONObject domainResDetails = (JSONObject)resourceADMap.get(domainName);
                String resourceName = (String)domainResDetails.get("nameList");
                boolean isADDomain = SoMHandler.getInstance().isADDomain(domainName, CustomerInfoUtil.getInstance().getDefaultCustomer());
                if(resourceName != null && isADDomain){
                    adObjectDetailsList = getThisADObjectDetails(domainName, 1, null, resourceName.split(","));
                    checkAvailabilityInAD(resourceName,domainResDetails,adObjectDetailsList);
                }
            }
            Long endTime = System.currentTimeMillis();
            somLogger.log(Level.INFO,"End Time"+endTime);
            somLogger.log(Level.INFO,"Total Time Taken"+((endTime-startTime)/1000)+"(second)");
        }catch (Exception e) {
            somLogger.log(Level.SEVERE,"Exception while fetching Details from AD",e);
        }
        return adRemovedResIdArr;
    }

    private void checkAvailabilityInAD(String domainName, JSONObject domainResDetails,List adObjList){
        try{
            String resourceName = (String)domainResDetails.get("nameList");
            JSONObject resourceIDRel = (JSONObject)domainResDetails.get("resourceIDRel");
            String[] resourceNameArr = resourceName.split(",");
            if(adObjList == null || adObjList.size()==resourceNameArr.length){
                return;
            }
            for(String resName : resourceNameArr){
                Iterator iterator = adObjList.iterator();
                boolean isResAvailable = false;
                while (iterator.hasNext()) {
                    Properties propADObject = (Properties) iterator.next();
                    String adName = (String) propADObject.get("name");
                    if(adName.equalsIgnoreCase(resName)){
                        isResAvailable = true;
                        break;
                    }
                }
                if(!isResAvailable){
                    Long resourceId = (Long)resourceIDRel.get(resName);
                    adRemovedResIdArr.put(resourceId);
                }
            }
        }catch (Exception e) {
            somLogger.log(Level.SEVERE,"Exception while checking for availability in AD",e);
        }
    }

    protected void constructResourceMap(String agentVersion){
        selectedAgentVersion = agentVersion;
        RelationalAPI relAPI =  RelationalAPI.getInstance();
        Connection conn = null;
        Criteria criteria = SoMUtil.getInstance().getInstallationStatusCriteria(22);
        criteria = criteria.or(SoMUtil.getInstance().getInstallationStatusCriteria(31));
        criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
        if(!agentVersion.equalsIgnoreCase("all")){
            Criteria agentVersionCrit = new Criteria(Column.getColumn("ManagedComputer", "AGENT_VERSION"), agentVersion, QueryConstants.EQUAL);
            criteria = criteria.and(agentVersionCrit);
        }
        List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();
        String[] excludeVersionString = new String[excludeVersionList.size()];
        excludeVersionString = excludeVersionList.toArray(excludeVersionString);
        Criteria agentNotUpgradedCri = new Criteria(new Column("ManagedComputer", "AGENT_VERSION"), excludeVersionString, QueryConstants.NOT_IN);
        criteria = criteria.and(agentNotUpgradedCri);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        Join resJoin = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" },
                new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        Join agentContactJoin = new Join("ManagedComputer", "AgentContact", new String[] {"RESOURCE_ID"},
                new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
        Join computerJoin = new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" },
                new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);

        selectQuery.addJoin(resJoin);
        selectQuery.addJoin(agentContactJoin);
        selectQuery.addJoin(computerJoin);
        selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "GUID"));
        selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
        selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));

        selectQuery.setCriteria(criteria);
        try {
            conn = relAPI.getConnection();
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
            while (dataSet.next()) {
                JSONObject resourceJSON = new JSONObject();
                Long resourceId = (Long) dataSet.getValue("RESOURCE_ID");
                String name = (String) dataSet.getValue("NAME");
                String domainName = (String) dataSet.getValue("DOMAIN_NETBIOS_NAME");
                String fullName = (String) dataSet.getValue("FULL_NAME");
                String guid = (String) dataSet.getValue("GUID");
                Integer osPlatform = (Integer)dataSet.getValue("OS_PLATFORM");
                Long lastContactTimeStamp = (Long)dataSet.getValue("LAST_CONTACT_TIME");
                osPlatform = osPlatform == null ? 0 : osPlatform;
                resourceJSON.put("NAME",name);
                resourceJSON.put("DOMAIN_NETBIOS_NAME",domainName);
                resourceJSON.put("FULL_NAME",fullName);
                resourceJSON.put("GUID",guid);
                resourceJSON.put("LAST_CONTACT_TIME",Utils.getDate(lastContactTimeStamp));
                resourceJSON.put("OS_PLATFORM", osPlatform);
                resourceJSON.put("RESOURCE_ID",resourceId);
                resourceMap.put(resourceId,resourceJSON);
            }
            dataSet.close();
        } catch (Exception e) {
            somLogger.log(Level.SEVERE,"Exception while Constructing ResourceId List",e);
        }finally{
            try{
                if (conn != null)
                {
                    conn.close();
                    conn = null;
                }
            }catch (SQLException ex3){
                somLogger.log(Level.SEVERE,"Caught exception while closing connection in constructResourceMap ",ex3);
            }
        }
    }

    protected JSONObject getDistributionServerStatus(){
        JSONObject dsUpgradeErrCode = new JSONObject();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        Join branchOfficeJoin = new Join("BranchOfficeDetails", "BranchMemberResourceRel",
                                         new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
        Join managedCompJOIN = new Join("BranchMemberResourceRel", "ManagedComputer", new String[] { "RESOURCE_ID" },
                                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        Join disServerDetJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" },
                                         new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
        selectQuery.addJoin(branchOfficeJoin);
        selectQuery.addJoin(managedCompJOIN);
        selectQuery.addJoin(disServerDetJoin);

        Column dsVersionCol = new Column("DisServerDetails","DS_VERSION");
        Column resourceIDCol = new Column("ManagedComputer", "RESOURCE_ID");
        Column branchOfficeIdCol = new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID");
        Column branchOfficeNameCol = new Column("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
        Column dsStatusCol =new Column("DisServerDetails","ERROR_CODE");
        resourceIDCol = resourceIDCol.count();

        List list = new ArrayList();
        list.add(branchOfficeIdCol);
        list.add(branchOfficeNameCol);
        list.add(dsStatusCol);
        GroupByClause groupBy = new GroupByClause(list);
        selectQuery.setGroupByClause(groupBy);


        Criteria criteria = SoMUtil.getInstance().getInstallationStatusCriteria(22);
        criteria = criteria.or(SoMUtil.getInstance().getInstallationStatusCriteria(31));
        criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
        List<String> excludeVersionList = SoMUtil.getInstance().getDSAgentExcludeVersionList();
        criteria = criteria.and(new Criteria(dsVersionCol, excludeVersionList.toArray(new String[excludeVersionList.size()]),QueryConstants.NOT_IN));

        selectQuery.addSelectColumn(branchOfficeIdCol);
        selectQuery.addSelectColumn(branchOfficeNameCol);
        selectQuery.addSelectColumn(resourceIDCol);
        selectQuery.addSelectColumn(dsStatusCol);
        RelationalAPI relAPI =  RelationalAPI.getInstance();
        Connection conn = null;

        try {
            Set checkDSStatusFor = new HashSet(resourceMap.keySet());
            for (int i = 0; i < adRemovedResIdArr.length(); i++) {
                checkDSStatusFor.remove(adRemovedResIdArr.get(i));
            }
            if(resourceMap != null){
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), checkDSStatusFor.toArray(), QueryConstants.IN));
            }
            selectQuery.setCriteria(criteria);
            conn = relAPI.getConnection();
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);

            Long branchOfficeId;
            int notUpgradedBranchOffCount = 0;
            int totNotUpgradedResourceCount = 0;

            while (dataSet.next()) {
                branchOfficeId = (Long) dataSet.getValue(1);
                Integer resourceCount = (Integer) dataSet.getValue(3);
                Integer dsErrorCode = (Integer) dataSet.getValue(4);
                notUpgradedBranchOffCount++;
                totNotUpgradedResourceCount += resourceCount;
                if (!dsUpgradeErrCode.has(dsErrorCode+"")) {
                    dsUpgradeErrCode.put(dsErrorCode+"", resourceCount);
                    dsUpgradeErrCode.put(dsErrorCode+"_BRANCH_ID", branchOfficeId+"");
                } else {
                    Integer failedCount = resourceCount + (Integer) dsUpgradeErrCode.get(dsErrorCode+"");
                    String branchId = (String)dsUpgradeErrCode.get(dsErrorCode+"_BRANCH_ID")+","+branchOfficeId;
                    dsUpgradeErrCode.put(dsErrorCode+"", failedCount);
                    dsUpgradeErrCode.put(dsErrorCode+"_BRANCH_ID", branchId);
                }
                dsUpgradeSummary.put(branchOfficeId+"",resourceCount);
            }

            if (notUpgradedBranchOffCount != 0) {
                dsUpgradeStatus.put("FailedDSCount", notUpgradedBranchOffCount);
                dsUpgradeStatus.put("FailedCompCount", totNotUpgradedResourceCount);

                Iterator itr = dsUpgradeErrCode.keys();
                JSONArray reasonArr = new JSONArray();
                String branchIdsWithErr = "";
                int errDespCount = 0;
                while (itr.hasNext()) {
                    String errorCode = (String)itr.next();
                    if(errorCode.contains("_BRANCH_ID")) {
                        continue;
                    }
                    Long errCode = Long.parseLong(errorCode);
                    Integer failedCount = (Integer) dsUpgradeErrCode.get(errorCode);
                    if (errCode.equals(AlertConstants.DS_SYNC_ERROR) || errCode.equals(AlertConstants.DS_REP_FAILED) || errCode.equals(AlertConstants.DS_NO_SPACE)) {
                        JSONObject reason = new JSONObject();
                        reason.put("errorCode", errorCode);
                        reason.put("shortDesc", I18N.getMsg("dc.db.ds.replication.status.incomplete", new Object[0]));
                        reason.put("count", failedCount);
                        errDespCount += failedCount;
                        String branchId = (String)dsUpgradeErrCode.get(errorCode+"_BRANCH_ID");
                        branchIdsWithErr = branchIdsWithErr.equalsIgnoreCase("") ? branchId : branchIdsWithErr + ","+ branchId;
                        String dsNames = getDSNamesForBranchIds(branchId);
                        reason.put("detailedDesc", I18N.getMsg("dc.som.troubleshoot.DS_Rep_Desc", new Object[0])+"("+dsNames+")");
                        reasonArr.put(reason);
                    }
                }

                int yetToFindRemarks = totNotUpgradedResourceCount - errDespCount;
                if (reasonArr.length() == 0 || yetToFindRemarks !=0) {
                    JSONObject reason = new JSONObject();
                    reason.put("errorCode", 0);
                    reason.put("shortDesc", I18N.getMsg("dc.admin.RO.DS_Stopped", new Object[0]));
                    Iterator failedBranchIDItr = dsUpgradeSummary.keys();
                    String unknownFailures = "";
                    while (failedBranchIDItr.hasNext()){
                        String branchId = (String)failedBranchIDItr.next();
                        if (!branchIdsWithErr.contains(branchId)) {
                            unknownFailures = unknownFailures.equalsIgnoreCase("") ?  branchId : unknownFailures+","+branchId;
                        }
                    }
                    String dsName = getDSNamesForBranchIds(unknownFailures);
                    reason.put("detailedDesc", I18N.getMsg("dc.admin.RO.DS_lost", new Object[0])+"("+dsName+")");
                    reason.put("count", yetToFindRemarks);
                    reasonArr.put(reason);
                }
                dsUpgradeStatus.put("FailureReasons", reasonArr);
            }
            dataSet.close();
        } catch (Exception e) {
            somLogger.log(Level.SEVERE,"Exception while Fetching Distribution Server Status",e);
        }finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception while clossing connection in getDistributionServerStatus ", ex);
            }
        }
        return dsUpgradeStatus;
    }

    public List getThisADObjectDetails(String arg_netBIOSName, int nResType, String strGUID, String[] strName)throws SyMException {
        List lisFetchedData = new ArrayList();
        DomainInfo domainObj = new DomainInfo(arg_netBIOSName);
        if(domainObj.validateDomainInfoObject()) {
            somLogger.log(Level.SEVERE, "Given data is insufficient for AD Binding of" + arg_netBIOSName);
        }
        try{ // check for valid credentials
            int validCred = ADAccessProvider.getInstance().validatePasswordWithErrorCode(domainObj.strNetBIOSName, domainObj.strDomainName,
                    domainObj.strDCName, domainObj.strUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);

            if (validCred != 0) {
                somLogger.log(Level.SEVERE, "Validation of domain credentials failed with error code!!",validCred);
                return null;
            }
        } catch (SyMException ex) {
            somLogger.log(Level.SEVERE,"Exception while validating domain credentials!!",ex);
            return null;
        }
        String strFilter = getADSearchFilterWithName(nResType, strName);

        if (strFilter == null) {
            somLogger.log(Level.INFO, "AD object filter is not present for given resource");
            throw new SyMException(1001, new Exception("AD Object Search Filter is null"));
        }

        String strLdapPath = null;
        if (strGUID != null) {
            strLdapPath = domainObj.getLdapPathWithGUID(strGUID);
        }

        String strBindUserName = domainObj.getBindFormatUserName();
        List lisAttributes = ADAccessProvider.getInstance().getAttributes(nResType);
        int nSearchLevel = 2;
        if(nResType==4) {
            nSearchLevel = 3;
        }
        try{
            lisFetchedData = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchLevel, domainObj.isSSL, domainObj.portNo);
        } catch (SyMException ex){
            somLogger.log(Level.SEVERE, "Exception while fetching data from native!!", ex);
            return null;
        }
        ADObjectsConvertor obj = new ADObjectsConvertor();
        obj.convertToListOfRows(domainObj.strNetBIOSName, nResType, lisFetchedData);
        return lisFetchedData;
    }

    private String getADSearchFilterWithName(int nResType, String[] strName) {
        String searchFilter = "(&(objectCategory=Computer)";
        int i = 0;
        for (String name : strName) {
            String computerName = escapeLdapFilterValue(name);
            searchFilter = searchFilter + (i == 0 ? "(|(name=" + computerName + ")" : "(name=" + computerName + ")");
            searchFilter = searchFilter + (i == strName.length - 1 ? "))" : "");
            i++;
        }
        return searchFilter;
    }

    // Escapes the characters that are special in an LDAP search filter value
    private static String escapeLdapFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\u0000': escaped.append("\\00"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    protected JSONArray fetchCompDetailsFor(String compDetailsFor){
        JSONArray compDetails = new JSONArray();
        JSONArray sourceArray = compDetailsFor.equalsIgnoreCase("ad") ? adRemovedResIdArr : canUpgradeAgentArr;
        for(int i=0;i<sourceArray.length();i++){
            try {
                Long resourceID = sourceArray.getLong(i);
                compDetails.put(resourceMap.get(resourceID));
            } catch (JSONException e) {
                somLogger.log(Level.SEVERE,"Exception while constructing computer details for: "+compDetailsFor,e);
            }
        }
        return compDetails;
    }

    protected JSONArray fetchCompDetailsForDS(){
        JSONArray dsFailedDetails = new JSONArray();
        ArrayList branchOfficeIDList  = new ArrayList();
        Iterator iterator = dsUpgradeSummary.keys();
        Connection connection = null;
        DataSet dataSet = null;

        while (iterator.hasNext()){
            branchOfficeIDList.add(Long.valueOf((String)iterator.next()));
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        Column branchOfficeIdColumn = Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID");
        Criteria branchOfficeCrit = new Criteria(branchOfficeIdColumn, branchOfficeIDList.toArray(), QueryConstants.IN);
        Join disServerDetJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" },
                new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
        Join resJoin = new Join("DisServerDetails", "Resource", new String[] { "RESOURCE_ID" },
                new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);

        selectQuery.addSelectColumn(branchOfficeIdColumn);
        selectQuery.addJoin(disServerDetJoin);
        selectQuery.addJoin(resJoin);
        selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("DisServerDetails", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        selectQuery.setCriteria(branchOfficeCrit);

        SelectQuery branchMemberSelect = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
        Column branchMemberOffId = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
        branchMemberSelect.addSelectColumn(branchMemberOffId);
        branchMemberSelect.addSelectColumn(Column.getColumn("BranchMemberResourceRel","RESOURCE_ID"));
        Criteria branchMemOfficeIdCrit = new Criteria(branchMemberOffId,branchOfficeIDList.toArray(),QueryConstants.IN);
        branchMemberSelect.setCriteria(branchMemOfficeIdCrit);

        try{
            RelationalAPI relationalAPI = RelationalAPI.getInstance();

            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery,connection);
            DataObject branchMemberObj = SyMUtil.getPersistence().get(branchMemberSelect);
            while (dataSet.next()){
                String branchOffName = (String) dataSet.getValue("BRANCH_OFFICE_NAME");
                String dsName =(String) dataSet.getValue("NAME");
                Long branchId = (Long) dataSet.getValue("BRANCH_OFFICE_ID");
                JSONObject roDetails = new JSONObject();
                roDetails.put("REMOTE_OFFICE_NAME",branchOffName);
                roDetails.put("DS_NAME",dsName);
                Criteria branchOffCrit = new Criteria(branchMemberOffId, branchId, QueryConstants.EQUAL);
                Iterator branchFailedCompItr = branchMemberObj.getRows("BranchMemberResourceRel", branchOffCrit);
                JSONArray compDetails = new JSONArray();
                while(branchFailedCompItr.hasNext()){
                    Row branchFailedComp = (Row) branchFailedCompItr.next();
                    Long resourceId = (Long)branchFailedComp.get("RESOURCE_ID");
                    if(resourceMap.containsKey(resourceId)) {
                        compDetails.put(resourceMap.get(resourceId));
                    }
                }
                roDetails.put("COMP_DETAILS",compDetails);
                dsFailedDetails.put(roDetails);
            }
        }catch (Exception ex){
            somLogger.log(Level.SEVERE,"Exception while fetching computer details for DS:",ex);
        }finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }catch (Exception ex){
                somLogger.log(Level.SEVERE, "Exception in fetchCompDetailsForDS ", ex);
            }
        }
        return dsFailedDetails;
    }

    protected JSONArray constructCanBeUpgradedAgentResIdList() {
        ArrayList cannotUpgradeAgents = new ArrayList();
        try{
            for(int i=0;i<adRemovedResIdArr.length();i++){
                cannotUpgradeAgents.add(adRemovedResIdArr.get(i));
            }
            ArrayList branchOfficeIDList = new ArrayList();
            Iterator iterator = dsUpgradeSummary.keys();
            while(iterator.hasNext()){
                branchOfficeIDList.add(Long.valueOf((String)iterator.next()));
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            Column branchOfficeIdColumn = Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID");
            selectQuery.addSelectColumn(branchOfficeIdColumn);
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel","RESOURCE_ID"));
            Criteria branchOfficeCrit = new Criteria(branchOfficeIdColumn,branchOfficeIDList.toArray(),QueryConstants.IN);
            selectQuery.setCriteria(branchOfficeCrit);
            com.adventnet.persistence.DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                Iterator branchMembersItr = dataObject.getRows("BranchMemberResourceRel");
                while(branchMembersItr.hasNext()){
                    Row branchMemberRow = (Row)branchMembersItr.next();
                    Long memberId = (Long)branchMemberRow.get("RESOURCE_ID");
                    cannotUpgradeAgents.add(memberId);
                }
            }
            Set resourceIDset = resourceMap.keySet();
            Collection canUpgradeAgent = CollectionUtils.subtract(resourceIDset,cannotUpgradeAgents);
            canUpgradeAgentArr = new JSONArray(canUpgradeAgent);
        }catch (Exception e){
            somLogger.log(Level.SEVERE,"Exception while constructing CanBeUpgradedAgentResIdList",e);
        }
        return canUpgradeAgentArr;
    }

    protected void initiateOnDemandAgentUpgrade() {
        for(int i=0;i<canUpgradeAgentArr.length();i++){
            try {
                Long resourceId = canUpgradeAgentArr.getLong(i);
                JSONObject resourceJSON = (JSONObject)resourceMap.get(resourceId);
                int osPlatformId = (int)resourceJSON.get("OS_PLATFORM");
                if(osPlatformId == 0 || osPlatformId == 1) {
                    boolean isQualifiedForUpgrade = AgentUpgradeManager.getInstance().isMSTGenerated(resourceId);
                    if (isQualifiedForUpgrade) {
                        AgentUpgradeManager.getInstance().requestAgentUpgrade(resourceId);
                    }
                }
            } catch (JSONException e) {
                somLogger.log(Level.SEVERE,"Error while upgrading agents",e);
            }
        }
    }

    protected JSONObject getAgentUpgradeProgresInfo() {

        ArrayList canUpgradeAgentList = new ArrayList();
        JSONObject agentUpgradeStatus = new JSONObject();
        int yetToUpgradeCount = 0;
        int upgradeSuccessCount = 0;
        int upgradeFailedCount = 0;
        List inProgressResId=new ArrayList() ;
        Connection connection=null;
        DataSet dataSet=null;
        try {
            for(int i=0;i<canUpgradeAgentArr.length();i++){
                canUpgradeAgentList.add(canUpgradeAgentArr.getLong(i));
            }
            inProgressResId = AgentUpgradeManager.getInstance().getInProgressResourceIds(canUpgradeAgentList);

            int inProgressResCount = inProgressResId == null ? 0 : inProgressResId.size();
            List completedResId = inProgressResId == null ? canUpgradeAgentList : (List)CollectionUtils.subtract(canUpgradeAgentList,inProgressResId);
            yetToUpgradeCount = canUpgradeAgentList.size() - completedResId.size();

            Criteria resourceCrit = new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),completedResId.toArray(new Long[completedResId.size()]),QueryConstants.IN);
            DataObject managedDO = SoMUtil.getInstance().getManagedComputers(resourceCrit);

            if(managedDO != null && !managedDO.isEmpty()){
                Iterator managedCompItr = managedDO.getRows("ManagedComputer");
                while (managedCompItr.hasNext()){
                    Row managedCompRow = (Row)managedCompItr.next();
                    Long resourceId = (Long)managedCompRow.get("RESOURCE_ID");
                    Long agentUpgradedOn = (Long)managedCompRow.get("AGENT_UPGRADED_ON");
                    boolean upgradeSuccess = Boolean.FALSE;
                    boolean upgradeFailed = Boolean.FALSE;
                    boolean upgradeInProg = Boolean.FALSE;
                    int upgradeStatus = (int)managedCompRow.get("AGENT_STATUS");
                    upgradeInProg = upgradeStatus == 34;
                    if(!agentUpgradedOn.equals(-1L)){
                        upgradeSuccess = upgradeStatus == 32;
                        upgradeFailed = upgradeStatus == 33;
                    }else{
                        try {
                            upgradeSuccess = AgentRequestHandler.getInstance().checkAgentVersionCompatible(resourceId);
                        }catch (Exception e){
                            upgradeSuccess = Boolean.FALSE;
                            somLogger.log(Level.INFO,"Agent Version is not compatible"+e);
                        }
                    }
                    if(upgradeSuccess){
                        upgradeSuccessCount++;
                    }else if(upgradeInProg){
                        yetToUpgradeCount++;
                    }else{
                        upgradeFailedCount++;
                    }
                }
            }
            if(completedResId.size() == canUpgradeAgentList.size()){
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
                selectQuery.addJoin(new Join("ManagedComputer", "ManagedComputerToErrCode",
                        new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addJoin(new Join("ManagedComputerToErrCode", "ErrorCode",
                        new String[] {"ERROR_CODE"}, new String[] {"ERROR_CODE"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] {"RESOURCE_ID"},
                        new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));

                Column resIdCol = Column.getColumn("ManagedComputer","RESOURCE_ID");
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputerToErrCode","RESOURCE_ID").count());
                selectQuery.addSelectColumn(Column.getColumn("ErrorCode", "ERROR_CODE"));
                selectQuery.addSelectColumn(Column.getColumn("ErrorCode", "SHORT_DESC"));
                selectQuery.addSelectColumn(Column.getColumn("ErrorCode", "DETAILED_DESC"));
                selectQuery.addSelectColumn(Column.getColumn("ErrorCode", "KB_URL"));


                Criteria resourceCrit1 = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), canUpgradeAgentList.toArray(new Long[canUpgradeAgentList.size()]), QueryConstants.IN);
                int[] osArr = new int[]{2,3};
                Criteria osCriteria = new Criteria(Column.getColumn("Computer","OS_PLATFORM"),osArr,QueryConstants.NOT_IN);
                selectQuery.setCriteria(resourceCrit1.and(osCriteria));
                List groupByCol=new ArrayList();
                groupByCol.add(new Column("ErrorCode", "ERROR_CODE"));
                groupByCol.add(new Column("ErrorCode", "SHORT_DESC"));
                groupByCol.add(new Column("ErrorCode", "DETAILED_DESC"));
                groupByCol.add(new Column("ErrorCode", "KB_URL"));
                GroupByClause groupByClause = new GroupByClause(groupByCol);
                selectQuery.setGroupByClause(groupByClause);
                resIdCol = resIdCol.count();
                selectQuery.addSelectColumn(resIdCol);

                JSONArray reasonArr = agentUpgradeStatus.has("FailureReasons") ? (JSONArray) agentUpgradeStatus.get("FailureReasons") : new JSONArray();
                RelationalAPI relationalAPI = RelationalAPI.getInstance();

                connection = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(selectQuery,connection);
                int reasonedFailures = 0;
                while(dataSet.next()){

                    int count = (int)dataSet.getValue(1);
                    Integer errorCode = (Integer) dataSet.getValue(2);
                    String shortDesc =(String) dataSet.getValue(3);
                    String detailedDesc = (String) dataSet.getValue(4);
                    String kbUrl = (String) dataSet.getValue(5);

                    JSONObject reason = new JSONObject();
                    reason.put("errorCode",errorCode);
                    reason.put("shortDesc",I18N.getMsg(shortDesc,new Object[0]));
                    reason.put("detailedDesc",I18N.getMsg(detailedDesc,new Object[0]));
                    reason.put("kbURL",kbUrl);
                    reason.put("count", count);
                    reasonedFailures+=count;
                    reasonArr.put(reason);
                }
                int macLinuxCount = 0;
                for(int i=0;i< canUpgradeAgentList.size();i++){
                    Long resId = (Long)canUpgradeAgentList.get(i);
                    JSONObject resJSON = (JSONObject)resourceMap.get(resId);
                    int osPlatform = (int)resJSON.get("OS_PLATFORM");
                    if(osPlatform == 2 || osPlatform == 3){
                        macLinuxCount++;
                    }
                }
                if(macLinuxCount != 0){
                    JSONObject reason = new JSONObject();
                    reason.put("errorCode",0);
                    reason.put("shortDesc",I18N.getMsg("dc.som.troubleshoot.mac_linux_agent_upgrade",new Object[0]));
                    reason.put("detailedDesc",I18N.getMsg("dc.som.troubleshoot.mac_linux_agent_upgrade_desc",new Object[0]));
                    reason.put("kbURL","--");
                    reason.put("count", macLinuxCount);
                    reasonedFailures+=macLinuxCount;
                    reasonArr.put(reason);
                }
                if(upgradeSuccessCount != canUpgradeAgentList.size() && (reasonedFailures == 0 || reasonedFailures != upgradeFailedCount)){
                    JSONObject reason = new JSONObject();
                    reason.put("errorCode",0);
                    reason.put("shortDesc",I18N.getMsg("dc.common.AGENT_NOT_REACHABLE",new Object[0]));
                    reason.put("detailedDesc",I18N.getMsg("dc.som.troubleshoot.Reachable_Desc",new Object[0]));
                    reason.put("kbURL","--");
                    reason.put("count", upgradeFailedCount-reasonedFailures);
                    reasonArr.put(reason);
                }
                agentUpgradeStatus.put("FailureReasons",reasonArr);

            }
            agentUpgradeStatus.put("upgradeSuccessCount",upgradeSuccessCount);
            agentUpgradeStatus.put("upgradeFailedCount",upgradeFailedCount);
            agentUpgradeStatus.put("yetToUpgradeCount",yetToUpgradeCount);
        }catch (Exception e){
            somLogger.log(Level.SEVERE,"Exception while constructing Agent Upgrade Status Response"+e);
        }
        finally {
            try{
                if(dataSet!=null) {
                    dataSet.close();
                }
                if(connection != null){
                    connection.close();
                    connection = null;
                }
            }catch (Exception ex){
                somLogger.log(Level.SEVERE, "Exception in getErrorCodeJSONObject ", ex);
            }
        }
        return agentUpgradeStatus;

    }

    public String getDSNamesForBranchIds(String branchID) {
        String dsName = "";

        if (branchID != null) {
            SelectQuery dsDetailsSelect = new SelectQueryImpl(Table.getTable("DisServerDetails"));
            dsDetailsSelect.addSelectColumn(Column.getColumn("DisServerDetails", "RESOURCE_ID"));
            Column branchOfficeIdColumn = Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID");
            dsDetailsSelect.addSelectColumn(branchOfficeIdColumn);
            dsDetailsSelect.addSelectColumn(Column.getColumn("Resource", "NAME"));
            dsDetailsSelect.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            Join resourceJoin = new Join("DisServerDetails", "Resource", new String[] {"RESOURCE_ID"},
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            dsDetailsSelect.addJoin(resourceJoin);
            Criteria branchOfficeCrit = new Criteria(branchOfficeIdColumn, branchID.split(","), QueryConstants.IN);
            dsDetailsSelect.setCriteria(branchOfficeCrit);
            try {

                DataObject dsDetails = SyMUtil.getPersistence().get(dsDetailsSelect);
                if (dsDetails != null && !dsDetails.isEmpty()) {
                    Iterator dsItr = dsDetails.getRows("Resource");
                    while (dsItr.hasNext()) {
                        Row dsRow = (Row) dsItr.next();
                        String resName = (String) dsRow.get("NAME");
                        dsName = dsName.equalsIgnoreCase("") ? resName : dsName + ", " + resName;
                    }
                }

            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception while fetching ds name for error codes" + ex);
            }
        }
        return dsName;
    }

}
