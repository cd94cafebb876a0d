/*
 * Keeps shadow-user session details per resource in one shared cache entry, "RDS_SHADOW_USER".
 * That entry is a map keyed by resource ID, and each value is a map holding RESOURCE_ID,
 * SHADOW_USERNAME and SHADOW_USER_STATUS. Each writer reads the whole map through
 * getShadowUserDetailFromCache, changes one entry, then stores the whole map again through
 * setShadowUserDetailsToCache. The writers are synchronized on the shared instance, so these
 * read-modify-write steps do not interleave through it. Readers return one resource's map, its
 * status, or a Row built from it, and isViewerAliveForResID asks the termination handler about the
 * session whose meeting key is stored for the resource.
 */
package com.adventnet.sym.server.tools.rds;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.winaccess.RDSTerminationHandler;
import com.adventnet.sym.winaccess.ServiceUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSShadowUserSesHandler {

	/**
	 * Created on the first getInstance call and reused by every later call, so every synchronized
	 * method locks this one object.
	 */
	private static RDSShadowUserSesHandler rdsShadowUserSesHandler = null;

	private static Logger logger = Logger.getLogger("RDSLogger");

	public static boolean		isdelUserCacheThreadRunning			= false;

	public static final String			CONNECT_DESKTOP						= "Desktop";
	public static final String			SHADOW_USER_SESSION					= "ShadowUserSesion";

	public static final int				SHADOW_USER_INIT					= 0;
	public static final int				SHADOW_USER_SUCCESS					= 1;
	public static final int				SHADOW_USER_FAILED					= 2;
	public static final int				NO_SHADOW_USER_SESSION				= -1;

	public static RDSShadowUserSesHandler getInstance(){
		if(rdsShadowUserSesHandler == null){
			rdsShadowUserSesHandler  = new RDSShadowUserSesHandler();
		}
		return rdsShadowUserSesHandler;
	}

	/**
	 * Replaces the username and status in an existing entry, or creates a new three-field entry,
	 * and then stores the full map. For example, calling it with 101, "u" and 0 on an empty cache
	 * leaves {101={RESOURCE_ID=101, SHADOW_USERNAME=u, SHADOW_USER_STATUS=0}}. Any exception is
	 * logged and not rethrown, so callers cannot tell whether the write happened.
	 */
	public synchronized void addOrUpdateShadowUserDetailsToCache(Long resourceID, String shadowUsername,Integer status) {
		try {
			HashMap shadowUserDetailsFromCache = getShadowUserDetailFromCache();
			if ((!shadowUserDetailsFromCache.isEmpty()) && shadowUserDetailsFromCache.containsKey(resourceID)) {
				// The entry map is changed in place, and the outer map is stored again so that the
				// cache holds the change.
				HashMap shadowUserCacheMap = (HashMap) shadowUserDetailsFromCache.get(resourceID);
				shadowUserCacheMap.put("RESOURCE_ID", resourceID);
				shadowUserCacheMap.put("SHADOW_USERNAME", shadowUsername);
				shadowUserCacheMap.put("SHADOW_USER_STATUS", status);
				shadowUserDetailsFromCache.put(resourceID,shadowUserCacheMap);
				logger.log(Level.INFO, " -> Updating ShadowUserDetails : " + shadowUserCacheMap);
				setShadowUserDetailsToCache(shadowUserDetailsFromCache);
			} else {
				HashMap newShadowUserHashMap = new HashMap();
				newShadowUserHashMap.put("RESOURCE_ID", resourceID);
				newShadowUserHashMap.put("SHADOW_USERNAME", shadowUsername);
				newShadowUserHashMap.put("SHADOW_USER_STATUS", status);
				logger.log(Level.INFO, " -> Newly Adding ShadowUserDetails : " + newShadowUserHashMap);
				shadowUserDetailsFromCache.put(resourceID, newShadowUserHashMap);
				setShadowUserDetailsToCache(shadowUserDetailsFromCache);
			}
			logger.log(Level.INFO, "All ShadowUserCache Details: " + shadowUserDetailsFromCache);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "RDSShadowUserSesHandler::addShadowUserDetailsToCache -> shadowUserHash : {0}", ex);
		}
	}

	/**
	 * Synchronized like the other writers, so it cannot interleave with addOrUpdate or clear
	 * and overwrite their result with a stale map. Does nothing when the resource has no entry.
	 */
	public synchronized void updateShadowUserSessionStatus(Long resourceID, Integer status){
		try{
			HashMap shadowUserCacheMapCache = getShadowUserDetailFromCache();
			if(!shadowUserCacheMapCache.isEmpty() && shadowUserCacheMapCache.containsKey(resourceID)){
				HashMap shadowUserMap = (HashMap) shadowUserCacheMapCache.get(resourceID);
				shadowUserMap.put("SHADOW_USER_STATUS", status);
				shadowUserCacheMapCache.put(resourceID, shadowUserMap);
				logger.log(Level.INFO, "RDSShadowUserSesHandler::updateShadowUserSession ->  Updated status for ResourceID - "+resourceID);
				setShadowUserDetailsToCache(shadowUserCacheMapCache);
			}
		}catch(Exception e){
			logger.log(Level.SEVERE, "RDSShadowUserSesHandler::updateShadowUserSession ->  {0}",e);
		}
	}

	/**
	 * Returns a new empty map when nothing is cached, so callers can add entries and store it as
	 * the first value. A non-null cached value must be a HashMap, or the cast throws a
	 * ClassCastException; the calling methods catch that exception.
	 */
	public synchronized HashMap getShadowUserDetailFromCache() throws Exception {
		HashMap shadowUserHash = new HashMap();
		Object shadowUserObj = ApiFactory.getCacheAccessAPI().getCache("RDS_SHADOW_USER");
		if (shadowUserObj != null) {
			shadowUserHash = (HashMap) shadowUserObj;
		}
		logger.log(Level.INFO, "RDSShadowUserSesHandler::getShadowUserDetailFromCache -> shadowUserHash : {0}", shadowUserHash);
		return shadowUserHash;
	}

	public synchronized void setShadowUserDetailsToCache(HashMap shadowUserHashCache) {
		logger.log(Level.FINEST,"RDSShadowUserSesHandler::setShadowUserDetailsToCache -> shadowUserHashCache : {0}", shadowUserHashCache);
		ApiFactory.getCacheAccessAPI().putCache("RDS_SHADOW_USER", shadowUserHashCache);
	}

	/**
	 * The map is stored again only when it was non-empty. If the resource ID is absent, the
	 * unchanged map is still written back.
	 */
	public synchronized void clearShadowUserDetailsInCache(Long resourceId) {
		String sourceMethod = "RDSShadowUserSesHandler:clearShadowUserDetailsInCache";
		try {
			HashMap shadowUserHash = getShadowUserDetailFromCache();
			if (!shadowUserHash.isEmpty()) {
				logger.log(Level.FINEST, sourceMethod + " -> ShadowUserHash from Cache is : " + shadowUserHash);
				if (shadowUserHash.containsKey(resourceId)) {
					shadowUserHash.remove(resourceId);
					logger.log(Level.INFO, sourceMethod + " -> ShadowUserDetils removed for resource ID - " + resourceId);
				}
				setShadowUserDetailsToCache(shadowUserHash);
				logger.log(Level.INFO, sourceMethod + " -> ShadowUserDetils Cache at Last: " + shadowUserHash);
			}
		} catch (Exception exp) {
			logger.log(Level.WARNING, sourceMethod + " -> Caught exception while clearing ShadowUserDetils from cache : ", exp);
		}
	}

	/**
	 * Returns an empty map when the resource has no entry and null only when reading the cache
	 * throws, so callers must handle both results. It is not synchronized itself, but the read it
	 * makes is.
	 */
	public HashMap getShadowUserDetailFromCacheForResId(Long resourceID){
		String sourceMethod = "RDSShadowUserSesHandler::getShadowUserDetailFromCacheForResId";
		try{
			HashMap shadowUserCache = getShadowUserDetailFromCache();
			HashMap shadowUserHash = new HashMap();
			if(shadowUserCache != null && !shadowUserCache.isEmpty()) {
				logger.log(Level.FINEST,sourceMethod + "Shadow User Session from cache is: "+shadowUserCache);
				if(shadowUserCache.containsKey(resourceID)){
					shadowUserHash = (HashMap)shadowUserCache.get(resourceID);
				}
			}
			logger.log(Level.FINE,sourceMethod + "Shadow User Session for resourceID"+resourceID+" is : "+shadowUserHash);
			return shadowUserHash;
		}catch(Exception exp){
			logger.log(Level.WARNING, sourceMethod + " -> Caught exception while Getting shadow user session for resourceID - "+resourceID+"  from cache : ", exp);
			return null;
		}
	}

	/**
	 * Builds an RDSShadowSessionUser Row that holds the cached username and the resource ID as a
	 * String. It returns null when there is no entry, or when anything throws, including a null
	 * lookup result, which fails at isEmpty.
	 */
	public Row getShadowUserRow(Long resourceID){
		String   sourceMethod = "RDSShadowUserSesHandler::getShadowUserRow";
		try{
			HashMap shadowHashMapCache = getShadowUserDetailFromCacheForResId(resourceID);
			if(shadowHashMapCache.isEmpty()){
				return null;
			}
			Long resourceIDStr = (Long)shadowHashMapCache.get("RESOURCE_ID");
			String shadowUserName = (String)shadowHashMapCache.get("SHADOW_USERNAME");

			//Build a dummy DataObject row holding the shadow user details
			DataObject  dummyUserDO = new WritableDataObject();
			Row dummyUserRow = new Row("RDSShadowSessionUser");
			dummyUserRow.set("SHADOW_USERNAME", shadowUserName);
			dummyUserRow.set("RESOURCE_ID",resourceID.toString());
			// The row is added to a throwaway WritableDataObject, and only the row is returned.
			dummyUserDO.updateRow(dummyUserRow);
			logger.log(Level.INFO,sourceMethod+"ShadowUser DummyDO Row - "+  dummyUserRow);
			return dummyUserRow;
		}catch(Exception ex){
			logger.log(Level.WARNING,sourceMethod+"Exception while sending DO - "+ex);
			return null;
		}
	}

	/**
	 * Looks up the meeting key stored for the resource and asks the termination handler whether
	 * this login user is a viewer in that session. It returns false if either call throws.
	 */
	public boolean isViewerAliveForResID(Long resourceID,String loginUserName){
		boolean isViewerAlive =false;
		try{
			String meetingKey = ServiceUtil.getMeetingKeyFromDB(resourceID);
			isViewerAlive = RDSTerminationHandler.getInstance().isViewerExistInSession(meetingKey,loginUserName);
			return isViewerAlive;
		}catch(Exception ex){
			logger.log(Level.WARNING,"isViewerAliveForResID - "+ex);
			return isViewerAlive;
		}
	}

	/**
	 * Returns the stored Integer status. It returns null when the resource has no entry or the
	 * cache lookup failed, so callers must check for null before unboxing.
	 */
	public Integer getShadowUserSessionStatus(Long resourceID){
		HashMap shadowUserCache = getShadowUserDetailFromCacheForResId(resourceID);
		Integer isShadowUserSuccess = null;
		if(shadowUserCache != null && !shadowUserCache.isEmpty()){
			isShadowUserSuccess = (Integer)shadowUserCache.get("SHADOW_USER_STATUS");
		}
		return isShadowUserSuccess;
	}

}
