/*
 * Runs a remote desktop sharing session for one managed computer on behalf of a console user, and
 * returns each result as a Properties map for the caller. validateRdsService checks the user's
 * role, the target's reachability and agent version. It then records the meeting, starts the
 * remote service and polls a cached meeting status until the agent answers or a deadline passes.
 * getRdsConnection then gathers the meeting key, ports and viewer settings a browser viewer needs
 * to join, and disConnect/disConnectRDS end the session. State passes between these calls through
 * RDSUtil and ServiceUtil caches keyed by resource ID, the ongoing-meetings record written with
 * updateRCOngoingMeetings, and RDSSession objects in GatewaySessionManager keyed by the original
 * meeting key.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.rds.RDSShadowUserSesHandler;
import com.adventnet.sym.server.toolsgateway.call.RTCTurnServerManager;
import com.adventnet.sym.server.toolsgateway.rds.RDSSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.winaccess.Ping;
import com.adventnet.sym.winaccess.RDSTerminationHandler;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-session fields; everything a session needs is read from or written to the shared
 * utility singletons, so one instance serves every request.
 */
public class RDSConnectionHandler {
	private static Logger out = Logger.getLogger("RDSLogger");	
	private static final String RDS_WRITE      = "Tool_RDS_Write";
	private static RDSConnectionHandler rdsConnectionhandler;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RDSConnectionHandler getInstance(){
       if (rdsConnectionhandler == null){
		rdsConnectionhandler = new RDSConnectionHandler();
       }
	return rdsConnectionhandler;
    }
   /**
    * Returns props with keys such as service, promptUser, viewerType, connectionId, wanComp,
    * rdpError, putAgent and ERROR_MESSAGE. Failures are reported in ERROR_MESSAGE instead of being
    * thrown, and the finally block writes a FAILED meeting row whenever a catch block set
    * exceptionMessage. The connectionId it stores in the cache is what getRdsConnection later
    * reports to the viewer.
    */
   public Properties validateRdsService(Map<String, Object> valServiceMap) throws Exception{
	   String sourceMethod = "RDSConnectionHandler::validateRdsService";
	   /*PURE SYM ERROR CODES*/
	   int RPC_ERROR = 3001;
       int ACCESS_DENIED_ERROR = 3002;
	   int AGENT_ABSENT_ERROR     = 3004;
	   int AGENT_VERSION_MISMATCH = 3003;
	   int NW_PATH_ERROR = 3005;
	   int RPC_SERVER_ERROR = 3006;
	   int CONTROL_BLOCK_ERROR = 3007;
	   int ACCESS_ERROR = 3008;
	   int NW_PROVIDER_ERROR = 3009;
	   
	   // Stays 0 unless a SyMException is caught. The finally block tests it for 70001 and 1122 to
	   // pick a different event-log remark.
	   int errorCode = 0;
	   // Defaults to 0 when the request has no resourceId, so the cache and error-code calls below
	   // then run against resource 0.
	   Long resourceId = 0L;
	   HashMap resMap = new HashMap();
	   String computerName = "";
	   String domainName = "";
	   boolean isWanResource = false;
	   String agentVersion = "0";
	   String agentContact = "NA";
	   Integer osPlatform = 0;
	   Properties rcProp = new Properties();
	   Properties validateServiceProps = new Properties();
	   String userName = null;
	   String remarks = null;
	   String eventLogRemarks = null;
	   String eventLogRemarksArgs = null;
	   String remarksArgs = null;
	   Long eventLogID = null;
	   // An empty string means no failure so far. Each catch block sets it to an i18n key or
	   // message, and the finally block keys its failure handling on a non-empty value.
	   String exceptionMessage= "";
	   boolean isPrivilegedUser = false;
	   Long customerId = (Long) valServiceMap.get("customerId");
	   String resourceIdStr = (String) valServiceMap.get("resourceId");
	   String shadowUserName = (String) valServiceMap.get("shadowUserSessionName");
	   String ipAddress = (String) valServiceMap.get("ipAddress");
	   String ignoreRdp = (String) valServiceMap.get("ignoreRdp");
	   String reasonMessage = (String) valServiceMap.get("reasonMessage");
	   Long accountId = (Long) valServiceMap.get("accountId");
	   Long userId = (Long) valServiceMap.get("userId");
	   Long loginId = (Long)valServiceMap.get("loginId");
	   String sdpTicketId = (String)valServiceMap.get("sdpTicketId");
	   String sdpAssetId = (String)valServiceMap.get("sdpAssetId");
	   String sdpUserId = (String)valServiceMap.get("sdpUserId");
	   String isSdpPromptUser = (String)valServiceMap.get("isSdpPromptUser");
	   String techSessionId = (String) valServiceMap.get("techSessionId");
	   out.log(Level.INFO, sourceMethod+" -> Customer Id : "+customerId);
	   try{
	     // The role check runs first, but a refusal is only thrown after rcProp is filled, so the
	     // failure path can still record the meeting row with the computer's details.
	     if(DCCoreUserHandler.isUserInRole(loginId, RDS_WRITE)) {
		   isPrivilegedUser = true;
	     }

		 // When a resource ID is given, the resource record replaces the request's ipAddress and
		 // customerId. The ipAddress passed in the map is used only when resourceId is absent.
		 if(resourceIdStr !=null){
	       // A non-numeric ID throws NumberFormatException, which the generic catch turns into
	       // ERROR_MESSAGE holding the exception text.
	       resourceId = Long.parseLong(resourceIdStr);
		   resMap = RDSUtil.getInstance().getResourceMap(resourceId);
		   computerName = (String)resMap.get("computerName");
		   domainName = (String)resMap.get("domainName");
		   ipAddress = (String)resMap.get("ipAddress");
		   if (resMap.get("isWanResource")!= null){
		      isWanResource = (Boolean)resMap.get("isWanResource");
		   }
		   agentVersion = (String)resMap.get("agentVersion");
		   agentContact = (String)resMap.get("agentContact");
       	   customerId = (Long)resMap.get("customerId");
		   osPlatform = (Integer)resMap.get("osPlatform");
		   // A shadow-user session is set up only for a privileged user, a session name other than
		   // "Desktop" (case ignored) and osPlatform 1. The cache entry added here is cleared at
		   // the end of the method or in the finally block on failure.
		   if(isPrivilegedUser && shadowUserName!=null && !shadowUserName.equalsIgnoreCase("Desktop")) {
		    if(osPlatform==1){
			out.log(Level.INFO, sourceMethod+" ----------- INITIATING SHADOW USER SESSION -----------  ");
			RDSUtil.incrementMETrackParamValues("ShadowUserSesion");
		    RDSShadowUserSesHandler.getInstance().addOrUpdateShadowUserDetailsToCache(resourceId, shadowUserName,0);
			}
		   }
		 }
		 else{
		   out.log(Level.INFO, sourceMethod+" Resource ID from request is NULL ");
		 }
		 // Clears any error code left by an earlier attempt, so only this attempt's failures are
		 // stored.
		 RDSUtil.getInstance().deleteErrorCode(resourceId);
		 int ignore_rdp = 0;
		 if(ipAddress==null)
		 {
			ipAddress="";
		 }
		 out.log(Level.INFO, sourceMethod+" -> Ignore RDP -"+ignoreRdp);
		 // Only the exact string "true" turns on the ignore flag, stored as 100. "TRUE", null or
		 // any other value leaves IGNORE_RDP at 0.
		 if((ignoreRdp!=null)&&(ignoreRdp.equals("true"))){
			ignore_rdp=100;
		 }
		 if(reasonMessage!=null && !reasonMessage.equals("")){
			resMap.put("reasonMessage",reasonMessage); 
		 }
		 rcProp.put("RESOURCE_ID", resourceId);
		 rcProp.put("CUSTOMER_ID", customerId);
		 rcProp.put("COMPUTER_NAME", computerName);
		 rcProp.put("DOMAIN_NETBIOS_NAME", domainName);
		 rcProp.put("IP_ADDRESS", ipAddress);
		 rcProp.put("IGNORE_RDP", ignore_rdp);//100 as ignore rdp
		 
		 // For example, a user without the write role gets SyMException 14002. No switch case
		 // matches 14002, so the catch keeps the message
		 // "[i18n]dc.tools.rds.Insufficient_privilege[/i18n]", extracts the key for ERROR_MESSAGE,
		 // and the finally block records a FAILED meeting with that key as its remark.
		 if (!isPrivilegedUser){
	           validateServiceProps.put("service","false");
			   throw new SyMException(14002, "[i18n]dc.tools.rds.Insufficient_privilege[/i18n]", null);
		 }
		 //< Let's Start RDS Service.
		 out.log(Level.FINE, sourceMethod+" -> Computer: "+computerName+"( IP: "+ipAddress+")");
         out.log(Level.FINE, "Domain Name : "+domainName+" Customer ID : "+customerId+" ignoreRDP: "+ignoreRdp);
		 boolean mStatus = true;
		 // Customer-level settings provide the prompt timeout, which sets the polling deadline,
		 // and the prompt flag, which decides how an unanswered poll is classified.
		 HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);
		 int promptTimeOutInt = (Integer)settingsHash.get("PROMPT_TIME_OUT");
		 int promptUser = (Integer)settingsHash.get("IS_PROMPT_ENABLED");
		 int showQuickLaunch = (Integer)settingsHash.get("SHOW_QUICK_LAUNCH");
		 String promptStatus = Integer.toString(promptUser);
 		 resMap.put("promptStatus",promptStatus); 
 		 String isViewOnlyMode = ((Integer)settingsHash.get("IS_VIEW_ONLY_MODE")).toString(); 
		 new ComputerDetails(resourceId);
		 String osName = this.getOSNameForResourceID(resourceId);
		 validateServiceProps.put("promptUser",promptUser);
		 validateServiceProps.put("putAgent","false");
		 validateServiceProps.put("rdpError","false");
		 validateServiceProps.put("service","false");
		 validateServiceProps.put("viewOnlyMode",isViewOnlyMode);
		 validateServiceProps.put("showQuickLaunch",showQuickLaunch);
		 validateServiceProps.put("osName", osName);
		 if(sdpTicketId != null){
		   validateServiceProps.put("sdpTicketId", sdpTicketId);
		 }
		 // The viewer type stays html5Viewer unless the technician has a settings row; then that
		 // row's VIEWER_TYPE value is used as it is.
		 String viewerType = "html5Viewer";
		 if (accountId != null){
			HashMap techSettingsHash = RDSUtil.getInstance().getRCTechSettingHash(customerId, accountId);
			if (!techSettingsHash.isEmpty()) {
				viewerType = (String) techSettingsHash.get("VIEWER_TYPE");
				out.log(Level.INFO, sourceMethod+"viewerType Choosen - "+viewerType);		
			}
		 }
		 validateServiceProps.put("viewerType", viewerType); 
		 // The user name feeds event-log remarks and the "already shared" message, and LOGIN_ID
		 // ties the meeting row to the requesting user.
		 userName = RDSUtil.getInstance().getUserName(userId); 
		 rcProp.put("LOGIN_ID", userId); 
		 out.log(Level.INFO, sourceMethod+" -> Currently Logged in UserID : "+userId+" Name - "+userName);

		 WANHandler wanHandler = WANHandler.getInstance();
		 // WAN resources skip the lookup and ping and keep mStatus true. For LAN resources with a
		 // name but no IP, because a null IP became "" above, the IP is resolved by DNS and the
		 // host is pinged. Lookup failures jump to the UnknownHostException catch.
		 if(isWanResource == false) {
			if ((computerName != null) && (!computerName.equals("")) && (ipAddress == null || ipAddress.equals(""))){
				ipAddress = getIP(computerName);
				mStatus = getMachineStatus(computerName);
			}
			else if ((computerName == null || ((computerName != null) && (computerName.equals(""))) && (ipAddress != null || !ipAddress.equals("")))){
				computerName = getComputerName(ipAddress);
				mStatus = getMachineStatus(ipAddress);
			}	
		 }
		 
		 //< Check agent compatibility
		 out.log(Level.INFO, sourceMethod+"################ Check Agent Compatibility ################");
         // Platforms 1, 2 and 3 each have their own version check. An incompatible agent throws
         // 1122, which the catch maps to the version-mismatch message and code 3003. Any other
         // platform value skips the check.
         if(osPlatform!= null){
           switch (osPlatform) {
                case 1:
						out.log(Level.FINE, sourceMethod+" -> Windows Os Platform : "+osPlatform);
                        if(!RDSUtil.getInstance().isAgentVersionCompatible(agentVersion)){
							out.log(Level.INFO, sourceMethod+" ->Windows Old Agent is present in the computer : "+computerName );
							throw new SyMException(1122," Windows Old Agent is present in the computer : "+computerName, new Exception ( " Windows Old Agent is present in the computer : "+computerName) );
                        }
                        break;

                case 2: out.log(Level.FINE, sourceMethod+" -> Os Platform : "+osPlatform);    
						if(!RDSUtil.getInstance().isMacAgentVersionCompatible(agentVersion)){
                            out.log(Level.INFO, sourceMethod+" -> Old Mac Agent is present in the computer : "+computerName );
                            throw new SyMException(1122,"Old Mac Agent is present in the computer : "+computerName, new Exception ( "Old Mac Agent is present in the computer : "+computerName) );
                        }
                        break;
				case 3: out.log(Level.FINE, sourceMethod+" -> Linux Os Platform : "+osPlatform);
                        if(!RDSUtil.getInstance().isLinuxAgentVersionCompatible(agentVersion)){
							out.log(Level.INFO, sourceMethod+" -> Linux Old Agent is present in the computer : "+computerName );
							throw new SyMException(1122," Linux Old Agent is present in the computer : "+computerName, new Exception ( "Linux Old Agent is present in the computer : "+computerName) );
                        }
						break;
                default:
                        out.log(Level.FINE, sourceMethod+" -> Unable to find the platform : "+osPlatform);	
            }
         }			 
		 // This flag decides the whole branch below: only a resource that is not already shared
		 // gets a new meeting row, connection ID, event entry and service start.
		 boolean isAlreadyShared=ServiceUtil.getInstance().checkRDSStatus(domainName, computerName, ipAddress, userId, customerId);
		 out.log(Level.INFO, sourceMethod+" -> Is the computer AlreadyShared : "+isAlreadyShared);
		 Long alreadySharedUserID = ServiceUtil.getInstance().getCurrentRDSessionUserID(resourceId);
		 String alreadySharedUser = RDSUtil.getInstance().getUserName(alreadySharedUserID);
		 out.log(Level.INFO, sourceMethod+" -> Already shared UserID : "+alreadySharedUserID+" and Name : "+alreadySharedUser);
         // Starts at 0, and that is the MEETING_STATUS written first. It also stays the status the
         // default polling case sees until the cache reports something else.
         int connectionStatus = 0;

		 // Picks the initiating remark and its "@@@"-separated arguments. The eventLogRemarks set
		 // here are what the new event entry at addEventforRDS records.
		 if (!isAlreadyShared){
			if(ipAddress != null){
              remarks = "desktopcentral.webclient.tools.remotecontrol.user_initiated_connection";
			  eventLogRemarks = "desktopcentral.webclient.tools.remotecontrol.connection_init_eventlog";
			  eventLogRemarksArgs = computerName + "@@@" + userName;
			  remarksArgs = userName;
			 }
             else{
               remarks = "desktopcentral.webclient.tools.remotecontrol.user_initiated_connection_with_ip";
			   remarksArgs = userName + "@@@" + ipAddress;
             }

			// For a WAN resource the session is only requested, and the remark tells the user why:
			// an agent installation status other than 22 marks the meeting FAILED, an agentContact
			// of "0" gives the improper-contact remark, and otherwise the remark carries
			// agentContact as its argument.
			if (isWanResource) {
				//< Check agent status.
	            int agentStatus = SoMUtil.getInstance().getAgentInstallationStatus(resourceId);
	            if (agentStatus != 22){
	                connectionStatus = RDSUtil.FAILED;
                    remarks = "desktopcentral.webclient.tools.remotecontrol.agent_not_installed";
                    remarksArgs = null;
						
	            }
				else if (agentContact.equals("0")){
					remarks = "desktopcentral.webclient.tools.remotecontrol.agent_contact_not_proper";
                    remarksArgs = null;
					
				}
				else{
                    remarks = "desktopcentral.webclient.tools.remotecontrol.request_process_next_agent_contact";
                    remarksArgs = agentContact;
				}
	        }

			rcProp.put("REMARKS", remarks);
			if(remarksArgs!=null){
			  rcProp.put("REMARKS_ARGS", remarksArgs);
			}
			rcProp.put("MEETING_STATUS", connectionStatus);
	     	// Writes the meeting row before the service starts, so the status polled later belongs
	     	// to a row that already exists.
	     	RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);

			// When the my-computer gateway is off, this makes sure an RDSSession exists for the
			// original meeting key. getRdsConnection later fetches that same session to register
			// viewer IDs and the TURN port status.
			if(!RDSUtil.getInstance().isMyComputerGatewayEnabled()){
				String meetingKey = RDSUtil.getInstance().getOriginalMeetingKey(resourceId);
				out.log(Level.INFO, sourceMethod+" -> Creating session in WebSocket gateway for meeting key : "+meetingKey);
				RDSSession rdsSession = (RDSSession)GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS,meetingKey);
				if(rdsSession == null){
					rdsSession = new RDSSession(meetingKey);
					GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.RDS, rdsSession);
				}

				boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
				boolean useSsl = false;
				HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
				Integer useSslInt = (Integer) connDetailsHash.get("USE_SSL");
				Integer gatewaySecurePort = (Integer) connDetailsHash.get("GATEWAY_SSL_PORT");
				// Cast from the request map and unboxed, so this branch needs isHttpsMode to be
				// present as a Boolean.
				boolean isHttpsMode = (Boolean) valServiceMap.get("isHttpsMode");

				if(useSslInt!=null){
					useSsl = useSslInt != 0;
				}

				// The relay address is the NAT server name only for an MSP setup over HTTPS or
				// SSL; otherwise, or when that name is null, it falls back to the server FQDN.
				// getRdsConnection later reads it back as relayIp.
				if(RDSUtil.getInstance().isRtcEnabled()){
					String natServerName = null;
					if(isMsp && (isHttpsMode || useSsl)){
						natServerName = ToolsGatewayUtil.getInstance().getNatServerName();
					}
					if(natServerName == null){
						natServerName = ToolsGatewayUtil.getInstance().getServerFqdn();
					}
					if(natServerName != null){
						RTCTurnServerManager.getInstance().setRelayIpAddress(natServerName);
					}
					rdsSession.checkTurnServerStatus(gatewaySecurePort);
				}
			}
			
    		//< Generate the unique connection Id here. 
    		String connectionId = RDSUtil.getInstance().getConnectionId();
			// Stores the new connection ID with the SDP ticket, asset, user and reason against the
			// resource. getRdsConnection reads it from the cache under the resource ID.
			RDSUtil.getInstance().setConnectionId(connectionId,resourceId,sdpTicketId,reasonMessage,sdpAssetId,sdpUserId,isSdpPromptUser);
            out.log(Level.INFO,sourceMethod+" -> Unique ConnetionID : "+connectionId);
			validateServiceProps.put("connectionId",connectionId);
           
			// With a ticket, the remark key gets a "_SDP" suffix and the ticket is appended to the
			// arguments. For example, args "U" and ticket "T" become "U@@@T".
			if(sdpTicketId!=null && !sdpTicketId.equals("")){
				remarks = remarks+"_SDP";
				remarksArgs = remarksArgs +"@@@"+sdpTicketId;
			}
			// The returned ID is kept so that addorUpdateEvent after the polling can update this
			// same event with the outcome. When the computer is already shared, the ID stays null.
			eventLogID = DCEventLogUtil.getInstance().addEventforRDS(EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, eventLogRemarks, eventLogRemarksArgs, false,customerId);
			wanHandler.doWANHandlingForDCOperation(customerId, resourceId, WANHandler.REMOTE_DESKTOP_SHARING, null, userId);
		 }

		// A WAN computer ends here with wanComp true and a branch-office message. The session then
		// starts on a later agent contact, not through the polling loop.
		if (isWanResource){
			out.log(Level.INFO, sourceMethod+" -> Computer is in branch office !! ");
			String errorMessage = computerName + " is in branch office";
			validateServiceProps.put("ERROR_MESSAGE", errorMessage);
			validateServiceProps.put("wanComp","true");
		}
		else{
            out.log(Level.INFO, sourceMethod+" -> Computer is in LAN ");
			validateServiceProps.put("wanComp","false");
			// Only a reachable LAN computer that is not already shared starts the service and
			// waits for the agent's answer.
			if (mStatus && !isAlreadyShared){
				ServiceUtil.getInstance().updateMeetingDOInCache(resourceId, -1L, null);
				out.log(Level.INFO, "############################# Starting RDS Service ######################");
    			// Update RDS chat related settings
				validateServiceProps = RDSChatHandler.getInstance().setRDSPropsForRDSChat(validateServiceProps, userId,techSessionId);
				//< Update chat initializer
    			RDSChatHandler.getInstance().chatStartUpHandler(resourceId,techSessionId);  
				// The start result is only logged. The "service" key stays "false" until polling
				// sees STARTED together with an encoded meeting key.
				boolean service = ServiceUtil.getInstance().startRDSService(resourceId, domainName, ipAddress, userId);
				out.log(Level.INFO, sourceMethod+" -> Rds Service started :  "+service);
				validateServiceProps.put("service","false");
				Long currTime = System.currentTimeMillis();
				// For example, a 30-second prompt timeout gives 30*1000+5000 = 35000 ms, and the
				// deadline is now plus 40000 ms. That allows about forty one-second polls before
				// giving up.
				Long defaultTimeout = promptTimeOutInt*1000L+5000L;
				out.log(Level.FINE, sourceMethod+ " -> DefaultTimeout for Prompt: "+defaultTimeout);
				Long timeOut = currTime + defaultTimeout + 5000L;		
            
				// Each pass sleeps one second and reads the cached status; a null keeps the
				// previous value. Statuses that settle the outcome break out of the switch into
				// the handling below. STARTED without a key, and any unrecognised status, keep
				// polling until the deadline. The final break then ends the loop after one
				// handling pass.
				while(true) {
						Thread.sleep(1000);
						Integer connStatFromCache = ServiceUtil.getInstance().getMeetingStatusForResFromCache(resourceId);
							
		    			if(connStatFromCache!=null){
		       	   		   connectionStatus = connStatFromCache;
		    			}else{
		                   out.log(Level.INFO, sourceMethod+" ->  Meeting DO is empty while getting connection status from cache "+connectionStatus);
		    			}
						    			
						out.log(Level.INFO, sourceMethod+ " -> Receiving Connection Status : "+connectionStatus);
						// Cleared on every pass so the remark-map lookup below applies unless a
						// case or the failure branch sets a specific remark.
						remarks = null;
						
						switch(connectionStatus){
							case RDSUtil.NEED_REBOOT : break;
							case RDSUtil.USER_DENIED_ACCESS : break;
							case RDSUtil.CONNECTION_FAILED : break;
							case RDSUtil.MAC_PERMISSION_ERROR : break;
							case RDSUtil.JAVA_NOT_INSTALLED : break;
							case RDSUtil.RDP_RUNNING : 
										validateServiceProps.put("rdpError","true");
										break;
							case RDSUtil.LINUX_GUI_ERROR : RDSUtil.incrementMETrackParamValues("Linux_GUI_Error");
										break;
							// STARTED only counts once the encoded meeting key is in the cache.
							// Until then it is treated as FAILED with connection_not_established,
							// and the next poll overwrites it from the cache again.
							case RDSUtil.STARTED:
										String meetingKey = RDSUtil.getInstance().getEncodedMeetingKey(resourceId);
										if(meetingKey != null) { 
											validateServiceProps.put("service","true");
											remarks = null;
											remarksArgs = null;
											break;
										}
										remarks = "desktopcentral.webclient.tools.remotecontrol.connection_not_established";
										remarksArgs = null;
										connectionStatus = RDSUtil.FAILED;
										if(System.currentTimeMillis() < timeOut){
										  continue;
										}
										break;
							// Covers every other cached value, including the initial 0. If the
							// deadline passes, the status becomes PROMPT_TIMED_OUT when prompting
							// is enabled and IP_MISMATCH when it is not.
							default:
										// Any other status: keep polling until the timeout
										if(promptUser == 1){
										  connectionStatus = RDSUtil.PROMPT_TIMED_OUT;
										}
										else{
										  connectionStatus = RDSUtil.IP_MISMATCH;
										}
										if(System.currentTimeMillis() < timeOut){
										  continue;
										}
										break;
						}

						// Both failures clear the pending WAN operation for this resource and
						// store error code 14001. The remark arguments are "ip@@@computerName",
						// used for the connection_failed message.
						if(connectionStatus == RDSUtil.IP_MISMATCH || connectionStatus == RDSUtil.CONNECTION_FAILED){
							{
							 out.log(Level.INFO, sourceMethod+ " -> IP MISMATCH ");
							 List list = new ArrayList();
							 list.add(resourceId);
							 WANHandler.getInstance().clearResourceOperations(WANHandler.REMOTE_DESKTOP_SHARING, list);
							 remarks = "desktopcentral.webclient.tools.remotecontrol.connection_failed";
							 remarksArgs = ipAddress + "@@@" + computerName;
							 RDSUtil.getInstance().updateErrorCode(resourceId,14001);
							}
						}

						// Statuses with no remark set above take their remark key from the
						// status-to-remark map, with no arguments.
						if(remarks == null){
							HashMap remarkStatusMap = RDSUtil.getInstance().getRemarkStatusMap();
							remarks = (String)remarkStatusMap.get(connectionStatus);
							remarksArgs = null;
						}
						
						// A stopped meeting records the current time as its remark argument.
						if(connectionStatus == RDSUtil.STOPPED){
							remarksArgs = RDSUtil.getInstance().getCurrentTime();
						}
						
						rcProp.put("MEETING_STATUS", connectionStatus);
						if(remarks!=null){
						  rcProp.put("REMARKS", remarks);
						}
						if(remarksArgs!=null){
						  rcProp.put("REMARKS_ARGS", remarksArgs);
						}
						// Writes the final polled status and remark to the meeting row that was
						// created before polling.
						RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
						
						// Any outcome other than STARTED stops the service on the target. Only a
						// user denial, a prompt timeout or a reboot-needed status shows its
						// translated remark as ERROR_MESSAGE.
						if (connectionStatus != RDSUtil.STARTED){
							if(remarks!=null && (connectionStatus == RDSUtil.USER_DENIED_ACCESS || connectionStatus == RDSUtil.PROMPT_TIMED_OUT || connectionStatus == RDSUtil.NEED_REBOOT)){
								validateServiceProps.put("ERROR_MESSAGE", I18NUtil.transformRemarks(remarks, remarksArgs));
							}
							out.log(Level.WARNING, sourceMethod+" --------- Stopping RDS Service ----------");
							out.log(Level.WARNING, "ComputerName : "+computerName + " ConnectionStatus : "+connectionStatus);
							service = ServiceUtil.getInstance().stopRDSService(resourceId,domainName,ipAddress);		

							if (!service){
								out.log(Level.WARNING, sourceMethod+" -> Failed to stop the remote desktop sharing service on remote machine "+computerName);
							}
						}					
						break;
					}
				}
			else if (isAlreadyShared) {
                    // An already shared computer reports service "true" with a message naming the
                    // current sharer. No new meeting or service start happens for it.
                    validateServiceProps.put("service","true");
					String errorMessage = I18N.getMsg("dc.tools.rds.Desktop_already_shared",new Object[]{alreadySharedUser});
					validateServiceProps.put("ERROR_MESSAGE", errorMessage);
					if(alreadySharedUser != null){
						validateServiceProps.put("alreadySharedUser", alreadySharedUser);
					}
		    }
			else{	
					// Reached when the ping or lookup above found the LAN computer unreachable.
					String errorMessage = I18N.getMsg("dc.tools.rds.Machine_is_down",new Object[]{});
					validateServiceProps.put("ERROR_MESSAGE", errorMessage);
				}
		
		// For these failures the event log gets a status-specific remark with the computer name as
		// its argument. The Linux GUI and Mac permission errors also store codes 14002 and 14003.
		if (connectionStatus == RDSUtil.MAC_PERMISSION_ERROR || connectionStatus == RDSUtil.LINUX_GUI_ERROR || connectionStatus == RDSUtil.PROMPT_TIMED_OUT || connectionStatus == RDSUtil.USER_DENIED_ACCESS || connectionStatus == RDSUtil.IP_MISMATCH || connectionStatus == RDSUtil.CONNECTION_FAILED ) {			
			remarks = RDSUtil.getInstance().getEventLogRemarks(connectionStatus);
			if(connectionStatus == RDSUtil.LINUX_GUI_ERROR){
			  RDSUtil.getInstance().updateErrorCode(resourceId,14002);
			}
			else if(connectionStatus == RDSUtil.MAC_PERMISSION_ERROR){
			  RDSUtil.getInstance().updateErrorCode(resourceId,14003);
			}
			remarksArgs = computerName;
		}
		
		// Updates the event created before the service start with the final remark, so one event
		// covers both the start and the result.
		DCEventLogUtil.getInstance().addorUpdateEvent(eventLogID,EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, remarks, remarksArgs, false,customerId);
		// A session that did not reach STARTED has its chat cache and cached meeting removed, so a
		// stale entry is not picked up by a later request.
		if (connectionStatus != RDSUtil.STARTED){
			// Disable the RDS Chat If Agent has not Successfully
			// connected or if the user has cancelled this RDS Chat Will
			// be disabled
    		RDSChatHandler.getInstance().deleteRDSChatCache(resourceId);
			ServiceUtil.getInstance().deleteRCMeetingsForResFromCache(resourceId);
    		}
    	  
		// The shadow-session result is copied into the response first, then the cached shadow
		// details are cleared; this order matters because clearing first would lose the status.
		if (shadowUserName!=null && !shadowUserName.equalsIgnoreCase("Desktop") && osPlatform==1){ 
			Integer isShadowUserSuccess = RDSShadowUserSesHandler.getInstance().getShadowUserSessionStatus(resourceId);
            if(isShadowUserSuccess!=null)
            {
            	validateServiceProps.put("shadowUserSessionStatus",isShadowUserSuccess.toString());
				validateServiceProps.put("shadowUserName",shadowUserName);
			}
		   out.log(Level.INFO, "{0} -> Clear ShadowUserDetails in Cache ",sourceMethod);
		   RDSShadowUserSesHandler.getInstance().clearShadowUserDetailsInCache(resourceId);	
		}
	}
	}catch (UnknownHostException exp){//for catching unknown host error.While finding IP address.
			exceptionMessage = "dc.tools.rds.Unknown_host_error";
			ipAddress ="";
			out.log(Level.WARNING, sourceMethod+" -> Unknown Host Exception while getting IP address ...", exp);
			String errorMessage = "dc.tools.rds.computer_doesnot_exist";
			validateServiceProps.put("ERROR_MESSAGE", I18N.getMsg(errorMessage,new Object[]{}));
	   }
	   catch (IOException exp){//for catching io exception. while finding ping status
			out.log(Level.WARNING, sourceMethod+" -> IO Exception while getting ping status ..", exp);
			exceptionMessage = exp.getMessage();
			validateServiceProps.put("ERROR_MESSAGE", I18N.getMsg(exceptionMessage,new Object[]{}));
	   }
	   catch (SyMException exp){//for catching exception while starting rds service.
			out.log(Level.WARNING, sourceMethod+" -> SYMException while starting remote control service ...", exp);
			errorCode = exp.getErrorCode();
			String errorMessage = exp.getMessage();
			out.log(Level.INFO, "Error code got : "+errorCode);
			String expMsg[] = null;
			switch(errorCode){		
				case 53: errorMessage = "[i18n]dc.tools.rds.nw_path_not_found[/i18n]";
						 RDSUtil.getInstance().updateErrorCode(resourceId,NW_PATH_ERROR);				 		
						 break;
				case 1203: errorMessage = "[i18n]dc.tools.rds.no_nw_provider_accepted[/i18n]";
						 RDSUtil.getInstance().updateErrorCode(resourceId, NW_PROVIDER_ERROR);
						 break;
			    case 1110: errorMessage = "[i18n]dc.tools.rds.Access_is_denied[/i18n]";
					 RDSUtil.getInstance().updateErrorCode(resourceId,ACCESS_DENIED_ERROR);
					 break;
			    case 1117: errorMessage = "[i18n]dc.tools.rds.RPC_server_unavailable[/i18n]";
				     RDSUtil.getInstance().updateErrorCode(resourceId,RPC_ERROR);
					 break;
				case 1722: errorMessage = "[i18n]dc.tools.rds.RPC_server_unavailable[/i18n]";
						 RDSUtil.getInstance().updateErrorCode(resourceId, RPC_SERVER_ERROR);
						 break;							
				case 1118: errorMessage = "[i18n]dc.common.AGENT_NOT_INSTALLED[/i18n]";
						 RDSUtil.getInstance().updateErrorCode(resourceId,AGENT_ABSENT_ERROR);
						 validateServiceProps.put("putAgent","true");
						 break; 
				case 1122: errorMessage = "[i18n]dc.common.AGENT_VER_INCOMPATIBLE[/i18n]";
						 RDSUtil.getInstance().updateErrorCode(resourceId,AGENT_VERSION_MISMATCH);
					     break;     
				 case 5: 
				 case 1326:errorMessage = "[i18n]dc.tools.rds.Access_is_denied[/i18n]";
							RDSUtil.getInstance().updateErrorCode(resourceId,ACCESS_ERROR);
							break;
				 case 9:  errorMessage = "[i18n]dc.tools.rds.storage_control_block_addrs_invalid[/i18n]";
							RDSUtil.getInstance().updateErrorCode(resourceId,CONTROL_BLOCK_ERROR);
							break;
                 case 1119: errorMessage = "[i18n]dc.tools.rds.try_reintall_agent[/i18n]";
					     validateServiceProps.put("putAgent","true");
					     break;
                 case 70001: errorMessage = "[i18n]dc.common.AGENT_NOT_REACHABLE[/i18n]";
						 RDSUtil.getInstance().updateErrorCode(resourceId,70001);
						 break;
			}

			// parseI18NString strips the [i18n] tags, and element 0 is the key that is translated
			// for the response.
			exceptionMessage = errorMessage;
			expMsg = I18NUtil.parseI18NString(exceptionMessage);
			validateServiceProps.put("ERROR_MESSAGE", I18N.getMsg(expMsg[0],new Object[]{}));
	   }
	   catch (Exception exp){//for catching any other exception.
			out.log(Level.WARNING, sourceMethod+" -> Exception while starting remote control service ..", exp);
			exceptionMessage = (exp.getMessage() != null) ? exp.getMessage() : exp.toString();
			validateServiceProps.put("ERROR_MESSAGE", exceptionMessage);
	   }
	   finally
	   {
	   // Runs on every exit, so computerName, domainName and IP are in the response even after a
	   // failure. A blank or null IP is reported as "".
	   try{
	    if(ipAddress == null || ipAddress.equals("")){
	   	  ipAddress = "";
	    }
	    if(computerName!=null)
	    {
	    validateServiceProps.put("computerName", computerName);
	    }
	    if(domainName!=null)
	    {
		validateServiceProps.put("domainName", domainName);
	    }
		validateServiceProps.put("IP", ipAddress);
		// On failure, the chat and shadow caches are cleared and a FAILED meeting row is written
		// with the parsed remark, along with a separate failure event.
		if( (exceptionMessage!=null) && (!exceptionMessage.equals("")) ) {
			RDSChatHandler.getInstance().deleteRDSChatCache(resourceId);
			RDSShadowUserSesHandler.getInstance().clearShadowUserDetailsInCache(resourceId);
			rcProp.put("MEETING_STATUS", RDSUtil.FAILED); 
			String remark[] = I18NUtil.parseI18NString(exceptionMessage);
			String remarksArg = remark[1];
			rcProp.put("REMARKS", remark[0]);
			if(remarksArg!=null)
			{
              rcProp.put("REMARKS_ARGS", remarksArg);
			}
			// For agent-unreachable or version-mismatch failures, the event log uses the dedicated
			// remark with the computer name, while the meeting row keeps the parsed message.
			if((errorCode == 70001) || 
			   (errorCode == 1122)){
			 remark[0] = RDSUtil.getInstance().getEventLogRemarks(errorCode);
		 	 remark[1] = computerName;
			}
			DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, remark[0], remark[1], false,customerId);
		    RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
		}
		else if(exceptionMessage == null){
			RDSUtil.getInstance().deleteErrorCode(resourceId);
			out.log(Level.INFO, sourceMethod+" -> EXCEPTION MESSAGE IS NULL !! ");
		}
		
		out.log(Level.INFO, sourceMethod+" -> Ends here for machine: "+computerName );
	    out.log(Level.FINE,sourceMethod+" validateServiceProps : "+validateServiceProps);
		out.log(Level.INFO,sourceMethod+" #################### Ending Service Method ####################");
	  }
	  catch (SyMException exp){
	   out.log(Level.WARNING, sourceMethod+" --> Exception while updating failure status in OngoingMeetings for given computerName : "+computerName+", domainName : "+domainName, exp);
      }
	  }
	  return validateServiceProps;
   }
   
   /**
    * Builds the props a browser viewer uses to join a session that validateRdsService started. It
    * covers the meeting key, ports with their status strings, SSL/TCP mode, the viewer type, view
    * settings, file transfer settings and the RTC relay details. Unlike validateRdsService, it
    * propagates exceptions.
    */
   public Properties getRdsConnection(String resourceIdStr,String protocol,String emailId,String clientIp,String isAlreadyConnectTech,Long accountId,Long loginId) throws Exception{
       String sourceMethod = "RDSConnectionHandler::getRdsConnection";
       long resourceId = 0l;
       Long customerId = 0l;
       String computerName = "";
       String ipAddress = "";
       Integer osPlatform = 0;
       try{
        if(resourceIdStr !=null){
	       resourceId = Long.parseLong(resourceIdStr);
		   HashMap resMap = RDSUtil.getInstance().getResourceMap(resourceId);
		   computerName = (String)resMap.get("computerName");
		   ipAddress = (String)resMap.get("ipAddress");
	   	   customerId = (Long)resMap.get("customerId");
		   osPlatform = (Integer)resMap.get("osPlatform");
		 } 
	   // The login ID is checked for the call role and later used to read the technician's
	   // multi-monitor message setting.
	   Long technicianID = loginId;
	   boolean isUserHasCallAccess = DCCoreUserHandler.isUserInRole(technicianID, "ToolsCall_Epr");


       Properties connectionProps = new Properties();
	   connectionProps.put("resourceID", resourceId);
	   connectionProps.put("isRdsGatewayStarted" ,SyMUtil.getSyMParameter("IS_GATEWAY_STARTED"));
	   connectionProps.put("isUserHasCallAccess", String.valueOf(isUserHasCallAccess));
	   connectionProps.put("isFTDisabled",String.valueOf(RDSUtil.getInstance().isFileTransferDisabled()));
	   String viewerType = "html5Viewer";
       HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);
	   HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
	   
	   if (accountId != null){
		HashMap techSettingsHash = RDSUtil.getInstance().getRCTechSettingHash(customerId, accountId);
		if (!techSettingsHash.isEmpty()){
			viewerType =  (String)techSettingsHash.get("VIEWER_TYPE");
		}
	   }
	   // Platforms 2 and 3 never get the activeX viewer; it is replaced with html5Viewer.
	   if(((osPlatform == 3)||(osPlatform ==2))&& (viewerType.equalsIgnoreCase("activeX")))
	   {
		viewerType = "html5Viewer";
	   }
	   String viewOnlyMode = ((Integer)settingsHash.get("IS_VIEW_ONLY_MODE")).toString(); 
	   String showQuickLaunch = ((Integer)settingsHash.get("SHOW_QUICK_LAUNCH")).toString();
	   String isHideCursor = ((Integer)settingsHash.get("IS_MOUSE_POINTER")).toString();
	   String isDefaultBlankScreen = ((Integer)settingsHash.get("IS_SHOW_BLANK_SCREEN")).toString();
	   String isDefaultBlockInput = ((Integer)settingsHash.get("IS_LOCK_KEYBOARD_MOUSE")).toString();
       
	   // Ports start with the SSL gateway and file transfer ports. With USE_SSL 0, all switch to
	   // non-SSL. TCP then overrides only the server port and the SSL flag. For example, USE_SSL 0
	   // with IS_TCP_ENABLED 1 gives useSSL "true", TCP_SSL_PORT, FT_NONSSL_PORT and the
	   // non-secure port status.
	   String serverPort = ((Integer)connDetailsHash.get("GATEWAY_SSL_PORT")).toString();
	   int gatewayPortStatusCode = RDSUtil.getInstance().getGatewaySecurePortStatus();
	   String ftpPort = ((Integer)connDetailsHash.get("FT_SSL_PORT")).toString();
	   Integer useSSLInt = (Integer)connDetailsHash.get("USE_SSL");
	   Integer useTCPConnection = (Integer)connDetailsHash.get("IS_TCP_ENABLED");
	   String useSSL = "true";
	   String useTCP = "false";
	   // The web server port is the HTTP port unless the request protocol is "https", in either
	   // letter case.
	   String webserverPort = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
	   if((protocol!=null )&&( protocol.equalsIgnoreCase("https"))){
		webserverPort = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
	   }
	   if (useSSLInt == 0){
	     useSSL = "false";
	     serverPort = ((Integer)connDetailsHash.get("GATEWAY_NONSSL_PORT")).toString();
		 gatewayPortStatusCode = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
		 ftpPort = ((Integer)connDetailsHash.get("FT_NONSSL_PORT")).toString();
	   }
	   if (useTCPConnection == 1){
		   useSSL = "true";
		   useTCP = "true";
		   serverPort = ((Integer)connDetailsHash.get("TCP_SSL_PORT")).toString();
	   }
	   String gatewayStatusStr = RDSUtil.getInstance().getGatewayPortStatusString(gatewayPortStatusCode);
	   // The local host name is resolved to its IP by getIP, and a lookup failure propagates to
	   // the caller.
	   String serverName = InetAddress.getLocalHost().getHostName();
	   serverName = getIP(serverName);

	   if (emailId == null){
		 emailId = "NA";
	   }
	   //<- Poll the RDS.Meetings DO 
	   //   for the following attributes from which the connection has
	   //   to be established.
	   String encodedMeetingKey = RDSUtil.getInstance().getEncodedMeetingKey(resourceId);
	   // Wait up to about 12.5 seconds for the meeting key to become available
	   if (encodedMeetingKey == null){
		 // Polls 25 times, stopping as soon as the key appears, because the agent may still be
		 // registering the meeting after validateRdsService returned.
		 for (int i = 0 ; i <= 24; i++){
		   	Thread.sleep(500);
		   encodedMeetingKey = RDSUtil.getInstance().getEncodedMeetingKey(resourceId);
			if (encodedMeetingKey != null){
		      out.log(Level.INFO, sourceMethod+" Inside loop : Now getMeetingKey is not null "+encodedMeetingKey);
			  break;
		    }
		  }
		}
		// Stamps the cached meeting with the current time only when a key was found.
		if(encodedMeetingKey != null){
		  Long currentTime = System.currentTimeMillis();
		  ServiceUtil.getInstance().updateMeetingDOInCache(resourceId, currentTime, null);
		}	

        // The generated client ID is registered as a viewer on the gateway session for this
        // meeting's original key, so that session must already exist.
        String clientId = KeyGenerator.generateClientId(ToolConstants.ToolID.RDS);
		if(clientId != null){
		  connectionProps.put("clientId", clientId);
		  String meetingKey = RDSUtil.getInstance().getOriginalMeetingKey(resourceId);
		  RDSSession rdsSession = (RDSSession)GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS,meetingKey);
		  rdsSession.addGeneratedViewerId(Long.valueOf(clientId));
		}

		String gatewaySecurePort = ((Integer)connDetailsHash.get("GATEWAY_SSL_PORT")).toString();
		String gatewayNonSecurePort = ((Integer)connDetailsHash.get("GATEWAY_NONSSL_PORT")).toString();

		String wsSecurePort = ((Integer)connDetailsHash.get("WS_SSL_PORT")).toString();
		String wsNonSecurePort = ((Integer)connDetailsHash.get("WS_NONSSL_PORT")).toString();

		String serverLogLevel = SyMUtil.getCurrentLogLevel();

		if(encodedMeetingKey != null){
			//< Return the meeting key to the browser
			//	to join the conference.
			connectionProps.put("meetingKey",encodedMeetingKey);
			connectionProps.put("connStatus","true");
			connectionProps.put("connErrMessg","");
			RDSTerminationHandler.notifyIsAliveThread();
		} 
		else{
		    // Meeting Key is null, lets send the connection status as
			// false so that the browser can handlle accordingly
			out.log(Level.WARNING, sourceMethod + " --> Meeting key is null !!");
			connectionProps.put("meetingKey","");
			connectionProps.put("connStatus","false");
			connectionProps.put("connErrMessg","Connection could not be established !!");      
		}    

		// The connection ID was cached by validateRdsService under this resource ID.
		String connectionID = RDSUtil.getInstance().getRDSConnectionIdFromCache(resourceId);
		connectionProps.put("connectionID", connectionID );
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if (isMSP){
			connectionProps.put("isMSP","true");
	    }
        else{
			connectionProps.put("isMSP","false");
	    }
         
		connectionProps.put("viewerType",viewerType);
		connectionProps.put("computerName", computerName);
		connectionProps.put("ipAddress", ipAddress);
		connectionProps.put("serverName",serverName);
		connectionProps.put("webserverport",webserverPort);
		connectionProps.put("serverPort", serverPort);
		connectionProps.put("serverPortStatus", gatewayStatusStr);
		connectionProps.put("ftpPort", ftpPort);
		connectionProps.put("useSSL",useSSL);
		connectionProps.put("useTCP",useTCP);
		connectionProps.put("email", emailId);
		connectionProps.put("viewerRole","Viewer"); 
		connectionProps.put("viewOnlyMode", viewOnlyMode);
		connectionProps.put("showQuickLaunch", showQuickLaunch);
		connectionProps.put("isHideCursor",isHideCursor);
		connectionProps.put("isDefaultBlankScreen", isDefaultBlankScreen);
		connectionProps.put("isDefaultBlockInput", isDefaultBlockInput);
		new ComputerDetails(resourceId);
		String osName = this.getOSNameForResourceID(resourceId);
		// Platform 3 always reports "Linux", whatever OS name is stored for the computer.
		if(osPlatform == 3){
			connectionProps.put("osName", "Linux");
		}else{
			connectionProps.put("osName", osName);
		}
		connectionProps.put("osPlatform", osPlatform.toString());
		Locale dc_Locale = I18NUtil.getUserLocaleFromSession();
		if(dc_Locale != null){
			connectionProps.put("dc_locale_lang", dc_Locale.getLanguage());
	    	connectionProps.put("dc_locale_country", dc_Locale.getCountry().toUpperCase());
		}
		// If the technician has never set the multi-monitor message parameter, it defaults to
		// "true" (show).
		String showMultiMonitorMsg = ToolsCommonUtil.getInstance().getToolsTechParamValue(technicianID,"SHOW_MM_MESSAGE");
		if(showMultiMonitorMsg == null){
			showMultiMonitorMsg = "true";
		}
		
		connectionProps.put("showMultiMonitorMsg",showMultiMonitorMsg);
		// Adds the customer's file transfer tuning keys. A failure there is only logged, so those
		// keys may be missing from the props.
		getFileTransferSettings(connectionProps, customerId);
		out.log(Level.INFO, sourceMethod+" --> Connection props.."+","+connectionProps);
		if(isAlreadyConnectTech != null){
	 		connectionProps.put("isAlreadyConnectTech",isAlreadyConnectTech);
		}

		String viewerSecurePort;
		int viewerSecurePortStatus;
		String viewerNonSecurePort;
		int viewerNonSecurePortStatus;
		// With the my-computer gateway, the viewer uses the WebSocket ports and their status.
		// Otherwise it uses the gateway ports.
		if(RDSUtil.getInstance().isMyComputerGatewayEnabled()){
			viewerSecurePort = wsSecurePort;
			viewerSecurePortStatus = RDSUtil.getInstance().getSecureWSPortStatus();
			viewerNonSecurePort = wsNonSecurePort;
			viewerNonSecurePortStatus = RDSUtil.getInstance().getNonSecureWSPortStatus();
			connectionProps.put("useMyComputerGateway","true");
		}else{
			viewerSecurePort = gatewaySecurePort;
			viewerSecurePortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
			viewerNonSecurePort = gatewayNonSecurePort;
			viewerNonSecurePortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
			connectionProps.put("useMyComputerGateway","false");
		}
		// The relay IP is the one set during validateRdsService. The TURN port status is also
		// saved on the meeting's RDSSession.
		if(RDSUtil.getInstance().isRtcEnabled()){
			connectionProps.put("isRtcEnabled", "true");
			String relayIp = RTCTurnServerManager.getInstance().getRelayIpAddress();
			if(relayIp != null){
				connectionProps.put("relayIp",relayIp);
			}
			int turnPortStatus = RTCTurnServerManager.getInstance().getTurnPortStatus();
			String originalMeetingKey = RDSUtil.getInstance().getOriginalMeetingKey(resourceId);
			RDSSession rdsSession = (RDSSession)GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS,originalMeetingKey);
			rdsSession.setTurnPortStatus(turnPortStatus);
			connectionProps.put("turnPortStatus",String.valueOf(turnPortStatus));
		}else{
			connectionProps.put("isRtcEnabled", "false");
		}
		connectionProps.put("wsSecurePort",viewerSecurePort);
		connectionProps.put("wsSecurePortStatus",RDSUtil.getInstance().getGatewayPortStatusString(viewerSecurePortStatus));
		connectionProps.put("wsNonSecurePort",viewerNonSecurePort);
		connectionProps.put("wsNonSecurePortStatus",RDSUtil.getInstance().getGatewayPortStatusString(viewerNonSecurePortStatus));
		connectionProps.put("clientIp", clientIp);
		connectionProps.put("serverLogLevel",serverLogLevel);
		out.log(Level.INFO, sourceMethod+" ################### Create RDS Connection Ends #################");
		return connectionProps;
	   }
	   catch (Exception exp){
		throw exp;
	   }   
   }
   
   /**
    * Reports whether another user already shares the resource and also initialises chat for the
    * requesting technician. A missing resourceId leaves the ID at 0 and the name and domain empty.
    */
   public Properties getIsConnAlreadySharedStatus(Map<String, Object> sharedStatusMap) throws Exception{
	   String sourceMethod = "RDSConnectionHandler::getIsConnAlreadySharedStatus";
       Properties connectionProps = new Properties();
	   long resourceId = 0l;
	   String computerName = "";
	   String domainName = "";
	   Long customerId = (Long) sharedStatusMap.get("customerId");
	   String resourceIdStr = (String)sharedStatusMap.get("resourceId");
	   String userName = (String) sharedStatusMap.get("userName");
	   Long userId = (Long) sharedStatusMap.get("userId");
	   String techSessionId = (String) sharedStatusMap.get("techSessionId");
	   try{
		 if(resourceIdStr !=null){
	       resourceId = Long.parseLong(resourceIdStr);
		   HashMap resMap = RDSUtil.getInstance().getResourceMap(resourceId);
		   computerName = (String)resMap.get("computerName");
		   domainName = (String)resMap.get("domainName");
		 }

		 // Here the IP comes from the stored record, not from a DNS lookup as in
		 // validateRdsService.
		 String ipAddress = RDSUtil.getInstance().getIpAddressFromDO(resourceId);
		 out.log(Level.FINE, sourceMethod+" ->  IP :"+ipAddress);
		 out.log(Level.FINE,sourceMethod+" ->  userName : "+userName+" , computer/ip : "+computerName+" / "+ipAddress+" domain : "+domainName+" customerId : "+customerId);

		 boolean isAlreadyShared=ServiceUtil.getInstance().checkRDSStatus(domainName, computerName, ipAddress, userId, customerId);
		 out.log(Level.FINE, sourceMethod+" -> isAlreadyShared : "+isAlreadyShared);
		 Long alreadySharedUserID = ServiceUtil.getInstance().getCurrentRDSessionUserID(resourceId);
		 String alreadySharedUser = RDSUtil.getInstance().getUserName(alreadySharedUserID);
		 connectionProps.put("currentUser",userName);

		 out.log(Level.FINE, sourceMethod+ " -> already shared userID - "+alreadySharedUserID+" and Name - "+alreadySharedUser);
		 // A shared state with no resolvable user name is reported as not shared, with "NA" as the
		 // user.
		 if (!isAlreadyShared || alreadySharedUser==null)
		 {
			connectionProps.put("isAlreadyShared","false");
			connectionProps.put("alreadySharedUser","NA");
		 }
		 else
		 {
			connectionProps.put("isAlreadyShared","true");
			connectionProps.put("alreadySharedUser",alreadySharedUser);
		 }

		// Chat props are merged into the response, and the chat start-up runs even when the
		// resource is already shared.
		connectionProps = RDSChatHandler.getInstance().setRDSPropsForRDSChat(connectionProps,userId,techSessionId);
		// Update chat initializer
		RDSChatHandler.getInstance().chatStartUpHandler(resourceId, techSessionId);

		out.log(Level.INFO,sourceMethod+ " -> is Already Shared - "+isAlreadyShared);
		out.log(Level.INFO, "-> ConnectionProps - "+connectionProps);
        out.log(Level.FINEST,sourceMethod+" -> Method ends  here..");    
		return connectionProps;
	  }
	  catch (Exception exp){
		throw exp;
	  }
   }

   /**
    * Returns operation "disConnect" with operationStatus "true" only when disConnectRDS returns
    * true. Exceptions from it are logged and leave the status "false".
    */
   public Properties disConnect(String resourceIdStr, Long userId, String msiVersionFailure){
	   String sourceMethod = "RDSConnectionHandler::disConnect";
	   out.log(Level.INFO, sourceMethod+" ################## Disconnect from console starts #################");
	   Properties props = new Properties();
	   props.put("operation","disConnect");
	   props.put("operationStatus", "false");
	   long resourceId = 0l;
       // The parse runs before the try block, so a non-numeric ID throws to the caller instead of
       // returning props.
       if(resourceIdStr !=null){
		 resourceId = Long.parseLong(resourceIdStr);
	   } 
	   // Flags the gateway session as an MSI version error only for the exact text "true" (case
	   // ignored) and a non-zero resource.
	   if(msiVersionFailure != null && Boolean.parseBoolean(msiVersionFailure) && resourceId != 0L){
		RDSUtil.getInstance().updateWsSessionTrackingStatusForResId(resourceId,RDSSession.WsSessionStatus.MSI_VERSION_ERROR);
	   }

	   try{
		 Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		 boolean operationStatus = false;
		 operationStatus = disConnectRDS(resourceId, userId, customerId);
		 if(operationStatus){
		   props.put("operationStatus", "true");
		 }
		 out.log(Level.INFO, sourceMethod+" - disconnecting from resourceID : "+resourceId+", userID : "+userId);
		 out.log(Level.INFO, sourceMethod+" - disconnect operation status : "+operationStatus);
       }
	   catch (Exception ex){
		 out.log(Level.SEVERE, sourceMethod+" - Exception while disconnecting RDS", ex);
	     return props;
	   }
	   out.log(Level.INFO, sourceMethod+" ############## Disconnect from console ends ###############");
	   return props;
    }
	
	/**
	 * Ends a session from the console: records a disconnect event, writes the meeting status,
	 * clears the cached connection ID, sends STOPMEET to the agent and drops the cached meeting. A
	 * WAN resource is marked YET_TO_STOP and left for WAN handling. A LAN resource is marked
	 * STOPPED and its service stopped directly.
	 */
	public boolean disConnectRDS(Long resourceID, Long userID,Long customerId)throws SyMException{
		String sourceMethod = "RemoteDesktopAction::disConnectRDS";
		out.log(Level.FINEST, sourceMethod+" --> disconnecting for resourceID : "+resourceID);
		String userName = RDSUtil.getInstance().getUserName(userID);
		out.log(Level.FINEST, sourceMethod+" --> current user logged in  userID : "+userID+" and Name - "+userName);
		String computerName = "";
		String domainName = "";
		String eventRemarks = "";
		Object eventRemarksArgs = null;
		boolean isWANResource = false;
		HashMap resMap = new HashMap();
		resMap = RDSUtil.getInstance().getResourceMap(resourceID);
		HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);
		int promptUser = (Integer)settingsHash.get("IS_PROMPT_ENABLED");
		String promptStatus = Integer.toString(promptUser);
		computerName = (String)resMap.get("computerName");
		domainName = (String)resMap.get("domainName");
		// Cast and unboxed, so the resource map must contain isWanResource here.
		isWANResource = (Boolean)resMap.get("isWanResource");
		resMap.put("promptStatus",promptStatus);
		Properties rcProp = new Properties();
		rcProp.put("RESOURCE_ID", resourceID);
		rcProp.put("CUSTOMER_ID", customerId);
		rcProp.put("COMPUTER_NAME", computerName);
		rcProp.put("DOMAIN_NETBIOS_NAME", domainName);
		rcProp.put("LOGIN_ID", userID);
		
		boolean status = false;
		try{
			// The remark arguments are "userName@@@time", and the DISCONNECTED_BY message is built
			// from them.
			String time = RDSUtil.getInstance().getCurrentTime();
			String remarks = "dc.tools.rds.DISCONNECTED_BY";
            eventRemarks = "desktopcentral.webclient.tools.remotecontrol.connection_discon_eventlog";
            eventRemarksArgs = computerName +"@@@"+ userName;
			Object remarksArgs = userName + "@@@" + time;
			rcProp.put("REMARKS", remarks);
			rcProp.put("REMARKS_ARGS", remarksArgs);
			
			DCEventLogUtil.getInstance().addEventforRDS(EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, eventRemarks, eventRemarksArgs, true,customerId);
			// A WAN computer cannot be stopped directly, so the request is queued through WAN
			// handling and the status stays YET_TO_STOP until then.
			if (isWANResource){
				 out.log(Level.INFO, sourceMethod+" -> "+userName+" initiated disconnected at "+time+" for Wan computer - "+computerName);
				 rcProp.put("MEETING_STATUS", RDSUtil.YET_TO_STOP);
				 RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
				 RDSUtil.getInstance().clearConnectionIdFromCache(resourceID);
				 RDSUtil.getInstance().sendAgentMessage(resourceID,"STOPMEET");				 
				 WANHandler.getInstance().doWANHandlingForDCOperation(customerId, resourceID, WANHandler.REMOTE_DESKTOP_SHARING, null, userID);
        	}
        	else{	
				 // A LAN computer is marked STOPPED right away. The service stop result is only
				 // logged, so its failure still returns true.
				 rcProp.put("MEETING_STATUS", RDSUtil.STOPPED);
				 RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
				 RDSUtil.getInstance().clearConnectionIdFromCache(resourceID);
				 RDSUtil.getInstance().sendAgentMessage(resourceID,"STOPMEET");				 
				 boolean successOrnot = ServiceUtil.getInstance().stopRDSService(resourceID, domainName, computerName);
				 
				 if (!successOrnot){
					out.log(Level.WARNING, sourceMethod+" -> Failed to stop the remote desktop sharing service on remote machine "+computerName);
				 }
        	}
			// Reached only when every step above succeeded; it is the single place status becomes
			// true.
			ServiceUtil.getInstance().deleteRCMeetingsForResFromCache(resourceID);
			status = true;
        }
	    catch (Exception ex){
			out.log(Level.WARNING, sourceMethod+" -> Exception while disconnecting for given computerName : "+computerName+", domainName : "+domainName, ex);
			rcProp.put("MEETING_STATUS", RDSUtil.FAILED);
			// Wraps the exception message in i18n tags before parsing. When the parse gives no
			// argument element, the arguments default to "NO_I18N".
			String[] remarks = I18NUtil.parseI18NString("[i18n]"+ex.getMessage()+"[/i18n]"); 
			String remarksArgs = "NO_I18N";
			if (remarks.length > 1){
			 remarksArgs = remarks[1];
			}
			rcProp.put("REMARKS", remarks[0]);
			rcProp.put("REMARKS_ARGS", remarksArgs);
			RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
			// After the FAILED row is written, the error is rethrown as SyMException 1002, which
			// skips the chat stop below.
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		out.log(Level.FINEST, sourceMethod+" --> operation status : "+status);
		// The chat viewer key combines resource and user. For example, resource 101 and user 5
		// give "101:DC:5".
		String resourceTechId = String.valueOf(resourceID)+":DC:"+String.valueOf(userID);
		RDSChatHandler.getInstance().rdsChatViewerStop(resourceTechId);
		return status;
	}

	/**
	 * Resolves a host name to its address text. An unknown name throws UnknownHostException to the
	 * caller.
	 */
	private String getIP(String computerName) throws UnknownHostException{
		String ip= "";
		ip=InetAddress.getByName(computerName).getHostAddress();
		return ip;
	}

	/**
	 * Tries InetAddress.isReachable with a 7000 ms timeout and falls back to Ping.ping only when
	 * that reports false.
	 */
	public boolean getMachineStatus(String computer) throws UnknownHostException, IOException {
	    String sourceMethod = "RDSConnectionHandler::getMachineStatus";
		boolean mStatus=InetAddress.getByName(computer).isReachable(7000);
		if (mStatus==false)
		{
		    mStatus = Ping.ping(computer);
			out.log(Level.INFO, "RUNCMD ping done");
		}
		out.log(Level.INFO, sourceMethod+" -> Finding whether the machine "+computer+" up/down. Status:"+mStatus);
		return mStatus;
	}
	
	/**
	 * Does a reverse lookup and shortens the result with getActualName. For example,
	 * "host1.corp.local" becomes "HOST1".
	 */
	public String getComputerName(String ip) throws UnknownHostException{
		String computerName = "";
		computerName = InetAddress.getByName(ip).getHostName();
		computerName = getActualName(computerName);
		return computerName;
	}

	/**
	 * Splits the name on dots into at most ten slots and keeps only the first part in upper case.
	 * A name without dots is returned as it is, in upper case.
	 */
	private String getActualName(String computerName) {
		StringTokenizer strTok = new StringTokenizer(computerName, ".");
		String[] computerFullName = new String[10];
		int j = 0;
		while (strTok.hasMoreTokens()) {
			computerFullName[j] = strTok.nextToken();
			j++;
		}
		if (computerFullName != null) {
			for (int i = 0; i < computerFullName.length; i++) {
				computerName = computerFullName[0].toUpperCase();
			}
		}
		return computerName;
	}
	
	/**
	 * Copies the customer's file transfer settings into the props as strings.
	 */
	private void getFileTransferSettings(Properties connectionProps,Long customerId) {
		String sourceMethod = "RDSConnectionHandler::getConnection:::getFileTransferSettings";
		out.log(Level.FINE, sourceMethod+" -------- Method starts Here --------");
		try {
			// Matches on the customer ID, and the same criteria then picks the row from the
			// fetched data object.
			Criteria criteria = new Criteria(new Column("FileTransferSettings","CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("FileTransferSettings",criteria);
			Row row = dataObject.getRow("FileTransferSettings",criteria);
			connectionProps.put("lanNumberofThreads",row.get("LAN_NUMBER_OF_THREADS").toString());
			connectionProps.put("wanNumberofThreads",row.get("WAN_NUMBER_OF_THREADS").toString());
			connectionProps.put("isCompressionEnabled",row.get("IS_COMPRESSION_ENABLED").toString());
			connectionProps.put("lanCompressionType", row.get("LAN_COMPRESSION_TYPE").toString());
			connectionProps.put("wanCompressionType",row.get("WAN_COMPRESSION_TYPE").toString());
			connectionProps.put("isChecksumEnabled",row.get("IS_CHECKSUM_ENABLED").toString());
			connectionProps.put("lanTypeChunkSize",row.get("LAN_TYPE_CHUNKSIZE").toString());
			connectionProps.put("wanTypeChunkSize",row.get("WAN_TYPE_CHUNKSIZE").toString());
		} 
		catch (Exception ex) {
			// Any failure, including a missing row or a missing value, is only logged, and the
			// keys not yet added stay absent.
			out.log(Level.WARNING, sourceMethod+" -> Exception occurs on writing file transfer settings data to properties",ex);
		}
		out.log(Level.FINE, sourceMethod+" --------- Method Ends Here ---------  ");
	}

	/**
	 * Looks up the account for a login through the login-account query. It returns null when no
	 * row matches or when a DataAccessException is logged.
	 */
	public Long getAccountIdForLoginId(Long loginId){
		String sourceMethod = "RDSConnectionHandler::getAccountIdForLoginId";
		Long accountId =null;
		try {
			SelectQuery selectQuery = DCCoreUserHandler.getLoginAccountQuery();
    	    Criteria criteria = new Criteria(new Column("AaaLogin","LOGIN_ID"), loginId, QueryConstants.EQUAL);
    		selectQuery.setCriteria(criteria);

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    		Row accountRow = null;
        	if(!dataObject.isEmpty()){
				accountRow = dataObject.getRow("AaaAccount");
        		accountId = (Long) accountRow.get("ACCOUNT_ID");
        	}
		}
		catch (DataAccessException ex) {
			out.log(Level.SEVERE, sourceMethod+" - Exception while getting account ID for login ID", ex);
		}
		return accountId;
	}
	
	/**
	 * Returns the Computer row's OS_NAME for the resource. It falls back to "Windows" when no row
	 * exists or the query throws.
	 */
	public String getOSNameForResourceID(Long resourceID)
	{
		String osName = "Windows";
		
		try
		{
			Criteria cOSPlatform = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceID,QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("Computer", cOSPlatform);
			if (!dataObject.isEmpty())
			{
				Row row = dataObject.getFirstRow("Computer");
				osName = ((String) row.get("OS_NAME"));
			}
		}catch(Exception ex)
		{
			out.log(Level.WARNING, "Exception in getting getOSNameForResourceID details", ex);
		}
		
		return osName;
	}

}
