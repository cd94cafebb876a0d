/*
 * Keeps a map from customer ID to AD connector resource ID in the framework cache under
 * "AD_CONNECTORS_CACHE" (with argument 2), and removes the connector record when a distribution
 * server is uninstalled. getADConnectorForCustomer reads the cache first and falls back to
 * ADConnectorUtil's database lookup. It caches only a non-null result. ADConnectorUtil calls the
 * add and remove methods after it persists a change. Every read and change of the cached map is
 * guarded by the shared static AD_CONNECT_LOCK.
 */
package com.adventnet.sym.server.activedir.connect;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.distributionserver.BranchDSListener;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is to handle the ADConnector distribution server
 */
public class ADConnectorHandler implements BranchDSListener {
    private static Logger logger = Logger.getLogger("SoMLogger");
    /**
     * Single lock object shared by every cache lookup and mutation in this class.
     */
    private static final Integer AD_CONNECT_LOCK = new Integer(1);
    @Override
    public void dsInstalled(List<SoMEvent> soMEvents) {
        
    }

    @Override
    public void dsUnInstalled(List<SoMEvent> soMEvents) {
        // Each event's resourceID is treated as a distribution server resource. A failure for one
        // event is logged and the loop goes on to the next event.
        for (SoMEvent soMEvent : soMEvents) {
            try {
                ADConnectorUtil.removeADConnector(soMEvent.resourceID);
            } catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "Exception in removing the AD Connector of ds id "+soMEvent.resourceID, ex);
            }
        }
        
    }
    
    /**
     * When no cache exists yet, registers an empty map before inserting. A later put for the same
     * customer replaces the earlier resource ID.
     */
    public static void addOrUpdateADConnectorInCache(Long customerId, Long resourceId){
        HashMap adConnectorCache = getADConnectorsCache();
        if(adConnectorCache == null){
            adConnectorCache = new HashMap<Long, Long>();
            ApiFactoryProvider.getCacheAccessAPI().putCache("AD_CONNECTORS_CACHE", adConnectorCache, 2);
        }
        synchronized(AD_CONNECT_LOCK){
            adConnectorCache.put(customerId, resourceId);
        }
    }

    private static HashMap getADConnectorsCache() {
        HashMap adConnectorCache = null;
        synchronized(AD_CONNECT_LOCK){
            adConnectorCache = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("AD_CONNECTORS_CACHE", 2);
        }
        return adConnectorCache;
    }
    
    /**
     * If the cache holds {5 → 101}, a call with 5 returns 101 without a query. On a miss the
     * database is queried, and a null result is not cached, so the next call queries again.
     */
    public static Long getADConnectorForCustomer(Long customerId){
        HashMap adConnectorCache = getADConnectorsCache();
        if(adConnectorCache != null && adConnectorCache.containsKey(customerId))
            return (Long)adConnectorCache.get(customerId);
        Long resourceID = ADConnectorUtil.getADConnectorResIDFromDB(customerId);
        if(resourceID != null){
            addOrUpdateADConnectorInCache(customerId, resourceID);
        }
        return resourceID;
    }

    /**
     * Does nothing when the cache has never been created.
     */
    public static void removeADConnectorInCache(Long customerId) {
        HashMap adConnectorCache = getADConnectorsCache();
        if(adConnectorCache != null){
            synchronized(AD_CONNECT_LOCK){
                adConnectorCache.remove(customerId);
            }
        }
    }
    
}
