package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Collection metadata lookups on top of the framework DCMetaDataUtil. The logger and the path and
 * XML helpers used here come from that base class. Every lookup failure reaches callers as
 * SyMException code 1002, except in generateTrashMetaData, which only logs.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

    /**
     * Builds its own join set rather than reusing getCollectionMetaDataBaseQuery, so the config-id
     * exclusion and setDistinct are not applied here. Platform and apply type are primitives, so
     * both are always filtered.
     */
    private DataObject getTrashAnnouncemnetMetaData(Long customerID, String domainNBName, int targetType, int applyType, int platFormId) throws SyMException {
        DataObject resultDO = null;
        String baseTblName = "CollectionMetaData";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionVersion", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnActivePeriod", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), new Integer(targetType), 0);
            Criteria nsCri = new Criteria(Column.getColumn(baseTblName, "DOMAIN_NETBIOS_NAME"), domainNBName, 0, false);
            criteria = criteria.and(nsCri);
            Criteria custCri = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, 0, false);
            criteria = criteria.and(custCri);
            Criteria trashCri = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(3), 0, false);
            criteria = criteria.and(trashCri);
            Criteria announcementCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(251), 0, false);
            criteria = criteria.and(announcementCriteria);
            Column collStatusCol = Column.getColumn("CollectionStatus", "STATUS");
            // Same status filter as the one in getCollectionMetaData(SelectQuery).
            Criteria collnStatusCri = new Criteria(collStatusCol, new Integer[]{1, 9}, 9);
            criteria = criteria.and(collnStatusCri);

            Column applyTypeCol = Column.getColumn("Collection", "APPLY_TYPE");
            Criteria applyTypeCri = new Criteria(applyTypeCol, applyType, 0);
            criteria = criteria.and(applyTypeCri);

            Column platFormTypeCol = Column.getColumn("Collection", "PLATFORM_ID");
            Criteria platFormTypeCri = new Criteria(platFormTypeCol, new Integer(platFormId), 0);
            criteria = criteria.and(platFormTypeCri);


            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollectionVersion", "*"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollectionRetry", "*"));
            
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_FILE_PATH"));
            query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

            query.addSelectColumn(Column.getColumn("ConfigData", "*"));
            query.addSelectColumn(Column.getColumn("CollnActivePeriod", "*"));
            resultDO = SyMUtil.getPersistence().get(query);
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
        } catch (Exception ex) {
            // The exception is logged before rethrowing because fillInStackTrace resets its trace
            // to this point. The log entry keeps the original frames.
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t targetType: " + targetType + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Selects only Collection and CollectionStatus columns. No version, retry or active-period
     * tables are joined.
     */
    private DataObject getTrashCollnMetaData(Long customerID, String domainNBName) throws SyMException {
        DataObject resultDO = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection", "CollectionMetaData", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));

            // Uses the same state value as getCollectionMetaData(SelectQuery), but with comparator
            // 1 rather than 0.
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), 1);
            Criteria nsCri = new Criteria(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"), domainNBName, 0, false);
            criteria = criteria.and(nsCri);
            Criteria custCri = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, 0, false);
            criteria = criteria.and(custCri);
            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_STATE"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));

            resultDO = SyMUtil.getPersistence().get(query);
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving trash meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }
    
    /**
     * Every failure, including a SyMException from the lookup, is caught and logged here. The
     * method therefore returns normally, and the declared exception never escapes this body.
     * Callers cannot tell from the return whether the XML file was written.
     */
    public void generateTrashMetaData(Long customerID, String nameSpace) throws SyMException{
        try {
            String metaDataFile = getMetaDataFileNameForKey("TrashMetaData");
            // The XML path is resolved before the query runs, so a failure resolving the path
            // skips the database lookup.
            String configMetaDataXMLFile = getXMLFilePathForDomain(customerID, nameSpace, metaDataFile);
            DataObject collnMetaDO = getTrashCollnMetaData(customerID, nameSpace);
            generateXML(collnMetaDO, configMetaDataXMLFile);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating trash meta data for namespace: " + nameSpace + "\t customerID: " + customerID, ex);
        }
    }
    
    /**
     * Returns each distinct non-null DOMAIN_NETBIOS_NAME for the collection, in the order the data
     * set yields them. An id with no rows gives an empty list.
     */
    private List getNamespacesForCollection(Long collectionId) throws SyMException{
        List namespaces = new ArrayList();
        try {
            String baseTblName = "CollectionMetaData";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            Criteria criteria = new Criteria(Column.getColumn(baseTblName, "COLLECTION_ID"), collectionId, 0); 
            query.setCriteria(criteria);
            Column selCol = new Column(baseTblName, "DOMAIN_NETBIOS_NAME");
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try{
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                while(ds.next()){
                    // Column index is 1-based, and the query selects a single column.
                    Object value = ds.getValue(1);
                    if(value != null){
                        namespaces.add(value);
                    }
                }
                ds.close();
            }catch(Exception ex){
                logger.log(Level.SEVERE, "Caught exception while retrieving namespaces for collection id: "+collectionId, ex);
                // This code 1001 exception is caught by the outer handler below and rewrapped, so
                // callers see code 1002 carrying this message.
                throw new SyMException(1001, "Exception occured while retrieving namespaces for collection id: "+collectionId, ex);
            }finally{
                try{
                    if(conn != null){
                        conn.close();
                    }
                    if(ds != null){
                        ds.close();
                    }
                }catch(SQLException ex){
                    throw new SyMException(1001, "Exception occured while retrieving namespaces for collection id: "+collectionId, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving namespaces for given collection id: "+collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return namespaces;
    }

    /**
     * Returns folder paths under the client data parent dir. For example, parent "P" and stored
     * path "c/42" give "P" + File.separator + "c/42". A HashSet drops duplicate paths and null
     * rows are skipped, so the order of the returned list is unspecified.
     */
    private List getCollectionFolders(Long collectionId) throws SyMException {
        Set collectionFolders = new HashSet();
        try {
            String baseTblName = "CollectionMetaData";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            Criteria criteria = new Criteria(Column.getColumn(baseTblName, "COLLECTION_ID"), collectionId, 0);
            query.setCriteria(criteria);
            Column selCol = new Column(baseTblName, "COLLECTION_FILE_PATH");
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            // Resolved before the connection is opened, so a failure here goes straight to the
            // outer handler as code 1002.
            String parentDir = getClientDataParentDir();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        collectionFolders.add(parentDir + File.separator + value);
                    }
                }
                ds.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "getCollectionFolders:Caught exception while retrieving collection folders for collection id: " + collectionId, ex);
                throw new SyMException(1001, "getCollectionFolders:Exception occured while retrieving collection folders for collection id: " + collectionId, ex);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                    if (ds != null) {
                        ds.close();
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "getCollectionFolders:Exception occured while retrieving collection folders for collection id: " + collectionId, ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "getCollectionFolders:Caught exception while retrieving collection folders for given collection id: " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        // The set only deduplicates; the method returns its contents as a new ArrayList.
        List newList = new ArrayList(collectionFolders);
        return newList;
    }

    /**
     * Two-step lookup: build the base query, then add filters and run it. A failure in either step
     * is logged where it arose and again here, then rewrapped with code 1002 carrying the inner
     * message.
     */
    private DataObject getCollectionMetaData(Long customerID, String domainNBName, int targetType, int applyType, int platFormId, Boolean collnRWType) throws SyMException {
        DataObject resultDO = null;
        try {
            SelectQuery query = getCollectionMetaDataBaseQuery(customerID, domainNBName, targetType, applyType, platFormId, collnRWType);
            resultDO = getCollectionMetaData(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t targetType: " + targetType + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Builds only the common part of the metadata query and does not run it. Status, state and
     * config-id filters are added later by getCollectionMetaData(SelectQuery), which must receive
     * this query to apply them.
     */
    public SelectQuery getCollectionMetaDataBaseQuery(Long customerID, String domainNBName, int targetType, int applyType, int platFormId, Boolean collnRWType) throws SyMException {
        String baseTblName = "CollectionMetaData";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
        try {
            query.addJoin(new Join(baseTblName, "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionVersion", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addJoin(new Join("Collection", "CollectionRWStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), new Integer(targetType), 0);
            Criteria nsCri = new Criteria(Column.getColumn(baseTblName, "DOMAIN_NETBIOS_NAME"), domainNBName, 0, false);
            criteria = criteria.and(nsCri);
            Criteria custCri = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, 0, false);
            criteria = criteria.and(custCri);

            Column platFormTypeCol = Column.getColumn("Collection", "PLATFORM_ID");
            Criteria platFormTypeCri = new Criteria(platFormTypeCol, new Integer(platFormId), 0);
            criteria = criteria.and(platFormTypeCri);

            Column applyTypeCol = Column.getColumn("Collection", "APPLY_TYPE");
            Criteria applyTypeCri = new Criteria(applyTypeCol, new Integer(applyType), 0);
            criteria = criteria.and(applyTypeCri);
            // True, false and null give three different filters, so a caller must pass null rather
            // than false to leave repwindow status unfiltered.
            if(collnRWType != null){
                Column rwTypeCol = Column.getColumn("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
                if(collnRWType){
                    Criteria rwTypeCri = new Criteria(rwTypeCol, collnRWType, 0);
                    criteria = criteria.and(rwTypeCri);
                }else{
                    // Not enabled also covers collections without a CollectionRWStatus row
                    Criteria rwTypeCri = new Criteria(rwTypeCol, Boolean.TRUE, 1);
                    Criteria rwTypeCri1 = rwTypeCri.or(new Criteria(rwTypeCol, null, 0));
                    criteria = criteria.and(rwTypeCri1);
                }
            }
            query.setCriteria(criteria);

            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
            query.addSelectColumn(Column.getColumn("Collection", "APPLY_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollectionVersion", "*"));
            query.addSelectColumn(Column.getColumn("CollectionRWStatus", "*"));
            
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("CollectionMetaData", "COLLECTION_FILE_PATH"));
            query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data for given domain NetBIOS Name: "
                    + domainNBName + "\t targetType: " + targetType + "\t customerID :" + customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return query;
    }

    /**
     * Mutates the query it is given. Joins, select columns, criteria and distinct are added in
     * place, so the same query object must not be passed here twice or its joins are added again.
     * The query must already carry criteria; with none, the and call below fails and the failure
     * is reported as code 1002.
     */
    private DataObject getCollectionMetaData(SelectQuery query) throws SyMException {
        DataObject resultDO = null;
        try {
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("Collection", "CollnActivePeriod", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
            query.addJoin(new Join("Collection", "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

            Column collStatusCol = Column.getColumn("CollectionStatus", "STATUS");
            Criteria collnStatusCri = new Criteria(collStatusCol, new Integer[]{1, 9}, 9);
            // Extends the caller's criteria instead of replacing them, so the filters from
            // getCollectionMetaDataBaseQuery stay in force.
            Criteria criteria = query.getCriteria();
            criteria = criteria.and(collnStatusCri);

            // This state filter uses value 0 with comparator 0. getTrashCollnMetaData pairs the
            // same value with comparator 1 instead, so a change to one should be checked against
            // the other.
            Criteria trashCri = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), 0, false);
            criteria = criteria.and(trashCri);

            // Applied to every query that passes through here, including callers' extended base
            // queries. getTrashAnnouncemnetMetaData builds its own query and does not apply it.
            Criteria configIdCri = excludeTargetBasedConfigIdCriteria();
            criteria = criteria.and(configIdCri);

            query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollectionRetry", "*"));
            query.addSelectColumn(Column.getColumn("CollnActivePeriod", "*"));
            query.setCriteria(criteria);
            query.setDistinct(true);
            resultDO = SyMUtil.getPersistence().get(query);
            resultDO = ConfigUtil.updateCollectionModifiedTimeToSeconds(resultDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving config meta data ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Builds a new criterion on each call over a fixed pair of CONFIG_ID values. It is public so
     * other queries can reuse the same exclusion.
     */
    public Criteria excludeTargetBasedConfigIdCriteria() {
        Integer[] excludeList = new Integer[2];
        excludeList[0] = 452;
        excludeList[1] = 1902;
        Criteria configIdCri = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), excludeList, 9);
        return configIdCri;
    }

    /**
     * Looks up folders by collection id alone. customerId does not narrow them, so folders from
     * every customer's rows for the collection are returned.
     */
    public List getDeployedCollectionFolders(Long collectionId, Long customerId) throws SyMException {
        List collnFolders = getCollectionFolders(collectionId);
        return collnFolders;
    }

    /**
     * Builds one path per namespace, in list order, with no deduplication; an empty list gives an
     * empty result. Entries must be Strings or the cast fails. For example, collection 42 in
     * namespace "NS1" yields getDomainsPathWithParentDir(customerId, "NS1") + File.separator +
     * "42".
     */
    public List getCollectionFoldersinNS(Long collectionId, List namespaces, Long customerId) throws SyMException {
        List collnFolders = new ArrayList();
        getClientDataDir();
        int size = namespaces.size();
        for (int s = 0; s < size; s++) {
            String ns = (String) namespaces.get(s);
            collnFolders.add(getDomainsPathWithParentDir(customerId, ns) + File.separator + collectionId);
        }
        return collnFolders;
    }

    
    
}
