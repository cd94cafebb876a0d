/*
 * Puts typed getters and setters over the cache access API for a few patch-related entries, all
 * stored with cache type 2. The product-id getters read through the cache: on a miss they load the
 * ids from ExportDataObjectService or PatchUtil and store them, tagged with a table name. Empty
 * results are never cached, so each later call queries again. The download tracking keeps a
 * HashMap from patch id to "inProgress" under one key, and each change reads the map, changes it
 * and puts it back.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.data.ExportDataObjectService;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class PatchCacheUtil {

    private static final String SOURCE_CLASS = "PatchCacheUtil";
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");

    private static PatchCacheUtil patchCacheUtil = null;

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private PatchCacheUtil() {
    }

    public static PatchCacheUtil getInstance() {
        if (patchCacheUtil == null) {
            patchCacheUtil = new PatchCacheUtil();
        }
        return patchCacheUtil;
    }

    public ArrayList getResToMSSWProdIds() {
        String sourceMethod = "getResToMSSWProdIds";
        String cacheName = "RESOURCE_MS_SW_PRODUCTIDS";
        ArrayList prodIds;
        // Any non-null cached value counts as a hit and is cast to ArrayList.
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName, 2) != null) {
            prodIds = (ArrayList) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        } else {
            SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, "ResourceToMSSoftware prodIds Cache is empty!! ");
            ExportDataObjectService exportDataObjectService = new ExportDataObjectService();
            // On a miss the ids are loaded and offered to the cache; an empty list is returned but
            // not stored.
            prodIds = exportDataObjectService.getProductIdsForResources();
            setResToMSSWProdIds(prodIds);
        }
        return prodIds;
    }

    public void setResToMSSWProdIds(ArrayList prodIds) {
        String sourceMethod = "setResToMSSWProdIds";
        // prodIds must not be null, since isEmpty is called on it directly.
        if (!prodIds.isEmpty()) {
            String cacheName = "RESOURCE_MS_SW_PRODUCTIDS";
            List tableList = new ArrayList();
            tableList.add("ResourceToMSSoftware");
            // The list is stored with the table name "ResourceToMSSoftware" attached.
            ApiFactory.getCacheAccessAPI().putCache(cacheName, prodIds, tableList, 2);
        } else {
            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Cannot cache - prodIds is empty!! ");
        }
    }

    public void setServerApplications(Integer[] prodIds) {
        String sourceMethod = "setServerApplications";
        // Unlike the list setter, this one accepts null as well as an empty array and just logs
        // it.
        if (prodIds != null && prodIds.length > 0) {
            String cacheName = "SERVER_APPLICATIONS";
            List tableList = new ArrayList();
            tableList.add("DCServerApplications");
            ApiFactory.getCacheAccessAPI().putCache(cacheName, prodIds, tableList, 2);
        } else {
            SyMLogger.info(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Cannot cache - prodIds is empty!! ");
        }
    }

    public Integer [] getServerApplications() {
        String sourceMethod = "getServerApplications";
        String cacheName = "SERVER_APPLICATIONS";
        Integer [] prodIds;
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName, 2) != null) {
            // The cached value must be an Integer array, or this cast throws.
            prodIds = (Integer [])ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        } 
        else {
            SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, "DCServerApplications prodIds Cache is empty!! ");
            // Same read-through as the list getter: on a miss the ids are fetched from PatchUtil
            // and passed to the setter.
            prodIds = PatchUtil.getInstance().getServerApplicationsList();
            setServerApplications(prodIds);
        }
        return prodIds;
    }   
    
    public Boolean show2000OSNotsupportedMsg(){ //should be displayed only when 2000 os is available in the network first time.
        Boolean show2000Msg = Boolean.FALSE;
        String cacheName = "SHOW_2000_OS_MSG";
        // With no cached entry the answer is FALSE, so the message stays hidden until
        // setShow2000OSSupportedMsg has run.
        if (ApiFactory.getCacheAccessAPI().getCache(cacheName, 2) != null) {
            show2000Msg = (Boolean)ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        }
        return show2000Msg;
    }
    
    public Boolean setShow2000OSSupportedMsg(){
        Boolean show2000Msg = Boolean.FALSE;
        // The flag is TRUE only when a Windows 2000 machine is found and the "show_2000_message"
        // parameter is unset; any stored value hides the message.
        if(PatchUtil.getInstance().isWin2000OSAvailableInNetwork()){
            String showMsg = SyMUtil.getSyMParameter("show_2000_message");
            if(showMsg == null){
                show2000Msg = Boolean.TRUE;
            }
        }
        String cacheName = "SHOW_2000_OS_MSG";
        // The method returns whatever putCache hands back, cast to Boolean, not the computed local
        // flag.
        show2000Msg= (Boolean) ApiFactory.getCacheAccessAPI().putCache(cacheName, show2000Msg, 2);
        return show2000Msg;
    }
    
    // Setting patch - Downloading thread spawned status in cache
    public void setPatchDownloadInprogress(Long patchId) {
        // A missing map starts empty, so the first patch marked creates the entry.
        HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("DOWNLOADING_PATCHES", 2);
        if (hashMap == null) {
            hashMap = new HashMap();
        }
        // Marking the same id twice just overwrites the value with the same status.
        hashMap.put(patchId, "inProgress");
        ApiFactory.getCacheAccessAPI().putCache("DOWNLOADING_PATCHES", hashMap, 2);
    }
    
    // Removing patch - Downloading thread spawned status in cache
    public void removePatchDownloadInprogress(Long patchId) {
        HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("DOWNLOADING_PATCHES", 2);
        // Unknown ids cause no write, so the cache is left untouched.
        if (hashMap != null && hashMap.containsKey(patchId)) {
            hashMap.remove(patchId);
            ApiFactory.getCacheAccessAPI().putCache("DOWNLOADING_PATCHES", hashMap, 2);
        }
    }
       
    // Checking patch - Downloading thread status from cache
    public boolean isPatchDownloadInprogress(Long patchId) {
        boolean inProgress = false;
        HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("DOWNLOADING_PATCHES", 2);
        if (hashMap != null) {
            // HashMap compares Long keys by value, so after setPatchDownloadInprogress(101L) a
            // separately boxed 101L still finds "inProgress" and gives true; after removal it
            // gives false.
            String dloadStatus = (String) hashMap.get(patchId);
            if (dloadStatus != null && dloadStatus.equals("inProgress")) {
                inProgress = true;
            }
        }
        return inProgress;
    }
}
