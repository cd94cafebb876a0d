/*
 * Manages ADConnector rows, each marking a resource as a customer's AD connector, always read
 * through an inner join with Resource to get the customer ID and name. Writes go through
 * persistence. After a write, the code updates ADConnectorHandler's cache and regenerates the
 * customer's AD connector XML through DCMetaDataUtil. Adding a connector also tries to notify the
 * distribution server at once. Lookups across customers temporarily set the customer-filter
 * thread-local to "true" on MSP setups where it reads "false". Adding and checking a configured
 * connector only act in MSP or SAS mode.
 */
package com.adventnet.sym.server.activedir.connect;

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
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.request.DSRequestHandler;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ADConnectorUtil {
    private static Logger logger = Logger.getLogger("SoMLogger");
    
    /**
     * Outside MSP/SAS this returns false without querying. Otherwise it returns true when any
     * ADConnector row joins to a Resource with this customer ID.
     */
    public static boolean isADConnectorConfiguredForCustomer(Long customerID) throws DataAccessException {
        if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS() ){
            DataObject adConnectorDo = getADConnectorDO(customerID);
            if(!adConnectorDo.isEmpty()){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
    
    /**
     * Outside MSP/SAS nothing changes and "success" is returned. Otherwise a row is inserted only
     * when the customer has no connector yet, and an existing row is kept even if resourceID
     * differs. The XML regeneration and notification still run with the given resourceID. The
     * message becomes the localized "not live" text, or an English fallback if lookup throws, when
     * the notification is not sent.
     */
    public static String addOrUpdateADConnector(Long resourceID, Long customerID) throws DataAccessException {
        String msg = "success";
        if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS() ){
            DataObject adConnectDO = getADConnectorDO(customerID);
            if(adConnectDO.isEmpty()){
                Row adConnectRow = new Row("ADConnector");
                adConnectRow.set("RESOURCE_ID", resourceID);
                logger.log(Level.INFO, "Adding resource "+resourceID+" as AD Connector for customer ID "+customerID);
                // The new row goes into the queried, empty DataObject. The cache is updated only
                // after persistence add returns, so a thrown DataAccessException leaves the cache
                // unchanged.
                adConnectDO.addRow(adConnectRow);
                SyMUtil.getPersistence().add(adConnectDO);
                ADConnectorHandler.addOrUpdateADConnectorInCache(customerID, resourceID);
            }
            DCMetaDataUtil.getInstance().generateADConnectorXML(customerID);
            if(!sendADConnectorChangeOnDemand(resourceID)){
                try {
                    msg = I18N.getMsg("dc.admin.som.msp.ad.connector.change.not.live", new Object[]{});
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception in getting Error Message");
                    msg = "Distribution Server is not reachable, It will be configured as the AD Connector in the Next Replication cycle";
                }
                
            }
        }
        return msg;
    }

    /**
     * Filtering on Resource.CUSTOMER_ID works because the query joins ADConnector to Resource.
     */
    private static DataObject getADConnectorDO(Long customerID) throws DataAccessException{
        Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        return getADConnectorDO(custCri);
    }
    
    /**
     * Returns empty Properties when no connector exists. With several rows, each one overwrites
     * the same two keys, so the last Resource row iterated wins.
     */
    public static Properties getADConnectorProps(Long customerID) throws DataAccessException{
        Properties adConProps = new Properties();
        DataObject adConnectDO = getADConnectorDO(customerID);
        if(!adConnectDO.isEmpty() && adConnectDO.containsTable("Resource")){
            Iterator resRows = adConnectDO.getRows("Resource");
            while(resRows.hasNext()){
                Row resRow = (Row)resRows.next();
                adConProps.put("ResourceID", resRow.get("RESOURCE_ID"));
                adConProps.put("ResourceName", resRow.get("NAME"));
            }
        }
        return adConProps;
    }
    
    /**
     * The inner join drops ADConnector rows that have no matching Resource row. A null criteria
     * returns the connectors of all customers visible to the query.
     */
    public static DataObject getADConnectorDO(Criteria adConCrit) throws  DataAccessException{
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADConnector"));
        query.addSelectColumn(new Column(null, "*")); //No I18N
        query.addJoin(new Join("ADConnector", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); //No I18N
        if(adConCrit != null){
            query.setCriteria(adConCrit);
        }
        DataObject adConnectDO = SyMUtil.getPersistence().get(query);
        return adConnectDO;
    }
    
    /**
     * Does nothing when the resource is not a connector. The customer ID is read from the joined
     * Resource row before deletion so that customer's cache entry and XML can be refreshed.
     */
    public static void removeADConnector(Long resourceID) throws DataAccessException{
        DataObject adConnectDO = getADConnectorDO(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
        if(!adConnectDO.isEmpty()){
            Long customerID = (Long)adConnectDO.getFirstValue("Resource", "CUSTOMER_ID");
            // A null criteria deletes every ADConnector row in this DataObject, which holds only
            // the rows matched above.
            adConnectDO.deleteRows("ADConnector", (Criteria) null);
            SyMUtil.getPersistence().update(adConnectDO);
            ADConnectorHandler.removeADConnectorInCache(customerID);
            DCMetaDataUtil.getInstance().generateADConnectorXML(customerID);
        }
    }
    
    /**
     * Only the initial query can throw. Failures while deleting, updating the cache or
     * regenerating the XML are logged and not rethrown.
     */
    public static void removeADConnectorsForCustomerID(Long customerID) throws DataAccessException{
        DataObject adConnectDO = getADConnectorDO(customerID);
        if(!adConnectDO.isEmpty()){
            try {
                adConnectDO.deleteRows("ADConnector", (Criteria) null);
                SyMUtil.getPersistence().update(adConnectDO);
                ADConnectorHandler.removeADConnectorInCache(customerID);
                DCMetaDataUtil.getInstance().generateADConnectorXML(customerID);
            } catch(Exception ex) {
                logger.log(Level.SEVERE, "Exception in removing ad connector from cache..");
            }
        }
    }
    
    /**
     * Lists the distribution servers from the customer's branch office data whose DS_STATUS equals
     * 22, each as Properties holding ResourceID and ResourceName. Returns an empty list when the
     * data has no DisServerDetails table.
     */
    public static List<Properties> getConfigurableADConnectors(Long customerID) throws SyMException, DataAccessException {
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        boolean flagSet = false;
        // The filter is changed only when it currently reads "false", and flagSet records this so
        // that only this call restores it. A null or "true" value is left alone.
        if(CustomerInfoUtil.getInstance().isMSP() && skipCustomerFilter != null && skipCustomerFilter.equals("false")){
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            flagSet = true;
        }
        List<Properties> connectorsList = new ArrayList<Properties>();
        try {
        DataObject branchDO = BranchOfficeUtil.getBranchOfficeDO(customerID);
        if(branchDO.containsTable("DisServerDetails")){
            Iterator dsRows = branchDO.getRows("DisServerDetails", new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), Integer.valueOf(22), QueryConstants.EQUAL));  //No I18N
            while(dsRows.hasNext()){
                Row dsRow = (Row)dsRows.next();
                Row dsResRow = branchDO.getRow("DisServerResource", dsRow);  //No I18N
                Properties dsProps = new Properties();
                Long resourceID = (Long)dsResRow.get("RESOURCE_ID");
                dsProps.put("ResourceID", resourceID);
                dsProps.put("ResourceName", ResourceDataProvider.getResourceName(resourceID));  //No I18N
                connectorsList.add(dsProps);
            }
        }
        } finally {
            // This reset runs in a finally block, so the filter is turned back on even when an
            // exception escapes above.
            if(flagSet){
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return connectorsList;
    }
    
    /**
     * Database fallback for ADConnectorHandler.getADConnectorForCustomer. Returns the first
     * ADConnector RESOURCE_ID for the customer, or null when none exists or the query throws,
     * which is logged.
     */
    static Long getADConnectorResIDFromDB(Long customerId) {
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        boolean flagSet = false;
        if(CustomerInfoUtil.getInstance().isMSP() && skipCustomerFilter != null && skipCustomerFilter.equals("false")){
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            flagSet = true;
        }
        Long resourceID = null;
        try{
            DataObject adConnectDO = getADConnectorDO(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            if(!adConnectDO.isEmpty()){
                resourceID = (Long)adConnectDO.getFirstValue("ADConnector", "RESOURCE_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception in getting the ad connector resource id for customer "+customerId, e);
        }
        // Restores the filter only if this call switched it.
        if(flagSet){
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        }
        return resourceID;
    }
    
    /**
     * Returns true when any resource in DisServerResource for the branch also has an ADConnector
     * row. Query errors are logged and give false.
     */
    public static boolean checkIsADConnectorBranch(Long branchID){
        Boolean isADconnBranch = Boolean.FALSE;
        try {
            // The return value is discarded. On a cache miss with a database hit, the call's
            // effect is to fill the handler cache for the current customer.
            ADConnectorHandler.getADConnectorForCustomer(CustomerInfoUtil.getInstance().getCustomerId());
            SelectQuery disSQ = new SelectQueryImpl(Table.getTable("DisServerResource"));  //No I18N
            disSQ.addJoin(new Join("DisServerResource","ADConnector",new String[] {"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));  //No I18N
            disSQ.addSelectColumn(Column.getColumn(null, "*"));  //No I18N
            disSQ.setCriteria(new Criteria(Column.getColumn("DisServerResource", "BRANCH_OFFICE_ID"),branchID,QueryConstants.EQUAL));  //No I18N
            DataObject disDO = SyMUtil.getPersistence().get(disSQ);
            if(disDO != null && !disDO.isEmpty()){  
                isADconnBranch = Boolean.TRUE;
            }
        } catch (DataAccessException dex) {
            logger.log(Level.WARNING,"Exception in checking AD Connector for Branch");
        }
        return isADconnBranch;
    }
    
    /**
     * Sends request 54 as JSON carrying AD_CONNECTOR_TIME, only when the distribution server is
     * reported live. Returns true only if the send completes without an exception. Any exception,
     * including from the liveness check, is logged and gives false.
     */
    public static boolean sendADConnectorChangeOnDemand(Long resourceId){
        Long reqId = System.currentTimeMillis();
        boolean onDemandReqSent = Boolean.FALSE;
        // Defaults to the current time in seconds, so 5,000 ms gives 5. It is replaced by
        // REPOSITORY_MODIFIED_TIME from the "ad-connector" master metadata of the resource's
        // customer when that data exists.
        Long adConnTime = System.currentTimeMillis()/1000;
        JSONObject jsOb = new JSONObject();
        try {
            if(DSRequestHandler.getInstance().isDisServerLive(resourceId)){
                DataObject masterMetaDO = DCMetaDataUtil.getInstance().getMasterMetaData("ad-connector",CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId));
                if (masterMetaDO != null && !masterMetaDO.isEmpty()) {
                    Row masterMetaRow = masterMetaDO.getRow("MasterRepository");
                    adConnTime = (Long) masterMetaRow.get("REPOSITORY_MODIFIED_TIME");
                }
                jsOb.put("AD_CONNECTOR_TIME",String.valueOf(adConnTime));
                Properties reqProps = new Properties();
                reqProps.put("SERVICE_REQUEST_ID",reqId);
                reqProps.put("SERVICE_REQUEST_DATA",jsOb);
                DSRequestHandler.getInstance().sendRequest(resourceId, 54, DSRequestHandler.RequestType.SEND_REQUEST_JSON, reqProps);
                onDemandReqSent = Boolean.TRUE;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception in Sending ADConnector change request OnDemand");
        }
        return onDemandReqSent;
    }
    
}
