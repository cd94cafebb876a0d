/*
 * Builds read-only report queries over the collection and configuration tables. Each call returns
 * either a whole DataObject from the persistence layer or a single count of distinct collections.
 * Every public method assembles a fresh SelectQuery rooted at Collection or ConfigData, adds
 * joins, and ANDs optional filters onto one Criteria. It then either hands the query to
 * SyMUtil.getPersistence().get or runs it through RelationalAPI on a borrowed connection. No state
 * is shared between calls apart from the static logger, so the methods can be called in any order.
 * Most DataObject methods wrap failures in SyMException 1001, while the count methods log query
 * and SQL failures and return the count read so far.
 */
package com.adventnet.sym.server.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.config.ConfigConstants;

/**
 * Holds only static methods, and each one builds its own query, so there is no per-instance state
 * to set up or share.
 */
public class ViewDataProvider {
    
    /**
     * Shared by every method to record failures, at SEVERE or WARNING, before the error is
     * rethrown or swallowed.
     */
    private static Logger logger = Logger.getLogger(ViewDataProvider.class.getName());

    /**
     * The private constructor blocks instantiation, so all access goes through the static methods.
     */
    private ViewDataProvider() {
    }

    /**
     * Gets the Collection and all its sub-table entries to a given collection id.
     * @param collectionId - Unique identifier for the collection
     * @return DataObject - Returns the Collection and all sub-table entries related to the collection id, if its present
     * otherwise empty DO.
     */
    public static DataObject getCollectionDetails(Long collectionId) throws SyMException {
        DataObject collDO = null;
        try {
            String baseTableName = "Collection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // CollectionStatus, CfgDataToCollection and ConfigData are inner joins. A collection
            // missing any of those rows gives an empty result even when its Collection row exists.
            // The retry, tool-option and unavailable-status tables are left-joined and therefore
            // optional.
            query.addJoin(new Join(baseTableName, "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "SystemToolCfgOptions", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(baseTableName, "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "StatusUnavailableConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            // DCUsersCollectionMapping is inner-joined too, so a collection with no user mapping
            // is dropped. AaaUser is left-joined from it by matching DC_USER_ID to USER_ID.
            query.addJoin(new Join(baseTableName, "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
            // Selecting all columns makes the returned DataObject carry rows of every joined
            // table, not just Collection.
            query.addSelectColumn(Column.getColumn(null, "*"));

            Column col = Column.getColumn(baseTableName, "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            query.setCriteria(criteria);

            // The ascending flag is true, so config rows come back in ORDER_OF_EXECUTION order
            // within the collection.
            SortColumn sortColumn = new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true);
            query.addSortColumn(sortColumn);

            collDO = SyMUtil.getPersistence().get(query);
        }
        catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving Collection details for collection id: " + collectionId, ex);
            // Both catch blocks log the id and rethrow SyMException 1001 with the cause, so a
            // failed lookup surfaces as an exception rather than as a null result.
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving Collection details for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        }
        return collDO;
    }

    /**
     * Gets the Recently executed or scheduled collections with status created, modified in descending order.
     * @param status - Integer[] of status for which collections has to be retrieved.
     * @return DataObject - Returns the collections matching the status given if its present otherwise empty DO.
     */
    public static DataObject getLatestCollections(Integer[] status, int count) throws SyMException {
        DataObject collDO = null;
        try
        {
            String baseTableName = "Collection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // Uses the same status and config joins as the detail query but drops the user
            // mapping. The customer relation is left-joined, so collections without a customer row
            // still qualify.
            query.addJoin(new Join(baseTableName, "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "StatusUnavailableConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));

		    //Add criteria to get collections with given status and collections created from collection criteria
            Criteria criteria = null;
            // A null or empty status array skips this block. Criteria then stays null, and only
            // the state and type filters below apply.
            if (status != null && status.length > 0) {
                Column col = Column.getColumn("CollectionStatus", "STATUS");
                // Statuses are OR-ed in array order, one EQUAL criteria per element, starting from
                // the first.
                for (Integer s : status) {
                    if (criteria == null) {
                        criteria = new Criteria(col, s, QueryConstants.EQUAL);
                    }
                    else {
                        Criteria newCri = new Criteria(col, s, QueryConstants.EQUAL);
                        criteria = criteria.or(newCri);
                    }
                }
            }

		    //Criteria for getting collections of type criteria only.
		    Criteria collectionTypeCrit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"),true,QueryConstants.EQUAL);
            //showing normal collections only
            Criteria stateCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),0,QueryConstants.EQUAL);
            // Worked example: status {2, 3} ends as (STATUS = 2 OR STATUS = 3) AND
            // COLLECTION_STATE = 0 AND IS_CONFIG_COLLECTION = true.
            criteria = (criteria == null) ? stateCrit : criteria.and(stateCrit);

            if(criteria != null) {
                criteria = criteria.and(collectionTypeCrit);
            }
            else {
                criteria = collectionTypeCrit;
            }

            query.setCriteria(criteria);

            // A descending MODIFIED_TIME sort puts the most recently changed collections first,
            // which is what lets the range below return the latest ones.
            Column timeCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
            SortColumn sortCol = new SortColumn(timeCol, false);
            query.addSortColumn(sortCol);

            // A count of -1 means no range and all matches are returned. Any other value keeps
            // rows 1 through count; for example, count 5 keeps the first five rows of the
            // newest-first order.
            if (count != -1) {
                Range range = new Range(1, count);
                query.setRange(range);
            }
            collDO = SyMUtil.getPersistence().get(query);
        }
        catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving latest Collections for the given status: " + status, ex);
            // Failures are logged and rethrown as SyMException 1001, the same as in
            // getCollectionDetails.
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving latest Collections for the given status: " + status, ex);
            throw new SyMException(1001, ex);
        }
        return collDO;
    }

    /**
     * Gets the Recently modified configuration details, optionally filtered by config status.
     * @return DataObject - Returns the config matching the status given if its present, otherwise null on failure.
     */
    public static DataObject getLatestConfigurations(Integer status, int count) throws SyMException {
        // Stays null when the query throws, because both catch blocks only log. Callers must
        // null-check the result.
        DataObject configDO = null;
        try
        {
            String baseTableName = "ConfigData";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // ConfigDataStatus and CfgDataToCollection are inner joins, so config data lacking a
            // status row or a collection link is left out.
            query.addJoin(new Join("ConfigData", "ConfigDataStatus", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));

            //Add criteria to get configurations with given status
            if (status != null) {
                // With a null status, configurations of every status are returned. Otherwise
                // exactly one CONFIG_STATUS value is matched.
                Column col = Column.getColumn("ConfigDataStatus", "CONFIG_STATUS");
                Criteria criteria = new Criteria(col, status, QueryConstants.EQUAL);
                query.setCriteria(criteria);
            }

            Column timeCol = Column.getColumn("ConfigData", "MODIFIED_TIME");
            SortColumn sortCol = new SortColumn(timeCol, false);
            query.addSortColumn(sortCol);

            // There is no -1 case here: the range is always set to rows 1 through count, newest
            // ConfigData.MODIFIED_TIME first.
            Range range = new Range(1, count);
            query.setRange(range);

            configDO = SyMUtil.getPersistence().get(query);
        }
        catch (DataAccessException ex) {
            // The error is only logged. configDO stays null, and no SyMException reaches the
            // caller even though the method declares one.
            logger.log(Level.SEVERE, "Caught exception while retrieving latest Config Data for the given status: " + status, ex);
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Caught exception while retrieving latest Config Data for the given status: " + status, ex);
            
        }
        return configDO;
    }

    /**
     * Get total number of collection started or executed for given config type.
     */
    public static int getCollectionCountByType(Integer configType, Long startTime, Long endTime) throws SyMException {
        // Passes null for user and domain, so the count spans every user and every domain.
        return getCollectionCountByType(configType, startTime, endTime, null, null);
    }

    /**
     * Get total number of collection started or executed for given config type for given criteria.
     */
    public static int getCollectionCountByType(Integer configType, Long startTime, Long endTime, Long userID, String domainName) throws SyMException {
        int recordCount = 0;
        String baseTableName = "Collection";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);

        // The base filter is config collections in state 0. Each optional filter below is AND-ed
        // onto it, so a null argument simply drops that filter.
        Criteria criteria = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), new Boolean(true), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));

        // The inner joins through DCUsersCollectionMapping and CfgDataToCollection to ConfigData
        // exclude collections with no user mapping or no config data. Filter is left-joined only
        // so its domain column can be tested when present.
        query.addJoin(new Join(baseTableName, "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DCUsersCollectionMapping", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

        query.addJoin(new Join(baseTableName, "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("FilterToCollection", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));

        // userID is compared with the DC_USER_ID of the mapping row.
        if (userID != null) {
            criteria = criteria.and(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);
        }

        // The literal "All" is treated like null and adds no domain filter. An empty string is not
        // special-cased here, unlike in getCollectionCount, and would be matched literally.
        if (domainName != null && !domainName.equals("All")) {
            Criteria domainCriteria = new Criteria(Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
            criteria = criteria.and(domainCriteria);
        }

        if (configType != null) {
            Column col = Column.getColumn("ConfigData", "CONFIG_TYPE");
            criteria = criteria.and(new Criteria(col, configType, QueryConstants.EQUAL));
        }

        // Both bounds are inclusive on Collection.MODIFIED_TIME. For example, startTime 1000 and
        // endTime 2000 keep collections with 1000 <= MODIFIED_TIME <= 2000, and either bound alone
        // gives an open range.
        if (startTime != null) {
            Column startCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
            Criteria startCriteria = new Criteria(startCol, startTime, QueryConstants.GREATER_EQUAL);
            criteria = criteria.and(startCriteria);
        }

        if (endTime != null) {
            Column endCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
            Criteria endCriteria = new Criteria(endCol, endTime, QueryConstants.LESS_EQUAL);
            criteria = criteria.and(endCriteria);
        }

        query.setCriteria(criteria);

        // COUNT(DISTINCT COLLECTION_ID) is needed because the joins repeat a collection once per
        // linked config data and user mapping. A plain count would count those repeated rows.
        Column selCol = new Column("Collection", "COLLECTION_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();
        query.addSelectColumn(selCol);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            // The connection is borrowed from RelationalAPI and is closed in the finally block
            // whether or not the query succeeds.
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // The aggregate returns a single row. The loop keeps the last non-null value, cast to
            // Integer, so recordCount stays 0 when no value comes back.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        }
        catch (QueryConstructionException ex) {
            // Query-construction and SQL failures are logged, and the method falls through to
            // return the count read so far, 0 if none. Exceptions of other kinds are not caught
            // here.
            logger.log(Level.SEVERE, "Caught exception while retrieving collection count from the database for the configType: "+configType, ex);
        }
        catch (SQLException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving collection count from the database for the configType: "+configType, ex);
        }
        finally {
            if (conn != null) {
                try {
                    // A failure while closing is ignored, so it cannot replace the count already
                    // read.
                    conn.close();
                }
                catch(SQLException ex){
                    
                }
            }
        }
        return recordCount;
    }
    /**
     * Get the total number of collections with given status and execution time.
     * @return int - Returns the collection count, if its present otherwise 0.
     * @throws Exception
     */
    public static int getCollectionCount(Integer status, Properties configProperties, Properties userProperties) throws Exception {
        
        // These three scope flags are always reassigned from userProperties further down, so the
        // false defaults are never what the filters see.
        boolean isTechMapWithCG=false;
        boolean isAllManagedCompUser = false;
        boolean isTechMapWithRO=false;
        Long startTime = null;
    	Long endTime = null;
    	Long userID = null;
    	String domainName = null;
    	Long remoteOfficeID = null;
        Integer configType= null;
        Integer category= null;
        Integer configID= null;
        Integer platFormID=null;
        String viewType=null;
        // When configProperties is null, every optional filter stays null and only the fixed and
        // user-based filters apply. Present values must have the exact boxed types cast here, or a
        // ClassCastException is thrown.
        if(configProperties!=null) {
            startTime = (Long) configProperties.get("startTime");
            endTime = (Long) configProperties.get("endTime");
            userID = (Long) configProperties.get("userID");
            domainName = (String) configProperties.get("domainName");
            remoteOfficeID = (Long) configProperties.get("remoteOfficeID");
            configType = (Integer) configProperties.get("configType");
            category = (Integer) configProperties.get("category");
            configID = (Integer) configProperties.get("configID");
            platFormID = (Integer) configProperties.get("platformID");
            viewType = (String) configProperties.get("viewType");
        }
        int recordCount = 0;
        
        String baseTableName = "Collection";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        
        Long customerId = null;
        boolean isAdmin = false;
        boolean isStrictMode = false;
        
        // userProperties must not be null. isStrictMode, isAdmin and customerId are optional and
        // default to false, false and null when absent.
        if(userProperties.get("isStrictMode") != null) {
            isStrictMode = (Boolean) userProperties.get("isStrictMode");
        }
        
        if(userProperties.get("isAdmin") != null) {
            isAdmin = (Boolean)userProperties.get("isAdmin");
        }
        
        if(userProperties.get("customerId") != null) {
            customerId = (Long)userProperties.get("customerId");
        }
        
        
        // The fixed filters keep only config collections in state 0 whose SHOW_IN_VIEW is true.
        Criteria criteria = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "SHOW_IN_VIEW"), true, QueryConstants.EQUAL));
        // Category 3 limits the count to collections whose IS_SINGLE_CONFIG is false. The matching
        // ConfigurationParams filter is added further down.
        if (category != null && category.intValue() == 3) {
            criteria = criteria.and(new Criteria(Column.getColumn("Collection","IS_SINGLE_CONFIG"), false, QueryConstants.EQUAL));
        }
        // This inner-join chain runs from Collection through the user mapping, status, config link
        // and ConfigData to ConfigurationParams. A collection missing a row at any step is not
        // counted.
        query.addJoin(new Join(baseTableName, "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DCUsersCollectionMapping", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CollectionStatus", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "ConfigurationParams", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));

        query.addJoin(new Join(baseTableName, "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("FilterToCollection", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        
        // A customerId restricts the count to that customer through the left-joined
        // CollnToCustomerRel. Collections with no customer row then fail the equality and drop
        // out.
        if(customerId != null) {
            criteria = criteria.and(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        }

        if (userID != null ) {
		   criteria = criteria.and(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), QueryConstants.EQUAL);
		}
        else if(!isAdmin && isStrictMode ) {
            // Non-admin users in strict mode only count collections mapped to the user ID returned
            // by the auth API.
            criteria = criteria.and(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), QueryConstants.EQUAL);

        }

        if (configType != null) {
            Column col = Column.getColumn("ConfigData", "CONFIG_TYPE");
            criteria = criteria.and(new Criteria(col, configType, QueryConstants.EQUAL));
        }

        // Null, empty and "All" domain names all skip the domain filter.
        if (domainName != null && !domainName.equals("") && !domainName.equals("All")) {
            Criteria domainCriteria = new Criteria(Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
            criteria = criteria.and(domainCriteria);
        }

        // A remoteOfficeID of -1 disables this filter. Otherwise FILTER_TYPE_VALUE is matched with
        // LIKE against the id, and the filter row must also have FILTER_TYPE 5 or 6.
        if (remoteOfficeID != null && !remoteOfficeID.equals(-1L)) {
            Criteria branchCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), remoteOfficeID, QueryConstants.LIKE, false);
            Criteria envCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), new Integer(5), QueryConstants.EQUAL);
            envCriteria = envCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), new Integer(6), QueryConstants.EQUAL));
            branchCriteria = branchCriteria.and(envCriteria);
            criteria = criteria.and(branchCriteria);
        }

        // status matches one CollectionStatus.STATUS value; a null status counts every status.
        if (status != null) {
            Column col = Column.getColumn("CollectionStatus", "STATUS");
            criteria = criteria.and(new Criteria(col, status, QueryConstants.EQUAL));
        }

        // Inclusive bounds on Collection.MODIFIED_TIME, built the same way as in
        // getCollectionCountByType.
        if (startTime != null) {
            Column startCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
            Criteria startCriteria = new Criteria(startCol, startTime, QueryConstants.GREATER_EQUAL);
            criteria = criteria.and(startCriteria);
        }

        if (endTime != null) {
            Column endCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
            Criteria endCriteria = new Criteria(endCol, endTime, QueryConstants.LESS_EQUAL);
            criteria = criteria.and(endCriteria);
        }
        // Applied only when category is null. When category is 3, the ConfigurationParams filter
        // below is used instead, and any other category adds no config-id filter at all.
        if (configID != null && category == null) {
            Column endCol = Column.getColumn("ConfigData", "CONFIG_ID");
            Criteria endCriteria = null;
            // Related config ids are counted together as one group
            if(configID.intValue() == ConfigConstants.PATCH_INSTALL || configID.intValue() == ConfigConstants.MAC_PATCH_INSTALL || configID.intValue() == ConfigConstants.PATCH_UNINSTALL || configID.intValue() == ConfigConstants.LINUX_PATCH_INSTALL){
                // Any of the four constants tested here expands to the same id list. For example,
                // configID equal to ConfigConstants.PATCH_INSTALL counts collections whose
                // CONFIG_ID is 151, 401, 152, 153 or 800. When CustomerInfoUtil.isPMP() is true,
                // the criteria is rebuilt with 110 added.
                Integer[] configids = {151, 401, 152, 153, 800};
                endCriteria = new Criteria(endCol, configids, QueryConstants.IN);
                if(CustomerInfoUtil.isPMP() == true){
                    configids = new Integer[]{151, 401, 152, 153, 800, 110};
                    endCriteria = new Criteria(endCol, configids, QueryConstants.IN);
                }
            }
            else if(configID.intValue() == ConfigConstants.WINDOWS_INSTALLER || configID.intValue() == ConfigConstants.MAC_INSTALLER || configID.intValue() == ConfigConstants.LINUX_INSTALLER){
                // The three installer constants likewise expand to CONFIG_ID 124, 451 or 803.
                Integer[] configids = {124, 451, 803};
                endCriteria = new Criteria(endCol, configids, QueryConstants.IN);
            }
            else{
		// Any other configID matches only its own CONFIG_ID.
		endCriteria = new Criteria(endCol, configID, QueryConstants.EQUAL);
            }
            criteria = criteria.and(endCriteria);
        }
        // platFormID is compared with Collection.PLATFORM_ID.
        if (platFormID != null) {
            Column col = Column.getColumn("Collection", "PLATFORM_ID");
            criteria = criteria.and(new Criteria(col, platFormID, QueryConstants.EQUAL));
        }
        // Pairs with the IS_SINGLE_CONFIG filter above: ConfigurationParams.CONFIG_ID must equal
        // the category value, which is 3 here.
        if (category != null && category.intValue() == 3) {
            Column categoryCol = Column.getColumn("ConfigurationParams", "CONFIG_ID");
            criteria = criteria.and(new Criteria(categoryCol, category, QueryConstants.EQUAL));
        }

        /*
         * Criteria for getting the Collection which has been mapped with users of RO/CG based on viewType
         */
        Long loginID=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        
        // These three keys must be present with Boolean values. A missing key makes the unboxing
        // throw NullPointerException before any query runs.
        isTechMapWithRO=(Boolean)userProperties.get("isROMappedUser");
        isAllManagedCompUser=(Boolean)userProperties.get("isUserManagingAllComp");
        isTechMapWithCG=(Boolean)userProperties.get("isCGMappedUser");
        
        // Scope exclusions apply only when viewType equals "scopetype", ignoring case. For other
        // view types, only the mapping check further down affects scope.
        if(viewType != null && viewType.equalsIgnoreCase("scopetype")){
            ViewConfigTableRetrieverAction viwconf=new ViewConfigTableRetrieverAction();
            ArrayList roCGCollectionList=new ArrayList();
            ArrayList collectionIDList = new ArrayList();
            // Builds exclusions shared by both scope branches: collections of users holding the
            // All_Managed_Computer role, and the admin collection ids from
            // ViewConfigTableRetrieverAction.
            ArrayList adminCollIDList = viwconf.getAdminCollID();
            ArrayList adminLogonList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            ArrayList adminUserList = viwconf.getUserIDforLogin(adminLogonList);
            
            // Each list is turned into an Object[] for a NOT_IN clause. These two criteria are
            // only AND-ed in when one of the branches below runs.
            Criteria adminAllMCCriteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), adminUserList.toArray(), QueryConstants.NOT_IN);
            Criteria adminCollIDCCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), adminCollIDList.toArray(), QueryConstants.NOT_IN);
            
            // For a CG-mapped user, three more sets are excluded. They are the users listed by
            // getScopeMappedUserIDs for UserRemoteOfficeMapping, the ids from
            // getCollectionIDsforDeletedCG, and the out-of-scope ids returned for this login.
            if(isTechMapWithCG){
                collectionIDList = viwconf.getExcludeCollectionIDForCGScopeView(loginID, false);
                viwconf.getCollectionIDForDeletedUser("FilterToRemoteOfficeMap", collectionIDList);
                ArrayList colllist = viwconf.getCollectionIDsforDeletedCG(userID);
                roCGCollectionList = viwconf.getScopeMappedUserIDs("UserRemoteOfficeMapping");
                Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), roCGCollectionList.toArray(), QueryConstants.NOT_IN);
                Criteria delCG = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), colllist.toArray(), QueryConstants.NOT_IN);
                Criteria excludeOutOfScopCollectionlist = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIDList.toArray(), QueryConstants.NOT_IN);
                criteria = criteria.and(adminAllMCCriteria).and(adminCollIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopCollectionlist);
            }
            // The RO branch mirrors the CG one: it excludes UserCustomGroupMapping users,
            // getCollectionIDsforDeletedRO ids and its own out-of-scope list. A user flagged for
            // both gets both sets AND-ed together.
            if(isTechMapWithRO){
                collectionIDList = viwconf.getCollectionIDForROScopeView(loginID, false);
                viwconf.getCollectionIDForDeletedUser("FilterToCustomGroupMap", collectionIDList);
                roCGCollectionList = viwconf.getScopeMappedUserIDs("UserCustomGroupMapping");
                ArrayList colllist = viwconf.getCollectionIDsforDeletedRO(userID);
                Criteria delCG = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), colllist.toArray(), QueryConstants.NOT_IN);
                Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"), roCGCollectionList.toArray(), QueryConstants.NOT_IN);
                Criteria excludeOutOfScopCollectionlist = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIDList.toArray(), QueryConstants.NOT_IN);
                criteria = criteria.and(adminAllMCCriteria).and(adminCollIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopCollectionlist);
            }
        }
       
        
        //users without any scope mapping get no collections
        if(!isTechMapWithCG && !isTechMapWithRO && !isAllManagedCompUser){
            // This replaces every filter built so far instead of adding to it. Only COLLECTION_ID
            // = -1 and the privilege filters below remain, so the count is 0 unless a collection
            // has id -1.
            criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),-1, QueryConstants.EQUAL);
        }
        ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        
        /*
         * Criteria for getting collections of Users based on their Privileged
         */
        boolean patchRead = (Boolean) userProperties.get("isPatchRead");
        // isPatchRead and isSDRead must be present too; unboxing a missing value throws
        // NullPointerException.
        boolean sdRead = (Boolean) userProperties.get("isSDRead");
        Column collectionColumn = Column.getColumn("ConfigData", "CONFIG_ID");
        // Without patch read privilege, the same five ids used for the patch group above are
        // excluded. The extra 110 is not part of this list.
        if(!patchRead) {
            Criteria excludePatchConfCrit = new Criteria(collectionColumn, new Integer[]{151, 401, 152, 153, 800}, QueryConstants.NOT_IN);
            criteria = criteria.and(excludePatchConfCrit);
        }
        
        // Without SD read privilege, CONFIG_ID 124 is excluded, which also removes that id from
        // any installer-group count.
        if(!sdRead) {
            Criteria excludeSDConfCrit = new Criteria(collectionColumn, new Integer[]{124}, QueryConstants.NOT_IN);
            criteria = criteria.and(excludeSDConfCrit);
        }
        
        
        if (criteria != null) {
            query.setCriteria(criteria);
        }

        // Counts distinct collection ids, because each joined status, config data or mapping row
        // repeats the collection.
        Column selCol = new Column("Collection", "COLLECTION_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();
        query.addSelectColumn(selCol);
        
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        // Follows the same borrow, run and close pattern as getCollectionCountByType. The single
        // aggregate row is read, query and SQL errors are logged, and close errors are ignored.
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        }
        catch (QueryConstructionException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving collection count from the database for the status: "+status, ex);
        }
        catch (SQLException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving collection count from the database for the status: "+status, ex);
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch(SQLException ex){
                }
            }
        }
        return recordCount;
    }

    /**
     * Get collections for give criteria.
     * @param criteria
     * @return DataObject - Single or multiple collections for given criteria.
     * @throws SyMException
     */
    public static DataObject getCollectionByCriteria(Criteria criteria, Long startTime, Long endTime) throws SyMException {
        try {
            String baseTableName = "Collection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // CollectionStatus and CfgDataToCollection are inner joins, so collections lacking
            // either row never match, whatever criteria the caller passes.
            query.addJoin(new Join(baseTableName, "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));

            // The time bounds are AND-ed onto the caller's criteria, or become the criteria when
            // none is given. With criteria, startTime and endTime all null, no filter is set and
            // every joined row is returned.
            if (startTime != null) {
                Column startCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
                Criteria startCriteria = new Criteria(startCol, startTime, QueryConstants.GREATER_EQUAL);
                if (criteria == null) {
                    criteria = startCriteria;
                }
                else {
                    criteria = criteria.and(startCriteria);
                }
            }

            if (endTime != null) {
                Column endCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
                Criteria endCriteria = new Criteria(endCol, endTime, QueryConstants.LESS_EQUAL);
                if (criteria == null) {
                    criteria = endCriteria;
                }
                else {
                    criteria = criteria.and(endCriteria);
                }
            }

            // setCriteria is skipped entirely when nothing was supplied.
            if(criteria != null) {
                query.setCriteria(criteria);
            }
            query.addSelectColumn(Column.getColumn(null, "*"));

            DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        }
        catch (DataAccessException ex) {
            // The logged criteria include any time bounds added above, because the parameter was
            // reassigned.
            logger.log(Level.WARNING, "Caught exception while retrieving collections for given criteria: " + criteria, ex);
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving collections for given criteria: " + criteria, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Get configuration data for given criteria.
     * @param criteria
     * @return DataObject - Config data for given criteria.
     * @throws SyMException
     */
    private static DataObject getConfigurationsByCriteria(Criteria criteria, Long startTime, Long endTime) throws SyMException {
        try {
            String baseTableName = "ConfigData";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // The inner joins require a status row and a collection link for each config data; the
            // customer relation is optional.
            query.addJoin(new Join(baseTableName, "ConfigDataStatus", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));

            // Inclusive bounds on ConfigData.MODIFIED_TIME are combined with the caller's criteria
            // the same way as in getCollectionByCriteria.
            if (startTime != null) {
                Column startCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
                Criteria startCriteria = new Criteria(startCol, startTime, QueryConstants.GREATER_EQUAL);
                if (criteria == null) {
                    criteria = startCriteria;
                }
                else {
                    criteria = criteria.and(startCriteria);
                }
            }

            if (endTime != null) {
                Column endCol = Column.getColumn(baseTableName, "MODIFIED_TIME");
                Criteria endCriteria = new Criteria(endCol, endTime, QueryConstants.LESS_EQUAL);
                if (criteria == null) {
                    criteria = endCriteria;
                }
                else {
                    criteria = criteria.and(endCriteria);
                }
            }

            // Unlike getCollectionByCriteria, setCriteria is called even when criteria is still
            // null.
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));

            DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        }
        catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving configurations for given criteria: " + criteria, ex);
            // Failures are logged at WARNING and rethrown as SyMException 1001.
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving configurations for given criteria: " + criteria, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Get configuration data for given type.
     * @param configType
     * @return DataObject - Config data for given config type.
     * @throws SyMException
     */
    public static DataObject getConfigurations(int configType, Long startTime, Long endTime) throws SyMException {
        Criteria criteria = null;
        // A configType of -1 means no type filter. For example, configType 2 with both times null
        // returns all config data of type 2, and -1 with both times null returns every row.
        if (configType != -1) {
            Column col = Column.getColumn("ConfigData", "CONFIG_TYPE");
            criteria = new Criteria(col, new Integer(configType), QueryConstants.EQUAL);
        }
        DataObject resultDO = ViewDataProvider.getConfigurationsByCriteria(criteria, startTime, endTime);
        return resultDO;
    }

    /**
     * Get MSI details from DB.
     * @return DataObject - MSI details entries from DB.
     * @throws SyMException
     */
    public static DataObject getMSIDetails() throws SyMException {
        try {
            // A null Criteria fetches every MSIDetails row.
            DataObject resultDO = SyMUtil.getPersistence().get("MSIDetails", (Criteria) null);
            return resultDO;
        }
        catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving MSI details from DB.", ex);
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving MSI details from DB.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Reads every DriverDetails row with no filter. Unlike getMSIDetails, one catch block handles
     * all exceptions, with the same WARNING log and SyMException 1001.
     */
    public static DataObject getDriverDetails() throws SyMException {
        try {
            DataObject resultDO = SyMUtil.getPersistence().get("DriverDetails", (Criteria) null);
            return resultDO;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Driver details from DB.", ex);
            throw new SyMException(1001, ex);
        }
    }
}
