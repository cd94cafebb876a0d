/*
 * Keeps the server-side state and database helpers for remote desktop sessions. It covers the
 * RCOnGoingMeetings rows that track a computer's connection status, the per-customer remote
 * control settings tables, and the gateway and file-transfer port configuration. A lazily created
 * singleton reads web-server settings and writes default ports into RCConnectionDetails when it is
 * first built. Agent, timer and restart updates reach updateRCOngoingMeetings as Properties; it
 * writes the row, mirrors selected statuses into a service cache and bumps a cached version
 * counter that pollers compare through isAnyChangeInStatusList. Other cache maps hold per-resource
 * connection details and the last agent contact times, and the clearTimedOut methods prune them,
 * while port states live in static fields mirrored to SyM parameters for the restart checks.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.mycomputer.gateway.Gateway;
import com.adventnet.mycomputer.gateway.Session;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.toolsgateway.rds.RDSGatewayUtil;
import com.adventnet.sym.server.toolsgateway.rds.RDSSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.server.websockets.TCPServerEndpoint;
import com.zoho.meeting.filetransfer.FileTransfer;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RDSUtil implements SdpRequestConstants {

  /**
   * Singleton created by the first getInstance call; building it reads settings files and writes
   * port defaults to the database, so that first call has side effects beyond object creation.
   */
  private static RDSUtil rdsUtil = null;
  private static Logger logger = Logger.getLogger("RDSLogger");
  private static Boolean isGWPortAlreadyInUse = null;

  public static final String RDS_METRACK_CLASSNAME = "com.adventnet.sym.server.medc.MEDCTrackerRDSImpl";

  // Gateway Port State Fields 
  public static final int YET_TO_DETERMINE        = 0;
  /**
   * Gateway port states, persisted as text in SyM parameters. The restart checks compare them by
   * order (for example status >= GW_PORT_BLOCKED, or <= GW_PORT_IN_USE), so the numeric order 0 to
   * 3 must be kept when adding states.
   */
  public static final int GW_PORT_IN_USE          = 1;
  public static final int GW_PORT_BLOCKED         = 2;
  public static final int GW_PORT_FINE            = 3;

  /**
   * In-process copies of the port states. The gateway getters fall back to the SyM parameters
   * while their field is YET_TO_DETERMINE; the WS getters return the field as it is.
   */
  protected static       int gwSecurePortStatus     = YET_TO_DETERMINE; 
  protected static       int gwNonSecurePortStatus  = YET_TO_DETERMINE; 
  protected static       int wsSecurePortStatus     = YET_TO_DETERMINE; 
  protected static       int wsNonSecurePortStatus  = YET_TO_DETERMINE; 
  private static final   int GATEWAY_REINITIALIZE   = 1;
  private static final   int GATEWAY_PORT_CHANGE    = 2;

 // Meeting Status (Scanner Side)
  public static final int YET_TO_START                    = 0;
  /**
   * Meeting status codes stored in RCOnGoingMeetings.MEETING_STATUS. getRemarkStatusMap and
   * getEventLogRemarks turn them into i18n remark keys, and updateRCOngoingMeetings decides per
   * code whether the meeting stays in the service cache.
   */
  public static final int STARTED                         = 1;
  public static final int FAILED                          = 2; 
  public static final int USER_DENIED_ACCESS              = 3;
  public static final int PROMPT_TIMED_OUT                = 4; 
  public static final int YET_TO_STOP                     = 5;
  public static final int STOPPED                         = 6;
  public static final int NOT_YET_INITIATED               = 7;
  public static final int RDP_RUNNING                     = 8;
  public static final int RDS_PORT_NOT_REACHABLE_FROM_AGENT     = 9;
  public static final int RDS_REC_ERROR                   = 10;
  public static final int DISCONNECTED_IDLE_SES_TIMEOUT   = 11;
  public static final int NEED_REBOOT                     = 12;
  public static final int CONNECTION_FAILED               = 15;
  public static final int JAVA_NOT_INSTALLED              = 16;
  public static final int IP_MISMATCH                     = 100;
  public static final int PROMPT_ENABLED                  = 1;
  public static final int PROMPT_DISABLED                 = 0;
  /**
   * Not a meeting status: this is the error code written to RCConnectionError when a meeting
   * reports RDS_PORT_NOT_REACHABLE_FROM_AGENT, and getRdsStatusForResourceId joins it to a KB URL.
   */
  public static final int RDS_PORT_NOT_REACHABLE_FROM_AGENT_KB = 3010;
  public static final int LINUX_GUI_ERROR                 = 300;
  public static final int MAC_PERMISSION_ERROR            = 17;

  //paths
  public static final String RDS_SETTINGS_CONF_FILE        = "conf" + File.separator +"rdssettings.conf";
  /**
   * Paths relative to the server.home directory; getRCConnectionPropsFromConf resolves them
   * against its canonical path.
   */
  public static final String WEB_SETTINGS_CONF_FILE        = "conf" + File.separator +"websettings.conf";
  public static final String RDS_SCRREC_FOLDER             = "rds" + File.separator + "scr-rec";
  public static final String RDS_SCRREC_TEMP_FOLDER        = RDS_SCRREC_FOLDER + File.separator + "temp";
  
  //Properties file
  public static final String WS_PORT_NAME                  = "ws.port";
  /**
   * Keys read in updateDefaultRDSPort: wss.port and ws.port from websettings.conf supply the
   * gateway ports, and the ft.default keys from rdssettings.conf supply the file-transfer
   * defaults.
   */
  public static final String WSS_PORT_NAME                 = "wss.port";
  public static final String RDS_DEFAULT_SSL_PORT_NAME     = "rds.default.https.port";
  public static final String RDS_DEFAULT_NON_SSL_PORT_NAME = "rds.default.http.port";

  public static final String WS_DEFAULT_SSL_PORT     = "ws.default.https.port";
  public static final String WS_DEFAULT_NON_SSL_PORT    = "ws.default.http.port";

  public static final String FT_DEFAULT_SSL_PORT_NAME     = "ft.default.https.port";
  public static final String FT_DEFAULT_NON_SSL_PORT_NAME = "ft.default.http.port";
  


  /**
   * Column names in RCConnectionDetails that double as keys in the Properties passed to
   * updateRCConnectionDetails and in the maps built by getRCConnectionDetailsHash and
   * getRDSPortDetails.
   */
  public static final String USE_SSL                       = "USE_SSL";
  
  
  public static final String GATEWAY_SSL_PORT             = "GATEWAY_SSL_PORT";
  public static final String GATEWAY_NONSSL_PORT          = "GATEWAY_NONSSL_PORT"; 

  public static final String FT_SSL_PORT                  = "FT_SSL_PORT";
  public static final String FT_NONSSL_PORT               = "FT_NONSSL_PORT"; 
  
  /**
   * Integer flag column; a stored value of 1 turns on isTcpEnabled while the singleton is built.
   */
  private static final String IS_TCP_ENABLED              = "IS_TCP_ENABLED";
  public static final String TCP_SSL_PORT                   = "TCP_SSL_PORT";
  public static final String TCP_NONSSL_PORT                = "TCP_NONSSL_PORT";
  
  public static final String WS_SSL_PORT                  = "WS_SSL_PORT";
  public static final String WS_NONSSL_PORT               = "WS_NONSSL_PORT"; 

  

  public static final String USE_OLD_GATEWAY              = "USE_OLD_GATEWAY";

  // OS status
  public static final int LINUX = 3;
  public static final int MAC = 2;
  public static final int WINDOWS_OS = 1;

  public static final String STATUS = "STOPMEET";

  public static final String RDS_LOGON_USER_STATUS    = "RdsLoggedOnUserStatus";
  public static final String RDS_MEETING_STATUS       = "RdsMeetingStatus";

  /**
   * Endpoint stopped by stopGateway(int, int); it is fetched once, when the singleton is
   * constructed.
   */
  private TCPServerEndpoint tcpServer = TCPServerEndpoint.getInstance();
 
  
  /**
   * Set to true in updateDefaultRDSPort when IS_TCP_ENABLED is 1; nothing in this class sets it
   * back to false.
   */
  protected boolean isTcpEnabled = false;
  /**
   * Static flags set from the web server settings by the constructor. They are only ever moved
   * from false to true, so a later false value in the file has no effect in the running process.
   */
  private static boolean isRtcEnabled = false;
  protected static boolean disableFTPort = false;
  /**
   * SyM parameter read by isServerRestarted.
   */
  protected static final String SERVER_RESTARTED = "DC_SERVER_RESTARTED";
  protected static String serverHome = System.getProperty("server.home");
  
  private static final String TOMCAT_IS_WS_GATEWAY_ENABLED = "IsWSGatewayEnabled";
  
  /**
   * Statuses reported around an agent reboot. updateRCOngoingMeetings keeps both in the meeting
   * cache and, when REBOOT_RECONNECT is followed by STARTED, keeps the earlier remark text.
   */
  public static final int REBOOT_INIT         = 20;
  public static final int REBOOT_RECONNECT   = 22;
  
	public static final String REBOOT_INITIATED 	= "REBOOT INIT";
	public static final String MM_MESSAGE      = "SHOW_MM_MESSAGE";
	public static final String USER_CONFIRMATION_DYN_VAR		= "$user_name$";

  /**
   * Key in the web server settings read by the constructor.
   */
  public static final String IS_RTC_ENABLED                     = "IsRTCEnabled";
 public static final String DISABLE_FT_PORT = "DisableFTPort";
  /**
   * Keys of the per-resource value map stored in the RC_CONNECTION_DETAILS cache; the spelling
   * CONNCTION_ID is the stored key, so writers and readers must use this constant.
   */
  public static final String CONNCTION_ID  = "CONNCTION_ID";
  public static final String SDP_TICKET_ID  = "SDP_TICKET_ID";

  public static final String REMARKS  = "REMARKS";

  /**
   * Reads IsRTCEnabled (exact "true") and DisableFTPort (case-insensitive "true") from the web
   * server settings, then writes default ports to the database. A failure while reading the
   * settings is logged, and construction still goes on to the port update, so the flags keep their
   * earlier values.
   */
  public RDSUtil(){
  try{
    Properties wsSettingsProps = WebServerUtil.getWSSettingsProps();
    
    String strIsRtcEnabled = wsSettingsProps.getProperty(IS_RTC_ENABLED);
    if(strIsRtcEnabled != null && "true".equals(strIsRtcEnabled)){
        isRtcEnabled = true;
    }

    String disableFTPortStr = wsSettingsProps.getProperty(DISABLE_FT_PORT);
    if(disableFTPortStr != null && "true".equalsIgnoreCase(disableFTPortStr)){
        disableFTPort = true;
    }
   }catch(Exception ex){
    logger.log(Level.SEVERE, "RDSUtil: Exception while reading value from wsSettings Conf file... Starting with MyComputerGateway");
   }
   updateDefaultRDSPort();
  }

  /**
   * Lazily creates the singleton on the first call; later calls return that same object.
   */
  public static RDSUtil getInstance() {
    if(rdsUtil == null) {
      rdsUtil = new RDSUtil();
    }
    return rdsUtil;
  }
  
  /**
   * Returns false, so the branches in this class that use Session or Gateway are skipped and the
   * GatewaySessionManager and websocket paths run instead.
   */
  public boolean isMyComputerGatewayEnabled(){
    return false;
  }

  public boolean isRtcEnabled()
  {
    return isRtcEnabled;
  }
  
  public boolean isFileTransferDisabled()
  {
    return disableFTPort;
  }
  
  /**
   * Builds a partial Properties of ports and hands it to updateRCConnectionDetails, which writes
   * only the keys present. Gateway SSL and non-SSL ports come from wss.port and ws.port in
   * websettings.conf whenever they are set, overriding the table. File-transfer ports are filled
   * from the rdssettings.conf defaults only when the stored value is null or -1. Any failure,
   * including a missing conf file, is logged and does not stop construction.
   */
  private void updateDefaultRDSPort(){
      try {
          Properties rcConnectionProps = new Properties();
          
          Properties propsFromRdsSettings = getRCConnectionPropsFromConf(RDS_SETTINGS_CONF_FILE);
          Properties propsFromWebSettings = getRCConnectionPropsFromConf(WEB_SETTINGS_CONF_FILE);
         
          // Current row as a column map; of its values only the FT ports and the TCP flag are used
          // below.
          HashMap connDetailsMap = getRCConnectionDetailsHash();

          Integer gwSslPort = (Integer)connDetailsMap.get(GATEWAY_SSL_PORT);
          Integer gwNonSslPort = (Integer)connDetailsMap.get(GATEWAY_NONSSL_PORT);
          Integer wsSslPort = (Integer)connDetailsMap.get(WS_SSL_PORT);
          Integer wsNonSslPort = (Integer)connDetailsMap.get(WS_NONSSL_PORT);
          Integer ftSslPort = (Integer)connDetailsMap.get(FT_SSL_PORT);
          Integer ftNonSslPort = (Integer)connDetailsMap.get(FT_NONSSL_PORT);
          Integer tcpFlag   = (Integer)connDetailsMap.get(IS_TCP_ENABLED);
          
          logger.log(Level.INFO, "updateDefaultRDSPort - useMyComputerGateway flag not Set ... Proceeding with Tomcat WebSocket Gateway");
          // The null check comes before the comparison because tcpFlag == 1 unboxes, and an absent
          // column would otherwise throw a NullPointerException.
          if(tcpFlag != null && tcpFlag == 1)
          {
              isTcpEnabled = true;
          }
          
          String rdsSslPort = propsFromWebSettings.getProperty(WSS_PORT_NAME);
          if(rdsSslPort != null)
          {
              // new Integer throws NumberFormatException for non-numeric text. The outer catch
              // logs it, and the database write at the end is then skipped.
              rcConnectionProps.put(GATEWAY_SSL_PORT, new Integer(rdsSslPort));
          }
          
          String rdsNonSslPort = propsFromWebSettings.getProperty(WS_PORT_NAME);
          if(rdsNonSslPort != null)
          {
              rcConnectionProps.put(GATEWAY_NONSSL_PORT, new Integer(rdsNonSslPort));
          }
          
          
          // -1 is treated like a missing value. Example: FT_SSL_PORT stored as -1 and
          // ft.default.https.port set to 8443 makes the row's FT_SSL_PORT become 8443, while a
          // stored 9000 is left as it is.
          if(ftSslPort == null || ftSslPort == -1)
          {
              String ftDefaultSslPort = propsFromRdsSettings.getProperty(FT_DEFAULT_SSL_PORT_NAME);
              if(ftDefaultSslPort != null)
              {
                  rcConnectionProps.put(FT_SSL_PORT, new Integer(ftDefaultSslPort));
              }
          }
          if(ftNonSslPort == null || ftNonSslPort == -1)
          {
              String ftDefaultNonSslPort = propsFromRdsSettings.getProperty(FT_DEFAULT_NON_SSL_PORT_NAME);
              if(ftDefaultNonSslPort != null)
              {
                  rcConnectionProps.put(FT_NONSSL_PORT, new Integer(ftDefaultNonSslPort));
              }
          }
          updateRCConnectionDetails(rcConnectionProps);
          logger.log(Level.INFO, "RDSUtil::updateDefaultRDSPort -> New Port details - {0}",  rcConnectionProps);
          logger.log(Level.INFO, "RDSUtil::updateDefaultRDSPort -> Updated default ports");
      } catch (Exception e) {
          logger.log(Level.WARNING, "RDSUtil.updateDefaultRDSPort :: Exception : ", e);
      }
      
  }

    public synchronized void updateOngoingMeetingsRemarks(Long resourceID, String userName) {

        String sourceMethod = "RDSUtil::updateOngoingMeetingsRemarks";
        String tblName = "RCOnGoingMeetings";
        String time = RDSUtil.getInstance().getCurrentTime();
        String remarks = "desktopcentral.webclient.tools.rds.joinedAt";
        String remarksArgs = userName + "@@@" + time;

        logger.log(Level.INFO, sourceMethod + " -> resourceID : " + resourceID);
        logger.log(Level.INFO, sourceMethod + " -> remarks : " + remarks);

        try {
            Criteria crit = new Criteria(Column.getColumn(tblName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);

            DataObject onGoingMeetingsDO = SyMUtil.getPersistence().get(tblName, crit);

            // No row is created here when the resource has no meeting row; the warning is the only
            // effect.
            if (!onGoingMeetingsDO.isEmpty()) {
                Iterator it = onGoingMeetingsDO.getRows(tblName);
                while (it.hasNext()) {
                    Row meetingRow = (Row) it.next();
                    meetingRow.set("REMARKS", remarks);
                    meetingRow.set("REMARKS_ARGS", remarksArgs);
                    onGoingMeetingsDO.updateRow(meetingRow);
                    logger.log(Level.FINE, sourceMethod + " -> Updated row : " + meetingRow);
                }
                SyMUtil.getPersistence().update(onGoingMeetingsDO);
                ToolsCommonUtil.getInstance().setToolsActionStatus(resourceID, 1, System.currentTimeMillis());
                setUpdateVersion();
            } else {
                logger.log(Level.WARNING, sourceMethod + " -> No rows available in the DB to update remarks");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Caught exception while updating OnGoingMeetings table for given resourceid : " + resourceID, ex);
        }

    }
    
    /**
     * Looks up the meeting key for the resource. Because isMyComputerGatewayEnabled returns false,
     * the websocket session for that key is terminated through GatewaySessionManager and the
     * message argument is not used on that path. The other branch parses the key as a long and
     * passes the message to Session.
     */
    public void sendAgentMessage(Long resourceID ,String message) throws Exception{
        String sourceMethod = "RDSUtil::sendAgentMessage";
        Properties rdsConnectionsProp = getRdsConnectionsProp(resourceID);
        String meetingKey = (String) rdsConnectionsProp.get("meetingKey");
        logger.log(Level.FINE, sourceMethod + " -> systemID : " + meetingKey);
        if(!isMyComputerGatewayEnabled())
        {
        	GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.RDS, meetingKey);
        	
        }else{
        	Session.agentMessages(new Long (meetingKey),message);	
        }
    }
    
    /**
     * Deletes RCConnectionError rows for the resource; the table is taken from the criteria's
     * column. Failures are logged, not thrown.
     */
    public void deleteErrorCode(Long resID){
    	try{
    		Column col = new Column("RCConnectionError", "RESOURCE_ID");
    		Criteria criteria = new Criteria(col,resID, QueryConstants.EQUAL);
    		SyMUtil.getPersistence().delete(criteria);
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, "Exception occured while updating scan failed error code for : " + resID, ex);
    	}
    }
    
    /**
     * Upserts the error code for a resource. An existing row is changed in place and saved with
     * update(); otherwise a new row is built, and it is saved with update() when the fetched
     * object holds other rows or with add() when it is empty. Errors are logged and swallowed, so
     * callers cannot tell whether the write happened.
     */
    public void updateErrorCode(Long resID ,int errorCode){
    	try{
    		Column col = new Column("RCConnectionError", "RESOURCE_ID");
    		Criteria criteria = new Criteria(col,resID, QueryConstants.EQUAL);
    		
    		SelectQuery query = new SelectQueryImpl(new Table("RCConnectionError"));
	        query.addSelectColumn(new Column(null,"*"));
	        query.setCriteria(criteria);
	        
	        DataObject dobj = SyMUtil.getPersistence().get(query);
	        if(!dobj.isEmpty()){
	        	Row row = dobj.getRow("RCConnectionError", criteria);
	        	if(row!=null){
	        		   row.set("ERROR_CODE",new Integer(errorCode));
	                   dobj.updateRow(row);
	        	}else{
	        		 row = new Row("RCConnectionError");
	                 row.set("RESOURCE_ID",resID);
	                 
	                 row.set("ERROR_CODE",new Integer(errorCode));
	                 dobj.addRow(row);
	        	}
                SyMUtil.getPersistence().update(dobj);
	        }else{
	        	 Row row = new Row("RCConnectionError");
                 row.set("RESOURCE_ID",resID);
                 
                 row.set("ERROR_CODE",new Integer(errorCode));
                 dobj.addRow(row);
                 SyMUtil.getPersistence().add(dobj);
	        }   
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, "Exception occured while updating scan failed error code for : " + resID, ex);
    	}
    }

    /**
     * Central writer for a resource's RCOnGoingMeetings row, fed by agents, timers and restart
     * handling. Accepted keys are RESOURCE_ID (Long) plus optional COMPUTER_NAME,
     * DOMAIN_NETBIOS_NAME, MEETING_STATUS, IP_ADDRESS, IGNORE_RDP, LOGIN_ID (Long), REMARKS,
     * REMARKS_ARGS, SHADOW_SESSION_FAILED and MEETING_KEY. Absent keys leave their column
     * unchanged, except for the cases noted below. Any exception is wrapped in SyMException 1002,
     * so callers see the failure.
     */
    public synchronized void updateRCOngoingMeetings(Properties prop) throws SyMException {
        String sourceMethod = "RDSUtil::updateRCOngoingMeetings";
        String tblName = "RCOnGoingMeetings";
        logger.log(Level.FINEST, sourceMethod + " prop: " + prop);
        logger.log(Level.INFO, sourceMethod + " -> Update RCOngoingmeetings Table");

        try {
            Long resourceID = (Long) prop.get("RESOURCE_ID");
            String computerName = (String) prop.get("COMPUTER_NAME");
            String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
            // updateDB records whether the row already exists and is updated, or must be inserted
            // with add().
            boolean updateDB = Boolean.TRUE;
            Criteria resCrit = new Criteria(Column.getColumn(tblName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject onGoingMeetingsDO = SyMUtil.getPersistence().get(tblName, resCrit);
            Row meetingRow = onGoingMeetingsDO.getRow(tblName, resCrit);
            // The stored IGNORE_RDP value is captured before any change, so the reset of 100
            // further down can still see it.
            Integer ignoreRDPDB = null;
            if (meetingRow != null) {
                ignoreRDPDB = (Integer) meetingRow.get("IGNORE_RDP");
            }
            if (meetingRow == null) {
                meetingRow = new Row(tblName);
                updateDB = Boolean.FALSE;
            }

            if (resourceID != null) {
                meetingRow.set("RESOURCE_ID", new Long(resourceID));
            }
            // If either name is missing, both are reloaded from the resource map, so a caller
            // passing only one of them gets both replaced.
            if (computerName == null || domainName == null) {
                HashMap resPropMap = SoMUtil.getInstance().getResourceHashMap(resourceID);
                computerName = (String) resPropMap.get("NAME");
                domainName = (String) resPropMap.get("DOMAIN_NETBIOS_NAME");
            }

            //Always set computer name and domain name.
            meetingRow.set("CLIENT_NAME", computerName);
            meetingRow.set("CLIENT_DOMAIN", domainName);

            long currentTime = System.currentTimeMillis();
            // When the caller sends no MEETING_STATUS, this default is not written to the row. It
            // still drives the cache decision at the end, which then removes the resource from the
            // meeting cache.
            Integer meetingStatus = NOT_YET_INITIATED; // Default init value

            // Status before this update, read before it can be overwritten; it is compared further
            // down to keep the remark when a reboot reconnection turns into STARTED.
            int prevMeetingStatus = (Integer) meetingRow.get("MEETING_STATUS");
            if (prop.get("MEETING_STATUS") != null) {
                meetingStatus = (Integer) prop.get("MEETING_STATUS");

                // For STARTED the startup time is stamped. The gateway session lookup inside only
                // logs, and it is skipped while the MyComputer gateway is disabled.
                if (meetingStatus == STARTED) {
                    Properties rdsConnectionsProp = getRdsConnectionsProp(resourceID);
                    String meetingKey = (String) rdsConnectionsProp.get("meetingKey");
                    if (meetingKey != null) {
                        logger.log(Level.INFO, sourceMethod + " -> Retrieving Session obj for : " + computerName + " in : " + domainName);
                        logger.log(Level.INFO, sourceMethod + " -> CREATING SESSION IN GATEWAY FOR MEETING_KEY - " + meetingKey);
                        if (isMyComputerGatewayEnabled()) {
                            Session gatewaySession = Session.getSession(Long.parseLong(meetingKey));
                            if (gatewaySession != null) {
                                logger.log(Level.INFO, sourceMethod + " -> RDSViewerListener initialized for : " + computerName + " in : " + domainName);
                            } else {
                                logger.log(Level.WARNING, sourceMethod + " -> Session obj null . RDSViewerListenerImpl not initialized for : " + computerName + " in : " + domainName);
                            }
                        }
                    }
                    meetingRow.set("MEETING_STARTUP_TIME", currentTime);
                }

                // YET_TO_START marks a new request; MEETING_REQUEST_TIME is the point
                // clearTimedOutConn measures its timeout from.
                if (meetingStatus == YET_TO_START) {
                    meetingRow.set("MEETING_REQUEST_TIME", currentTime);
                }

                // With NIO agents the reported status is stored as it is. Otherwise two late
                // transitions are dropped: STOPPED arriving while the row still says YET_TO_START,
                // and STARTED arriving while it says YET_TO_STOP.
                if (AgentRequestHandler.getInstance().isNIOEnabled()) {
                    meetingRow.set("MEETING_STATUS", new Integer(meetingStatus));
                } else if (((int) meetingRow.get("MEETING_STATUS") == YET_TO_START && meetingStatus == STOPPED) || ((int) meetingRow.get("MEETING_STATUS") == YET_TO_STOP && meetingStatus == STARTED)) {
                    logger.log(Level.WARNING, sourceMethod + " --> Not updating meeting status !! " + "(Workaround when cancel operation is done and agent tries to update start status " + "& when reconnect clicked and agent tries to update stop status - meeting status will not be updated)");
                } else {
                    meetingRow.set("MEETING_STATUS", new Integer(meetingStatus));
                }
            }
            String ipAddress = ((String) prop.get("IP_ADDRESS"));
            if (prop.get("IP_ADDRESS") != null) {
                meetingRow.set("IP_ADDRESS", ipAddress);
            }

            // A supplied IGNORE_RDP is stored. Otherwise a stored 100 is reset to 0 and other
            // stored values are kept. Example: the DB holds 100 and the Properties lack the key,
            // so the row becomes 0.
            int ignoreRDP = 0;
            if (prop.get("IGNORE_RDP") != null) {
                ignoreRDP = (Integer) prop.get("IGNORE_RDP");
                meetingRow.set("IGNORE_RDP", new Integer(ignoreRDP));
            } else if (ignoreRDPDB != null && ignoreRDPDB == 100) {
                meetingRow.set("IGNORE_RDP", new Integer(ignoreRDP));
            }

            // LOGIN_ID must be a Long; any other type fails the cast, and the failure surfaces as
            // a SyMException.
            Long userID = 0L;
            if (prop.get("LOGIN_ID") != null) {
                userID = (Long) prop.get("LOGIN_ID");
                meetingRow.set("LOGIN_ID", userID);
            }

            // Remark precedence: an explicit REMARKS wins and also sets REMARKS_ARGS, to null if
            // that key is absent. Without it, and only when a status is supplied,
            // SHADOW_SESSION_FAILED of 2 sets a fixed remark, and other shadow values leave
            // remarks unchanged. Otherwise the remark comes from getRemarkStatusMap, which yields
            // null for codes it lacks, such as STARTED, and so clears the column.
            String remarks = null;
            if (prop.get("REMARKS") != null) {
                remarks = (String) prop.get("REMARKS");
                meetingRow.set("REMARKS", remarks);
                meetingRow.set("REMARKS_ARGS", prop.get("REMARKS_ARGS"));
            } else if (prop.get("MEETING_STATUS") != null) {

                if (prop.get("SHADOW_SESSION_FAILED") != null) {
                    int shadowSesStatus = Integer.parseInt(prop.get("SHADOW_SESSION_FAILED").toString());
                    if (shadowSesStatus == 2) {
                        remarks = "dc.tools.rds.shadow_sess_terminated";
                        meetingRow.set("REMARKS", remarks);
                    }

                } else {
                    // A reconnection after an agent reboot keeps the previous remark text instead
                    // of the mapped remark for STARTED.
                    if (prevMeetingStatus == REBOOT_RECONNECT && meetingStatus == STARTED) {
                        logger.log(Level.INFO, sourceMethod + " -> Not updating remarks args due to reboot reconnection..!!");
                    } else {
                        HashMap remarkStatusMap = getRemarkStatusMap();
                        remarks = (String) remarkStatusMap.get(meetingStatus);
                        meetingRow.set("REMARKS", remarks);
                    }

                    // STOPPED and REBOOT_RECONNECT store the local time in getCurrentTime's form
                    // as the remark argument, for example "03:42:10 PM". A port-not-reachable
                    // status instead records the KB error code in RCConnectionError.
                    if (meetingStatus == STOPPED || meetingStatus == REBOOT_RECONNECT) {
                        String remarksArgs = getCurrentTime();
                        meetingRow.set("REMARKS_ARGS", remarksArgs);
                    } else if (meetingStatus == RDS_PORT_NOT_REACHABLE_FROM_AGENT) {
                        updateErrorCode(resourceID, RDS_PORT_NOT_REACHABLE_FROM_AGENT_KB);
                    }
                }
            }
            // A MEETING_KEY of "NotAvailable" in any case is ignored, so it cannot overwrite a
            // real key.
            String meetingKey = null;
            if (prop.get("MEETING_KEY") != null) {
                meetingKey = (String) prop.get("MEETING_KEY");
                if (!meetingKey.equalsIgnoreCase("NotAvailable")) {
                    meetingRow.set("MEETING_KEY", meetingKey);
                }
            }

            // New row: a session id is generated when the caller gave no key or gave NotAvailable,
            // then the row is inserted. The insert path skips the cache update and version bump
            // that follow an update.
            if (!updateDB) {
                if (prop.get("MEETING_KEY") == null || (meetingKey.equalsIgnoreCase("NotAvailable"))) {
                    meetingKey = KeyGenerator.generateSessionId(ToolConstants.ToolID.RDS);
                    meetingRow.set("MEETING_KEY", meetingKey);
                }
                onGoingMeetingsDO.addRow(meetingRow);
                SyMUtil.getPersistence().add(onGoingMeetingsDO);
                logger.log(Level.FINEST, sourceMethod + " -> Added row : " + meetingRow);
            } else {
                // Existing row: a key is generated only if the row still has none or holds
                // NotAvailable; a supplied real key was already set above.
                if (meetingRow.get("MEETING_KEY") == null || (((String) meetingRow.get("MEETING_KEY")).equalsIgnoreCase("NotAvailable"))) {
                    meetingKey = KeyGenerator.generateSessionId(ToolConstants.ToolID.RDS);
                    meetingRow.set("MEETING_KEY", meetingKey);
                }
                onGoingMeetingsDO.updateRow(meetingRow);
                SyMUtil.getPersistence().update(onGoingMeetingsDO);
                logger.log(Level.FINEST, sourceMethod + " -> Updated row : " + meetingRow);

                // Statuses in this list keep the resource in ServiceUtil's meeting cache, stamped
                // with the current time; any other status removes it from that cache.
                if (meetingStatus == LINUX_GUI_ERROR || meetingStatus == MAC_PERMISSION_ERROR || meetingStatus == STARTED || meetingStatus == RDP_RUNNING || meetingStatus == USER_DENIED_ACCESS || meetingStatus == NEED_REBOOT || meetingStatus == CONNECTION_FAILED || meetingStatus == JAVA_NOT_INSTALLED || meetingStatus == REBOOT_INIT || meetingStatus == REBOOT_RECONNECT) {
                    ServiceUtil.getInstance().updateMeetingDOInCache(resourceID, currentTime, meetingStatus);
                } else {
                    ServiceUtil.getInstance().deleteMeetingDOResourceEntryFromCache(resourceID);
                }
                // Records the action time and bumps RC_UPDATED_VERSION, so isAnyChangeInStatusList
                // reports a change to polling clients.
                ToolsCommonUtil.getInstance().setToolsActionStatus(resourceID, 1, currentTime);
                setUpdateVersion();
            }
            logger.log(Level.INFO, sourceMethod + " -> RCOngoingmeetings updated Successfully..!!");
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Caught exception while updating RCOnGoingMeetings table .. ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }

	/**
	 * Reads every RCOnGoingMeetings row (null criteria) into a resource ID to status map, with
	 * Long keys and Integer values. If reading fails partway, the map returned holds the rows read
	 * before the failure.
	 */
	public synchronized Hashtable getResourceStatusHash() {
		String sourceMethod = "RDSUtil::getResourceStatusHash";
		String tblName = "RCOnGoingMeetings";
		Hashtable newResourceStatusHash = new Hashtable<>();
		try {
			Criteria crit = null;
			DataObject onGoingMeetingsDO = SyMUtil.getPersistence().get(tblName, crit);
			if (!onGoingMeetingsDO.isEmpty()) {
				Iterator it = onGoingMeetingsDO.getRows(tblName);
				while (it.hasNext()) {
					Row meetingRow = (Row) it.next();
					int meetingStatus = (Integer) meetingRow.get("MEETING_STATUS");
					long resourceID = (Long) meetingRow.get("RESOURCE_ID");
					newResourceStatusHash.put(resourceID, meetingStatus);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod + " --> Caught exception..", ex);
		}
		logger.log(Level.INFO, sourceMethod + " -> newResourceStatusHash : " + newResourceStatusHash);
		return newResourceStatusHash;
	}
   
    /**
     * Compares the client's last seen version with the cached counter. With the counter at 5, a
     * client sending "4" gets true and one sending "5" gets false. A null or empty version returns
     * false; non-numeric text throws NumberFormatException to the caller.
     */
    public synchronized boolean isAnyChangeInStatusList(String clientVersion) throws Exception {
        boolean isAnyChangedInStatus = false;
        int updatedVersion = getRCUpdatedVersionFromCache();

        if (clientVersion != null && !clientVersion.equals("")) {
            int clientVer = Integer.parseInt(clientVersion);
            if (clientVer < updatedVersion) {
                isAnyChangedInStatus = true;
            }
        }
        return isAnyChangedInStatus;
    }
    
    /**
     * Resets the counter to 0. A client holding a higher version then sees no change until the
     * counter climbs past its value; for example, client 7 against counter 0 gives false.
     */
    public synchronized void resetUpdateVersion(){
    	 int updatedVersion = 0; 
         setRCUpdatedVersionToCache(updatedVersion);
    }
      
    /**
     * Read, increment and write back on the cached value. A counter missing from the cache reads
     * as 0, so the first bump stores 1.
     */
    public synchronized void setUpdateVersion() throws Exception {
        logger.log(Level.FINE, "Entering setUpdateVersion ");
        int updatedVersion = getRCUpdatedVersionFromCache(); 
        updatedVersion++;
        setRCUpdatedVersionToCache(updatedVersion);
        logger.log(Level.FINE, "Exit setUpdateVersion ");
    }
    
    /**
     * Returns the cached counter, 0 when absent.
     */
    public synchronized int getUpdateVersion() throws Exception {
        logger.log(Level.FINE, "Exit getUpdateVersion ");
        int updatedVersion = getRCUpdatedVersionFromCache(); 
        logger.log(Level.FINE, "Exit getUpdateVersion ");
        return updatedVersion;
    }
    
    /**
     * Returns the customer's FileTransferSettings row, or null when there is none or the read
     * fails.
     */
    public Row getFileTransferSettingsRow(Long customerId){
        Row row = null;
        try{
            String tableName = "FileTransferSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);
        }catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting FileTransferSettings Row ", ex);
        }
        return row;
    }

    /**
     * RCConnectionDetails is read with no criteria and treated as a single row: getRow gives its
     * first row, or null when the table is empty.
     */
    public Row getRCConnectionDetailsRow() {
        Row row = null;
        try {
            String tableName = "RCConnectionDetails";
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, (Criteria) null);
            row = resultDO.getRow(tableName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RDSSetting Row ", ex);
        }
        return row;
    } 

    /**
     * One row per customer is expected; null when absent or on error.
     */
    public Row getRCSettingsRow(Long customerId) {
        Row row = null;
        try {
            String tableName = "RCSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RDSSetting Row ", ex);
        }
        return row;
    }

    /**
     * Screen-recording settings row for the customer; null when absent or on error.
     */
    public Row getRCScrRecSettingsRow(Long customerId) {
        Row row = null;
        try {
            String tableName = "RCScrRecSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RCScrRecSettings Row ", ex);
        }
        return row;
    }

    /**
     * Idle-session settings row for the customer; null when absent or on error.
     */
    public Row getIdleSessionDetailRow(Long customerId) {
        Row row = null;
        try {
            String tableName = "RCIdleSessionSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RCIdleSessionSettings Row ", ex);
        }
        return row;
    }
    
    /**
     * Inner-joins RCPerformanceSettings to BranchOfficeDetails, so settings without a matching
     * branch office are left out. Every result row overwrites the same four JSON keys, so with
     * several branch rows the JSON ends up holding the last row read. The DataSet and the
     * connection are closed in finally, and exceptions other than the three caught types
     * propagate.
     */
    public JSONObject getPerformanceSettingsJson(Long customerId){
    	String sourceMethod = "RDSUtil::getPerformanceSettingsRow - ";
    	JSONObject perfJson = new JSONObject();
    	DataSet settingsDataSet = null;
    	Connection conn = null;
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RCPerformanceSettings"));
				Join branchOfficeJoin = new Join("RCPerformanceSettings", "BranchOfficeDetails",
													 new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
				Criteria customerCri = new Criteria(Column.getColumn("RCPerformanceSettings","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
				selectQuery.addJoin(branchOfficeJoin);
				selectQuery.addSelectColumn(Column.getColumn(null, "*"));  
				selectQuery.setCriteria(customerCri);
				conn = RelationalAPI.getInstance().getConnection();		
				settingsDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
				while(settingsDataSet.next()) {
					Integer compressionType = (Integer)settingsDataSet.getValue("COMPRESSION_TYPE");
					perfJson.put("COMPRESSION_TYPE", compressionType);
					Integer colorQuality = (Integer)settingsDataSet.getValue("COLORQUALITY_TYPE");
					perfJson.put("COLOR_QUALITY", colorQuality);
					Long branchOfficeId = (Long)settingsDataSet.getValue("BRANCH_OFFICE_ID");
					perfJson.put("BRANCH_OFFICE_ID", branchOfficeId);
					String branchOfficeName = (String)settingsDataSet.getValue("BRANCH_OFFICE_NAME");
					perfJson.put("BRANCH_OFFICE_NAME", branchOfficeName);
				}	
			}
			catch (QueryConstructionException | SQLException | JSONException ex) {
				logger.log(Level.SEVERE ,sourceMethod + "Exception while getting performance settings", ex);
			}
			finally {
				if(settingsDataSet != null) {
					try {
						settingsDataSet.close();
					} catch (SQLException ex) {
						logger.log(Level.SEVERE, sourceMethod + "Exception while closing DataSet", ex);
					}
				}
                                if(conn != null) {
                                        try {
                                                conn.close();
                                        } catch (SQLException ex) {
                                                logger.log(Level.SEVERE, sourceMethod + "Exception while closing DB connection", ex);
                                        }
                                }
			}		
		return perfJson;
    }

    /**
     * Copies every column of the connection-details row into a map keyed by column name; the map
     * is empty when the row is absent.
     */
    public HashMap getRCConnectionDetailsHash() {
        HashMap rcConnDetailsHash = new HashMap();
        Row row = getRCConnectionDetailsRow();
        if (row != null) {
            List colList = row.getColumns();
            for (int i = 0; i < colList.size(); i++) {
                String colName = (String) colList.get(i);
                rcConnDetailsHash.put(colName, row.get(colName));
            }
        }
        logger.log(Level.INFO, "In getRCConnectionDetailsHash - RCConnectionDetails : " + rcConnDetailsHash);

        return rcConnDetailsHash;
    }

    /**
     * Same column-copy pattern for the customer's RCSettings row.
     */
    public HashMap getRCSettingsHash(Long customerId) {
        HashMap rcSettingsHash = new HashMap();
        Row row = getRCSettingsRow(customerId);
        if (row != null) {
            List colList = row.getColumns();
            for (int i = 0; i < colList.size(); i++) {
                String colName = (String) colList.get(i);
                rcSettingsHash.put(colName, row.get(colName));
            }
        }
        logger.log(Level.INFO, " In getRCSettingsHash - rcSettingsHash: " + rcSettingsHash);
        return rcSettingsHash;
    }
    
    /**
     * Same column-copy pattern for the technician mapping row of a customer and login.
     */
    public HashMap getRCTechSettingHash(Long customerId, Long techId) {
        HashMap rcTechSettingsHash = new HashMap();
        Row row = getRCTechSettings(customerId, techId);
        if (row != null) {
            List colList = row.getColumns();
            for (int i = 0; i < colList.size(); i++) {
                String colName = (String) colList.get(i);
                rcTechSettingsHash.put(colName, row.get(colName));
            }
        }
        logger.log(Level.FINE, "RDSUtil::getRCSettingsHash -> RcSettings Row: " + rcTechSettingsHash);
        return rcTechSettingsHash;
    }

    /**
     * First RCOnGoingMeetings row for the resource, or null.
     */
    public Row getRCOngoingMeetingRow(Long resourceID) {
        Row row = null;
        try {
            String tblName = "RCOnGoingMeetings";
            Criteria resCrit = new Criteria(Column.getColumn(tblName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject onGoingMeetingsDO = SyMUtil.getPersistence().get(tblName, resCrit);
            row = onGoingMeetingsDO.getRow(tblName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RcOngoing Meeting Row ", ex);
        }
        return row;
    }

    
    /**
     * Looks up the meeting by client computer and domain name instead of resource ID; userID is
     * only logged. Returns 0 (YET_TO_START) when no row matches or on error, so callers cannot
     * tell those cases from a real YET_TO_START.
     */
    public int getRDSServiceStatusFromDB(String domainName, String computerName, Long userID) {
        String sourceMethod = "RDSUtil::getRDSServiceStatusFromDB";

        logger.log(Level.FINE, sourceMethod + " -> computerName : " + computerName + ", domainName : " + domainName + " userID : " + userID);

        int meetingStatus = 0;
        String tblName = "RCOnGoingMeetings";
        Criteria criteria = null;
        try {
            Criteria compCri = new Criteria(Column.getColumn(tblName, "CLIENT_NAME"), computerName, QueryConstants.EQUAL, false);
            Criteria domainCri = new Criteria(Column.getColumn(tblName, "CLIENT_DOMAIN"), domainName, QueryConstants.EQUAL, false);
            criteria = compCri.and(domainCri);
            DataObject resultDO = SyMUtil.getPersistence().get(tblName, criteria);
            if (!(resultDO.isEmpty()) && resultDO.containsTable(tblName)) {
                Row row = resultDO.getRow(tblName);
                meetingStatus = (Integer) row.get("MEETING_STATUS");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Caught exception while updating OnGoingMeetings table for give computerName : " + computerName + ", domainName : " + domainName, ex);
        }

        logger.log(Level.FINEST, sourceMethod + " -> meetingStatus : " + meetingStatus);
        return meetingStatus;
    }

    /**
     * Pairs the stored meeting key with a fresh random ID through RDSGatewayUtil, so every call
     * yields a new encoded value for the same meeting. Returns null when the resource has no
     * meeting key.
     */
    public String getEncodedMeetingKey(Long resourceID) {
        String sourceMethod = "RDSUtil::getMeetingKey";
        logger.log(Level.INFO, sourceMethod + " ------------- Getting MeetingKey details ----------- ");
        logger.log(Level.INFO, "{0} For resourceID - {1}", new Object[]{sourceMethod, resourceID});
        Properties rdsConnectionsProp = getRdsConnectionsProp(resourceID);
        String meetingKey = (String) rdsConnectionsProp.get("meetingKey");
        String randomId = KeyGenerator.generateRandomID();
        String encodedMeetingKey = null;
        if (meetingKey != null && randomId != null) {
            encodedMeetingKey = RDSGatewayUtil.getEncodedMeetingKey(meetingKey, randomId);
            logger.log(Level.INFO, sourceMethod + " -> Meeting Key - " + meetingKey + ", Random ID - " + randomId);

        } else {
            logger.log(Level.INFO, sourceMethod + " -> MeetingKey is not found in MCSystems table");
        }
        logger.log(Level.INFO, sourceMethod + " -> Encoded MeetingKey " + encodedMeetingKey);
        logger.log(Level.INFO, sourceMethod + " ----------------------------------------------------");
        return encodedMeetingKey;
    }

    /**
     * Returns the stored key without encoding, or null when the resource has no meeting row.
     */
    public String getOriginalMeetingKey(Long resourceID) {
        Properties rdsConnectionsProp = getRdsConnectionsProp(resourceID);
        String meetingKey = null;
        if (rdsConnectionsProp != null) {
            meetingKey = (String) rdsConnectionsProp.get("meetingKey");
        } else {
            logger.log(Level.WARNING, "RDSUtil::getOriginalMeetingKey -> Unable to get RCOngoingMeetings row for Resource Id - " + resourceID.toString());
        }
        return meetingKey;
    }
    
    /**
     * Wraps the meeting key in Properties under "meetingKey"; the Properties are empty when no row
     * exists. If several rows exist, the last one read wins. A row with a null MEETING_KEY throws
     * in toString, which is logged and leaves the Properties empty or holding an earlier key.
     */
    private Properties getRdsConnectionsProp(Long resourceID) {
        String sourceMethod = "RDSUtil::getRdsConnectionsProp";
        Properties rdsConnectionsProp = new Properties();

        try {
            DataObject dataObject = getRcOngoingMeetingsDO(resourceID);
            if (!dataObject.isEmpty()) {
                Iterator rcRows = dataObject.getRows("RCOnGoingMeetings");
                while (rcRows.hasNext()) {
                    Row rcRow = (Row) rcRows.next();
                    String meetingKey = rcRow.get("MEETING_KEY").toString();
                    rdsConnectionsProp.put("meetingKey", meetingKey);
                }
            } else {
                logger.log(Level.INFO, sourceMethod + " -->  No entry in RCONGOINGMEETINGS table for the resource ID - '" + resourceID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " --> Caught exception while retrieving RCONGOINGMEETINGS DO from DB: ", ex);
        }
        logger.log(Level.FINEST, sourceMethod + " --> rdsConnectionsProp : " + rdsConnectionsProp);
        return rdsConnectionsProp;
    }

    /**
     * Selects all columns of the resource's meeting rows. It returns null when the query fails;
     * getRdsConnectionsProp then hits an exception on that null and logs it.
     */
    private DataObject getRcOngoingMeetingsDO(Long resourceID) {
        String sourceMethod = "RDSUtil::getRcOngoingMeetingsDO";
        Criteria criteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(Table.getTable("RCOnGoingMeetings"));
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject resultDO = null;

        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " --> Caught exception while retrieving RCONGOINGMEETINGS DO from DB: ", ex);
        }
        return resultDO;
    }

    /**
     * Reverse lookup used when only the gateway meeting key is known; returns null when no row
     * holds that key or the read fails.
     */
    public Long getResourceIDFromMeetingKey(String meetingKey) {
        String sourceMethod = "RDSUtil::getResourceIDFromSysID";
        logger.log(Level.FINE, sourceMethod + " -> Method starts here, for meetingKey : " + meetingKey);
        Long resourceID = null;

        try {
            Criteria criteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_KEY"), meetingKey, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("RCOnGoingMeetings", criteria);
            logger.log(Level.FINE, sourceMethod + " -> DataObject : " + dataObject);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("RCOnGoingMeetings", criteria);
                resourceID = (Long) row.get("RESOURCE_ID");
                logger.log(Level.FINE, sourceMethod + " -> Row : " + row);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " --> Caught exception while retrieving resourceID from meetingKey : ", ex);
        }
        logger.log(Level.INFO, "{0} -> MeetingKey - " + meetingKey + " -> Resource ID - {1}", new Object[]{sourceMethod, resourceID});
        logger.log(Level.FINE, "{0} -> Method ends here, for meetingKey : {1}", new Object[]{sourceMethod, meetingKey});
        return resourceID;
    }

    /**
     * Stores the current time under a key of the form computer:DC:branch, the form getResourceMap
     * builds and clearTimedOutAgentContact splits. The whole map is read from the cache, changed,
     * and written back.
     */
    public void setAgentContactTime(String key) throws Exception {
        String sourceMethod = "RDSUtil::setAgentContactTime";
        logger.log(Level.FINEST, sourceMethod + " -> key : " + key);
        HashMap agentContactHash = getAgentContactDetailFromCache();
        long timeNow = System.currentTimeMillis();
        agentContactHash.put(key, timeNow);
        setAgentContactToCache(agentContactHash);
    }

    /**
     * Returns 0 when no contact was recorded for the key, which getResourceMap then shows as an
     * overdue contact ("0").
     */
    public Long getAgentContactTime(String key) throws Exception {
        String sourceMethod = "RDSUtil::getAgentContactTime";
        logger.log(Level.FINEST, sourceMethod + " -> key : " + key);
        long startTime = 0L;
        HashMap agentContactHash = getAgentContactDetailFromCache();
        if (agentContactHash.get(key) != null) {
            startTime = (Long) agentContactHash.get(key);
        }
        return startTime;
    }

    /**
     * Drops agent contact entries older than their branch polling interval plus one minute. The
     * branch is taken from the part of the key after ":DC:". A key without that separator throws,
     * and the catch then ends the whole sweep without writing the map back.
     */
    public void clearTimedOutAgentContact() throws Exception {
        String sourceMethod = "RDSUtil::clearTimedOutAgentContact";
        try {
            logger.log(Level.FINEST, sourceMethod + " method starts here .. ");
            List removeList = new ArrayList();
            HashMap branchPollingInvtMap = WANHandler.getInstance().getBranchPollingInvtMap();

            logger.log(Level.FINEST, sourceMethod + " branchPollingInvtMap : " + branchPollingInvtMap);

            HashMap agentContactHash = getAgentContactDetailFromCache();
            if (!agentContactHash.isEmpty()) {
                Set set = agentContactHash.keySet();
                Iterator itr = set.iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    Long contactTime = (Long) agentContactHash.get(key);
                    String[] keyArr = key.split(":DC:");
                    String domainName = keyArr[1];
                    logger.log(Level.FINEST, sourceMethod + " domainName : " + domainName);
                    String pollingIntStr = (String) branchPollingInvtMap.get(domainName);
                    long pollingIntLong = 0L;
                    if (pollingIntStr != null) {
                        pollingIntLong = Long.parseLong(pollingIntStr);
                    }
                    // Example: interval "5" minutes and a contact at T give an expiry of T +
                    // 300000 + 60000 = T + 360000 ms. A branch missing from the map uses interval
                    // 0, so its entry expires one minute after contact.
                    Long expectedContact = contactTime + pollingIntLong * 60 * 1000 + 60 * 1000;
                    long timeNow = System.currentTimeMillis();
                    logger.log(Level.FINEST, sourceMethod + " expectedContact : " + expectedContact);
                    logger.log(Level.FINEST, sourceMethod + " timeNow : " + timeNow);
                    if (expectedContact < timeNow) {
                        removeList.add(key);
                    }
                }
            }
            // Removal runs in a second loop so the key set is not changed while it is being
            // iterated.
            for (int i = 0; i < removeList.size(); i++) {
                logger.log(Level.INFO, sourceMethod + " removed from agent contact hash : " + removeList.get(i));
                agentContactHash.remove(removeList.get(i));
            }
            setAgentContactToCache(agentContactHash);
            logger.log(Level.FINEST, sourceMethod + " method ends  .. ");
        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod + " --> caught exception while clearing timed out connections ...", exp);
        }
    }
    
    /**
     * Marks pending requests as failed when no answer arrived within the branch polling interval
     * plus one minute, counted from MEETING_REQUEST_TIME. Rows come from WANHandler's cached
     * resource-operation DataObject, not from the database. Timed-out resources are cleared from
     * WANHandler with operation type 3, and each one gets a FAILED status with a
     * connection-timed-out remark through updateRCOngoingMeetings.
     */
    public void clearTimedOutConn() throws SyMException {
        String sourceMethod = "RDSUtil::clearTimedOutConn";
        logger.log(Level.FINEST, sourceMethod + " method starts here .. ");
        try {
            List removeList = new ArrayList();
            int meeting_status = 0;
            DataObject resourceOperationDO = WANHandler.getInstance().getResOperationDOFromCache();
            HashMap branchPollingInvtMap = WANUtil.getInstance().getBranchPollingInvtMap();
            if (!resourceOperationDO.isEmpty() && resourceOperationDO.containsTable("RCOnGoingMeetings")) {
                Iterator itr = resourceOperationDO.getRows("RCOnGoingMeetings");
                while (itr.hasNext()) {
                    Row rcRow = (Row) itr.next();
                    Long resourceID = (Long) rcRow.get("RESOURCE_ID");
                    String branchName = (String) rcRow.get("CLIENT_DOMAIN");
                    meeting_status = (Integer) rcRow.get("MEETING_STATUS");
                    // The default polling interval of 2 minutes applies to branches not in the
                    // map.
                    int pollingInvtMap = 2;
                    if (branchPollingInvtMap.get(branchName) != null) {
                        pollingInvtMap = (Integer) branchPollingInvtMap.get(branchName);
                    }

                    logger.log(Level.FINEST, sourceMethod + "pollingInvtMap :  " + pollingInvtMap);
                    // Adds one minute on top of the interval. Example: polling 2 becomes 3, so a
                    // request made at T times out once the clock passes T + 180000 ms.
                    pollingInvtMap = pollingInvtMap + 1;

                    long startTime = (Long) rcRow.get("MEETING_REQUEST_TIME");
                    logger.log(Level.FINEST, sourceMethod + "startTime :  " + startTime);
                    startTime = startTime + pollingInvtMap * 60L * 1000L;
                    logger.log(Level.FINEST, sourceMethod + "startTime with polling inv :  " + startTime);
                    long timeNow = System.currentTimeMillis();
                    logger.log(Level.FINEST, sourceMethod + "timeNow :  " + timeNow);

                    if (startTime < timeNow) {
                        removeList.add(resourceID);
                    }
                }
            }

            if (!removeList.isEmpty()) {
                try {
                    WANHandler.getInstance().clearResourceOperations(3, removeList);

                    for (int i = 0; i < removeList.size(); i++) {
                        Long resourceID = (Long) removeList.get(i);
                        Properties rcProp = new Properties();
                        rcProp.put("RESOURCE_ID", resourceID);
                        logger.log(Level.FINEST, sourceMethod + " Meeting Status from the cache " + meeting_status);
                        // 2 is the FAILED status.
                        rcProp.put("MEETING_STATUS", 2);
                        rcProp.put("REMARKS", "dc.tools.rds.CONN_TIMED_OUT");
                        rcProp.put("REMARKS_ARGS", "");
                        Row meetingRow = getRCOngoingMeetingRow(resourceID);
                        Integer status = (Integer) meetingRow.get("MEETING_STATUS");
                        String remarks = (String) meetingRow.get("REMARKS");
                        if (meeting_status != 2 && status == 2) { // already failed in DB: keep its existing remarks
                            rcProp.put("REMARKS", remarks);
                        }
                        updateRCOngoingMeetings(rcProp);
                        logger.log(Level.INFO, sourceMethod + " resource cleared from memory - resourceID : " + resourceID);
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, sourceMethod + " --> Exception while clearing TimedOutConn from memory ", ex);
                    throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod + " --> caught exception while clearing timed out connections ...", exp);
        }
        logger.log(Level.FINEST, sourceMethod + " method ends  .. ");
    }

   /**
    * Reads the RDS_SHOWAGENT user parameter; returns "" when it is unset or the read fails.
    */
   public String getShowAgentValue(long userID){
    	String domainName = "";
    	try{
    		domainName = SyMUtil.getUserParameter(userID,"RDS_SHOWAGENT");
    		if(domainName == null){
    			domainName = "";
    		}
    	}catch(Exception exp){
    		logger.log(Level.WARNING ,"RDS : Exception while getting domain filter value in userparams ...",exp);
    	}
    	return domainName;
    }
    /**
     * Reads the RDS_DOMAIN_FILTER user parameter; returns "" when it is unset or the read fails.
     */
    public String getDomainFilterValue(long userID){
    	String domainName = "";
    	try{
    		domainName = SyMUtil.getUserParameter(userID,"RDS_DOMAIN_FILTER");
    		if(domainName == null){
    			domainName = "";
    		}
    	}catch(Exception exp){
    		logger.log(Level.WARNING ,"RDS : Exception while getting domain filter value in userparams ...",exp);
    	}
    	return domainName;
    }
    /**
     * Formats the current local time as hh:mm:ss a, for example "09:05:07 PM".
     * getRenderableRemarks later cuts this 11-character form (in an English locale) from the end
     * of REMARKS_ARGS.
     */
    public String getCurrentTime(){
    	long timeNow = System.currentTimeMillis();
    	Date dt = new Date(timeNow);
    	String date_Format="hh:mm:ss a";
    	SimpleDateFormat dateFormat = new  SimpleDateFormat(date_Format);
    	String time = dateFormat.format(dt);
        return time;
    }
    
    /**
     * Makes sure managed computers have an RCOnGoingMeetings row. For a given list, the query
     * keeps Resource rows of type 1 among those IDs; a null or empty list takes every managed
     * computer. Missing rows are added with name and domain only, and existing rows are left as
     * they are. Failures are rethrown as SyMException.
     */
    public synchronized void updateSoMCompToOnGMeetings(List resIDList) throws SyMException {
        String sourceMethod = "RDSUtil::updateWithSoMComputer";
        logger.log(Level.INFO, sourceMethod + " ->  Method starts here ... ");
        try {
            DataObject resultDO = null;

            if ((resIDList != null) && resIDList.size() != 0) {
                int size = resIDList.size();
                Long resources[] = new Long[size];
                for (int i = 0; i < size; i++) {
                    resources[i] = (Long) resIDList.get(i);
                }

                logger.log(Level.FINEST, sourceMethod + " -> resource list to be updated in ongoingmeetings table : " + resIDList.toString());
                Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resources, QueryConstants.IN);

                Criteria typeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL);
                criteria = criteria.and(typeCri);
                resultDO = getManagedComputerDO(criteria);
            } else {
                resultDO = getManagedComputerDO((Criteria) null);
            }
            logger.log(Level.FINEST, sourceMethod + " --> ManagedComputerDO : " + resultDO);
            // The whole meetings table is loaded once, so each computer is matched in memory by
            // resource ID instead of by a query per resource.
            DataObject dataObject = SyMUtil.getPersistence().get("RCOnGoingMeetings", (Criteria) null);
            Persistence persistence = SyMUtil.getPersistence();
            Long resourceID;
            if (!resultDO.isEmpty()) {
                Iterator it = resultDO.getRows("Resource");
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    resourceID = (Long) row.get("RESOURCE_ID");

                    Criteria resCrit = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    Row ogmRow = dataObject.getRow("RCOnGoingMeetings", resCrit);

                    if (ogmRow == null) {
                        ogmRow = new Row("RCOnGoingMeetings");
                        ogmRow.set("RESOURCE_ID", resourceID);
                        ogmRow.set("CLIENT_NAME", row.get("NAME"));
                        ogmRow.set("CLIENT_DOMAIN", row.get("DOMAIN_NETBIOS_NAME"));
                        dataObject.addRow(ogmRow);
                    }

                    logger.log(Level.FINEST, sourceMethod + " -> ongoingmeetings row : " + ogmRow);

                }
                // update() saves the rows added to the DataObject; it runs even when no row was
                // added.
                persistence.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Exception while updating data from som listener ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, sourceMethod + " ->  Method ends here ... ");
    }

    /**
     * Inner join of ManagedComputer and Resource with the caller's criteria. It returns null on
     * failure, which then throws in updateSoMCompToOnGMeetings at isEmpty and surfaces as a
     * SyMException.
     */
    private DataObject getManagedComputerDO(Criteria criteria) {
        String sourceMethod = "RDSUtil::getManagedComputerDO";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            Join resJoin = new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

            selectQuery.addJoin(resJoin);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);

        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Exception while getting getManagedComputerDO ", ex);
        }
        return dataObject;
    }
    
    /**
     * Exact string match against the server's current agent version; any failure gives false.
     */
    public boolean isAgentVersionCompatible(String compVersionInDB) {
        String sourceMethod = "RDSUtil::isAgentVersionCompatible";
        boolean isAgentVersionCompatible = Boolean.FALSE;
        try {
            String currVersion = AgentUtil.getAgentVersion();
            logger.log(Level.INFO, sourceMethod + " -> isAgentVersionCompatible -> Agent Version in DB is : " + currVersion);
            if (currVersion.equals(compVersionInDB)) {
                logger.log(Level.INFO, sourceMethod + " -> isAgentVersionCompatible -> Agent Version for computer : " + compVersionInDB);
                isAgentVersionCompatible = Boolean.TRUE;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " -->isAgentVersionCompatible --> Exception occured : " + ex);
        }
        return isAgentVersionCompatible;
    }
    
    /**
     * Same check against MAC_AGENT_VERSION in DCServerInfo. When that row is missing the version
     * stays null, the comparison throws, and the catch leaves the result false.
     */
    public boolean isMacAgentVersionCompatible(String compVersionInDB) {
        String sourceMethod = "RDSUtil::isMacAgentVersionCompatible";
        boolean isMacAgentVersionCompatible = Boolean.FALSE;
        String agentVersion = null;
        try {
        	DataObject dataObject = SyMUtil.getDCServerInfoDO();
	        if(!dataObject.isEmpty()){
	           agentVersion = (String) dataObject.getFirstValue("DCServerInfo","MAC_AGENT_VERSION");
	        }
            logger.log(Level.INFO, sourceMethod + " -> isMacAgentVersionCompatible -> Mac Agent Version in DB is : " + agentVersion);
            if (agentVersion.equals(compVersionInDB)) {
                logger.log(Level.INFO, sourceMethod + " -> isMacAgentVersionCompatible -> Mac Agent Version for computer : " + compVersionInDB);
                isMacAgentVersionCompatible = Boolean.TRUE;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " -->isMacAgentVersionCompatible --> Exception occured : " + ex);
        }
        return isMacAgentVersionCompatible;
    }
    
    /**
     * Linux counterpart of isMacAgentVersionCompatible, using LINUX_AGENT_VERSION.
     */
    public boolean isLinuxAgentVersionCompatible(String compVersionInDB) {
        String sourceMethod = "RDSUtil::isLinuxAgentVersionCompatible";
        boolean isLinuxAgentVersionCompatible = Boolean.FALSE;
        String agentVersion = null;
        try {
        	DataObject dataObject = SyMUtil.getDCServerInfoDO();
	        if(!dataObject.isEmpty()){
	           agentVersion = (String) dataObject.getFirstValue("DCServerInfo","LINUX_AGENT_VERSION");
	        }
            logger.log(Level.INFO, sourceMethod + " -> isLinuxAgentVersionCompatible -> Linux Agent Version in DB is : " + agentVersion);
            if (agentVersion.equals(compVersionInDB)) {
                logger.log(Level.INFO, sourceMethod + " -> isLinuxAgentVersionCompatible -> Linux Agent Version for computer : " + compVersionInDB);
                isLinuxAgentVersionCompatible = Boolean.TRUE;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " -->isLinuxAgentVersionCompatible --> Exception occured : " + ex);
        }
        return isLinuxAgentVersionCompatible;
    }
    
    /**
     * Builds the viewer-facing description of one computer from a single joined query: name and
     * domain, agent version, WAN flag, polling interval, time until the next expected agent
     * contact, OS platform and customer ID. Most keys appear only when their table row was found;
     * ipAddress is fixed to "--" and isWanResource defaults to false. Errors are logged and the
     * partly filled map is returned.
     */
    public HashMap getResourceMap(Long resourceID) {
        String sourceMethod = "RDSUtil::getResourceMap";
        HashMap resMap = new HashMap();
        long pollingInt = 2L;
        String computerName = "";
        String domainName = "";
        String branchOfficeName = "";
        DataObject dataObject = null;
        logger.log(Level.INFO, "{0} --------------------------- ", sourceMethod);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BranchOfficeDetails", "AgentServerCommunicationDtl", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("PolicyToBranchOfficeRel", "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
            Criteria resCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            selectQuery.setCriteria(resCrit);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            Row row = dataObject.getRow("Resource");
            if (row != null) {
                computerName = (String) row.get("NAME");
                domainName = (String) row.get("DOMAIN_NETBIOS_NAME");
                resMap.put("resourceID", resourceID);
                resMap.put("computerName", computerName);
                resMap.put("domainName", domainName);
            }
            logger.log(Level.INFO, "{0} -> Resource ID - {1}", new Object[]{sourceMethod, resourceID});
            logger.log(Level.INFO, "{0} -> Computer Name - {1}", new Object[]{sourceMethod, computerName});
            logger.log(Level.INFO, "{0} -> Domain Name - {1}", new Object[]{sourceMethod, domainName});
            row = dataObject.getRow("ManagedComputer");
            if (row != null) {
                String agentVersion = (String) row.get("AGENT_VERSION");
                resMap.put("agentVersion", agentVersion);
                String fullName = (String) row.get("FULL_NAME");
                // FULL_NAME replaces the short name unless it is empty, "--" or identical to it.
                if (fullName != null && !fullName.equals("") && !fullName.equals("--") && !fullName.equals(computerName)) {
                    resMap.put("computerName", fullName);
                }
            }
            resMap.put("ipAddress", "--");
            resMap.put("isWanResource", false);
            row = dataObject.getRow("BranchOfficeDetails");
            if (row != null) {
                branchOfficeName = (String) row.get("BRANCH_OFFICE_NAME");
                // Counted as WAN only for non-NIO agents whose branch is not "Local Office".
                if (!AgentRequestHandler.getInstance().isNIOEnabled() && !branchOfficeName.equals("Local Office")) {
                    resMap.put("isWanResource", true);
                }
            }
            row = dataObject.getRow("PolicyToBranchOfficeRel");
            if (row != null) {
                Long policyID = (Long) row.get("POLICY_ID");
                Column policyCol = Column.getColumn("ReplicationPolicyDetails", "POLICY_ID");
                Criteria policyCri = new Criteria(policyCol, policyID, QueryConstants.EQUAL);
                // POLLING_INTERVAL is taken as minutes and converted below; pollingInt stays at 2
                // when no policy row is linked.
                pollingInt = (long)((Integer) dataObject.getValue("ReplicationPolicyDetails", "POLLING_INTERVAL", policyCri)).intValue();
                resMap.put("pollingInt", pollingInt);
            }

            row = dataObject.getRow("AgentContact");
            if (row != null) {
                String agentContact = "";
                // The key matches setAgentContactTime's format; branchOfficeName is "" when no
                // branch row was found.
                String key = computerName + ":DC:" + branchOfficeName;
                long lastContactTime = this.getAgentContactTime(key);
                logger.log(Level.INFO, sourceMethod + " -> lastContactTime : " + lastContactTime);
                // Example: an interval of 2 minutes gives 120000 ms, and a last contact 30 s ago
                // leaves 90 s, shown as "1 minute(s)" by integer division. A remainder of 45 s
                // shows "45 second(s)", exactly 60 stays in seconds, and an overdue contact shows
                // "0".
                pollingInt = pollingInt * 60L * 1000L;
                lastContactTime += pollingInt;
                long currentTime = System.currentTimeMillis();
                long expectedContact = 0L;
                logger.log(Level.INFO, sourceMethod + " -> Polling Interval in milliseconds : " + pollingInt);
                logger.log(Level.INFO, sourceMethod + " -> LastContactTime : " + lastContactTime);
                logger.log(Level.INFO, sourceMethod + " -> CurrentTime : " + currentTime);
                expectedContact = lastContactTime - currentTime;
                expectedContact /= 1000L;
                if (expectedContact < 0L) {
                    agentContact = "0";
                } else if (expectedContact > 60L) {
                    expectedContact /= 60L;
                    agentContact = expectedContact + " minute(s)";
                } else {
                    agentContact = expectedContact + " second(s)";
                }

                resMap.put("agentContact", agentContact);
                logger.log(Level.INFO, "{0} -> AgentContact - {1}", new Object[]{sourceMethod, agentContact});
            }
            row = dataObject.getRow("Computer");
            if (row != null) {
                Integer osPlatform = (Integer) row.get("OS_PLATFORM");
                resMap.put("osPlatform", osPlatform);
                logger.log(Level.INFO, "{0} -> OSPlatform - {1}", new Object[]{sourceMethod, osPlatform});
            }
            
            // The customer lookup runs whatever rows were found above.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
            resMap.put("customerId", customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Exception while getting resource details..", ex);
        }
        logger.log(Level.FINE, "Resource Details - " + resMap);
        logger.log(Level.INFO, "{0} --------------------------- ", sourceMethod);
        return resMap;
    }
    
    /**
     * Closes out meetings left active (STARTED, YET_TO_START, YET_TO_STOP) by a server restart.
     * Each one is rewritten as STOPPED with a server-restart remark through
     * updateRCOngoingMeetings, so the usual cache and version updates apply. For non-NIO agents a
     * YET_TO_START row keeps its status, because that method drops the YET_TO_START to STOPPED
     * transition, but the remark is still written. A failure on one row ends the loop for the
     * rest.
     */
    public void updateConnectionStoppedStatus(){
        String sourceMethod = "RDSUtil::updateConnectionStoppedStatus";
        DataObject dataObject = null;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RCOnGoingMeetings"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria crit = new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"), RDSUtil.STARTED, QueryConstants.EQUAL);
            crit = crit.or(new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"), RDSUtil.YET_TO_START, QueryConstants.EQUAL));
            crit = crit.or(new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"), RDSUtil.YET_TO_STOP, QueryConstants.EQUAL));
            selectQuery.setCriteria(crit);
            dataObject =  SyMUtil.getPersistence().get(selectQuery);
            
            logger.log(Level.FINE,sourceMethod + " -> dataObject : " + dataObject);
            if(!dataObject.isEmpty()){
                Iterator rows = dataObject.getRows("RCOnGoingMeetings");
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    Long resourceID = (Long)row.get("RESOURCE_ID");
                    Properties prop = new Properties();
                    prop.put("RESOURCE_ID",resourceID);
                    prop.put("MEETING_STATUS",STOPPED);
                    prop.put("REMARKS","dc.tools.rds.DISCONNECTED_SERVER_RESTART");
                    prop.put("REMARKS_ARGS","");
                    updateRCOngoingMeetings(prop);
                }
            }
            
        }catch(Exception ex){
            logger.log(Level.WARNING , sourceMethod + " --> Exception while doing updateConnectionStoppedStatus..",ex);
        }
    }
    
    /**
     * Builds a fresh map from status code to i18n remark key on every call; codes not listed map
     * to null.
     */
    public HashMap getRemarkStatusMap(){
        HashMap remarkStatusMap = new HashMap();
        remarkStatusMap.put(RDSUtil.USER_DENIED_ACCESS,"dc.tools.rds.Prompt_request_declined");
        remarkStatusMap.put(RDSUtil.PROMPT_TIMED_OUT,"dc.tools.rds.Prompt_timed_out");
        remarkStatusMap.put(RDSUtil.STOPPED,"dc.tools.rds.Disconnected_at");
        remarkStatusMap.put(RDSUtil.FAILED,"dc.common.OPERATION_FAILED");
        remarkStatusMap.put(RDSUtil.RDP_RUNNING,"dc.rds.rc.WIN_RDC_RUNNING");
        remarkStatusMap.put(RDSUtil.RDS_PORT_NOT_REACHABLE_FROM_AGENT,"dc.tools.rds.port_not_reachable");
        remarkStatusMap.put(RDSUtil.RDS_REC_ERROR,"dc.tools.rds.Screen_Recording_failed");
        remarkStatusMap.put(RDSUtil.DISCONNECTED_IDLE_SES_TIMEOUT,"dc.tools.rds.IdleSession_timeout_disconnected");
        remarkStatusMap.put(RDSUtil.NEED_REBOOT,"dc.tools.rds.system_needs_reboot");
        remarkStatusMap.put(RDSUtil.CONNECTION_FAILED,"dc.tools.rds.connection_failed");
        remarkStatusMap.put(RDSUtil.REBOOT_INIT,"dc.tools.rds.agent_restarting");
        remarkStatusMap.put(RDSUtil.REBOOT_RECONNECT,"dc.tools.rds.reconnecting_restart");
        remarkStatusMap.put(RDSUtil.JAVA_NOT_INSTALLED,"dc.tools.rds.java_not_installed");
        remarkStatusMap.put(RDSUtil.LINUX_GUI_ERROR,"dc.tools.rds.linux_gui_err");
        remarkStatusMap.put(RDSUtil.MAC_PERMISSION_ERROR,"dc.tools.rds.mac_permission_err");
        return remarkStatusMap;
    }
    
    /**
     * Updates the static field and persists it as GW_SECURE_PORT_STATUS or
     * GW_NONSECURE_PORT_STATUS, so the getters can reload it after a restart.
     */
    public void setGatewayPortStatus(boolean isSecurePort , int portStatus){
        String sourceMethod = "RDSUtil::setWSPortStatus ";
        String paramName = "";
        if(isSecurePort){
            paramName = "GW_SECURE_PORT_STATUS";
            gwSecurePortStatus = portStatus;
        }else{
            paramName = "GW_NONSECURE_PORT_STATUS";
            gwNonSecurePortStatus = portStatus;
        }
        logger.log(Level.FINE, sourceMethod+"Setting value of - "+paramName+" as "+portStatus );
        SyMUtil.updateSyMParameter(paramName,Integer.valueOf(portStatus).toString());    
    }
    
    /**
     * Returns the cached state. While it is YET_TO_DETERMINE, the SyM parameter is read again on
     * every call, and a stored value of 0 keeps it in that state.
     */
    public int getGatewaySecurePortStatus(){
        String sourceMethod = "RDSUtil::getGatewaySecurePortStatus ";
        
        if(gwSecurePortStatus == YET_TO_DETERMINE){
            logger.log(Level.INFO, sourceMethod+"Getting WSS port Status from DB.");
            String wsPortStatus = SyMUtil.getSyMParameter("GW_SECURE_PORT_STATUS");
            if(wsPortStatus!=null){
                gwSecurePortStatus = Integer.parseInt(wsPortStatus);
            }else{
                logger.log(Level.SEVERE, sourceMethod+"GW_SECURE_PORT_STATUS param not in DB, returning YET_TO_DETERMINE");
                gwSecurePortStatus = YET_TO_DETERMINE;
            }
        }
        
        logger.log(Level.INFO, sourceMethod+"GW_SECURE_PORT_STATUS in DB is "+gwSecurePortStatus);
        return gwSecurePortStatus;
        
    }
    
    /**
     * Non-secure counterpart of getGatewaySecurePortStatus, backed by GW_NONSECURE_PORT_STATUS.
     */
    public int getGatewayNonSecurePortStatus(){
        String sourceMethod = "RDSUtil::getGatewayNonSecurePortStatus ";
        if(gwNonSecurePortStatus == YET_TO_DETERMINE){
            logger.log(Level.INFO, sourceMethod+"Getting WS port Status from DB.");
            String wsPortStatus = SyMUtil.getSyMParameter("GW_NONSECURE_PORT_STATUS");
            if(wsPortStatus!=null){
                gwNonSecurePortStatus = Integer.parseInt(wsPortStatus);
            }else{
                logger.log(Level.SEVERE, sourceMethod+"GW_NONSECURE_PORT_STATUS param not in DB, returning YET_TO_DETERMINE");
                gwNonSecurePortStatus = YET_TO_DETERMINE;
            }
        }
        logger.log(Level.INFO, sourceMethod+"GW_NONSECURE_PORT_STATUS in DB is "+gwNonSecurePortStatus);
        return gwNonSecurePortStatus;
        
    }

    /**
     * Stops the FileTransfer singleton; the port arguments are only logged. Returns false if
     * stopping threw.
     */
    public boolean stopFileTransfer(int ftSSLPort, int ftNonSSLPort){
        boolean status = true;
        try{
            logger.log(Level.INFO, "Stoping Previous fileTransfer connection sslPortNo : "+ftSSLPort+" nonSSLPortNo : "+ftNonSSLPort);
            FileTransfer.getInstance().stop();
        }catch(Exception ex){
            status = false;
            logger.log(Level.WARNING, "Caught exception while stopping port ...",ex);
        }
        return status;
    }
    
     /**
      * Probes only the port chosen by useSsl (1 means SSL) by binding it briefly, then sets both
      * ports on FileTransfer before calling start(). A busy port returns false without touching
      * FileTransfer.
      */
     public boolean startFTGateway(int sslPort, int nonSslPort, int useSsl){
        boolean startStatus = false;
        String sourceMethod = "startFTGateway ";

        logger.log(Level.FINE,sourceMethod+"Starting FT Gateway with - "+sslPort+","+nonSslPort);
    
        boolean isPortsAvailable = false;
        if(useSsl == 1){
            isPortsAvailable = checkPortAvailability(sslPort);
        }else{
            isPortsAvailable = checkPortAvailability(nonSslPort);
        }
        
        if (isPortsAvailable) {
             logger.log(Level.INFO,sourceMethod+"Updating FT Gateway ports ...");
            setFileTransferGWPorts(sslPort, nonSslPort);

             // Start FT Gateway
              logger.log(Level.INFO,sourceMethod+"Starting FT Gateway ...");
              FileTransfer.getInstance().start();
              startStatus = true;
        } else {
                logger.log(Level.SEVERE,sourceMethod+"Starting FT Gateway Failed due to unavailability of ports ...");
                logger.log(Level.SEVERE,sourceMethod+"USESSL - "+useSsl+", SSL PORT - "+sslPort+" NON SSL PORT - "+nonSslPort);
                
                startStatus = false;
        }    
        return startStatus;
    }
    
    
    
    /**
     * Stops the running file-transfer gateway, then tries the requested ports. If the selected
     * port is busy, it restarts on the ports stored in RCConnectionDetails and reports failure.
     * Returns RESTART_STATUS ("true" or "false") and a localized STATUS_MESSAGE. The stop comes
     * before the availability check, so a port the gateway already held tests as free.
     */
    public Properties restartFileTransfer(int ftSSLPort, int ftNonSSLPort, int useSSL){
        String sourceMethod = "restartFileTransfer ";
        Properties resultProp = new Properties();
        boolean status = true;
        String statusMsg = "";
        try{
            
            logger.log(Level.INFO, "Checking availability of ports for File Transfer Gateway Restart ...");
            logger.log(Level.INFO, "IS SECURE CONNECTION - "+useSSL);
            logger.log(Level.INFO, "TCP SSL PORT - "+ftSSLPort);
            logger.log(Level.INFO, "TCP NON SSL PORT - "+ftNonSSLPort);
          
             HashMap connDetailsMap = getRCConnectionDetailsHash();
             // Stored values are read before stopping, for the fallback restart. A missing column
             // gives null, and unboxing it in that fallback throws into the catch, which reports
             // failure.
             Integer dbRdsSSLPort = (Integer)connDetailsMap.get(FT_SSL_PORT);
             Integer dbRdsNonSSLPort = (Integer)connDetailsMap.get(FT_NONSSL_PORT);
             Integer dbUseSSL = (Integer)connDetailsMap.get(USE_SSL);
             
             // Stopping the gateway ...    
             getInstance().stopFileTransfer(ftSSLPort, ftNonSSLPort);
             
             // Only the port matching the chosen mode is checked; the other port is passed along
             // unchecked.
             boolean isGWPortsAvailable = false;
             if(useSSL == 1){
                 isGWPortsAvailable = checkPortAvailability(ftSSLPort);
                 if(!isGWPortsAvailable){
                     // The message joins the localized port label, the number, a space and the
                     // in-use text.
                     statusMsg = I18N.getMsg("dc.mdm.device_mgmt.port")+ftSSLPort+" "+I18N.getMsg("dc.rc.rccontent.tcp_in_use");
                 }
             }else{
                 isGWPortsAvailable = checkPortAvailability(ftNonSSLPort);
                 if(!isGWPortsAvailable){
                     statusMsg = I18N.getMsg("dc.mdm.device_mgmt.port")+ftNonSSLPort+" "+I18N.getMsg("dc.rc.rccontent.tcp_in_use");
                 }
             }
             
             if(isGWPortsAvailable){
                 status = startFTGateway(ftSSLPort,ftNonSSLPort,useSSL);
                 if(status){
                      logger.log(Level.INFO, sourceMethod+"File Transfer Gateway restarted Successfully !!!");
                      statusMsg =  I18N.getMsg("dc.rc.rccontent.gw_port_updated");
                 }else{
                    logger.log(Level.SEVERE, sourceMethod+" - Starting File Transfer Gateway Failed !!!");
                     statusMsg =  I18N.getMsg("dc.rc.rccontent.gw_restart_unable");
                 }
                 
             }else{
                status = false;
                logger.log(Level.WARNING,sourceMethod+"FT Gateway restart failed due to port unavailability ... Starting gateway with old ports.");
                logger.log(Level.WARNING,sourceMethod+"USER INFO - "+statusMsg);
                startFTGateway(dbRdsSSLPort, dbRdsNonSSLPort,dbUseSSL);
             }
        }catch(Exception ex){
            status = false;
            try{
              statusMsg =  I18N.getMsg("dc.rc.rccontent.gw_restart_unable");
            }catch(Exception excep){
             logger.log(Level.WARNING,sourceMethod+"Exception while accessing I18N key.",excep);   
            } 
            logger.log(Level.WARNING,sourceMethod+"Caught exception while restarting Gateway ...",ex);
        }
        
        resultProp.setProperty("RESTART_STATUS",Boolean.toString(status));
        resultProp.setProperty("STATUS_MESSAGE",statusMsg); 
      return resultProp;
    
    }
    
    /**
     * Stops the TCP server endpoint; the arguments are only logged.
     */
    public boolean stopGateway(int sslPortNo, int nonSSLPortNo){
        boolean status = true;
        try{
            logger.log(Level.INFO, "Stoping Previous gateway connection sslPortNo : "+sslPortNo+" nonSSLPortNo : "+nonSSLPortNo);
            tcpServer.stop();
        }catch(Exception ex){
            status = false;
            logger.log(Level.WARNING, "Caught exception while stopping port ..."+ex);
        }
        return status;
    }
    
    /**
     * Sets the ports without restarting; startFTGateway calls this before start().
     */
    public void setFileTransferGWPorts(int securePort, int nonSecurePort){
        FileTransfer.getInstance().setSecurePort(securePort);
        FileTransfer.getInstance().setNonSecurePort(nonSecurePort);
    }
    
    /**
     * Pushes the four ports into the Gateway singleton; nothing here restarts it.
     */
    public void setRDSGatewayPorts(int tcpSslPort, int tcpNonSslPort, int wsSslPort, int wsNonSslPort){
        Gateway.getInstance().setTCPSslPort(tcpSslPort);
        Gateway.getInstance().setTCPNonSslPort(tcpNonSslPort);
        Gateway.getInstance().setWSSslPort(wsSslPort);
        Gateway.getInstance().setWSNonSslPort(wsNonSslPort);
    } 
    
    /**
     * Stops the Gateway singleton; returns false if stopping threw.
     */
    public boolean stopGateway(){
        boolean status = true;
        try{
            logger.log(Level.INFO, "Stoping Previous gateway Instance");
                Gateway.getInstance().stop();
        }catch(Exception ex){
            status = false;
            logger.log(Level.WARNING, "Caught exception while stopping port ..."+ex);
        }
        return status;
    }
    
    /**
     * A restart is needed unless the gateway was started (IS_GATEWAY_STARTED is not "false"; a
     * missing parameter counts as started), both gateway port states are at least GW_PORT_BLOCKED,
     * both WS states are above GW_PORT_IN_USE, and the SSL choice is unchanged. Example: every
     * state at GW_PORT_FINE and equal SSL values give false, while a WS state of YET_TO_DETERMINE
     * gives true.
     */
    public boolean isTcpGatewayRestartNeeded(int useSSLForm, int useSSLDb){
        String sourceMethod = "isGatewayRestartNeeded ";
        boolean isRestartNeeded = false;
        String isGWStarted = SyMUtil.getSyMParameter("IS_GATEWAY_STARTED");
        if (!("false".equals(isGWStarted)) && gwSecurePortStatus >= GW_PORT_BLOCKED && gwNonSecurePortStatus >= GW_PORT_BLOCKED) {
            if (getSecureWSPortStatus() <= GW_PORT_IN_USE) {
                logger.log(Level.INFO, sourceMethod + "WSS Server was not started previously - Returning true");
                isRestartNeeded = true;
            } else if(getNonSecureWSPortStatus() <= GW_PORT_IN_USE){
                logger.log(Level.INFO, sourceMethod + "WS Server was not started previously - Returning true");
                isRestartNeeded = true;
            } else if (useSSLForm != useSSLDb) {
                logger.log(Level.INFO, sourceMethod + "Use SSL Value changed - Returning true");
                isRestartNeeded = true;
            } else {
                logger.log(Level.INFO, sourceMethod + "Restart not Needed !!");
                isRestartNeeded = false;
            }
        } else {
            logger.log(Level.INFO, sourceMethod + "Gateway is not started previously - Returning true");
            isRestartNeeded = true;
        }
        return isRestartNeeded;
    }
    
    /**
     * Chooses the check by gateway type. With isMyComputerGatewayEnabled returning false, the
     * useSSL arguments are not used and isWSGatewayRestartNeeded decides.
     */
    public boolean isGatewayRestartNeeded(int useSSLForm, int useSSLDb){
        boolean isGatewayRestartNeeded = false;
        if(isMyComputerGatewayEnabled()){
            isGatewayRestartNeeded = isTcpGatewayRestartNeeded(useSSLForm, useSSLDb);
            
        }else{
            isGatewayRestartNeeded = isWSGatewayRestartNeeded();
        }
        
        return isGatewayRestartNeeded;
        
    }
    
    /**
     * True when either gateway port is still YET_TO_DETERMINE or GW_PORT_IN_USE. It reads the
     * static fields directly, without loading them from the SyM parameters.
     */
    public boolean isWSGatewayRestartNeeded(){
        boolean status = false;

        if(gwSecurePortStatus < GW_PORT_BLOCKED || gwNonSecurePortStatus < GW_PORT_BLOCKED ){
            logger.log(Level.INFO,"Gateway secure port status : "+gwSecurePortStatus+", Gateway non-secure port status : "+gwNonSecurePortStatus+". Gateway restart needed!");
            status = true;
        }
        return status;

    }
    
    /**
     * A missing, empty or "true" parameter all count as restarted. The result is false for any
     * other value or when reading fails.
     */
    public boolean isServerRestarted(){
    	try {
    		String isServerRestarted = SyMUtil.getSyMParameter(SERVER_RESTARTED);
    		return isServerRestarted == null || isServerRestarted.isEmpty() || isServerRestarted.equalsIgnoreCase("true");
    	}
    	catch(Exception ex) {
    		logger.log(Level.INFO, "RDSUtil::isServerRestarted -> Exception while checking if server has been restarted.", ex);
    	}
    	return false;
    }

    /**
     * Takes the IP from the first ResourceMACIP row rather than from the meeting row; null when
     * absent.
     */
    public String getIPAddress(Long resourceID) {
        String sourceMethod = "RDSUtil::getIPAddress";
        logger.log(Level.INFO, sourceMethod + " -> Method starts here, for resourceID : " + resourceID);
        String ipAddress = null;

        try {
            Criteria criteria = new Criteria(Column.getColumn("ResourceMACIP", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("ResourceMACIP", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("ResourceMACIP");
                ipAddress = (String) row.get("IP_ADDRESS");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " -> Caught exception while retrieving ipaddress ...", ex);
        }
        logger.log(Level.INFO, sourceMethod + " -> Method ends here, IpAddress  : " + ipAddress + "for resource id : " + resourceID);
        return ipAddress;
    }

    /**
     * IP last reported for the meeting; if several rows match, the last one read wins.
     */
    public synchronized String getIpAddressFromDO(Long resourceID) {
        String sourceMethod = "RDSUtil::getIpAddressFromDO";
        String tblName = "RCOnGoingMeetings";
        String ipAddress = null;

        try {
            Criteria crit = new Criteria(Column.getColumn(tblName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject onGoingMeetingsDO = SyMUtil.getPersistence().get(tblName, crit);
            if (!onGoingMeetingsDO.isEmpty()) {
                Iterator it = onGoingMeetingsDO.getRows(tblName);
                while (it.hasNext()) {
                    Row meetingRow = (Row) it.next();
                    ipAddress = (String) meetingRow.get("IP_ADDRESS");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " --> Caught exception..", ex);
        }

        logger.log(Level.INFO, sourceMethod + " -> IpAddress from DO : " + ipAddress);
        return ipAddress;
    }
    
    /**
     * Returns the nine port and SSL columns by name, or an empty map when the row is absent;
     * individual values can be null.
     */
    public HashMap getRDSPortDetails(){
            HashMap gwHash = new HashMap();
            Row row = getRCConnectionDetailsRow();
            
            if(row!=null){
                    gwHash.put(USE_SSL,(Integer)row.get(USE_SSL));
                  
                    gwHash.put(GATEWAY_SSL_PORT,(Integer)row.get(GATEWAY_SSL_PORT));
                    
                    gwHash.put(GATEWAY_NONSSL_PORT,(Integer)row.get(GATEWAY_NONSSL_PORT));
                   
                    gwHash.put(FT_SSL_PORT,(Integer)row.get(FT_SSL_PORT));
                       
                    gwHash.put(FT_NONSSL_PORT,(Integer)row.get(FT_NONSSL_PORT));
                    
                    gwHash.put(WS_SSL_PORT,(Integer)row.get(WS_SSL_PORT));
                    
                    gwHash.put(WS_NONSSL_PORT,(Integer)row.get(WS_NONSSL_PORT));
                    
                    gwHash.put(TCP_SSL_PORT,(Integer)row.get(TCP_SSL_PORT));
                    
                    gwHash.put(TCP_NONSSL_PORT,(Integer)row.get(TCP_NONSSL_PORT));
            }
            
            return gwHash;
    }
    
    /**
     * WS states are not loaded from SyM parameters on read, so after a restart they stay
     * YET_TO_DETERMINE until setWSPortStatus runs.
     */
    public int getSecureWSPortStatus(){
        return wsSecurePortStatus;
    }
    
    public int getNonSecureWSPortStatus(){
        return wsNonSecurePortStatus;
    }
    
    /**
     * Mirrors setGatewayPortStatus for the websocket ports, persisting SECURE_WS_PORT_STATUS or
     * NON_SECURE_WS_PORT_STATUS.
     */
    public void setWSPortStatus(boolean isSecurePort , int portStatus){
        String sourceMethod = "RDSUtil::setWSPortStatus ";
        String paramName = "";
        if(isSecurePort){
            paramName = "SECURE_WS_PORT_STATUS";
            wsSecurePortStatus = portStatus;
        }else{
            paramName = "NON_SECURE_WS_PORT_STATUS";
            wsNonSecurePortStatus = portStatus;
        }
        logger.log(Level.FINE, sourceMethod+"Setting value of - "+paramName+" as "+portStatus );
        SyMUtil.updateSyMParameter(paramName,Integer.valueOf(portStatus).toString());    
    }
    
    /**
     * Stored as the text "true" or "false" in IS_AWS_GATEWAY_STARTED.
     */
    public void setAWSGatewayStatus(boolean awsGatewayStatus){
        logger.log(Level.FINE, "Setting AWS Gateway Status");
        if(awsGatewayStatus){
            SyMUtil.updateSyMParameter("IS_AWS_GATEWAY_STARTED","true");
        }else{
            SyMUtil.updateSyMParameter("IS_AWS_GATEWAY_STARTED","false");
        }
    }
    
    /**
     * A missing parameter reads as false, and Boolean.parseBoolean turns anything but a
     * case-insensitive "true" into false.
     */
    public boolean getAWSGatewayStatus(){
        boolean awsGatewayStatus = false;
        String awsStatusStr = SyMUtil.getSyMParameter("IS_AWS_GATEWAY_STARTED");
        if(awsStatusStr!=null){
            awsGatewayStatus = Boolean.parseBoolean(awsStatusStr);
        }
        return awsGatewayStatus;
    }
    
    /**
     * Probes a TCP port by binding a ServerSocket and closing it at once. Any bind failure returns
     * false, and the result only reflects that moment. Negative numbers return false before
     * binding.
     */
    public boolean checkPortAvailability(int portNum){
        if(portNum < 0){
            logger.log(Level.SEVERE, "RDSUtil::checkPortAvailability -> Give port number is 0. Returning false.");
            return false;
        }
        try{
            ServerSocket sock = new ServerSocket(portNum);
            sock.close();
        }catch(Exception ex){
            logger.log(Level.SEVERE, "RDSUtil::checkPortAvailability -> Port "+portNum+" occupied");
            return false;
        }
        return true;
    }
    
    /**
     * UDP version of the same probe, using a DatagramSocket.
     */
    public boolean checkUdpPortAvailability(int portNum){
        if(portNum < 0){
            logger.log(Level.SEVERE, "RDSUtil::checkUdpPortAvailability - Given port number is "+portNum+". Returning false.");
            return false;
        }
        try{
            DatagramSocket sock = new DatagramSocket(portNum);
            sock.close();
        }catch(Exception ex){
            logger.log(Level.SEVERE, "RDSUtil::checkUdpPortAvailability - Port "+portNum+" occupied");
            return false;
        }
        return true;
    }
    
    /**
     * Rejects a TCP port that equals either the SSL or the non-SSL gateway port. Example: tcpPort
     * 8443 with rdsSslPort 8443 returns false, while 8444 returns true.
     */
    protected boolean checkWithGatewayPorts(int tcpPort, int rdsSslPort, int rdsNonSslPort)
    {
        String methodName = "RDSUtil::checkWithGatewayPorts";
        try
        {
            logger.log(Level.INFO, methodName + " -> Gateway Ports -> SSL : " + rdsSslPort + "; Non-SSL : " + rdsNonSslPort);
            
            logger.log(Level.INFO, methodName + " -> TCP Ports -> SSL/Non-SSL : " + tcpPort);
            
            if(tcpPort == rdsSslPort || tcpPort == rdsNonSslPort)
            {
                logger.log(Level.SEVERE, "TCP SSL port conflicts with Gateway Ports. Returning FALSE!!");
                return false;
            }
            logger.log(Level.INFO, methodName + " -> TCP Ports and RDS Ports are DIFFERENT!!");
            
            return true;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, methodName + " -> Exception occured : ", ex);
            return false;
        }
    }
        
        private boolean validateIP(String ipAddress){
          String[] parts = ipAddress.split( "\\." ); 
          int i = 0, k = 0; 
          boolean valid = true; 
          for(String s:parts){
                i = Integer.parseInt(s); 
                if(k == 0){
                    if(i < 1 || i > 255){
                         valid = false;
                         return valid;
                    }  
                    
                }
                if(i < 0 || i > 255 ) {
                    valid = false; 
                    return valid;
                    
                }
                k++; 
            }
            logger.log(Level.INFO, "RDSUtil::validateIP ->Client IP ADDRESS : " + ipAddress + " IS VALID!!!");
            return valid;
        }

    
    /**
     * Writes the non-null gateway, WS and FT port values and USE_SSL into the single
     * RCConnectionDetails row, inserting the row when the table is empty. TCP port keys in the
     * Properties are not written here. Values must be Integer, and every exception is logged here
     * rather than reaching the caller, despite the throws clause.
     */
    private static void  updateRCConnectionDetails(Properties prop) throws Exception {
        try {
            logger.log(Level.FINE, "RDSUtil::updateRCConnectionDetails -> Properties : " + prop);
            boolean update = true;
            String tableName = "RCConnectionDetails";

            DataObject resultDO = SyMUtil.getPersistence().get(tableName, (Criteria)null);

            Row row = null;

            if (!resultDO.isEmpty()) {
                row = resultDO.getRow(tableName);
            } else {
                update = false;
                row = new Row(tableName);
            }

            Integer gatewaySSLPort = (Integer) prop.get("GATEWAY_SSL_PORT");
            if (gatewaySSLPort != null) {
                row.set("GATEWAY_SSL_PORT", gatewaySSLPort);
            }
            Integer gatewayNSSLPort = (Integer) prop.get("GATEWAY_NONSSL_PORT");
            if (gatewayNSSLPort != null) {
                row.set("GATEWAY_NONSSL_PORT", gatewayNSSLPort);
            }

            Integer wsSSLPort = (Integer) prop.get("WS_SSL_PORT");
            if (wsSSLPort != null) {
                row.set("WS_SSL_PORT", wsSSLPort);
            }
            Integer wsNonSSLPort = (Integer) prop.get("WS_NONSSL_PORT");
            if (wsNonSSLPort != null) {
                row.set("WS_NONSSL_PORT", wsNonSSLPort);
            }

            Integer ftSSLPort = (Integer) prop.get("FT_SSL_PORT");
            if (ftSSLPort != null) {
                row.set("FT_SSL_PORT", ftSSLPort);
            }

            Integer ftNSSLPort = (Integer) prop.get("FT_NONSSL_PORT");
            if (ftNSSLPort != null) {
                row.set("FT_NONSSL_PORT", ftNSSLPort);
            }

            Integer useSSL = (Integer) prop.get("USE_SSL");
            if (useSSL != null) {
                row.set("USE_SSL", useSSL);
            }
            
            if (!update) {
                resultDO.addRow(row);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                resultDO.updateRow(row);
                SyMUtil.getPersistence().update(resultDO);
            }
               
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::updateRCConnectionDetails -> Exception got while getting RDSSetting Row ", ex);
        }
    }

    /**
     * Upserts the customer's RCSettings row, setting each listed option only when it is present.
     * Values must be Integer or String as cast; a wrong type is logged by the catch and nothing is
     * saved. The same Properties then go to updateRCConnectionDetails, so port and USE_SSL keys
     * passed with the settings also update the shared connection row.
     */
    public void updateRCSettings(Long customerID, Properties prop) {
        try {
            logger.log(Level.INFO, "In updateRDSSetting method.., customerID : " + customerID);
            logger.log(Level.FINE, " RCSettings Properties : " + prop);
            boolean update = true;
            String tableName = "RCSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);

            Row row = null;

            if (!resultDO.isEmpty()) {
                row = resultDO.getRow(tableName);
            } else {
                update = false;
                row = new Row(tableName);
            }

            // CUSTOMER_ID is set on both paths; for an existing row it rewrites the same value.
            row.set("CUSTOMER_ID", customerID);
            Integer isPromptEnabled = (Integer) prop.get("IS_PROMPT_ENABLED");
            if (isPromptEnabled != null) {
                row.set("IS_PROMPT_ENABLED", isPromptEnabled);
            }
            Integer promptTimeOut = (Integer) prop.get("PROMPT_TIME_OUT");
            if (promptTimeOut != null) {
                row.set("PROMPT_TIME_OUT", promptTimeOut);
            }
            String promptMessage = (String) prop.get("PROMPT_MESSAGE");
            if (promptMessage != null) {
                row.set("PROMPT_MESSAGE", promptMessage);
            }
            Integer showQuickLaunch = (Integer) prop.get("SHOW_QUICK_LAUNCH");
            if (showQuickLaunch != null) {
                row.set("SHOW_QUICK_LAUNCH", showQuickLaunch);
            }
            Integer showAgentWindow = (Integer) prop.get("SHOW_AGENT_WINDOW");
            if (showAgentWindow != null) {
                row.set("SHOW_AGENT_WINDOW", showAgentWindow);
            }
            Integer isReasonBoxEnabled = (Integer) prop.get("IS_REASONBOX_ENABLED");
            if (isReasonBoxEnabled != null) {
                row.set("IS_REASONBOX_ENABLED", isReasonBoxEnabled);
            }

            Integer disableRemoteWallpaper = (Integer) prop.get("IS_DISABLE_WALLPAPER");
            if (disableRemoteWallpaper != null) {
                row.set("IS_DISABLE_WALLPAPER", disableRemoteWallpaper);
            }

            Integer disableRemoteAeroTheme = (Integer) prop.get("IS_DISABLE_AERO_THEME");
            if (disableRemoteAeroTheme != null) {
                row.set("IS_DISABLE_AERO_THEME", disableRemoteAeroTheme);
            }

            Integer lanCompressionType = (Integer) prop.get("LAN_COMPRESSION_TYPE");
            if (lanCompressionType != null) {
                row.set("LAN_COMPRESSION_TYPE", lanCompressionType);
            }
            Integer wanCompressionType = (Integer) prop.get("WAN_COMPRESSION_TYPE");
            if (wanCompressionType != null) {
                row.set("WAN_COMPRESSION_TYPE", wanCompressionType);
            }
            Integer showBlankScreen = (Integer) prop.get("IS_SHOW_BLANK_SCREEN");
            if (showBlankScreen != null) {
                row.set("IS_SHOW_BLANK_SCREEN", showBlankScreen);
            }
            Integer lockKeyboardMouse = (Integer) prop.get("IS_LOCK_KEYBOARD_MOUSE");
            if (lockKeyboardMouse != null) {
                row.set("IS_LOCK_KEYBOARD_MOUSE", lockKeyboardMouse);
            }
            Integer captureAlphaBlending = (Integer) prop.get("IS_CAPTURE_ALPHA_BLENDING");
            if (captureAlphaBlending != null) {
                row.set("IS_CAPTURE_ALPHA_BLENDING", captureAlphaBlending);
            }
            Integer viewOnlyMode = (Integer) prop.get("IS_VIEW_ONLY_MODE");
            if (viewOnlyMode != null) {
                row.set("IS_VIEW_ONLY_MODE", viewOnlyMode);
            }
            Integer hideMousePointer = (Integer) prop.get("IS_MOUSE_POINTER");
            if (hideMousePointer != null) {
                row.set("IS_MOUSE_POINTER", hideMousePointer);
            }
            
            if (!update) {
                resultDO.addRow(row);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                resultDO.updateRow(row);
                SyMUtil.getPersistence().update(resultDO);
            }
            // Runs only after the settings write succeeded, since an exception above jumps past
            // it.
            updateRCConnectionDetails(prop);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::updateRDSSetting ->  Exception got while getting RDSSetting Row : " + ex);
        }
    }
    
  /**
   * Looks up the per-technician row by customer and login ID; null when absent or on error.
   */
  public Row getRCTechSettings(Long customerId, Long techId) {
        Row row = null;
        try {
            String tableName = "RCSettingsTechMapping";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria techCrit = new Criteria(new Column(tableName, "LOGIN_ID"), techId, QueryConstants.EQUAL);
            Criteria crit = custCrit.and(techCrit);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, crit);
            row = resultDO.getRow(tableName);
            logger.log(Level.FINE, "Getting the row for Tech Settings " + row);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting RCIdleSessionSettings Row " + ex);
        }
        return row;
    }

    /**
     * Upserts the technician mapping. Non-empty Properties set VIEWER_TYPE, to null if that key is
     * absent; empty Properties leave VIEWER_TYPE as stored.
     */
    public void updateRCSettingsTechMapping(Long customerID, Long techId, Properties prop) {
        try {
            logger.log(Level.FINE, "RDSUtil::updateRCScrRecSettings -> customerID : " + customerID + " Properties : " + prop);
            boolean update = true;
            String tableName = "RCSettingsTechMapping";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria techCrit = new Criteria(new Column(tableName, "LOGIN_ID"), techId, QueryConstants.EQUAL);
            Criteria crit = custCrit.and(techCrit);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, crit);

            Row row = null;

            if (!resultDO.isEmpty()) {
                row = resultDO.getRow(tableName);
            } else {
                update = false;
                row = new Row(tableName);
            }
            row.set("CUSTOMER_ID", customerID);
            row.set("LOGIN_ID", techId);

            if (!prop.isEmpty()) {
                String viewerType = (String) prop.get("VIEWER_TYPE");
                row.set("VIEWER_TYPE", viewerType);
            }

            if (!update) {
                resultDO.addRow(row);

                SyMUtil.getPersistence().add(resultDO);
            } else {
                resultDO.updateRow(row);
                SyMUtil.getPersistence().update(resultDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::updateRCSettingstech mapping -> Exception got while getting RDSScrRec Row " + ex);
        }
    }

    /**
     * Upserts screen-recording settings, writing only the keys that are present. The COLOR_QUALITY
     * key is stored in the COLOR_QUALITY_TYPE column.
     */
    public void updateRCScrRecSettings(Long customerID, Properties prop) {
        try {
            logger.log(Level.FINE, "RDSUtil::updateRCScrRecSettings -> customerID : " + customerID + " Properties : " + prop);
            boolean update = true;
            String tableName = "RCScrRecSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);

            Row row = null;

            if (!resultDO.isEmpty()) {
                row = resultDO.getRow(tableName);
            } else {
                update = false;
                row = new Row(tableName);
            }
            row.set("CUSTOMER_ID", customerID);

            if (!prop.isEmpty()) {
                Integer isScrRecEnabled = (Integer) prop.get("RECORDING_ENABLED");
                if (isScrRecEnabled != null) {
                    row.set("RECORDING_ENABLED", isScrRecEnabled);
                }
                //IS_AUTHENTICATION_ENABLED
                Integer isAuthenticated = (Integer) prop.get("IS_AUTHENTICATION_ENABLED");
                if (isAuthenticated != null) {
                    row.set("IS_AUTHENTICATION_ENABLED", isAuthenticated);
                }
                Integer framesPerSec = (Integer) prop.get("FRAMES_PER_SEC");
                if (framesPerSec != null) {
                    row.set("FRAMES_PER_SEC", framesPerSec);
                }
                Integer codecType = (Integer) prop.get("CODEC_TYPE");
                if (codecType != null) {
                    row.set("CODEC_TYPE", codecType);
                }
                Integer recErrAction = (Integer) prop.get("REC_ERR_ACTION");
                if (recErrAction != null) {
                    row.set("REC_ERR_ACTION", recErrAction);
                }
                Integer colorQuality = (Integer) prop.get("COLOR_QUALITY");
                if (colorQuality != null) {
                    row.set("COLOR_QUALITY_TYPE", colorQuality);
                }
                Integer recMaintainsSize = (Integer) prop.get("REC_HIST_MAINTAIN_SIZE");
                if (recMaintainsSize != null) {
                    row.set("REC_HIST_MAINTAIN_SIZE", recMaintainsSize);
                }
                Integer isNotifyUserEnabled = (Integer) prop.get("NOTIFY_USER_ENABLED");
                if (isNotifyUserEnabled != null) {
                    row.set("NOTIFY_USER_ENABLED", isNotifyUserEnabled);
                }

                String notifyMessage = (String) prop.get("NOTIFY_MESSAGE");
                if (notifyMessage != null) {
                    row.set("NOTIFY_MESSAGE", notifyMessage);
                }
            }

            if (!update) {
                resultDO.addRow(row);

                SyMUtil.getPersistence().add(resultDO);
            } else {
                resultDO.updateRow(row);
                SyMUtil.getPersistence().update(resultDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::updateRCScrRecSettings -> Exception got while getting RDSScrRec Row " + ex);
        }
    }

    /**
     * Unlike the other updaters, all three idle-session columns are written on every call, so a
     * missing key stores null. Exceptions are logged, not rethrown.
     */
    public void updateRCIdleSessionSettings(Long customerID, Properties prop) throws Exception {
        try {
            logger.log(Level.FINE, "RDSUtil::updateRCIdleSessionSettings -> Properties : " + prop);
            boolean update = true;
            String tableName = "RCIdleSessionSettings";

            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            Row row = null;
            if (!resultDO.isEmpty()) {
                row = resultDO.getRow(tableName);
            } else {
                update = false;
                row = new Row(tableName);
            }
            row.set("CUSTOMER_ID", customerID);
            Integer isIdleTimeout = (Integer) prop.get("IS_IDLE_SESSION_TIMEOUT");
            Integer idleTimeOut = (Integer) prop.get("IDLE_TIMEOUT");
            Integer timeOutAction = (Integer) prop.get("TIMEOUT_ACTION");
            row.set("IS_IDLE_SESSION_TIMEOUT", isIdleTimeout);
            row.set("IDLE_TIMEOUT", idleTimeOut);
            row.set("TIMEOUT_ACTION", timeOutAction);
            if (!update) {
                resultDO.addRow(row);

                SyMUtil.getPersistence().add(resultDO);
            } else {
                resultDO.updateRow(row);
                SyMUtil.getPersistence().update(resultDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::updateRCIdleSessionSettings -> Exception got while getting IdleSessionSettings Row ", ex);
        }
    }

    /**
     * Resolves the path under the canonical server.home. An unset server.home makes new File(null)
     * throw NullPointerException, which is logged and rethrown.
     */
    private Properties getRCConnectionPropsFromConf(String fileName) throws Exception {
        try {
            String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
            String fname = serverHome + File.separator + fileName;
            Properties portProps = FileAccessUtil.readProperties(fname);
            return portProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::getRCConnectionPropsFromConf -> Exception : " + ex);
            throw ex;
        }

    }

    /**
     * Returns the cached RC_AGENT_CONTACT_DETAILS map, or a new empty one; callers change it and
     * write it back with setAgentContactToCache.
     */
    private HashMap getAgentContactDetailFromCache() throws Exception {
        HashMap agentContactHash = new HashMap();
        Object rcAgentContactObj = ApiFactory.getCacheAccessAPI().getCache("RC_AGENT_CONTACT_DETAILS");
        if (rcAgentContactObj != null) {
            agentContactHash =  (HashMap) rcAgentContactObj;
        }
        logger.log(Level.FINEST, "In getAgentContactDetailFromCache --> agentContactHash : " + agentContactHash);
        return agentContactHash;
    }

    /**
     * Replaces the whole cached map under RC_AGENT_CONTACT_DETAILS.
     */
    private synchronized void setAgentContactToCache(HashMap agentContactHash) {
        logger.log(Level.FINEST, "In setAgentContactToCache -> agentContactHash : " + agentContactHash);
        ApiFactoryProvider.getCacheAccessAPI().putCache("RC_AGENT_CONTACT_DETAILS", agentContactHash);
    }

    /**
     * Counter stored under RC_UPDATED_VERSION; 0 when absent.
     */
    private Integer getRCUpdatedVersionFromCache() throws Exception {
        Integer updatedVersion = 0;
        logger.log(Level.FINE, "Entering getRCUpdatedVersionFromCache ");
        Object updatedVersionObj = ApiFactory.getCacheAccessAPI().getCache("RC_UPDATED_VERSION");
        if (updatedVersionObj != null) {
            updatedVersion = (Integer) updatedVersionObj;
        }
        logger.log(Level.FINE, "In getRCUpdatedVersionFromCache -> updatedVersion : " + updatedVersion);
        return updatedVersion;
    }

    private void setRCUpdatedVersionToCache(int updatedVersion) {
        logger.log(Level.FINE, "In setRCUpdatedVersionToCache -> updatedVersion : " + updatedVersion);
        ApiFactory.getCacheAccessAPI().putCache("RC_UPDATED_VERSION", updatedVersion);
        logger.log(Level.FINE, "Exit setRCUpdatedVersionToCache ");
    }
       /**
        * Schedules AsynRemoteControlTask to run asynchronously, with operationType 6201 and the
        * current time as schedulerTime.
        */
       public void executeRCAsynTask() throws SyMException {
        String taskClassName = "com.adventnet.sym.server.tools.task.AsynRemoteControlTask";
        Properties taskProps = new Properties();
        int operationType = 6201;
        taskProps.put("operationType", operationType);
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
    }
       
    /**
     * Returns a new random ID on every call; callers store it with setConnectionId.
     */
    public String getConnectionId() {
        String randomID = KeyGenerator.generateRandomID();
        logger.log(Level.FINE, "RDSUtil::getConnectionId -> Random id for Connection ID : " + randomID);
        return randomID;

    }
    
     /**
      * Map from resource ID (Long) to value map, read from RC_CONNECTION_DETAILS; a new empty map
      * when nothing is cached.
      */
     private HashMap getConnectionDetailFromCache() throws Exception {
        HashMap connectionDetailsHash = new HashMap();
        Object rcConnectionDetailsObj = ApiFactory.getCacheAccessAPI().getCache("RC_CONNECTION_DETAILS");
        if (rcConnectionDetailsObj != null) {
            connectionDetailsHash =  (HashMap) rcConnectionDetailsObj;
        }
        logger.log(Level.FINEST, "RDSUtil::getConnectionDetailFromCache -> connectionDetailsHash : " + connectionDetailsHash);
        return connectionDetailsHash;
    }
    
      private void setConnectionDetailsToCache(HashMap connectionDetailsHash) {
        logger.log(Level.FINEST, "RDSUtil::setConnectionDetailsToCache -> connectionDetailsHash : " + connectionDetailsHash);
        ApiFactory.getCacheAccessAPI().putCache("RC_CONNECTION_DETAILS", connectionDetailsHash);
    }
      

       /**
        * Builds the per-connection value map. CONNCTION_ID is always set, and SDP_TICKET_ID and
        * REMARKS are set when not null. SDP_ASSET_ID, SDP_USER_ID and IS_SDP_PROMPT are set when
        * sdpAssetId is not null, so a user ID or prompt flag given without an asset ID is dropped.
        */
       public HashMap convertCacheValueMap(String connectionId,String ticketId, String reasonMsg, String sdpAssetId , String sdpUserId, String isSDPPromptUser) throws Exception {
           HashMap valueMap = new HashMap();
           valueMap.put(CONNCTION_ID, connectionId);
           if(ticketId !=null) {
          valueMap.put(SDP_TICKET_ID, ticketId);
           }
           if(reasonMsg !=null) {         
          valueMap.put(REMARKS, reasonMsg);
           }
           if(sdpAssetId !=null) {
          valueMap.put("SDP_ASSET_ID", sdpAssetId);
           }
           if(sdpAssetId !=null) {
          valueMap.put("SDP_USER_ID", sdpUserId);
           }
           if(sdpAssetId !=null) {
          valueMap.put("IS_SDP_PROMPT", isSDPPromptUser);
           }

           return valueMap;
       }
       
       /**
        * Returns "" when no value map is cached for the resource; otherwise the stored ID, which
        * may be null.
        */
       public String getRDSConnectionIdFromCache(Long resourceID) throws Exception{
              String connectionId= "";
           HashMap valueMap = RDSUtil.getInstance().getConnectionIDfromCache(resourceID);  
              if(valueMap !=null) {            
              connectionId = (String)valueMap.get(CONNCTION_ID);
              }
              return connectionId;
         }
       
         
       /**
        * Adds viewerIP to the value map returned by getConnectionIDfromCache; the return value is
        * "" in every case.
        */
       public String setViewerIPtoCache(Long resourceID, String viewerIP) throws Exception{
              String connectionId = "";
              HashMap valueMap = RDSUtil.getInstance().getConnectionIDfromCache(resourceID);
              if(valueMap !=null) {            
                     HashMap  connectionIdHash = getConnectionDetailFromCache();
valueMap.put("viewerIP", viewerIP);
connectionIdHash.put(resourceID, valueMap);
              }
              return connectionId;
         }
       
        /**
         * Reads viewerIP from the cached value map; "" when no map exists, null when the map lacks
         * the key.
         */
        public String getViewerIPtoCache(Long resourceID) throws Exception{
              String viewerIP = "";
              HashMap valueMap = RDSUtil.getInstance().getConnectionIDfromCache(resourceID);
              if(valueMap !=null) {            
viewerIP = (String)valueMap.get("viewerIP");
              }
              return viewerIP;
         }

     /**
      * Replaces the resource's whole value map, so fields such as viewerIP stored earlier are
      * dropped, then writes the full connection hash back to the cache.
      */
     public void setConnectionId(String connectionId, Long resourceId, String ticketId ,String reasonMsg, String sdpAssetId, String sdpUserId, String isSDPPromptUser) throws Exception {
        String sourceMethod = "RDSUtil::setConnectionId";

        logger.log(Level.FINEST, sourceMethod + " -> ConnectionId : " + connectionId + " & ticketId " + ticketId);

        HashMap connectionIdHash = getConnectionDetailFromCache();
        HashMap  valueMap = convertCacheValueMap(connectionId, ticketId, reasonMsg,sdpAssetId, sdpUserId, isSDPPromptUser);
        connectionIdHash.put(resourceId, valueMap);
        setConnectionDetailsToCache(connectionIdHash);
    }
      
    /**
     * Returns the resource's value map, or null when none is cached or reading fails; a missing
     * entry is logged as a warning by the catch.
     */
    public HashMap getConnectionIDfromCache(Long resourceId) throws Exception {

        String sourceMethod = "RDSUtil::getConnectionIDfromCache";
        try {
            logger.log(Level.FINEST, sourceMethod + " Method starts here");

            HashMap connectionIdHash = getConnectionDetailFromCache();

            String connectionID = null;
            HashMap connectionIDs = null;

            if (!connectionIdHash.isEmpty()) {

                logger.log(Level.FINEST, sourceMethod + "The connectionId hash is : " + connectionID);

                if (connectionIdHash.containsKey(resourceId)) {
                    connectionIDs = (HashMap) connectionIdHash.get(resourceId);
                }
            }
            logger.log(Level.INFO, "{0} -> ConnectionId for resourceID {1} is : {2}", new Object[]{sourceMethod, resourceId, connectionIDs.get(CONNCTION_ID)});
            logger.log(Level.INFO, "{0} -> Reason - {1}. SDP Ticket ID - {2}", new Object[]{sourceMethod, connectionIDs.get(REMARKS), connectionIDs.get(SDP_TICKET_ID)});

            return connectionIDs;
        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod + " -> Caught exception while Getting connection Id from cache : ", exp);
        }

        return null;
    }

     /**
      * Resolves the meeting key to a resource and clears its cache entry. A key with no meeting
      * row passes null on, and nothing is then removed.
      */
     public void clearConnectionIdFromCacheForMeetingKey(String meetingKey) throws Exception {
        String sourceMethod = "RDSUtil::clearConnectionIdFromCacheForMeetingKey";
        try{
             Long resourceID = RDSUtil.getInstance().getResourceIDFromMeetingKey(meetingKey);
             logger.log(Level.SEVERE, sourceMethod + " meetingKey "+meetingKey+" mapped to Resource id - " + resourceID);
             clearConnectionIdFromCache(resourceID);
        }catch(Exception ex){
            logger.log(Level.WARNING, sourceMethod + " Exception while getting resourceId from sysId - "+ex);
        }
     }

    /**
     * Removes the resource's entry and writes the map back to the cache. The write happens
     * whenever the cached map is non-empty, even if the resource was not in it; an empty map is
     * left as it is.
     */
    public void clearConnectionIdFromCache(Long resourceId) throws Exception {
        String sourceMethod = "RDSUtil::clearConnectionIdFromCache";
        try {
            logger.log(Level.FINEST, sourceMethod + " -> Method starts here  ");
            List removeList = new ArrayList();
            HashMap connectionIDHash = getConnectionDetailFromCache();
            HashMap connectionIDs = null;
            if(!connectionIDHash.isEmpty()){
                  if (connectionIDHash.containsKey(resourceId)) {
                       connectionIDs = (HashMap) connectionIDHash.get(resourceId);
                       // entries are keyed by resource ID
                       removeList.add(resourceId);

                logger.log(Level.FINE, sourceMethod + " -> The connection Id for the resource ID " + resourceId + " is : " + connectionIDs);
            }
            for (int i = 0; i < removeList.size(); i++) {
                logger.log(Level.INFO, sourceMethod + " -> ConnectionIds to be removed from Cache : " + removeList.get(i));
                connectionIDHash.remove(removeList.get(i));
            }
            setConnectionDetailsToCache(connectionIDHash);
            logger.log(Level.FINEST, sourceMethod + " -> Method ends  ");
            }

        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod + " -> Caught exception while clearing connection Id from cache : ", exp);
        }

    }
    /**
     * Free bytes on the partition holding server.home, as reported by File.getFreeSpace, which
     * gives 0 when the path does not name a partition.
     */
    public long getServerFreeSpace()
    {
        String baseDir = System.getProperty("server.home");
        File serverFile = new File(baseDir);
        return serverFile.getFreeSpace();
    }
    
    /**
     * Checks free space only when the customer's recording setting is 1; other values and a
     * missing settings row return false.
     */
    public boolean checkFreeSpaceStatus(Long customerId)
    {
        boolean showDialog = false;
        Row scrRecRow = getRCScrRecSettingsRow(customerId);
        if(scrRecRow!=null){
             Integer isScrRecEnabled = (Integer)scrRecRow.get("RECORDING_ENABLED");
            if( isScrRecEnabled== 1){
                long freeSpace = getServerFreeSpace();
                if(freeSpace < -2147483648L){
                    showDialog = true;
                }
                 logger.log(Level.FINEST, "RDSUtil::checkFreeSpaceStatus -> isFreeSpace is Low"+showDialog);
            }
        }
        return showDialog;
    }

    /**
     * Routes the session log to SDP: a history entry when the cached connection has a non-empty
     * SDP asset ID, a worklog entry otherwise. With no cached map, valueMap is null; the resulting
     * exception is logged and nothing is sent.
     */
    public void sendSdpWorklog(HashMap logmap,HashMap resPropMap) {
        try {
            Long resourceID = (Long)logmap.get("resourceID");
            HashMap valueMap = getInstance().getConnectionIDfromCache(resourceID);
            String sdpAssetID = null;
            sdpAssetID = (String) valueMap.get("SDP_ASSET_ID");
            if(sdpAssetID!=null && !sdpAssetID.equals("")){
                SolutionUtil.getInstance().addRDSHistoryToSDP(logmap, resPropMap);
            }else {
                SolutionUtil.getInstance().addWorklogEnrtyToSDP(logmap,resPropMap);
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, " -> Caught exception while clearing connection Id from cache : ", exp);
        }
    }

    
    /**
     * A resource counts as excluded from the prompt when an RDSExcludeComputers row exists for it;
     * errors count as not excluded.
     */
    public boolean isPromptExcluded(Long resId){
    	Row row = null;
    	boolean isPromptExcluded = false;
        try {
            String tableName = "RDSExcludeComputers";
            Criteria custCrit = new Criteria(new Column(tableName, "RESOURCE_ID"), resId, QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, custCrit);
            row = resultDO.getRow(tableName);
            if(row!=null){
            	isPromptExcluded = true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception got while getting whether the resource id is excluded ", ex);
        }
        return isPromptExcluded;
    }
    
    /**
     * Returns FIRST_NAME of the matching AaaUser row, or null.
     */
    public String getUserName(Long userID) {
        Criteria criteria = null;
        String userName = null;
        try {
            criteria = new Criteria(new Column("AaaUser", "USER_ID"), userID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("AaaUser", criteria);
            if (!dataObject.isEmpty()) {
                Row loginrow = dataObject.getRow("AaaUser");
                userName = (String) loginrow.get("FIRST_NAME");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting Help desk user details");
            e.printStackTrace();
        }
        return userName;
    }
   
    
    /**
     * Deletes RDSExcludeComputers rows for the resource; exceptions reach the caller.
     */
    public void deleteRDSExcludeComputer(Long resourceId) throws Exception{
 	   Column col = new Column("RDSExcludeComputers", "RESOURCE_ID");
       Criteria criteria = new Criteria(col,resourceId, QueryConstants.EQUAL);
       SyMUtil.getPersistence().delete(criteria);
    }
   
    
    /**
     * Adds the exclusion row only when absent; an existing row is not modified, so repeated calls
     * add no duplicates.
     */
    public void addOrUpdateRDSExclueComputer(Long resourceId) throws Exception{
		Criteria checkComputer = new Criteria(new Column("RDSExcludeComputers","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		DataObject checkdObj = SyMUtil.getPersistence().get("RDSExcludeComputers",checkComputer);
		if(checkdObj.isEmpty()) {
			Row excludeRow = new Row("RDSExcludeComputers");
			excludeRow.set("RESOURCE_ID",resourceId);
			checkdObj.addRow(excludeRow);
			SyMUtil.getPersistence().add(checkdObj);

		}    }
    
    	/**
    	 * Copies the platform data from updateOsPlatformDetails() into request attributes. When
    	 * that map is empty, the attributes are set to null, which the servlet API treats as
    	 * removing them.
    	 */
    	public static void updateOsPlatformDetails(HttpServletRequest request) {
		try{
			Map<String,Object> platformDetails = updateOsPlatformDetails();
			request.setAttribute("OS_PLATFORM_LIST_SIZE", (Integer)platformDetails.get("os_list_size"));
			request.setAttribute("OS_ID_LIST", (List)platformDetails.get("os_ids"));
			request.setAttribute("OS_PLATFORM_LIST", (List)platformDetails.get("os_list"));
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception in upadating os platform details ",ex);
		}
	}
	/**
	 * Lists the OS platforms of managed computers in the current scope, skipping OS_PLATFORM 0.
	 * Names and IDs are added together from OSPlatformType rows, so the two lists stay
	 * index-aligned, and os_list_size is their length. Keys are put only after the query succeeds,
	 * so a failure returns an empty map.
	 */
	public static Map<String,Object> updateOsPlatformDetails(){
		Map<String,Object> platformDetails = new HashMap<String,Object>();
		try{	
			List osList = new ArrayList();
			List osIds = new ArrayList();
	        SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
	        query.addSelectColumn(Column.getColumn(null, "*"));
	        query.addJoin(new Join("Computer","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
	        query.addJoin(new Join("Computer", "OSPlatformType", new String[]{"OS_PLATFORM"}, new String[]{"OS_PLATFORM_ID"}, Join.INNER_JOIN));
	        Criteria criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),0, QueryConstants.NOT_EQUAL);
	        query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
	        DataObject compDO = SyMUtil.getPersistence().get(query);
	        if(!compDO.isEmpty()){
	           Iterator itr = compDO.getRows("OSPlatformType");
	           while(itr.hasNext()){
	        	   Row osplatRow = (Row)itr.next();
	        	   String os_platform = (String)osplatRow.get("OS_PLATFORM_NAME");
	        	   int os_platform_id = (int)osplatRow.get("OS_PLATFORM_ID");
	        	   osList.add(os_platform);
	        	   osIds.add(os_platform_id);
	        	}
	           }
	           
	           int osListSize = 0;
	           osListSize = osList.size();
	           platformDetails.put("os_list_size", osListSize);
	           platformDetails.put("os_ids", osIds);
	           platformDetails.put("os_list", osList);
	        
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception in upadating mac details ",ex);
		}
		return platformDetails;
	}
    /**
     * Turns screen recording off for every customer that has it on, in one batch update.
     */
    public void disableRDSScrRecSettings()
    {
        try {
            logger.log(Level.INFO, "RDSUtil::disableRDSScrRecSettings --> Entering");
            String tableName = "RCScrRecSettings";
            Criteria criteria = new Criteria(Column.getColumn(tableName, "RECORDING_ENABLED"),new Integer(1), QueryConstants.EQUAL);
            DataObject resultDO = SyMUtil.getPersistence().get(tableName,criteria);

            if (!resultDO.isEmpty()) {
                Iterator itr = resultDO.getRows(tableName);
                while(itr.hasNext()){
                    Row scrRecRow = (Row)itr.next();
                    scrRecRow.set("RECORDING_ENABLED", new Integer(0));
                    resultDO.updateRow(scrRecRow);
                }
                SyMUtil.getPersistence().update(resultDO);
             
            }
            logger.log(Level.INFO, "RDSUtil::disableRDSScrRecSettings --> Exiting");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RDSUtil::disableRDSScrRecSettings -> Exception got while updating RDSScrRec Row " + ex);
        }
    }
    
    /**
     * Maps a connection result code to an event-log remark key. IP mismatch (100) shares the
     * connection-failed key, as does any unknown code through default. A null argument fails when
     * the switch unboxes it.
     */
    public String getEventLogRemarks(Integer conStatus){
    	String remarks = null;
    	switch(conStatus){
    	case RDSUtil.USER_DENIED_ACCESS:
    		remarks = "dc.tools.rds.prompt_declined_event";
    		break;
    	case RDSUtil.PROMPT_TIMED_OUT :
    		remarks = "dc.tools.rds.prompt_timedout_event";
    		break;
    	case RDSUtil.CONNECTION_FAILED :
    	case 100: //IP MISMATCH
    		remarks = "desktopcentral.webclient.tools.remotecontrol.connection_failed_eventlog";
    		break;
    	case RDSUtil.LINUX_GUI_ERROR :
    		remarks = "dc.tools.rds.linux_gui_err";
    		break;
    	case 1122 :
    		remarks = "desktopcentral.webclient.tools.remotecontrol.agent_ver_incomp";
    		break;
    	case 70001 :
    		remarks = "desktopcentral.webclient.tools.remotecontrol.agent_not_reach";
    		break;	
    	default :
    		remarks = "desktopcentral.webclient.tools.remotecontrol.connection_failed_eventlog";
    		break;
    	}
    	return remarks;
    }
    
    /**
     * For MSP setups only, inserts default file-transfer settings for a customer that has none: 4
     * LAN threads, 1 WAN thread and WAN compression type 9. Existing rows are not changed.
     */
    public void updateFileTransferSettings(Long customerId) {
        try {                
        	boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if(isMsp){
                Criteria custCrit = new Criteria(new Column("FileTransferSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                DataObject dataObject = SyMUtil.getPersistence().get("FileTransferSettings", custCrit);
                if (dataObject.isEmpty()) {
                    Row row = new Row("FileTransferSettings");
                    row.set("CUSTOMER_ID", customerId);
                    row.set("LAN_NUMBER_OF_THREADS", 4);
                    row.set("WAN_NUMBER_OF_THREADS", 1);
                    row.set("WAN_COMPRESSION_TYPE", 9);
                    dataObject.addRow(row);
                    SyMUtil.getPersistence().update(dataObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in adding updateFileTransferSettings default values", ex);
        }
    }
    /**
     * Reads IS_AUTHENTICATION_ENABLED through toString, so any numeric type converts; the result
     * is 0 when there is no row or on error, including a null column.
     */
    public Integer getAuthenticationSettings(Long customerId) {
        Integer isAuthenticated = 0;
        try{
        Criteria criteria = new Criteria(Column.getColumn("RCScrRecSettings","CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("RCScrRecSettings", criteria);
        if(!dataObject.isEmpty()){
        	Row row = dataObject.getFirstRow("RCScrRecSettings");
        	isAuthenticated = Integer.valueOf(row.get("IS_AUTHENTICATION_ENABLED").toString());
        }
        }catch(Exception ex){
        	logger.log(Level.WARNING, "Exception in getting Screen Recording authentication details", ex);
        }
        return isAuthenticated;
    }
    
    
    /**
     * LOGIN_ID recorded on the meeting row, or null when there is no row.
     */
    public Long getLoginIDForResIDFromRCTable(Long resID) {
        String sourceMethod = "getLoginIDForResID";
        Long loginID = null;
        try {
        	Row rcOngoingMeetingsRow = getRCOngoingMeetingRow(resID);
            if (rcOngoingMeetingsRow != null) {
            	 loginID = (Long)rcOngoingMeetingsRow.get("LOGIN_ID");
            } else {
                logger.log(Level.WARNING, sourceMethod + " - RcOngoingMeetings entry not found for ResID - " + resID);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + " - " + ex);
        }
        return loginID;
    }
    
    /**
     * Text name of a port state for logs; values outside 0–3 give UNKNOWN_STATUS.
     */
    public String getGatewayPortStatusString(int gwPortStatus){
    	String statusString = "";
    	switch(gwPortStatus){
    	case 0:
    		statusString = "YET_TO_DETERMINE";
    		break;
    	case 1:
    		statusString = "GW_PORT_IN_USE";
    		break;
    	case 2:
    		statusString = "GW_PORT_BLOCKED";
    		break;
    	case 3:
    		statusString = "GW_PORT_FINE";
    		break;
    	default:
    		statusString = "UNKNOWN_STATUS";	
    	}
    	return statusString;
    }
    
    /**
     * Finds the live gateway session for the resource's meeting key and forwards the tracking
     * status. The session registered under ToolID.RDS is cast to RDSSession.
     */
    public void updateWsSessionTrackingStatusForResId(long resourceId, RDSSession.WsSessionStatus status){
    	try{
    		String meetingKey = RDSUtil.getInstance().getOriginalMeetingKey(resourceId);
    		if(meetingKey != null){
    			GatewaySession session = GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
    			if(session != null){
    				((RDSSession)session).updateSessionTrackingStatus(status);
    			}
    			else{
    				logger.log(Level.INFO, "updateWsSessionTrackingStatusForResId: Unable to find session object for session Id - " + meetingKey);
    			}
    		}
    		else{
    			logger.log(Level.SEVERE, "updateWsSessionTrackingStatusForResId: Unable to get meeting key for given resource Id - " + resourceId);
    		}
    	}
    	catch(Exception ex){
    		logger.log(Level.SEVERE, "updateWsSessionTrackingStatusForResId: Exception while updating session tracking status.", ex);
    	}
    }
    
    /**
     * Increments a usage counter named by paramValue under the RDS tracker class.
     */
    public static void incrementMETrackParamValues(String paramValue)
    {
        Properties meTrackProps = new Properties();
        meTrackProps.put("meTrackClassName", RDS_METRACK_CLASSNAME);
        meTrackProps.put("meTrackParamName", paramValue);
        METrackParamManager.incrementMETrackParams(meTrackProps);
    }

    /**
     * Builds display data for one resource: a translated remark, an error flag and an optional KB
     * link. The left joins keep the meeting row even without a recorded error code, and only the
     * first result row is used. The map is empty when the resource has no meeting row.
     */
    Map<String, String> getRdsStatusForResourceId(Long resourceId){
        String sourceMethod = "RDSUtil::getRdsStatusForResourceId - ";
        Map<String, String> rdsRemarksMap = new HashMap<>();
        
        Connection conn = null;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RCOnGoingMeetings"));
            Criteria criteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            Join rcConnErrJoin = new Join("RCOnGoingMeetings", "RCConnectionError", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN);
            Join errorCodeJoin = new Join("RCConnectionError", "ErrorCodeToKBUrl", new String[] {"ERROR_CODE"}, new String[] {"ERROR_CODE"}, Join.LEFT_JOIN);
            selectQuery.addJoin(rcConnErrJoin);
            selectQuery.addJoin(errorCodeJoin);
            selectQuery.addSelectColumn(Column.getColumn("RCOnGoingMeetings", "REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("RCOnGoingMeetings", "REMARKS_ARGS"));
            selectQuery.addSelectColumn(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("RCOnGoingMeetings", "IP_ADDRESS"));
            selectQuery.addSelectColumn(Column.getColumn("ErrorCodeToKBUrl", "KB_URL"));
            
            conn = RelationalAPI.getInstance().getConnection();
            DataSet statusDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            
            if(statusDataSet.next()){
                String remarks = (String)statusDataSet.getValue("REMARKS") ;
                String remarksArgs = (String)statusDataSet.getValue("REMARKS_ARGS") ;
                Integer meetingStatus = (Integer)statusDataSet.getValue("MEETING_STATUS") ;
                if(meetingStatus == null){
                    meetingStatus = RDSUtil.NOT_YET_INITIATED;
                }
                //Translate remarks here
                if(remarks != null){
                    String renderableRemarks = getRenderableRemarks(remarks, remarksArgs, meetingStatus);
                    rdsRemarksMap.put("RDS_REMARKS", renderableRemarks);
                }
                
                String ipAddress = (String)statusDataSet.getValue("IP_ADDRESS");
                // IS_ERROR is "true" only for FAILED with a known IP address; for example, a
                // FAILED row with no IP gives "false".
                if(meetingStatus == RDSUtil.FAILED && ipAddress != null){
                    rdsRemarksMap.put("IS_ERROR", String.valueOf(Boolean.TRUE));
                }else{
                    rdsRemarksMap.put("IS_ERROR", String.valueOf(Boolean.FALSE));
                }
                
                String kbUrl = (String)statusDataSet.getValue("KB_URL");
                // The placeholder values "" and "--" count as no link.
                if(kbUrl != null && !kbUrl.equals("") && !kbUrl.equals("--")){
                    rdsRemarksMap.put("KB_URL", kbUrl);
                }
            }
            logger.log(Level.FINE, "{0}RDS remarks for Resource ID: {1} -> {2}", new Object[]{sourceMethod, resourceId, rdsRemarksMap});
        }
        catch(SQLException | QueryConstructionException | ParseException ex){
            logger.log(Level.SEVERE, sourceMethod + "Exception while fetching rds status info", ex);
        }
        finally{
            if(conn != null){
                try {
                    conn.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, sourceMethod + "Exception while closing db connection", ex);
                }
            }
        }
        return rdsRemarksMap;
    }
        /**
         * For STARTED or STOPPED, a REMARKS_ARGS value without "@@@" whose last 11 characters are
         * a clock time in getCurrentTime's form is reformatted. Those characters are parsed with
         * today's date, formatted by Utils.getEventTime with the date part removed, and the prefix
         * is put back. Example: "03:42:10 PM" parses as today at 15:42:10 and is replaced by that
         * instant's event-time text. Other statuses, arguments containing "@@@" and arguments
         * shorter than 11 characters reach I18NUtil.transformRemarks unchanged.
         */
        private String getRenderableRemarks(String remarks, String remarksArgs, int meetingStatus) throws ParseException{
        if(remarksArgs != null){
            if(meetingStatus == RDSUtil.STARTED || meetingStatus == RDSUtil.STOPPED){
                int remarksArgsLen = remarksArgs.length();
                if(remarksArgsLen >= 11 && !remarksArgs.contains("@@@")){
                    String temp = remarksArgs;
                    remarksArgs = remarksArgs.substring(remarksArgsLen-11);
                    SimpleDateFormat f = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss aa");  
                    SimpleDateFormat f1 = new SimpleDateFormat("dd:MM:yyyy");  
                    String currentDate = f1.format(System.currentTimeMillis());
                    // A parse failure throws ParseException; getRdsStatusForResourceId catches it
                    // and then returns an empty map for that call.
                    Date d = f.parse(currentDate+" "+remarksArgs);  
                    long milliseconds = d.getTime();
                    remarksArgs = Utils.getEventTime(milliseconds);
                    remarksArgs = remarksArgs.replace(Utils.getEventDate(milliseconds), "");
                    temp = temp.substring(0, remarksArgsLen-11);
                    remarksArgs = temp + remarksArgs;
                }
            }
        }
        String renderableRemarks = I18NUtil.transformRemarks(remarks, remarksArgs);
        return renderableRemarks;
    }
}
