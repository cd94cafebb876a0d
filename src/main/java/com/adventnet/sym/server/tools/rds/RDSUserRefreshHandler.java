/*
 * Tracks, per resource ID, the progress of a request asking an agent for its logged-on users,
 * keeping all entries in one HashMap stored under the cache key "RDS_USER_REFRESH".
 * startRefreshAgentUserList seeds an entry with status -1, asks the agent through ServiceUtil,
 * then polls that entry every 500 ms for up to 15 seconds. addOrUpdateRDSUserLoginCache writes the
 * agent's XML reply into the same entry. Every writer reads the whole map, changes it and puts the
 * whole map back. Once a status has been read, a background thread sleeps five minutes and then
 * removes entries last updated more than five minutes earlier.
 */
package com.adventnet.sym.server.tools.rds;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Its run() method is the delayed cache cleanup, executed on a thread started by
 * startDelCacheThread.
 */
public class RDSUserRefreshHandler implements Runnable {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static RDSUserRefreshHandler rdsUserRefreshHandler = null;
	private static Logger logger =  Logger.getLogger("RDSLogger");
	/**
	 * run() sets this to true on entering its locked block and back to false after cleanup, and
	 * startDelCacheThread checks it before starting another cleanup thread.
	 */
	public static boolean isdelUserCacheThreadRunning = false; 
	/**
	 * 300000 ms is five minutes. It is both the sleep before cleanup and the age beyond which an
	 * entry is removed.
	 */
	public static final long RDS_CLEAR_USERREFRESH_CACHE_TIMEOUT = 300000L;
	/**
	 * 15000 ms is the upper bound on how long startRefreshAgentUserList polls for an agent reply.
	 */
	public static final long RDS_GET_REFERSH_USER_TIMEOUT = 15000L;
	/**
	 * Status values are stored under REFRESH_USERLIST_STATUS. -1 means the request started but no
	 * reply has arrived yet.
	 */
	public static final int REFRESH_USERLIST_SUCCESS = 1;
	public static final int REFRESH_USERLIST_FAILED = 0;
	public static final int REFRESH_USERLIST_INIT = -1;
	public static final String DEL_CACHE_THREAD = "DELETE_USER_REFRESH_CACHE";

	public static RDSUserRefreshHandler getInstance() {
		if(rdsUserRefreshHandler == null){
			rdsUserRefreshHandler = new RDSUserRefreshHandler();
		}
		return rdsUserRefreshHandler;
	}
	
	/**
	 * Holds the thread most recently started. run() logs its state and locks on it.
	 */
	private static Thread threadToDeleteCache = null;
	/**
	 * Starts a thread named DEL_CACHE_THREAD that executes this object's run(), unless the flag
	 * shows a cleanup is already pending.
	 */
	public void startDelCacheThread(){
		logger.log(Level.INFO,"RDSUserRefreshHandler::startDelCacheThread -> Is Deletion Thread Running - {0}",isdelUserCacheThreadRunning);
		if(!isdelUserCacheThreadRunning){
			threadToDeleteCache = new Thread(this,DEL_CACHE_THREAD);
			threadToDeleteCache.start();
			logger.log(Level.INFO,"Thread started to delete User Refresh Cache");
		}
	}

	@Override
	public void run() {
		try{
			logger.log(Level.INFO," Delete UserRefreshCache Thread state - "+threadToDeleteCache.getState());
             synchronized (threadToDeleteCache) {
                 isdelUserCacheThreadRunning = true;
                 logger.log(Level.FINE,"Deletion Thread wait time - " + RDS_CLEAR_USERREFRESH_CACHE_TIMEOUT);
                 // The five-minute sleep gives the caller time to read the entry before it becomes
                 // old enough to be pruned.
                 Thread.sleep(RDS_CLEAR_USERREFRESH_CACHE_TIMEOUT);
                 this.clearUserRefreshCache();
                 isdelUserCacheThreadRunning = false;
                 logger.log(Level.INFO, "Delete UserRefreshCache Thread Completed");
             }
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception in running Delete UserRefreshCache Thread - "+e);
		}
	}
	
	/**
	 * Either updates the existing inner map for resourceID or builds a new one, setting status,
	 * user list, ID and the current time, then stores the whole outer map again. This method and
	 * the other synchronized methods lock on the instance, so their read-modify-write steps do not
	 * interleave with each other.
	 */
	public synchronized void addOrUpdateUserRefreshDetailsCache(final Long resourceID, final Integer statusInt, final String loggedOnUsers) {
		String sourceMethod = "RDSUserRefreshHandler::addOrUpdateUserRefreshDetailsCache";
		logger.log(Level.FINE, "ADD OR UPDATE ARGUMENTS VALUE - resourceID  "+resourceID+" statusInt - "+statusInt+" loggedOnUsers - "+loggedOnUsers);
		try {
			HashMap getUserRefreshMapCache = this.getRDSUserRefreshFromCache();
			HashMap refreshUserListMap = new HashMap();
			if (!getUserRefreshMapCache.isEmpty() && getUserRefreshMapCache.containsKey(resourceID)) {
				logger.log(Level.FINEST, sourceMethod+" -> User RefreshCache : "+getUserRefreshMapCache);
				// Reusing the existing inner map keeps any other keys it already holds.
				refreshUserListMap = (HashMap) getUserRefreshMapCache.get(resourceID);
				refreshUserListMap.put("REFRESH_USERLIST_STATUS",statusInt);
				refreshUserListMap.put("LOGGED_ON_USERS", loggedOnUsers);
				refreshUserListMap.put("RESOURCE_ID",resourceID);
				// clearUserRefreshCache uses UPDATED_TIME to judge an entry's age.
				refreshUserListMap.put("UPDATED_TIME",System.currentTimeMillis());
				getUserRefreshMapCache.put(resourceID, refreshUserListMap);
				logger.log(Level.INFO, sourceMethod+" Updating User RefreshCache for Resource ID - "+refreshUserListMap);
				this.setRDSUserRefreshStatusToCache(getUserRefreshMapCache);
			}
			else {
				logger.log(Level.INFO, sourceMethod+" ---------- Adding UserRefreshCache for Resource ID - "+resourceID+" --------------");
				refreshUserListMap.put("RESOURCE_ID",resourceID);
				refreshUserListMap.put("REFRESH_USERLIST_STATUS",statusInt);
				refreshUserListMap.put("LOGGED_ON_USERS", loggedOnUsers);
				refreshUserListMap.put("UPDATED_TIME",System.currentTimeMillis());
				getUserRefreshMapCache.put(resourceID, refreshUserListMap);
				logger.log(Level.INFO,sourceMethod+" Adding User RefreshCache for Resource ID - "+refreshUserListMap);
				this.setRDSUserRefreshStatusToCache(getUserRefreshMapCache);
			}
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod+" -> Caught exception while update in cache : ", ex);
		}
	}
	
	/**
	 * Returns the stored status for resourceID. It returns null when the map is empty, when the ID
	 * is absent, or when an exception occurs, and the polling loop treats null as "no answer yet".
	 */
	public Integer getUserRefreshStatusFromCache(Long resourceID) {
		String sourceMethod = "RDSUserRefreshHandler::getUserRefreshListStatusCache";
		try{
			HashMap userRefreshStatusHash = this.getRDSUserRefreshFromCache();
			Integer userRefreshStatus = null;
	        if ( !userRefreshStatusHash.isEmpty()) { 
				 logger.log(Level.FINEST,sourceMethod+"User Refresh Hash is: "+userRefreshStatusHash);
  				 if(userRefreshStatusHash.containsKey(resourceID)) {
                	 HashMap rdsUserRefreshCacMap =   (HashMap)userRefreshStatusHash.get(resourceID);
                	 // Parsing the value's string form accepts a status stored as either an
                	 // Integer or a String.
                	 userRefreshStatus = Integer.parseInt(rdsUserRefreshCacMap.get("REFRESH_USERLIST_STATUS").toString());
                 }
             }
             logger.log(Level.FINE,sourceMethod+"User Refresh Status for resourceID" +resourceID+" is : "+userRefreshStatus);
             return userRefreshStatus;
		}
		catch(Exception exp) {
			logger.log(Level.WARNING, sourceMethod+" -> Caught exception while Getting Users Refresh List status from cache : ",exp);
		}
		return null;
	}
		
	/**
	 * Returns the stored map, or a new empty map when nothing is cached yet. Callers change this
	 * map and pass it to setRDSUserRefreshStatusToCache.
	 */
	public synchronized HashMap getRDSUserRefreshFromCache() throws Exception{
		HashMap userRefreshStatusHash = new HashMap();

		Object rdsUserRefreshObj = ApiFactory.getCacheAccessAPI().getCache("RDS_USER_REFRESH");
        if(rdsUserRefreshObj != null){
        	userRefreshStatusHash = (HashMap)rdsUserRefreshObj;
        }
		logger.log(Level.FINE, "RDSUserRefreshHandler::getRDSUserRefreshFromCache -> userRefreshStatusHash : "+userRefreshStatusHash);
		return userRefreshStatusHash;
	}
	
	/**
	 * Replaces the whole stored map under the key, so the last caller to write wins for every
	 * resource.
	 */
	public synchronized void setRDSUserRefreshStatusToCache(HashMap userRefreshStatusHash) {
		logger.log(Level.FINE, "RDSUserRefreshHandler::setRDSUserRefreshStatusToCache -> userRefreshStatusHash : "+userRefreshStatusHash);
		ApiFactory.getCacheAccessAPI().putCache("RDS_USER_REFRESH", userRefreshStatusHash);	
	}
	
	/**
	 * Returns the inner map for resourceID. It returns an empty map when there is no entry, and
	 * null only when an exception is caught.
	 */
	public HashMap getUserRefreshDetailsMapForResID(Long resourceID) {
		String sourceMethod = "RDSUserRefreshHandler::getUserRefreshDetailsMapForResID";
		try{
			HashMap userRefreshDetCache = this.getRDSUserRefreshFromCache();
			HashMap userRefreshMap  = new HashMap();
	        if (userRefreshDetCache != null && !userRefreshDetCache.isEmpty()) { 
				 logger.log(Level.FINEST,sourceMethod+"User Refresh Details from cache for resID:"+resourceID+" userRefreshDetCache -"+userRefreshDetCache);
  				 if(userRefreshDetCache.containsKey(resourceID)) {
                	 userRefreshMap =   (HashMap)userRefreshDetCache.get(resourceID);
                 }
             }
             logger.log(Level.FINE,sourceMethod+"User Refresh Details from resourceID" +resourceID+" is : "+userRefreshMap);
             return userRefreshMap;
		}
		catch(Exception exp) {
			logger.log(Level.WARNING, sourceMethod+" -> Caught exception while Getting shadow user session for resourceID - "+resourceID+"  from cache : ",exp);
		}
		return null;
	}

	/**
	 * Handles the agent's reply by turning the XML into a DataObject and gathering each
	 * AgentParams row as a PARAM_NAME to PARAM_VALUE pair. Status becomes 1 only when
	 * LOGGED_ON_USERS is present; otherwise it is 0 with users "--". For example, RESOURCE_ID
	 * "501" with LOGGED_ON_USERS "a,b" stores entry 501 with status 1 and users "a,b". RESOURCE_ID
	 * "501" alone stores status 0 and "--".
	 */
	public void addOrUpdateRDSUserLoginCache(final String stringXML) {
		try {
			String loggedOnUsers = "--";
			String resourceIDStr = null;
			Long resourceID = null;
			String status = null;
			Integer intStatus = 0;
			DataObject dataObject = SyMUtil.convertXMLToDO(stringXML.getBytes());
			Iterator iter = dataObject.getRows("AgentParams");
			logger.log(Level.INFO,"UPDATE CACHE FROM AGENT - {0}", stringXML);
			HashMap loggedOnUserMap = new HashMap();
			while (iter.hasNext()) {
				Row dataRow = (Row) iter.next();
				String paramName = (String) dataRow.get("PARAM_NAME");
				String paramValue = (String) dataRow.get("PARAM_VALUE");
				// If a parameter name repeats, the later row's value overwrites the earlier one.
				loggedOnUserMap.put(paramName, paramValue);
			}
			if(loggedOnUserMap.get("RESOURCE_ID") != null) {
				resourceIDStr = (String) loggedOnUserMap.get("RESOURCE_ID");
				resourceID = Long.valueOf(resourceIDStr);
			}		
			if(loggedOnUserMap.get("LOGGED_ON_USERS") != null) {
				loggedOnUsers = (String) loggedOnUserMap.get("LOGGED_ON_USERS");
				intStatus = 1;
			}
			logger.log(Level.INFO,"UPDATE CACHE FROM AGENT - {0}", loggedOnUserMap);
			addOrUpdateUserRefreshDetailsCache(resourceID, intStatus, loggedOnUsers); 
		} 
		catch (Exception ex) {
			logger.log(Level.WARNING,"RDSUserRefreshHandler::addOrUpdateRDSUserLoginCache - {0}",ex);		
		}
	}
	
	/**
	 * Removes every entry whose UPDATED_TIME plus five minutes is earlier than now, then writes
	 * the map back. For example, an entry updated at 1,000,000 gives 1,300,000. At now = 1,400,000
	 * it is removed, while at now = 1,250,000 it is kept.
	 */
	public synchronized void clearUserRefreshCache() {
		String methodName = "RDSUserRefreshHandler::clearUserRefreshCache";
		logger.log(Level.INFO, methodName + "----------- Clear UserRefreshCache Started -----------");
		try {
			Long currentTime = System.currentTimeMillis();
			HashMap userRefershTempHash = new HashMap();
			HashMap userRefreshFromCache =  this.getRDSUserRefreshFromCache();
			if (userRefreshFromCache != null  && !userRefreshFromCache.isEmpty() ) {
				// Removing through the iterator avoids the ConcurrentModificationException that
				// calling the map's own remove would raise during the loop.
				final Iterator<Map.Entry<Long, Long>> iterator = userRefreshFromCache.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Long, Long> entry = iterator.next();
					Long resourceID = entry.getKey();
					// The values are the inner status maps, cast to HashMap despite the Long type
					// declared on the entry.
					userRefershTempHash = (HashMap) userRefreshFromCache.get(resourceID);
					Long updatedTimeMillis = (Long) userRefershTempHash.get("UPDATED_TIME");
					updatedTimeMillis = updatedTimeMillis+RDS_CLEAR_USERREFRESH_CACHE_TIMEOUT;
					if(updatedTimeMillis < currentTime) {
						iterator.remove();
						logger.log(Level.INFO, "{0} -> Removed Cache Entry for resourceID - {1}",new Object[]{methodName,resourceID});
					}
				}
				// The map is written back even when nothing was removed.
				this.setRDSUserRefreshStatusToCache(userRefreshFromCache);
				logger.log(Level.INFO, " -> userRefreshFromCache after deletion - {0}", userRefreshFromCache);
			}
			logger.log(Level.INFO, methodName + "----------- Clear UserRefreshCache Ended -----------");
		}
		catch(Exception ex) {
			logger.log(Level.WARNING, "RDSUserRefreshHandler::clearUserRefreshCache - {0}", ex);		
		}
	}
	
	/**
	 * Drops a single resource's entry. The map is written back only if it was non-empty when read.
	 */
	public synchronized void clearUserRefreshCacheForResourceID(Long resourceID) {
		String sourceMethod = "RDSUserRefreshHandler:clearUserRefreshCacheForResourceID";
		try {
			HashMap userRefreshMapCache = this.getRDSUserRefreshFromCache();
			if(!userRefreshMapCache.isEmpty()){
				logger.log(Level.FINEST, sourceMethod + " -> userRefreshDetails from Cache is : " + userRefreshMapCache);
				if(userRefreshMapCache.containsKey(resourceID)) {
					userRefreshMapCache.remove(resourceID);
					logger.log(Level.INFO,sourceMethod + " -> UserRefreshDetails removed for resource ID - "+resourceID);
				}
				this.setRDSUserRefreshStatusToCache(userRefreshMapCache);
				logger.log(Level.INFO, sourceMethod + " -> UserRefreshDetails Cache at Last: "+userRefreshMapCache);
			}
		} 
		catch (Exception exp) {
			logger.log(Level.WARNING, sourceMethod + " -> Caught exception while clearing UserRefreshDetails from cache : ", exp);
		}
	}
	
	/**
	 * Returns Properties describing the outcome: refreshStatus, startUserRefresh, resourceID and
	 * computerName, plus usersList on success or error on failure.
	 */
	public Properties startRefreshAgentUserList(Long resourceID, String computerName) {
		String sourceMethod = "RDSUserRefreshHandler::startRefreshAgentUserList";
		boolean isUserRefreshStarted = false;
		Integer rdsUserRefreshStatus = null;
		boolean isServiceSuccess = false;
		Properties refreshProps = new Properties();
		String loggedOnUsersList = null;
		try {
			
			Long defaultWaitTime = RDS_GET_REFERSH_USER_TIMEOUT;
			Long currentTime = System.currentTimeMillis();
			// The deadline is the current time plus 15000 ms.
			Long timeOut = defaultWaitTime+currentTime;
			
			int initStatus = REFRESH_USERLIST_INIT;
			// Stored as the Integer -1 here, and replaced by a String once a status has been read.
			refreshProps.put("refreshStatus",initStatus);
			refreshProps.put("startUserRefresh","false");
			refreshProps.put("resourceID",resourceID.toString());
			refreshProps.put("computerName",computerName);
			
			// Seeding -1 makes the poll see INIT and keep waiting until the agent's reply
			// overwrites the entry. It also refreshes UPDATED_TIME.
			addOrUpdateUserRefreshDetailsCache(resourceID,initStatus,"--");		
			
			// When this returns false, no polling happens, the status stays null and only the
			// initial properties are returned.
			isUserRefreshStarted = ServiceUtil.getInstance().getAgentUserLogonStatus(resourceID);
			logger.log(Level.INFO,sourceMethod+" -> isUserRefreshStarted - "+isUserRefreshStarted);
			if(isUserRefreshStarted) {
				// Poll the cache until the agent reports success or failure, or the timeout passes
				do {
	                // At 500 ms per check, a 15 s deadline allows about 30 checks.
	                Thread.sleep(500);
					rdsUserRefreshStatus = this.getUserRefreshStatusFromCache(resourceID);
				}while((rdsUserRefreshStatus == null || (!rdsUserRefreshStatus.equals(REFRESH_USERLIST_SUCCESS) && !rdsUserRefreshStatus.equals(REFRESH_USERLIST_FAILED))) && System.currentTimeMillis() < timeOut);
			}
			// Any non-null status counts as the service starting, including -1 after a timeout,
			// and schedules cleanup. For example, if the agent never replies, the result is
			// refreshStatus "-1" with startUserRefresh "true".
			if(rdsUserRefreshStatus != null) {
				isServiceSuccess = true;
				refreshProps.put("refreshStatus",String.valueOf(rdsUserRefreshStatus));
				refreshProps.put("startUserRefresh",String.valueOf(isServiceSuccess));
				RDSUserRefreshHandler.getInstance().startDelCacheThread();
			}
			// The user list is added only when the agent reported success (status 1).
			if(rdsUserRefreshStatus != null && rdsUserRefreshStatus.equals(REFRESH_USERLIST_SUCCESS)) {
				HashMap usersListHash = getUserRefreshDetailsMapForResID(resourceID);
				loggedOnUsersList = usersListHash.get("LOGGED_ON_USERS").toString();
				refreshProps.put("usersList",loggedOnUsersList);
			}
			// Read again here only so the final cache contents can be logged.
			HashMap refreshUserListCache = getRDSUserRefreshFromCache();
			logger.log(Level.INFO, sourceMethod+" -> After loop stopped in given time limit - "+refreshUserListCache);
		}
		catch (SyMException exp) {
			int errorCode = exp.getErrorCode();
			String errorMessage = exp.getMessage();
			refreshProps.put("startUserRefresh","false");
			refreshProps.put("error",errorCode);
			clearUserRefreshCacheForResourceID(resourceID);
			logger.log(Level.INFO,"Error code got : "+errorCode+" & Error code Message : "+errorMessage);
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod+" -> Exception while refreshUsersList from request ..",ex);	
			refreshProps.put("startUserRefresh","false");
			refreshProps.put("error","true");
			clearUserRefreshCacheForResourceID(resourceID);
		}		
		return refreshProps;
	}

}
