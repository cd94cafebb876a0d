package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil{
    private static Logger out = Logger.getLogger("ConfigLogger");

    private static boolean fetchQuickNote=true;
    private static Hashtable ht=new Hashtable();

    // Loads the help URL for every configuration type/name pair into ht
    private static boolean fetchQuickNote(){
        try {
                    SelectQuery sq=new SelectQueryImpl(Table.getTable("Configuration"));
                    Join join = new Join("Configuration", "SubConfiguration", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2);
                    sq.addJoin(join);
                    join=new Join("SubConfiguration", "ConfigToHelpURL", new String[]{"SUB_CONFIG_ID"}, new String[]{"SUB_CONFIG_ID"}, 2);
                    sq.addJoin(join);
                    join=new Join("ConfigToHelpURL", "HelpKeyURL", new String[]{"HELP_URL_ID"}, new String[]{"HELP_URL_ID"}, 2);
                    sq.addJoin(join);
                    sq.addSelectColumn(new Column(null,"*"));
                    DataObject dataObject=SyMUtil.getPersistence().get(sq);
                    Iterator it=dataObject.getRows("Configuration");
                    while(it.hasNext()){
                        Row row=(Row)it.next();
                        Integer configid= (Integer)row.get("CONFIG_ID");
                        String configname= (String)row.get("CONFIG_NAME");
                        Column colsub=Column.getColumn("SubConfiguration", "CONFIG_ID");
                        Criteria crisub=new Criteria(colsub, configid, 0);
                        Iterator itsub=dataObject.getRows("SubConfiguration", crisub);
                        while(itsub.hasNext()){
                            Row rowsub=(Row)itsub.next();
                            String configtype=(String)rowsub.get("CONFIG_TYPE");
                            String hashkey=configtype+"_"+configname;
                            Integer subconfigid=(Integer)rowsub.get("SUB_CONFIG_ID");
                            Column colhelpid=Column.getColumn("ConfigToHelpURL", "SUB_CONFIG_ID");
                            Criteria crihelpid=new Criteria(colhelpid, subconfigid, 0);
                            Iterator ithelpid=dataObject.getRows("ConfigToHelpURL", crihelpid);
                            while(ithelpid.hasNext()){
                                Row rowhelpid=(Row)ithelpid.next();
                                Long helpid=(Long)rowhelpid.get("HELP_URL_ID");
                                Column colhelpurl=Column.getColumn("HelpKeyURL", "HELP_URL_ID");
                                Criteria crihelpurl=new Criteria(colhelpurl, helpid, 0);
                                Iterator ithelpurl=dataObject.getRows("HelpKeyURL", crihelpurl);
                                while(ithelpurl.hasNext()){
                                    Row rowhelpurl=(Row)ithelpurl.next();
                                    String helpurl=(String)rowhelpurl.get("HELP_URL");
                                    helpurl = UrlReplacementUtil.replaceUrlAndAppendTrackCode(helpurl);
                                    ht.put(hashkey,helpurl);
                                }
                            }
                        }
                    }
                } catch (DataAccessException exp) {
                       out.log(Level.WARNING,"DataAccessException while getting help url link...",exp);
                }
            return true;
    }

    public static String getQuickNote(String pageName){
        if(fetchQuickNote()){
            String quickNote=(String)ht.get(pageName);
            if(quickNote!=null){
                    return quickNote;
                }else{
                    return "Quick Notes not available";
                }
          }else{
            return "Quick Notes not available";
           }
    }

    public static ArrayList convertAsLongList(String str, String delim) {
        StringTokenizer stt = new StringTokenizer(str, delim);
        ArrayList list = new ArrayList();
        while (stt.hasMoreTokens()) {
            String temp = stt.nextToken();
            list.add(Long.valueOf(temp));
        }
        return list;
    }

    public static DataObject getCollToTemplateDO(Long collectionID) {
        DataObject collToTemplateDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionID, 0);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            sq.addSelectColumn(new Column("CollnToDeployTemplate", "*"));
            sq.setCriteria(crit);
            collToTemplateDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while starting Download Action");
        }

        return collToTemplateDO;
    }

    public static DataObject getRebootDO(Long collectionID) {
        DataObject getRebootDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"), collectionID, 0);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("RebootPolicy"));
            sq.addSelectColumn(new Column("RebootPolicy", "*"));
            sq.setCriteria(crit);
            getRebootDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while starting Download Action");
        }

        return getRebootDO;
    }

    public static DataObject getConfigProgressDO(Long collectionID) {
        DataObject configProgressDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("CollectionSettings", "COLLECTION_ID"), collectionID, 0);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionSettings"));
            sq.addSelectColumn(new Column("CollectionSettings", "*"));
            sq.setCriteria(crit);
            configProgressDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while getting CollectionSettings DataObject");
        }
        return configProgressDO;
    }

    public static DataObject getConfigWindowDO(Long collectionID) {
        DataObject configWindowDO = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("CollectionExecWindow", "COLLECTION_ID"), collectionID, 0);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionExecWindow"));
            sq.addSelectColumn(new Column("CollectionExecWindow", "*"));
            sq.setCriteria(crit);
            configWindowDO = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while getting CollectionSettings DataObject");
        }
        return configWindowDO;
    }

    public static void setAttributesInRequest(HttpServletRequest request) {
        String reportModule = request.getParameter("reportModule");
        if (reportModule != null && !reportModule.equals("")) {
            request.setAttribute("reportModule", reportModule);
        }
        String resourceID = request.getParameter("RESOURCE_ID");
        if (resourceID != null && !resourceID.equals("")) {
            request.setAttribute("RESOURCE_ID", resourceID);
        }
        String mainConfigLink = request.getParameter("mainConfigLink");
        if (mainConfigLink != null && !mainConfigLink.equals("")) {
            request.setAttribute("mainConfigLink", mainConfigLink);
        }
        String configurationName = request.getParameter("configurationName");
        if (configurationName != null && !configurationName.equals("")) {
            request.setAttribute("configurationName", configurationName);
        }
        String resourceName = request.getParameter("resourceName");
        if (resourceName != null && !resourceName.equals("")) {
            request.setAttribute("resourceName", resourceName);
        }
        String rowID = request.getParameter("rowID");
        if (rowID != null && !rowID.equals("")) {
            request.setAttribute("rowID", rowID);
        }
        String columnName = request.getParameter("columnName");
        if (columnName != null && !columnName.equals("")) {
            request.setAttribute("columnName", columnName);
        }
        String ascending = request.getParameter("ascending");
        if (ascending != null && !ascending.equals("")) {
            request.setAttribute("ascending", ascending);
        }
        String selectedOption = request.getParameter("selectedOption");
        if (selectedOption != null && !selectedOption.equals("")) {
            request.setAttribute("selectedOption", selectedOption);
        }
        String configName = request.getParameter("CONFIG_NAME");
        if (configName != null && !configName.equals("")) {
            request.setAttribute("configName", configName);
        }
        String configType = request.getParameter("CONFIG_TYPE");
        if (configType != null && !configType.equals("")) {
            request.setAttribute("configType", configType);
        }

        String columnNameNext = request.getParameter("columnNameNext");
        if (columnNameNext != null && !columnNameNext.equals("")) {
            request.setAttribute("columnNameNext", columnNameNext);
        }
        String ascendingNext = request.getParameter("ascendingNext");
        if (ascendingNext != null && !ascendingNext.equals("")) {
            request.setAttribute("ascendingNext", ascendingNext);
        }
        String searchTableName = request.getParameter("searchTableName");
        if (searchTableName != null && !searchTableName.equals("")) {
            request.setAttribute("searchTableName", searchTableName);
        }
        String searchColumnName = request.getParameter("searchColumnName");
        if (searchColumnName != null && !searchColumnName.equals("")) {
            request.setAttribute("searchColumnName", searchColumnName);
        }
        String searchValue = request.getParameter("searchValue");
        if(searchValue != null && !searchValue.equals("")) {
            request.setAttribute("searchValue",searchValue);
        }
        String collectionID = request.getParameter("collectionID");
        if(collectionID != null && !collectionID.equals("")) {
            Boolean isContDeptEnabled = new PatchConfigUtil().isContDeploymentEnabled(Long.valueOf(collectionID));
            request.setAttribute("showPatchDownloadFailedTab",isContDeptEnabled);
        }
    }

    public static List getCollectionIDs(HttpServletRequest request) throws SyMException {
        List list = new ArrayList();
        try {
            SelectQuery query = getViewConfigSelectQuery(request);
            String columnName = request.getParameter("columnNameNext");
            String ascending = request.getParameter("ascendingNext");
            if (columnName == null || ascending == null) {
                columnName = "MODIFIED_TIME";
                ascending = "false";
            }
            SortColumn sortColumn = SYMClientUtil.getSortColumn(query, columnName, ascending);
            if (sortColumn != null) {
                out.log(Level.INFO, "in getCollectionIDs sortColumn is not null...");
                query.addSortColumn(sortColumn);
            } else {
                out.log(Level.WARNING, "in getCollectionIDs sortColumn is null...");
                out.log(Level.INFO, "in getCollectionIDs query is :" + query);
                out.log(Level.INFO, "in getCollectionIDs columnName is:" + columnName);
                out.log(Level.INFO, "in getCollectionIDs ascending is :" + ascending);
            }
            String searchTableName = request.getParameter("searchTableName");
            if (searchTableName != null && !searchTableName.equals("")) {
                String searchColumnName = request.getParameter("searchColumnName");
                String searchValue = request.getParameter("searchValue");
                request.setAttribute("searchTableName", searchTableName);
                request.setAttribute("searchColumnName", searchColumnName);
                request.setAttribute("searchValue", searchValue);
                Criteria criteria = new Criteria(Column.getColumn(searchTableName, searchColumnName), "*" + searchValue + "*", 2, false);
                Criteria queryCrit = query.getCriteria();
                if (queryCrit != null) {
                    criteria = criteria.and(queryCrit);
                }
                query.setCriteria(criteria);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator it = dataObject.getRows("Collection");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                long collectionId = (Long) row.get("COLLECTION_ID");
                if (!SWPackageUtil.getInstance().isPrePostCollection(collectionId)) {
                    list.add(row.get("COLLECTION_ID"));
                }
            }
            request.setAttribute("columnNameNext", columnName);
            request.setAttribute("ascendingNext", ascending);
            return list;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting collectionIDs list in getCollectionIDs", ex);
            throw new SyMException(1001, ex);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting collectionIDs list in getCollectionIDs", e);
            throw new SyMException(1002, e);
        }

    }

    public static SelectQuery getViewConfigSelectQuery(HttpServletRequest request) {
        HttpSession session = request.getSession();
        Long userID = getUserID(request);
        String configStatus = request.getParameter("selectedOption");
        String configName = request.getParameter("CONFIG_NAME");
        String configType = request.getParameter("CONFIG_TYPE");
        String swTab = request.getParameter("SW_TAB");
        String patchTab = request.getParameter("PATCH_TAB");
        String viewname = request.getParameter("selectcfgview");
        String selectcfgview = (String) session.getAttribute("selectcfgview");
        String domainName = request.getParameter("domainName");
        request.setAttribute("selectedOption", configStatus);
        request.setAttribute("configName", configName);
        request.setAttribute("configType", configType);
        try {
            if (domainName == null || domainName.equals("")) {
                domainName = "All";
            }
            String selectedDomain = SyMUtil.getUserParameter(userID, "VIEW_CONFIG_SELECTED_DOMAIN");
            if ((selectedDomain == null || !selectedDomain.equals(domainName)) && domainName != null) {
                SyMUtil.updateUserParameter(userID, "VIEW_CONFIG_SELECTED_DOMAIN", domainName);
            }
            request.setAttribute("domainName", domainName);

            if (viewname == null && selectcfgview != null) {
                viewname = selectcfgview;
            } else if (selectcfgview == null && viewname != null) {
                selectcfgview = viewname;
                session.setAttribute("selectcfgview", selectcfgview);
            } else if (selectcfgview == null && viewname == null) {
                selectcfgview = "myview";
                viewname = "myview";
            }
            if (viewname != null && !viewname.equals(selectcfgview)) {
                session.setAttribute("selectcfgview", viewname);
                DCCoreUserHandler.updateUserSettings(userID, "CONFIGURATION_VIEW", viewname);
            }
            if (viewname != null && viewname.equals("globalview")) {
                userID = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            userID = null;
        }
        String configurationName = null;
        if (swTab != null && !swTab.equals("")) {
            configurationName = "WINDOWS_INSTALLER";
        } else if (patchTab != null && !patchTab.equals("")) {
            configurationName = "PATCH_INSTALL";
        }

        Long customerId = MSPWebClientUtil.getCustomerID(request);
        SelectQuery query = ConfigurationUtil.getInstance().getSelectQueryForCollectionList(configStatus, configName, configType, configurationName, userID, domainName,customerId);
        query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
        query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "OWNER_NAME"));
        query.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME"));
        query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
        query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_TYPE"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_ID"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "IMAGE_NAME", "StatusImage"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL", "StatusLabel"));
        query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_NAME"));
        query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
        return query;
    }
    
    public static Long getUserIDForCollection(Long collectionID) throws DataAccessException {
        Long dc_user_id = null;

        try {
            Table baseTable = Table.getTable("DCUsersCollectionMapping");
            SelectQuery query = new SelectQueryImpl(baseTable);
            Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, 0);
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Row row = dataObject.getRow("DCUsersCollectionMapping");
            if (row != null) {
                dc_user_id = (Long) row.get("DC_USER_ID");
            } else {
                dc_user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Problem while getting userid for collection" + collectionID, ex);
        }
        return dc_user_id;
    }

    public static Properties getConfigProperties(Long startTime, Long endTime, Long userID, String domainName, Long remoteOfficeID, Integer configType, Integer category, Integer configID, Integer platFormID, String viewType) {
            Properties configProperties = new Properties();
            if (startTime != null) {
                    configProperties.put("startTime", startTime);
            }
            if (endTime != null) {
                    configProperties.put("endTime", endTime);
            }
            if (userID != null) {
                    configProperties.put("userID", userID);
            }
            if (domainName != null) {
                    configProperties.put("domainName", domainName);
            }
            if (remoteOfficeID != null) {
                    configProperties.put("remoteOfficeID", remoteOfficeID);
            }
            if (configType != null) {
                    configProperties.put("configType", configType);
            }
            if (category != null) {
                    configProperties.put("category", category);
            }
            if (configID != null) {
                    configProperties.put("configID", configID);
            }
            if (platFormID != null) {
                    configProperties.put("platformID", platFormID);
            }
            if (viewType != null) {
                    configProperties.put("viewType", viewType);
            }
            return configProperties;
    }
    
    public static Properties getUserProperties(HttpServletRequest request) {
        Properties userProperties = new Properties();
        try {
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            if (customerId != null) {
                userProperties.put("customerId", customerId);
            }

            userProperties.put("isROMappedUser", DCCoreUserHandler.isUserMappedWithRO(loginID));
            userProperties.put("isCGMappedUser", DCCoreUserHandler.isUserMappedWithCustomGroup(loginID));
            if(request!=null)
            {
                userProperties.put("isUserManagingAllComp", request.isUserInRole("All_Managed_Computer"));
                userProperties.put("isPatchRead", request.isUserInRole("PatchMgmt_Read"));
                userProperties.put("isSDRead", request.isUserInRole("SWDeploy_Read"));
                userProperties.put("isAdmin", request.isUserInRole("Common_Write"));
                userProperties.put("isStrictMode",request.isUserInRole("RESTRICT_USER_TASKS"));
            }
            else
            {
                userProperties.put("isUserManagingAllComp", DCCoreUserHandler.isUserManagingAllComputers(loginID));
                userProperties.put("isPatchRead", DCCoreUserHandler.isUserInRole(loginID,"PatchMgmt_Read"));
                userProperties.put("isSDRead", DCCoreUserHandler.isUserInRole(loginID,"SWDeploy_Read"));
                userProperties.put("isAdmin", DCCoreUserHandler.isUserInRole(loginID,"Common_Write"));
                userProperties.put("isStrictMode",DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS"));
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while fetching user properties", e);
        }
        return userProperties;
    }
    
}
