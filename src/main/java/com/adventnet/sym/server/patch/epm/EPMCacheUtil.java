/*
 * Serves two lookup collections, a patch map and a hidden-product ID list, from the shared cache,
 * loading each from EPMDataProvider on a miss. Each getter reads the cache, falls back to the
 * provider, then passes the result to its setter. The setters refuse to cache empty collections,
 * so an empty result is fetched from the provider again on every later call.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class EPMCacheUtil
{
    private static final String SOURCE_CLASS = "EPMCacheUtil";
    private static final Logger PM_LOGGER;
    /**
     * Shared instance created by getInstance on first use.
     */
    private static EPMCacheUtil epmCacheUtil;

    private EPMCacheUtil() {
    }

    public static EPMCacheUtil getInstance() {
        if (EPMCacheUtil.epmCacheUtil == null) {
            EPMCacheUtil.epmCacheUtil = new EPMCacheUtil();
        }
        return EPMCacheUtil.epmCacheUtil;
    }

    /**
     * Returns the map cached under PATCH_ID_NAME_MAP, or on a miss the map built by
     * EPMDataProvider.getPatchNameIDMap, which is then cached.
     */
    public HashMap getPatchIDNameMap() {
        final String sourceMethod = "getPatchIDNameMap";
        HashMap patchNameIDMap = null;
        final String cacheName = "PATCH_ID_NAME_MAP";
        // The cache is read twice on a hit: once to test for null and once to fetch the value that
        // is returned.
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName) != null) {
            patchNameIDMap = (HashMap)ApiFactory.getCacheAccessAPI().getCache(cacheName);
        }
        else {
            SyMLogger.info(EPMCacheUtil.PM_LOGGER, "EPMCacheUtil", sourceMethod, "Patch NameIDMap Cache is empty!! ");
            patchNameIDMap = EPMDataProvider.getInstance().getPatchNameIDMap();
            this.setPatchIDNameMap(patchNameIDMap);
        }
        return patchNameIDMap;
    }

    public void setPatchIDNameMap(final HashMap patchNameIDMap) {
        final String sourceMethod = "setPatchIDNameMap";
        if (!patchNameIDMap.isEmpty()) {
            final String cacheName = "PATCH_ID_NAME_MAP";
            // The map is cached with the Patch table listed against it, tying this entry to that
            // table.
            final List tableList = new ArrayList();
            tableList.add("Patch");
            ApiFactory.getCacheAccessAPI().putCache(cacheName, (Object)patchNameIDMap, tableList);
        }
        else {
            SyMLogger.info(EPMCacheUtil.PM_LOGGER, "EPMCacheUtil", sourceMethod, "Cannot cache - patchNameIDMap is empty!! ");
        }
    }

    public ArrayList getHiddenProductsList() {
        final String sourceMethod = "getHiddenProductsList";
        ArrayList hiddenProductsList = null;
        final String cacheName = "HIDDEN_PRODUCT_ID_LIST";
        // The same extra argument 2 is passed on both get and put, so this lookup matches the
        // entry stored by setHiddenProductList.
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName, 2) != null) {
            hiddenProductsList = (ArrayList)ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        }
        else {
            SyMLogger.info(EPMCacheUtil.PM_LOGGER, "EPMCacheUtil", sourceMethod, "Patch HIDDEN PRODUCTS Cache is empty!! ");
            hiddenProductsList = EPMDataProvider.getInstance().getHiddenProductList();
            this.setHiddenProductList(hiddenProductsList);
        }
        return hiddenProductsList;
    }

    public void setHiddenProductList(final ArrayList hiddenProductIdList) {
        final String sourceMethod = "setHiddenProductList";
        // Empty lists are skipped, so getHiddenProductsList keeps going back to the provider until
        // it returns items.
        if (!hiddenProductIdList.isEmpty()) {
            final String cacheName = "HIDDEN_PRODUCT_ID_LIST";
            ApiFactory.getCacheAccessAPI().putCache(cacheName, (Object)hiddenProductIdList, 2);
        }
        else {
            SyMLogger.info(EPMCacheUtil.PM_LOGGER, "EPMCacheUtil", sourceMethod, "Cannot cache - HIDDDEN PRODUCT LIST is empty!! ");
        }
    }

    static {
        PM_LOGGER = Logger.getLogger("PatchManagementLogger");
        EPMCacheUtil.epmCacheUtil = null;
    }
}
