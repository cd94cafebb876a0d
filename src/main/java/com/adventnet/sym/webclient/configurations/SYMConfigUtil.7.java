package com.adventnet.sym.webclient.configurations;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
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
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil {

    private static java.util.logging.Logger out = java.util.logging.Logger.getLogger("ConfigLogger");

    /**
     * Returns the branch office names or raw filter values of the filters on the given collection.
     * The result is empty when no filters match. Every failure is rethrown as SyMException 1001.
     */
    public static ArrayList getRemoteOfficeList(Long collectionID) throws SyMException {
        out.log(Level.FINEST, "Inside getRemoteList method.., collection id : " + collectionID);
        ArrayList branchNameList = new ArrayList();
        try {
            DataObject resultDO = null;

            String baseTableName = "FilterToCollection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            Column selCol = new Column("Filter", "FILTER_TYPE_VALUE");
            // DISTINCT keeps repeated filter values from producing duplicate rows. Two ids that
            // resolve to the same branch name can still both be added.
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            Criteria criteria = new Criteria(Column.getColumn(baseTableName, "COLLECTION_ID"), collectionID, 0);
            // Only filters of type 3, 4, 5 or 6 on the collection are selected. The two OR groups
            // together give a single four-way OR.
            Criteria envCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(3), 0);
            envCriteria = envCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(4), 0));
            Criteria envIdCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(5), 0);
            envIdCriteria = envIdCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(6), 0));
            criteria = criteria.and(envCriteria.or(envIdCriteria));
            query.setCriteria(criteria);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        // A regex with * also matches the empty string, so an empty value would
                        // reach Long.parseLong and throw. A digits-only string that exceeds the
                        // long range throws NumberFormatException. Both errors are wrapped by the
                        // outer catch as SyMException 1001.
                        boolean isNumeric = value.toString().matches("[0-9]*");
                        if (isNumeric) {
                            // A numeric value is taken as a branch id and resolved to its name.
                            // Any other value is added as it stands.
                            Long branchId = Long.parseLong(value.toString());
                            String branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
                            branchNameList.add(branchOfficeName);
                        } else {
                            branchNameList.add(value.toString());
                        }
                    }
                }
                ds.close();
            } catch (QueryConstructionException ex) {
                out.log(Level.SEVERE, "Caught exception while the remote office list for collection id: " + collectionID, ex);
                throw new SyMException(1001, "Exception occured while getting the remote office list", ex);
            } catch (SQLException ex2) {
                out.log(Level.SEVERE, "Caught exception while the remote office list for collection id : " + collectionID, ex2);
                throw new SyMException(1001, "Exception occured while getting the remote office list", ex2);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex3) {
                    throw new SyMException(1001, "Exception occured while getting the remote office list", ex3);
                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting the remote office list for collection id : " + collectionID, ex);
            throw new SyMException(1001, ex);
        }
        return branchNameList;
    }

    public static List getUserConfigurationsList(boolean isCollection, HttpServletRequest request) throws SyMException {
        return getConfigurationsList("User", isCollection, request);
    }

    public static List getComputerConfigurationsList(boolean isCollection, HttpServletRequest request) throws SyMException {
        return getConfigurationsList("Computer", isCollection, request);
    }

    //:Method for User/Computer specific configs
    public static List getConfigurationsList(String configType, boolean isCollection, HttpServletRequest request) throws SyMException {
        String isMac = request.getParameter("isMac");
        String isLinux = request.getParameter("isLinux");
        List configList = new ArrayList();
        List sortedConfigList = new ArrayList();
        try {
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            String productType = dcLicenseHandler.getProductType();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Configuration"));
            Join join = new Join("Configuration", "ConfigurationParams", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2);
            sq.addJoin(join);
            join = new Join("ConfigurationParams", "ConfigurationScope", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2);
            sq.addJoin(join);
            Criteria criteria;
            // "all" ignores CONFIG_TYPE. Any other type also matches USER_COMPUTER configs,
            // compared case-insensitively, and only enabled scopes are kept.
            if (configType.equalsIgnoreCase("all")) {
                criteria = new Criteria(Column.getColumn("ConfigurationScope", "IS_ENABLED"), Boolean.TRUE, 0);
            } else {
                criteria = new Criteria(Column.getColumn("Configuration", "CONFIG_TYPE"), configType, 0, false);
                criteria = criteria.or(new Criteria(Column.getColumn("Configuration", "CONFIG_TYPE"), "USER_COMPUTER", 0, false));
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "IS_ENABLED"), Boolean.TRUE, 0));
            }
            if (isCollection) {
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "SHOW_IN_COLLECTION"), isCollection, 0));
            }
            // Edition gating: these product types need SHOW_IN_PROF_EDITION, while Standard needs
            // SHOW_IN_STD_EDITION. Any other product type adds no edition filter.
            if (productType.equals("Professional") || productType.equals("Enterprise") || productType.equals("UEM") || productType.equals("Patch") || productType.equals("Tools_Standard") || productType.equals("Tools_Professional")) {
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "SHOW_IN_PROF_EDITION"), Boolean.TRUE, 0));
            } else if (productType.equals("Standard")) {
                criteria = criteria.and(new Criteria(Column.getColumn("ConfigurationScope", "SHOW_IN_STD_EDITION"), Boolean.TRUE, 0));
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(new Column(null, "*"));
            sq.addSortColumn(new SortColumn(Column.getColumn("ConfigurationParams", "LABEL"), true));
            String sQuery = RelationalAPI.getInstance().getSelectSQL(sq);
            // The generated SQL is logged at WARNING, so it appears on every call.
            out.log(Level.WARNING, "MSI Inventory Query  ----- " + sQuery);
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            Iterator it = dataObject.getRows("Configuration");
            while (it.hasNext()) {
                // The platform starts as Windows (1) and can change to Mac (2) or Linux (3) from
                // the config name. Each name test sets it directly, so the order of these checks
                // does not matter.
                int platFormId = 1; //Default Windows
                java.util.Hashtable hashtable = new java.util.Hashtable();
                Row row = (Row) it.next();
                Integer configid = (Integer) row.get("CONFIG_ID");
                String configname = (String) row.get("CONFIG_NAME");
                // A config is hidden when the user lacks the role it needs. For Computer or all
                // types, SERVICEPACK_INSTALL is dropped whatever the user's roles, because it sits
                // outside the role check.
                if (((configname.equalsIgnoreCase("WINDOWS_INSTALLER") || configname.equalsIgnoreCase("MAC_INSTALLER") || configname.equalsIgnoreCase("LINUX_INSTALLER")) && !request.isUserInRole("SWDeploy_Write"))
                        || ((configType.equalsIgnoreCase("Computer") || configType.equalsIgnoreCase("all")) && (configname.equalsIgnoreCase("SERVICEPACK_INSTALL") || ((configname.equalsIgnoreCase("PATCH_INSTALL") || configname.equalsIgnoreCase("MAC_PATCH_INSTALL") || configname.equalsIgnoreCase("LINUX_PATCH_INSTALL")) && !request.isUserInRole("PatchMgmt_Write"))))
                        || (configname.equalsIgnoreCase("SECURE_USB") && !request.isUserInRole("SecUSB_Epr"))
                        || (configname.equalsIgnoreCase("FILE_BACKUP") && !request.isUserInRole("Config_Epr"))) {
                    continue;
                }

                if (configname.equalsIgnoreCase("MAC_PATCH_INSTALL")) {
                    platFormId = 2; //Mac
                }
                
                if (configname.equalsIgnoreCase("LINUX_PATCH_INSTALL") || configname.equalsIgnoreCase("CUSTOMSCRIPT_LINUX") || configname.equalsIgnoreCase("MESSAGEBOX_LINUX")) {
                    platFormId = 3; //Linux
                }
                
                if (configname.equalsIgnoreCase("MAC_INSTALLER")) {
                    platFormId = 2; //Mac
                }
                
                if(configname.equalsIgnoreCase("LINUX_INSTALLER")) {
                    platFormId = 3; //Linux
                }

                if (configname.equalsIgnoreCase("LOGINWINDOW_OSX")
                        || configname.equalsIgnoreCase("GATEKEEPER_OSX")
                        || configname.equalsIgnoreCase("NETWORKSHARES_OSX")
                        || configname.equalsIgnoreCase("ENERGYSAVER_OSX")
                        || configname.equalsIgnoreCase("LOGINITEMS_OSX")
                        || configname.equalsIgnoreCase("FONTS_OSX")
                        || configname.equalsIgnoreCase("SYSTEMPREFERENCE_RESTRICTIONS_OSX")
                        || configname.equalsIgnoreCase("WEBCLIPS_OSX")
                        || configname.equalsIgnoreCase("MESSAGEBOX_OSX")
                        || configname.equalsIgnoreCase("CUSTOMSCRIPT_OSX")) {

                    platFormId = 2; //Mac
                }

                //Filter configs based in platform value
                if ((isMac != null && isMac.equals("true") && platFormId != 2)
                        || (isMac == null && platFormId == 2)
                        || (isLinux != null && isLinux.equals("true") && platFormId != 3)
                        || (isLinux == null && platFormId == 3)) {
                    continue;
                }

                hashtable.put("CONFIG_ID", configid);
                hashtable.put("CONFIG_NAME", configname);
                Column colsub = Column.getColumn("ConfigurationParams", "CONFIG_ID");
                Criteria crisub = new Criteria(colsub, configid, 0);
                Iterator itsub = dataObject.getRows("ConfigurationParams", crisub);
                while (itsub.hasNext()) {
                    Row rowsub = (Row) itsub.next();
                    String configlabel = (String) rowsub.get("LABEL");
                    String description = (String) rowsub.get("DESCRIPTION");
                    String imagename = (String) rowsub.get("IMAGE_NAME");
                    String smallimagename = (String) rowsub.get("SMALL_IMAGE_NAME");
                    Boolean applyAlways = (Boolean) rowsub.get("APPLY_ALWAYS");
                    // CONFIG_TYPE is read from the outer Configuration row, not from
                    // ConfigurationParams. If a config has several params rows, the last one read
                    // wins for every key.
                    String confType = (String) row.get("CONFIG_TYPE");
                    hashtable.put("LABEL", I18N.getMsg(configlabel));
                    hashtable.put("DESCRIPTION", description);
                    hashtable.put("IMAGE_NAME", imagename);
                    hashtable.put("SMALL_IMAGE_NAME", smallimagename);
                    hashtable.put("APPLY_ALWAYS", applyAlways);
                    hashtable.put("CONFIG_TYPE", confType);
                }

                // This runs after the platform filter, so it only changes the platFormID put into
                // the URL. When both flags are true, the Mac check runs last and wins.
                if (isLinux != null && isLinux.equals("true")) {
                    platFormId = 3; //Linux
                }
                if (isMac != null && isMac.equals("true")) { //Mac                    
                    platFormId = 2;
                }

                // configType is left empty at the end of this URL.
                String configUrl = "/configAction.do?actionToCall=initSingleConfig&configName=" + configname + "&ascending=false&platFormID=" + platFormId + "&configType=";
                hashtable.put("CONFIG_URL", configUrl);

                configList.add(hashtable);
            }
            
            // Selection sort by LABEL: each pass finds the smallest label and moves it to
            // sortedConfigList, so configList is always empty afterwards. Ties keep the earlier
            // entry, because only a strictly smaller label replaces the current one. A null LABEL
            // throws a NullPointerException here, and that surfaces as SyMException 1002.
            while (configList.isEmpty() == false) {       //Sort the configs by label
                String labelVal = "";
                int indexVal = 0;
                
                for (int i = 0; i < configList.size(); i++) {
                    java.util.Hashtable hash = (java.util.Hashtable) configList.get(i);
                    String label = (String) hash.get("LABEL");
                    if (i == 0) {
                        labelVal = label;
                    } else {
                        if (labelVal.compareTo(label) > 0) {
                            labelVal = label;
                            indexVal = i;
                        }

                    }
                }
                sortedConfigList.add(configList.remove(indexVal));
            }
            return sortedConfigList;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while getting configurations List...", exp);
            throw new SyMException(1001, "Exception while getting configurations List", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting configurations List...", exp);
            throw new SyMException(1002, "Exception while getting configurations List", exp);
        }
    }
    
    //Method for User/Computer specific config under collection
    public static void getConfigListForCollection(HttpServletRequest request, String configType) throws SyMException {
        try {
            boolean isCollection = true;
            List toShowConfigList;
            if (configType.equalsIgnoreCase("user")) {
                toShowConfigList = getUserConfigurationsList(isCollection, request);
            } else {
                toShowConfigList = getComputerConfigurationsList(isCollection, request);
            }
            out.log(Level.INFO, configType + " config list size in collection :" + toShowConfigList.size());
            out.log(Level.FINEST, configType + " config list in collection :" + toShowConfigList);
            request.setAttribute("CONFIG_LIST", toShowConfigList);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting configurations List for Collection...", ex);
            throw new SyMException(1002, "Exception while getting configurations List for Colelction", ex);
        }
    }

    /**
     * Builds status counts for the home page graph, limited to the current login's scope. The map
     * stays empty when the overall collection count is 0.
     */
    public static HashMap<String,Long> getAndSetConfigCountforHomePage() throws Exception {
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

        HashMap graphData = new HashMap();     // graphData is used for configuration graph
        String viewtype = null;
        boolean isUserManagingAllComputers = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        // Users who do not manage all computers get a scope-filtered view.
        if (!isUserManagingAllComputers) {
            viewtype = "scopetype";
        }
        Properties userProperties = new Properties();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        if (customerId != null) {
            userProperties.put("customerId", customerId);
        }
        userProperties.put("isROMappedUser", DCCoreUserHandler.isUserMappedWithRO(loginID));
        userProperties.put("isUserManagingAllComp", isUserManagingAllComputers);
        userProperties.put("isCGMappedUser", DCCoreUserHandler.isUserMappedWithCustomGroup(loginID));
        userProperties.put("isPatchRead", DCCoreUserHandler.isUserInRole(loginID, "PatchMgmt_Read"));
        userProperties.put("isSDRead", DCCoreUserHandler.isUserInRole(loginID, "SWDeploy_Read"));
        userProperties.put("isAdmin", DCCoreUserHandler.isUserInRole(loginID, "Common_Write"));
        userProperties.put("isStrictMode", DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS"));

        Properties configProperties = new Properties();
        if (viewtype != null) {
            configProperties.put("viewType", viewtype);
        }

        // Draft Status      
        long count = ViewDataProvider.getCollectionCount(1, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(9, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(25, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(15, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(13, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(14, configProperties, userProperties);
        long draft = count;
        
        // Ready to Execute status               
        count = ViewDataProvider.getCollectionCount(2, configProperties, userProperties);
        long readyToExecuteCount = count;
        
        // in_progress                                    
        count = ViewDataProvider.getCollectionCount(3, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(10, configProperties, userProperties);
        long inprogress = count;
        
        // executed                                       
        count = ViewDataProvider.getCollectionCount(4, configProperties, userProperties);
        count += ViewDataProvider.getCollectionCount(11, configProperties, userProperties);
        long executed = count;
        
        //suspended                                    
        count = ViewDataProvider.getCollectionCount(5, configProperties, userProperties);
        long suspended = count;                       
        
        //retry_in_progress
        count = ViewDataProvider.getCollectionCount(25, configProperties, userProperties);
        long retryInProgress = ViewDataProvider.getCollectionCount(16, configProperties, userProperties);
        long expired = ViewDataProvider.getCollectionCount(75, configProperties, userProperties);
        
        // A null status returns the total across all statuses. It only decides whether the graph
        // data is filled in.
        count = ViewDataProvider.getCollectionCount(null, configProperties, userProperties);
        
        out.log(Level.INFO, "GLOBAL CONFIG COUNT in HOME PAGE: " + count);
        if ((count) > 0L) {
            graphData.put("ready_to_execute",  readyToExecuteCount);
            graphData.put("in_progress",   inprogress);
            graphData.put("executed",       executed);
            graphData.put("suspended",      suspended);
            graphData.put("draft",         draft);
            graphData.put("retry_in_progress",   retryInProgress);
            graphData.put("expired", expired);
        }

        return graphData;
    }
    
    /**
     * Returns the comma-joined PATCH_IDs of the collection's install-patch configs, for example
     * "101,102". Returns "" when nothing is found or on any error; the error is only logged.
     */
    public static String getPatchIds(Long collectionID) {
        String returnPatchIds = "";
        SelectQuery selectQuery = null;        
        
        try {                 
            selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, 0);
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2);
            Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, 2);
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installpatchjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection","*"));
            selectQuery.addSelectColumn(new Column("InstallPatchConfig","*"));
            selectQuery.setCriteria(collCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            
            if (!dataObject.isEmpty()) {
                Iterator installPatchIterator =  dataObject.getRows("InstallPatchConfig", (Criteria) null);
                StringBuilder returnPatchIdsBuilder = new StringBuilder();
                while(installPatchIterator.hasNext()) {
                    Row installPatchRow = (Row) installPatchIterator.next();
                    // A comma is added only between ids, so there is no trailing separator.
                    if(returnPatchIdsBuilder.length() != 0) {
                        returnPatchIdsBuilder.append(",");
                    }
                    returnPatchIdsBuilder.append(installPatchRow.get("PATCH_ID"));
                }
                returnPatchIds = returnPatchIdsBuilder.toString();
            }
        } catch (Exception exp) {
            out.log(Level.INFO, "SYMConfigUtil.getPatchIds. " + exp);
        }
        return returnPatchIds;
    }    
    
    /**
     * Works like getPatchIds, using SWPackageConfig.PACKAGE_ID. Returns "" when nothing is found
     * or on any error.
     */
    public static String getPackageIds(Long collectionID) {
        String returnPackageIds = ""; 
        SelectQuery selectQuery = null;
        
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, 0);
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, 2);
            Join installswpkgjoin = new Join("CfgDataToCollection", "SWPackageConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"}, 2);
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installswpkgjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection","*"));
            selectQuery.addSelectColumn(new Column("SWPackageConfig","*"));
            selectQuery.setCriteria(collCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);            
            
            if (!dataObject.isEmpty()) {
                Iterator swpkgIterator =  dataObject.getRows("SWPackageConfig", (Criteria) null);
                StringBuilder returnPackageIdsBuilder = new StringBuilder();
                while(swpkgIterator.hasNext()) {
                    Row swpkgRow = (Row) swpkgIterator.next();
                    if(returnPackageIdsBuilder.length() != 0) {
                        returnPackageIdsBuilder.append(",");
                    }
                    returnPackageIdsBuilder.append(swpkgRow.get("PACKAGE_ID"));
                }
                returnPackageIds = returnPackageIdsBuilder.toString();
            }
        } catch (Exception exp) {
             out.log(Level.INFO, "SYMConfigUtil.getPackageIds. " + exp);
        }
        return returnPackageIds;
    }        
}
