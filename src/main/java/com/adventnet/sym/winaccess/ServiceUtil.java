package com.adventnet.sym.winaccess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mycomputer.gateway.Session;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.rds.RDSSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * It is a utility class used to start, stop and get the status of the services running in a Windows platform.
 * The start/stop of the service can be done in local or remote machine, through the native library.
 *
 */
public class ServiceUtil {
    private static Logger log = Logger.getLogger("RDSLogger");
    private static ServiceUtil serviceUtil = null;
    private static final Integer MEETINGS_DO_IN_ACCESS = new Integer(1);
    private static String rcService = "ManageEngine Desktop Central - Remote Control";  
    private static final String LIBRARY_NAME = "SyMNative";
    
    static {
        // The native library is loaded only when isSAS is false. In that mode, any call to the
        // native methods below would fail for lack of a loaded library.
        if (!CustomerInfoUtil.isSAS) {
        	System.loadLibrary(LIBRARY_NAME);
        }
    }
    
    /** 
     * Returns the singleton object of the class ServiceUtil.
     * @return a <code>ServiceUtil</code> object. 
     */
    public static ServiceUtil getInstance() {
        // Lazy creation with no lock; two threads making the first call at the same time can each
        // build an instance.
        if (serviceUtil == null) {
            serviceUtil = new ServiceUtil();
        }
        return serviceUtil;
    }
    
    /** 
     * sets the RC service name for usage.
     * @param rcServiceName the RC service name as a <code>String</code>
     */
    public void setRCServiceName(String rcServiceName) {
        // rcService is static, so this setter changes the service name for every caller, including
        // the static methods.
        rcService = rcServiceName;
    }
    
    /** 
     * Starts the remote control service in the machine.
     * When NIO is enabled, the request is sent to the agent; otherwise the service is started directly.
     *
     * @param resourceID the resource id of the computer.
     * @param strNetBIOSName the NetBIOS name of the domain of the remote machine. This helps to fetch the credentials 
     *                                        of the domain from DomainInfo table.
     * @param computerName the name or IP of the machine where the service is needed to be started, as a 
     *                                 <code>String</code>. This is a comma sepereated string in case of multiple names.
     * @param userID the logged-on user id as a <code>Long</code>.
     * @return if the service is started as a boolean value, or throws exceptions which indicated the corresponding errors.
     * @throws SyMException if an exception has occured while starting the service.
     * This can be known from the error code of the exception. 
     */
    public synchronized boolean startRDSService(Long resourceID, String strNetBIOSName, String computerName, Long userID) throws SyMException,Exception {
        boolean isStarted = false;
        // With NIO enabled, the start request goes to the agent by resourceID, and strNetBIOSName,
        // computerName and userID are not used.
        if(AgentRequestHandler.getInstance().isNIOEnabled()){
            isStarted = RemoteResourceUtil.getInstance().executeApplicationNIO(resourceID, "RDS_START", null);
        }
        else
        {
        	isStarted = startRDSService(strNetBIOSName,computerName,userID);
        }
        log.info("ServiceUtil:startRDSService -> Is RDS service Started - "+isStarted);
        return isStarted;
    }
    
    /** 
     * Stops the remote control service in the given machine.
     * When NIO is enabled, the request is sent to the agent; otherwise the service is stopped directly.
     *
     * @param resourceID the resource id of the computer.
     * @param strNetBIOSName the NetBIOS name of the domain of the remote machine. This helps to fetch the credentials 
     *                                        of the domain from DomainInfo table.
     * @param computerName the name or IP of the machine where the service is needed to be stopped, 
     *                                 as a <code>String</code>. This is a comma sepereated string in case of multiple names.
     * @return if the service is stopped as a boolean value, or throws exceptions which indicated the corresponding errors.
     * @throws SyMException if an exception has occured while stopping the service.
     *                                   This can be known from the error code of the exception. 
     */
    public synchronized boolean stopRDSService(Long resourceID,String strNetBIOSName, String computerName) throws SyMException,Exception{
        boolean isStopped = false;
        // With NIO enabled, only resourceID is used; otherwise the domain and computer names drive
        // the direct stop.
        if(AgentRequestHandler.getInstance().isNIOEnabled()){
            isStopped = RemoteResourceUtil.getInstance().executeApplicationNIO(resourceID, "RDS_STOP",null);
        }
        else
        {
        	isStopped = stopRDSService(strNetBIOSName,computerName);
        }
        log.info("ServiceUtil:stopRDSService -> Is RDS service Stopped - "+isStopped);
        return isStopped;
    }
    
    /** 
     * Start userList refresh on agent side.
     *
     * @param resourceID the Computer resource id as a <code>Long</code> obj.
     * @return whether the refresh request was started; false when NIO is not enabled.
     * @throws SyMException if an exception has occured while sending the request to the agent.
     * This can be known from the error code of the exception. 
     */
    public synchronized boolean getAgentUserLogonStatus(Long resourceID) throws SyMException,Exception{
        boolean isStarted = false;
        // Without NIO no request is sent, and false is returned.
        if(AgentRequestHandler.getInstance().isNIOEnabled()){
            isStarted = RemoteResourceUtil.getInstance().executeApplicationNIO(resourceID, "RDS_USERLIST_REFRESH",null);
        }
        log.info("ServiceUtil:getAgentUserLogonStatus -> Is UserRefreshList is Started - "+isStarted);
        return isStarted;
    }
    
    /**
     * This method will be used to start the RD service on the target machine without domain credentials.
     * 
     * @param 		computerName 		String type - the NetBIOS name of the computer where a RDservice is to be started.
     * @return 		returns 			whether the service is started or not.
     * @throws		SyMException
     */
    public static boolean startRDSService(String computerName) throws SyMException {
        log.info("Before calling startService --> Service Name : "+rcService)  ;
        return startService(computerName, rcService);
    }
    
    /** 
     * Starts the remote control service in the machine.
     * Each of the given names is tried in turn until the service is started.
     *
     * @param strNetBIOSName the NetBIOS name of the domain of the remote machine. This helps to fetch the credentials 
     *                                        of the domain from DomainInfo table.
     * @param computerName the name or IP of the machine where the service is needed to be started, 
     *                                 as a <code>String</code>. This is a comma sepereated string in case of multiple names.
     * @param userID the logged-on user id as a <code>Long</code>.
     * @return if the service is started as a boolean value, or throws exceptions which indicated the corresponding errors.
     * @throws SyMException if an exception has occured while starting the service with the last of the given names.
     * This can be known from the error code of the exception. 
     */
    public boolean startRDSService(String strNetBIOSName, String computerName, Long userID) throws SyMException {
        String function = "ServiceUtil::startRDSService";
        
        log.info(function + " -------------- Starting RDSService ----------------");
        log.info(function + " -> Computer : " + computerName + " Domain : "+ strNetBIOSName);
        
        // Null names are rejected with code 1001 before any domain lookup is made.
        if (computerName == null) {
            log.warning("Computer Name cannot be null.");
            throw new SyMException(1001, new Exception("Computer Name cannot be null!!"));
        }
        
        if (strNetBIOSName == null) {
            log.warning("Domain name cannot be null");
            throw new SyMException(1001, new Exception("DomainName cannot be null!!"));
        }
        // Missing domain details are only logged; the start is still tried with whatever
        // credentials DomainInfo holds.
        DomainInfo domainObj = new DomainInfo(strNetBIOSName);
        
        if (domainObj.validateDomainInfoObject()) {
            log.fine(function + " -> " + strNetBIOSName + " domain details are present in DB.");
        } else {
            log.warning(function + " -> Domain information for " + strNetBIOSName + " is absent in DB.");
        }
        
        // computerName may list several names separated by commas; each name is trimmed and tried
        // in order until one succeeds. An empty string gives no tokens, so false is returned with
        // no attempt.
        StringTokenizer tokenobj = new StringTokenizer(computerName, ",");
        int count = tokenobj.countTokens();
        log.info(function + " -> Total no. of IPs : " + count);
        boolean bResult = false;
        String connectionIP = "";
        
        while (tokenobj.hasMoreTokens()) {
            connectionIP = tokenobj.nextToken();
            connectionIP = connectionIP.trim();
            log.fine(function + " -> Trying to connect with IP : " + connectionIP);
            try {
                log.info(function + " -> Service Name : " + rcService);
                bResult = startService(connectionIP, rcService, domainObj.strUserName, domainObj.strPassword, domainObj.strNetBIOSName);
                
                if(bResult) {
                    log.info(function + " -> Successfully started Remote Control Service using : "+connectionIP);
                }
            } catch (SyMException exp) {
                // Only a failure on the last name is thrown, keeping its error code and trimmed
                // message; a failure on an earlier name is logged and the next name is tried.
                if (tokenobj.hasMoreTokens() == false) {
                    int errorCode = exp.getErrorCode();
                    String temp = exp.getMessage();
                    throw new SyMException(errorCode, temp.trim(), null);
                } else {
                    log.info(function + " -> Connection establishment failed with : " + connectionIP);
                    log.info(function + " -> Error : "+exp.getMessage().trim());
                    bResult = false;
                }
            }
            
            // The first name that starts the service ends the loop; a false return without an
            // exception moves on to the next name.
            if(bResult) {
                break;
            }            
        }
        
        log.info(function + " ----------- Ends ----------");
        return bResult;        
    }
    
    /**
     * This method will be used to get the userId of the current remote desktop session which is going on.
     * 
     * @param 		resourceID 			Long-type - the resourceID of the client machine.
     * @return 		userID 				Long-type - the userId of the logged-on user in the client machine.
     * @throws		SyMException
     */
    public Long getCurrentRDSessionUserID(Long resourceID) throws SyMException {
        String sourceMethod = "ServiceUtil::getCurrentRDSessionUserID";
        log.fine(sourceMethod + " -> Started!!");
        log.fine(sourceMethod + " -> resourceID : " + resourceID);
        Long userID = null;
        
        try {
            DataObject meetingsDO = getRCMeetingsDOFromCache();
            log.fine(sourceMethod + " -> DataObject : " + meetingsDO);
            
            // An empty cache, or no row for the resource, gives null and not an exception.
            if (!meetingsDO.isEmpty()) {
                Column col1 = new Column("RCOnGoingMeetings", "RESOURCE_ID");
                Criteria cri1 = new Criteria(col1, resourceID, QueryConstants.EQUAL);
                log.fine(sourceMethod + " -> Criteria " + cri1);
                
                Row row = meetingsDO.getRow("RCOnGoingMeetings", cri1);
                log.fine(sourceMethod + " -> RcOngoingMeetings row " + row);
                
                if (row != null) {
                    userID = (Long) row.get("LOGIN_ID");
                } else {
                    log.info(sourceMethod + " -> Row absent for given resourceid : " + resourceID);
                }
            }
            log.fine(sourceMethod + " ->  UserID: "+userID);
            return userID;
        } catch (DataAccessException ex) {
            log.warning(sourceMethod + " -> DataAccessException occured : " + ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            log.warning(sourceMethod + " -> Exception occured : " + ex);
            throw new SyMException(1001, ex);
        }
    }

    /** 
     * Stops the remote control service in the given machine.
     * Each of the given names is tried in turn until the service is stopped.
     *
     * @param strNetBIOSName the NetBIOS name of the domain of the remote machine. This helps to fetch the credentials 
     *                                        of the domain from DomainInfo table.
     * @param computerName the name or IP of the machine where the service is needed to be stopped, as a 
     *                                 <code>String</code>. This is a comma sepereated string in case of multiple names.
     * @return if the service is stopped as a boolean value, or throws exceptions which indicated the corresponding errors.
     * @throws SyMException if an exception has occured while stopping the service with the last of the given names.
     * This can be known from the error code of the exception. 
     */
    public static synchronized boolean stopRDSService(String strNetBIOSName, String computerName) throws SyMException {
        String function = "ServiceUtil::stopRDSService";

        log.info(function + " -------- Stopping RDSService Starts --------");
        log.info(function + " -> Domain : " + strNetBIOSName + " Computer : "+ computerName);
        
        if (computerName == null) {
            log.warning("Computer Name cannot be null.");
            log.fine(function+" -> Ended!!");
            throw new SyMException(1001, new Exception("Computer Name cannot be null!!"));
        }
        
        if (strNetBIOSName == null) {
            log.warning("Domain name cannot be null");
            log.fine(function+" -> Ended!!");
            throw new SyMException(1001, new Exception("DomainName cannot be null!!"));
        }
        
        // As in startRDSService, a missing domain entry is only logged and the stop still goes
        // ahead.
        DomainInfo domainObj = new DomainInfo(strNetBIOSName);
        
        if (domainObj.validateDomainInfoObject()) {
            log.fine("Given domain name is valid.");
        } else {
            log.warning("Domain information cannot be found for given domain name in DB.");
        }
        
        StringTokenizer tokenobj = new StringTokenizer(computerName, ",");
        int count = tokenobj.countTokens();
        log.fine(function + " -> Total no. of IPs : " + count);
        String connectionIP = "";
        boolean result = false;        
        
        while (tokenobj.hasMoreTokens()) {
            connectionIP = tokenobj.nextToken();
            connectionIP = connectionIP.trim();
            log.info(function + " -> Trying to stop service with IP : " + connectionIP);
            try {
                log.info(function + " -> Service Name : " + rcService);
                result = stopService(connectionIP, rcService, domainObj.strUserName, domainObj.strPassword, domainObj.strNetBIOSName);
            } catch (SyMException exp) {
                // As in startRDSService, only the failure of the last name escapes; earlier
                // failures fall through to the next name with result reset to false.
                if (tokenobj.hasMoreTokens() == false) {
                    int errorCode = exp.getErrorCode();
                    String temp = exp.getMessage();
                    throw new SyMException(errorCode, temp.trim(), null);
                } else {
                    log.info(function + " -> stopService failed with : " + connectionIP);
                    log.info(function + " -> Error : " + exp.getMessage().trim() );
                    result = false;
                }
            }
            
            if(result) {
                break;
            }            
        }
        log.info(function + " ---------------- Ends ---------------------------");
        return result;
    }
    
    /** 
     * This method checks the status of the RDService and if it is running, then, also checks for 
     * whether another session is progress of same user or not and takes appropriate actions
     * based on the above.
     *
     * @param strNetBIOSName the NetBIOS name of the domain. Used for getting the credentials of remote machine.
     * @param computerName the name of the physical computer.
     * @param ipAddress  the IP used to reach the remote machine.
     * @param userID the logged-on user in remote machine. This is used to check whether the same user is in next session or not.
     * @param customerId the <code>Long</code> customer id for which the operation needs to be done.
     * @throws SyMException if any exception occurs while checking for the status of RDS service. 
     */
    public boolean checkRDSStatus(String strNetBIOSName, String computerName, String ipAddress, Long userID, Long customerId) throws SyMException {
        String function = "ServiceUtil::checkRDSStatus";        
        log.info(function + "################### Checking RDS Status ########################");
        log.fine(function + " -> customerId : " + customerId);
        log.fine(function + " -> Domain : " + strNetBIOSName);
        log.info(function + " -> Computer : " + computerName);
        log.fine(function + " -> ipAddress : " + ipAddress);
        
        if (computerName == null) {
            log.warning("Computer Name cannot be null.");
            log.fine(function+" -> Ended!!");
            throw new SyMException(1001, new Exception("Computer Name cannot be null!!"));
        }
        
        if (strNetBIOSName == null) {
            log.warning("Domain name cannot be null");
            log.fine(function+" -> Ended!!");
            throw new SyMException(1001, new Exception("DomainName cannot be null!!"));
        }
        try {
            Long resourceID = SoMUtil.getInstance().getComputerResourceId(computerName, strNetBIOSName, customerId);
            log.fine(function + " -> resourceID " + resourceID);
            WANHandler wanHandler = WANHandler.getInstance();
            boolean isWANResource = false;
            // With NIO enabled, every resource takes the WAN branch below, and the local service
            // status is never queried.
            if(AgentRequestHandler.getInstance().isNIOEnabled()){
            	isWANResource = true;
            }
            else{
            	isWANResource = wanHandler.isWANResourceID(resourceID);
            }
            
            boolean isServiceStartedInDB = false;
            int servicestatus = RDSUtil.getInstance().getRDSServiceStatusFromDB(strNetBIOSName, computerName, userID);
            // Both DB status values 1 and 5 count as started; any other value counts as not
            // started.
            if(servicestatus == 1 || servicestatus == 5){
                isServiceStartedInDB = true;
            }
            log.info(function + " -> Is RDSService is Started in DB : "+isServiceStartedInDB);
            
            if(isWANResource == true){
                log.fine(function + " -> isWANResource " + isWANResource);
                String meetingKey = getMeetingKey(resourceID);
                log.info(function + " #################### Checking Viewer Alive #####################");
                boolean isViewerAlive = RDSTerminationHandler.getInstance().isViewerAlive(meetingKey);
                // The cached connection id for the meeting is cleared whenever no viewer is alive,
                // before any of the return decisions below.
                if(isViewerAlive==false){
                    RDSUtil.getInstance().clearConnectionIdFromCacheForMeetingKey(meetingKey);
                }
                boolean isSameUserConnecting = isSameUserForIsAlive(resourceID,customerId,userID);
                // In the WAN branch, true is returned when a viewer is alive, or when no viewer is
                // alive, the DB shows the service as not started and the same user recently
                // started a meeting. Every other combination returns false.
                if(isViewerAlive==false && isSameUserConnecting==true && isServiceStartedInDB==false){
                    return true;
                }
                else if(isViewerAlive==true && isServiceStartedInDB==false){
                    return false;
                }
                else if(isViewerAlive == false && isServiceStartedInDB==true){
                    return false;
                }
                else if(isViewerAlive){
                    return true;
                }
                return false;
            }
            // Past this point the resource is not WAN and NIO is off, so the service is queried on
            // the machine through ipAddress, not computerName.
            boolean isRDSRuning = isRDSServiceAlreadyRunning(strNetBIOSName, ipAddress);
            log.info(function + " -> Is RDSService Already Runing : " + isRDSRuning);
            
            if(isServiceStartedInDB==false && isRDSRuning==false){
                log.fine("Service status - NOT started in DB, and service is NOT running");
                return false;
            }
            else if(isServiceStartedInDB==false && isRDSRuning==true){
                log.fine("Service status - NOT started in DB, but service is running. So, stopping the service");
                stopRDSService(strNetBIOSName, ipAddress);
                return false;
            }
            else if(isServiceStartedInDB==true && isRDSRuning==false){
                log.fine("Service status - Started in DB. Service is NOT running. Chaning service status in DB");
                return false;
            }
            else if(isServiceStartedInDB==true && isRDSRuning==true){
                // check whether any viewer is alive or not 
                String meetingKey = getMeetingKey(resourceID);
                log.info(function+" Checking any Viewer Alive..!!");
                boolean isViewerAlive = RDSTerminationHandler.getInstance().isViewerAlive(meetingKey);
                if(isViewerAlive==false){
                    // Clear the connection id cache when the viewer is not alive.
                    RDSUtil.getInstance().clearConnectionIdFromCacheForMeetingKey(meetingKey);
                }
                boolean isSameUserConnecting = isSameUserForIsAlive(resourceID,customerId,userID);
                // When both the DB and the machine report the service as started, false is
                // returned only if no viewer is alive and the same user recently started a
                // meeting; otherwise true.
                if(isViewerAlive == false && isSameUserConnecting == true){
                    return false;
                }
                else if (isViewerAlive) {
                    log.fine("Viewer is alive for given computer : " + computerName);
                } else {
                    log.fine("Viewer is NOT alive for given computer : " + computerName);
                }
                
                if (isSameUserConnecting) {
                    log.fine("Same user is connecting to given computer : " + computerName);
                } else {
                    log.fine("Same user is NOT connecting to given computer : " + computerName);
                }
                return true;            
            }
        } catch (DataAccessException ex) {
            log.warning(function + " -> DataAccessException occured : " + ex);
            throw new SyMException(1001, ex);
        } catch (SyMException ex) {
            log.warning(function + " -> SyMException occured : " + ex);
            String temp = ex.getMessage();
            throw new SyMException(ex.getErrorCode(), temp.trim(), null);
        } catch (Exception ex) {
            log.warning(function + " -> Exception occured : " + ex);
            throw new SyMException(1001, ex);
        }
        // Reached only when no branch above returned; the four DB and service branches cover every
        // combination, so in practice this is not hit.
        return false;
    }
    
        
    /**
     * Sends the given message to the viewer already started
     * 
     * @param message the message to send
     * @param resourceID the resource id of the computer
     * @throws SyMException
     */
    public boolean sendMessageToViewer(String message, long resourceID) throws SyMException {
    	if(RDSUtil.getInstance().isMyComputerGatewayEnabled()){
    		return sendMessageToViewerInMyCompGateway(message,resourceID);
    	}else{
    		return sendMessageToViewerInTomcatGateway(message,resourceID);
    	}
    }
    private boolean sendMessageToViewerInMyCompGateway(String message, long resourceID) throws SyMException {
        String sourceMethod = "sendMessageToViewerInMyCompGateway";
        log.info(sourceMethod + " has been Called");
        boolean result = false;
        log.info(sourceMethod + " Sending status to viewer - Message : " + message);
        Map sessionMap = com.adventnet.mycomputer.gateway.Session.ID_TO_SESSION_MAP;
        // The meeting key read from the database is parsed as a long to look up the gateway
        // session. A missing key or an unknown session will make this call throw at run time.
        Session gatewaySession = (Session)sessionMap.get(Long.parseLong(getMeetingKeyFromDB(resourceID)));
        gatewaySession.sendMessageToViewer(message);
        log.info(sourceMethod + " : Exiting...");
        // Always returns false, even after the message has been sent.
        return result;
    }
    
    private boolean sendMessageToViewerInTomcatGateway(String message, long resourceID) throws SyMException {
        String sourceMethod = "sendMessageToViewerInTomcatGateway";
        log.info(sourceMethod + " has been Called");
        boolean result = false;
        log.info(sourceMethod+" Sending status to viewer - Message : "+message);
        RDSSession session = (RDSSession)GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS,
                getMeetingKeyFromDB(resourceID));
        session.broadcastMessageToViewers(message);
    // Always returns false, even after the message has been broadcast.
    return result;
    }
    
    public boolean checkMeetingsStatus() throws SyMException {
        String sourceMethod = "checkMeetingsStatus";
        boolean result = false;
        log.info(sourceMethod+" Checking Live connections cache status");
        try {
            DataObject liveMeetingsDOFromCache = getRCMeetingsDOFromCache();
            log.finest(sourceMethod+" liveMeetingsDOFromCache ->"+liveMeetingsDOFromCache.toString());
            if(!liveMeetingsDOFromCache.isEmpty()){
                Iterator iter = liveMeetingsDOFromCache.getRows("RCOnGoingMeetings");
                while(iter.hasNext()){
                    Row rcOngoingRow= (Row) iter.next();
                    Long resourceID = (Long)rcOngoingRow.get("RESOURCE_ID");
                    String meetingKey = getMeetingKey(resourceID);
                    Long loginID = (Long)rcOngoingRow.get("LOGIN_ID");
                    Long time = (Long)rcOngoingRow.get("MEETING_STARTUP_TIME");
                    // The isAlive check is skipped for meetings without a startup time or started within the last minute.
                    if(time == -1 || (System.currentTimeMillis() - time) <= 60000 ){
                        log.info(sourceMethod+" - Connection has been running for lessthan 1 minute ... Skipping isAlive Check");
                    }else{
                        log.fine(sourceMethod+" - Checking Rds Session Status for resourceId - "+resourceID);
                        if(RDSTerminationHandler.getInstance().checkAndTerminateRdsSession(meetingKey,loginID)){
                            log.info(sourceMethod+" - Connection terminated for Resource Id - "+resourceID);
                        }else{
                            log.fine(sourceMethod+" - Viewers still communicating gateway for Resource Id - "+resourceID);
                        }
                    }
                }
                // True means the cache held meetings and each was checked; false tells the caller
                // the cache is empty.
                result = true;
            }else{
                log.info(sourceMethod+" - RCMeetingDO in cache is empty - Stopping isAlive thread");
                result = false;
            }
        } catch (DataAccessException dataAccessExcep) {
            log.warning(sourceMethod+" - Data Access Exception occurred - "+dataAccessExcep);
            throw new SyMException(1001, dataAccessExcep);
        } catch (Exception ex) {
            log.warning(sourceMethod+" - Exception while checking Meetings Status - "+ex);
            throw new SyMException(1001, ex);
        }
        log.fine(sourceMethod+" ############## CheckMeetingsStatus Returning - "+result+" ##############");
        return result;
    }
    
    /**
     * Reads the meeting key from the cached meetings, not the database. Any failure is logged and
     * null is returned, so callers must allow for a null key.
     */
    private String getMeetingKey(Long resourceID){
        String function = "ServiceUtil::getSystemID";
        log.info(function+" -> resourceID - "+resourceID);
        String meetingKey = null;
        try{
            DataObject meetingsDO = getRCMeetingsDOFromCache();
            log.fine(function + " -> Meetings dataobject : " + meetingsDO);
            
            if (!meetingsDO.isEmpty()) {
                Criteria criteria = new Criteria(new Column("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                Row row = meetingsDO.getRow("RCOnGoingMeetings", criteria);
                log.fine(function + " -> Criteria : " + criteria);
                
                if (row != null) {                    
                    meetingKey = (String) row.get("MEETING_KEY");
                    log.fine(function + " -> RCONGOINGMEETINGS table contains Meeting_Key(System_ID) for ResourceID : " + resourceID);
                } else {
                    log.info(function + " -> No RCONGOINGMEETINGS entry for ResourceID : " + resourceID);
                }
            }
        } catch (DataAccessException ex) {
            log.warning(function + " -> DataAccessException occured while getting system id: " + ex);
        } catch (Exception ex) {
            log.warning(function + " -> Exception occured while getting system id: " + ex);
        }
        log.info(function+" -> Meeting Key : "+meetingKey);
        
        return meetingKey;
    }
    
    /**
     * Database version of getMeetingKey; it returns null when there is no row or when the read
     * fails.
     */
    public static String getMeetingKeyFromDB(Long resourceID){
        String function = "ServiceUtil::getSystemIDFromDB";
        log.log(Level.INFO, "{0} -> resourceID - {1}",new Object[]{function,resourceID});
        String meetingKey = null;
        try{
                Criteria criteria = new Criteria(new Column("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL,false);
                DataObject dobj = SyMUtil.getPersistence().get("RCOnGoingMeetings",criteria);
                if(!dobj.isEmpty()){
                        Row row = dobj.getRow("RCOnGoingMeetings", criteria);
                        meetingKey = (String)row.get("MEETING_KEY");
                }
        } catch (DataAccessException ex) {
            log.warning(function + " -> DataAccessException occured while getting system id: " + ex);
        } catch (Exception ex) {
            log.warning(function + " -> Exception occured while getting system id: " + ex);
        }
        log.info(function+" -> SystemID : "+meetingKey);
        
        return meetingKey;
    }

    /** 
     * This method is used to check whether a RDS Service is already running
     * in remote machine or not.
     *
     * @param strNetBIOSName the NetBIOS name of the domain of remote machine. This helps to fetch the credentials 
     *                                        of the domain from DomainInfo table.
     * @param computerName the computer in which RDService needs to be checked in.
     * @return is running or not as a boolean value, or throws exceptions which indicated the corresponding errors.
     * @throws SyMException if an exception has occured while getting the status of the service. A missing agent 
     * in the remote machine is not treated as an error. 
     */
    public static boolean isRDSServiceAlreadyRunning(String strNetBIOSName, String computerName) throws SyMException {
        String function = "ServiceUtil::isRDSServiceAlreadyRunning";        
        log.info(function + " -> Check whether RDSService is running in " + computerName);

        log.fine(function + " -> Domain : " + strNetBIOSName);
        log.fine(function + " -> Computer : " + computerName);
        // Unlike startRDSService and stopRDSService, null names are not checked here.
        DomainInfo domainObj = new DomainInfo(strNetBIOSName);
        
        if (domainObj.validateDomainInfoObject()) {
            log.fine("Given domain name is valid.");
        } else {
            log.warning("Domain information cannot be found for given domain name in DB.");
        }
        
        StringTokenizer tokenobj = new StringTokenizer(computerName, ",");
        int count = tokenobj.countTokens();
        log.info(function + " -> Total no. of IPs -> " + count);

        boolean bResult = false;
        String connectionIP = "";
        while (tokenobj.hasMoreTokens()) {
            connectionIP = tokenobj.nextToken();
            connectionIP = connectionIP.trim();
            try {
                log.info(function + " -> Service Name : " + rcService);
                log.info(function + " -> Connection Ip : " + connectionIP);
                int retVal = getServiceStatus(connectionIP, rcService, domainObj.strUserName, domainObj.strPassword, domainObj.strNetBIOSName);
                log.info(function + " -> RDS Service status in : " + computerName + " in Domain : " + strNetBIOSName + " is : " + retVal);

                // Any status other than 4 means this name did not report the service as running;
                // bResult stays false and the next name is tried. A status of 4 on any name ends
                // the loop with true.
                if (retVal != 4) {
                    if (tokenobj.hasMoreTokens() == false) {
                        log.info(function + " -> RDS Service is NOT running in : " + computerName + " in Domain : " + strNetBIOSName);
                        log.fine(function+" -> Ended!!");
                        bResult = false;
                    }
                } else {
                    log.info(function + " -> RDS Service is already running in : " + computerName + " in Domain : " + strNetBIOSName);
                    log.fine(function+" -> Ended!!");
                    bResult = true;
                    break;
                }
            } catch (SyMException exp) {
                // A failure on an earlier name is only logged and the loop moves on. On the last
                // name, error code 1118 gives false instead of an exception, and any other code is
                // rethrown with its trimmed message.
                if (tokenobj.hasMoreTokens() == false) {
                    int errorCode = exp.getErrorCode();

                    // 1118: no agent in the remote computer
                    if (errorCode == 1118) {
                        log.warning(function + " -> Agent is not in the computer : " + computerName);
                        bResult = false;
                    } else {
                        String temp = exp.getMessage();
                        throw new SyMException(errorCode, temp.trim(), null);
                    }
                }
                log.warning(function + " -> Cannot get the service status from the computer : " + computerName );
            } catch (Exception ex) {
                // Non-SyMException failures follow the same rule: only the last name's failure is
                // wrapped in a SyMException with code 1001.
                if (tokenobj.hasMoreTokens() == false) {
                    log.warning(function + " -> Exception occured : " + ex);
                    throw new SyMException(1001, ex);
                } else {
                    log.warning(function + " -> Exception occured while getting service status from the computer : " + computerName );
                }
            }
        }
        return bResult;
    }
    
    /** 
     * This method is used to check whether the same user has started a meeting on the resource recently
     * (within 30 seconds when the prompt is enabled, otherwise 20 seconds), ignoring RDP meetings.
     *
     * @param resourceID the resource id of computer where the user is trying to login.
     * @param customerID the <code>Long</code> customer id for which the operation needs to be done.
     * @param userID the logged-on user in remote machine. This is used to check whether the same user is in next session or not.
     * @return Boolean indication whether same user is logging in or not. 
     * @throws SyMException if any exception has occured while checking for same user log in.
     */    
    private boolean isSameUserForIsAlive(Long resourceID, Long customerID, Long userID) throws SyMException {
        String sourceMethod = "ServiceUtil::isSameUserForIsAlive";
        log.fine(sourceMethod + " -> resourceID : " + resourceID);
        log.fine(sourceMethod + " -> customerID : " + customerID);
        log.fine(sourceMethod + " -> userID : " + userID);
        boolean isSameUser = Boolean.FALSE;
        int meetingStatusRDP = 8;
        
        try {
            DataObject meetingsDO = getRCMeetingsDOFromCache();
            
            if (!meetingsDO.isEmpty()) {
                                
                Criteria resCrit = new Criteria(new Column("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                Criteria critLoginID = new Criteria(new Column("RCOnGoingMeetings", "LOGIN_ID"), userID, QueryConstants.EQUAL);
                // The default window is 20000 ms; it grows to 30000 ms when the customer has the
                // prompt enabled.
                long time = 20*1000;
                if (isPromptRequired(customerID)) {
                    time = 30*1000;
                }
                // Only meetings whose startup time passes this criterion against now minus the
                // window count. For example, with the prompt enabled the window is 30000 ms, so at
                // a current time of 1,000,000 ms the bound is 970,000 ms.
                Criteria currentTimecrt = new Criteria(new Column("RCOnGoingMeetings", "MEETING_STARTUP_TIME"), Long.valueOf(System.currentTimeMillis() - time), QueryConstants.GREATER_THAN);
                // Meetings with status 8, held here as meetingStatusRDP, are left out of the
                // same-user match.
                Criteria ignoreRDPCrit = new Criteria(new Column("RCOnGoingMeetings", "MEETING_STATUS"), Integer.valueOf(meetingStatusRDP), QueryConstants.NOT_EQUAL);
                // All four conditions are ANDed: same resource, same login id, inside the time
                // window, and not status 8.
                resCrit = resCrit.and(critLoginID);
                resCrit = resCrit.and(currentTimecrt);
                resCrit = resCrit.and(ignoreRDPCrit);
                log.fine(sourceMethod + " -> Criteria : " + resCrit);
                Row row = meetingsDO.getRow("RCOnGoingMeetings", resCrit);
                
                if (row != null) {
                    log.info(sourceMethod + " -> Same user is logging in to the resourceID : " + resourceID);
                    isSameUser = Boolean.TRUE;
                }
            }
        } catch (DataAccessException ex) {
            log.warning(sourceMethod + " --> DataAccessException occured : " + ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            log.warning(sourceMethod + " --> Exception occured : " + ex);
            throw new SyMException(1001, ex);
        }
        log.fine(sourceMethod + " -> isSameUser : " + isSameUser);
        return isSameUser;
    }

    /** 
     * This method is used to check whether prompt is enabled or not for a particular customer.
     *
     * @param customerID the <code>Long</code> customer id for which the operation needs to be done.
     * @return Boolean indication whether prompt is enabled or not for a particular customer.
     */
    public static boolean isPromptRequired(long customerID) {
        String sourceMethod = "ServiceUtil::isPromptRequired";
        log.fine(sourceMethod + " -> called");
        boolean isPromptEnabled = Boolean.FALSE;
                
        try{
            SelectQuery query = new SelectQueryImpl(new Table("RCSettings"));
            query.addSelectColumn(new Column(null,"*"));
            Column col = new Column("RCSettings","CUSTOMER_ID"); 
            Criteria crit = new Criteria(col,Long.valueOf(customerID),QueryConstants.EQUAL);
            query.setCriteria(crit);
            log.fine(sourceMethod+" -> query : "+query);
            
            DataObject dobj = SyMUtil.getPersistence().get(query);
            log.fine(sourceMethod+" -> DataObject : "+dobj);
            
            // With no RCSettings row for the customer, or on any read failure, the prompt is
            // treated as disabled.
            if(!dobj.isEmpty()){
                Row row = dobj.getRow("RCSettings");
                log.fine(sourceMethod+" -> Retrieved row : "+row);
                 if (row != null) {
                    Integer isPromptEnabledDB = (Integer)row.get("IS_PROMPT_ENABLED");
                    
                    // Only a stored value of 1 enables the prompt.
                    if(isPromptEnabledDB.intValue() == 1)
                       isPromptEnabled = Boolean.TRUE;
                }
            }
        } catch (DataAccessException ex) {
            log.warning(sourceMethod + " -> DataAccessException occured in isPromptRequired : " + ex);
        } catch (Exception ex) {
            log.warning(sourceMethod + " -> Exception occured in isPromptRequired : " + ex);            
        }
        log.fine(sourceMethod + " -> isPromptEnabled : " + isPromptEnabled);
        return isPromptEnabled;
    }
        
    /** 
     * This method is used to delete the entry of the given resource from the remote control meetings cache.
     *
     * @param resourceID the resource id of computer whose entry is to be deleted.
     * @throws SyMException if any exception occurs while deleting the entry.
     */
    public void deleteMeetingDOResourceEntryFromCache(Long resourceID) throws SyMException { 	
        String sourceMethod = "ServiceUtil::deleteMeetingDOEntryInMem";
        log.fine(sourceMethod + " -> Started!!"); 
        
        log.fine(sourceMethod+" -> resourceID : "+resourceID);        
        try {  
            // The delete runs even when the cache is empty, and the result is always written back
            // to the cache.
            DataObject meetingsDO = getRCMeetingsDOFromCache();
            Column col1 = new Column("RCOnGoingMeetings", "RESOURCE_ID"); 
            Criteria cri1 = new Criteria(col1, resourceID, QueryConstants.EQUAL,false);
            // All changes to the cached meetings DataObject are made while holding this shared
            // lock, so that a delete or merge and the cache put happen as one step.
            synchronized (MEETINGS_DO_IN_ACCESS) {
                meetingsDO.deleteRows("RCOnGoingMeetings", cri1);
                setRCMeetingsDOToCache(meetingsDO);
                log.fine(sourceMethod + " --> deleted resource entry from cache for resourceID : " + resourceID);
            }
        } catch (Exception ex) {
            log.warning(sourceMethod + " --> Exception occured : " + ex);
            throw new SyMException(1001, ex);
        }
    }

    /** 
     * This method gets the status of RDS Service of the remote machine.
     *
     * @param strNetBIOSName the NetBIOS name of the domain of remote machine. This helps to fetch the credentials 
     *                                        of the domain from DomainInfo table.
     * @param computerName the computer in which RDService needs to be checked in.
     * @return the status of the service as an int, or throws exceptions which indicated the corresponding errors.
     * @throws SyMException if an exception has occured while getting the status of the service.
     * This can be known from the error code of the exception. 
     */
    public static int getServiceStatus(String strNetBIOSName, String computerName) throws SyMException {
        String function = "ServiceUtil::getServiceStatus";
        log.fine(function + " --> Started!!");               
        log.fine(function + " --> Domain : "+strNetBIOSName);
        log.fine(function + " --> Computer : "+computerName);
        
        try{
            DomainInfo domainObj = new DomainInfo(strNetBIOSName);
            
            if (domainObj.validateDomainInfoObject()) {
                log.fine("Given domain name is valid.");
            } else {
                log.warning("Domain information cannot be found for given domain name in DB.");
            }
            
            log.info(function+" -> Service Name : "+rcService);
            // Calls the native five-argument overload; note the argument order there is computer
            // name first, then service name.
            int retVal = getServiceStatus(computerName, rcService, domainObj.strUserName, domainObj.strPassword, domainObj.strNetBIOSName);
            log.info(function + " -> RDS Service status in : "+computerName+" in Domain : "+strNetBIOSName+" is : "+retVal);                        
            log.fine(function+" -> Ended!!");
            return retVal;
        }catch (SyMException exp) {
            int errorCode = exp.getErrorCode();
            String temp = exp.getMessage();
            throw new SyMException(errorCode, temp.trim(), null);
        } catch (Exception ex) {
            log.warning(function + " --> Exception occured : " + ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Method to get the status of Remote Control meeting based on given resource ID.
     * @param resourceID 	Long type- the resourceID of the computer.
     * @return	 			Integer type
     * @throws	SyMException
     */
    public Integer getMeetingStatusForResFromCache(Long resourceID) throws SyMException {
        String sourceMethod = "ServiceUtil::getMeetingStatusForResFromCache";
        log.fine(sourceMethod + " -> resourceID : " + resourceID);
        Integer meetingStatus = null;
        
        try {
            DataObject meetingsDO = getRCMeetingsDOFromCache();
            log.fine(sourceMethod + " -> DataObject : "+meetingsDO);
            
            if (!meetingsDO.isEmpty()) {
                Column col1 = new Column("RCOnGoingMeetings", "RESOURCE_ID");
                Criteria cri1 = new Criteria(col1, resourceID, QueryConstants.EQUAL,false);
                log.fine(sourceMethod+" -> Criteria "+cri1);
                Row row = meetingsDO.getRow("RCOnGoingMeetings", cri1);
                log.fine(sourceMethod+" -> Resource row "+row);

                // Null is returned when the cache is empty or holds no row for the resource.
                if (row != null) {
                    log.fine(sourceMethod+" -> Row present for given resource Id : "+resourceID+" and Computer : "+row.get("CLIENT_NAME")+" in : "+row.get("CLIENT_DOMAIN"));
                    meetingStatus = (Integer)row.get("MEETING_STATUS");
                } else {
                    log.info(sourceMethod + " -> Row absent for  ResourceID : " + resourceID);                    
                }
            }
            return meetingStatus;
        } catch (DataAccessException ex) {
            log.warning(sourceMethod + " -> DataAccessException occured : " + ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            log.warning(sourceMethod + " -> Exception occured : " + ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Method to update the corresponding RCONGOINGMEETINGS row in cache
     * 
     * @param resourceID 		the resourceID of the computer.
     * @param currentTime		Long type- The current time at which the meeting status is updated
     * @param meetingStatus		Integer type - meeting status.
     */
    public void updateMeetingDOInCache(Long resourceID,Long currentTime,Integer meetingStatus){
        String sourceMethod = "ServiceUtil::updateMeetingDOInCache";
        
        try{
            SelectQuery selectQuery = new SelectQueryImpl(new Table("RCOnGoingMeetings"));
            Join resJoin = new Join("RCOnGoingMeetings", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(resJoin);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria crit = new Criteria( new Column("RCOnGoingMeetings", "RESOURCE_ID"), resourceID,QueryConstants.EQUAL);
            selectQuery.setCriteria(crit);
            
            // The row is read from read-only persistence and changed only in memory; the database
            // itself is not updated here.
            DataObject dataObject = SyMUtil.getReadOnlyPersistence().get(selectQuery);
            log.fine(sourceMethod + " -> DataObject : " + dataObject);            
            
            if(!dataObject.isEmpty()){
                Row meetingRow = dataObject.getRow("RCOnGoingMeetings");
                
                if(meetingRow != null){
                    // A null currentTime or meetingStatus leaves that column as it was read from
                    // the database.
                    if(currentTime!=null){
                        meetingRow.set("MEETING_STARTUP_TIME", currentTime);
                    }
                    if(meetingStatus!=null){
                        meetingRow.set("MEETING_STATUS", meetingStatus);
                    }
                    
                    // The matching rows in the cache are replaced with the freshly read row, which
                    // carries the updated time or status, and the result is stored back into the
                    // cache under the same lock.
                    synchronized (MEETINGS_DO_IN_ACCESS) {
                        DataObject meetingsDO = getRCMeetingsDOFromCache();
                        meetingsDO.deleteRows("RCOnGoingMeetings",crit);
                        meetingsDO.merge(dataObject);
                        setRCMeetingsDOToCache(meetingsDO);                        
                    }                                        
                }
            }            
        } catch (Exception ex) {
            log.warning(sourceMethod + " -> Exception occured : " + ex);
        }           
    }
    
    /**
     * Wrapper used as the cached value for the remote control meetings DataObject.
     */
    class RemoteControlMeetings{
        DataObject meetingsDO = null;
        
        public RemoteControlMeetings(DataObject meetingsDO){
            this.meetingsDO = meetingsDO;
        }
    }
    
    /**
     * Method to get the cached data related to remote control running meetings in the form of dataobject
     * 
     * @return DataObject 	Data Object holding the {@link com.adventnet.persistence.Row row} data corresponding 
     * 						to the RCOnGoingMeetings table and Resource table
     * @throws Exception
     */
    public DataObject getRCMeetingsDOFromCache() throws Exception{
        // When nothing is cached under REMOTE_CONTROL_MEETINGS, a new empty DataObject is
        // returned. It is not stored in the cache, so callers see isEmpty() as true.
        DataObject meetingsDO = SyMUtil.getPersistence().constructDataObject();
        Object rcMeetingsObj =  ApiFactoryProvider.getCacheAccessAPI().getCache("REMOTE_CONTROL_MEETINGS");
        
        if(rcMeetingsObj != null){
             // The cache entry is expected to hold a RemoteControlMeetings wrapper, as
             // setRCMeetingsDOToCache stores; any other type would fail this cast.
             RemoteControlMeetings meetingsObj = (RemoteControlMeetings)rcMeetingsObj;
             meetingsDO=meetingsObj.meetingsDO;
        }
        log.fine("In getRCMeetingsDOFromCache --> meetingsDO : "+meetingsDO);
        return meetingsDO;
    }
    
    /**
     * Method to update the cache corresponding to remote control meetings 
     * @param meetingsDO
     */
    private void setRCMeetingsDOToCache(DataObject meetingsDO){
        log.fine("In setRCMeetingsDOToCache --> meetingsDO : "+meetingsDO);
        // The DataObject is wrapped in the inner class before it is stored, and
        // getRCMeetingsDOFromCache unwraps it again.
        RemoteControlMeetings meetingsObj = new RemoteControlMeetings(meetingsDO);
        ApiFactory.getCacheAccessAPI().putCache("REMOTE_CONTROL_MEETINGS",meetingsObj);
    }
    
    /**
     * Method for deleting remote control running meetings row from cache based on given resourceID
     * @param resourceID 	Long type- the resourceID of the client machine.
     * @throws Exception
     */
    public void deleteRCMeetingsForResFromCache(Long resourceID) throws Exception{
        log.fine("In deleteRCMeetingsForResFromCache -->resourceID : "+resourceID);
        DataObject meetingsDO = getRCMeetingsDOFromCache();
        
        // An empty cache gives nothing to delete, and in that case the cache is not written.
        if(!meetingsDO.isEmpty()){
            Criteria rcCrit = new Criteria(new Column("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            Criteria resCrit = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            
            // Both the meeting row and the joined Resource row for the resource are removed, so
            // that the cached object stays consistent with the join used in
            // updateMeetingDOInCache.
            synchronized (MEETINGS_DO_IN_ACCESS) {
                meetingsDO.deleteRows("RCOnGoingMeetings",rcCrit);
                log.fine("deleted rcongoingmeetings row !!");
                meetingsDO.deleteRows("Resource",resCrit);
                log.fine("deleted RESOURCES row !!");
                setRCMeetingsDOToCache(meetingsDO); 
            }
        }
    }    
    
    /**
     * The native methods report failures as SyMException with an error code, which the callers
     * above pass on or handle.
     */
    public static native boolean startService(String computerName, String serviceName) throws SyMException ;
    public static native boolean startService(String computerName, String serviceName, String userName, String password, String domainName) throws SyMException ;
    public static native boolean stopService(String computerName, String serviceName, String userName, String password, String domainName) throws SyMException ;
    public static native int getServiceStatus(String computerName, String serviceName, String userName, String password, String domainName) throws SyMException;    
}
