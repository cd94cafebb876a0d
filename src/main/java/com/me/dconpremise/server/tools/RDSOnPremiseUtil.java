/*
 * Validates, stores and starts the ports of a remote-control gateway that runs inside the
 * product's web server, plus optional TCP endpoints and a file-transfer gateway. Each port gets a
 * status code from checkPortCurrentStatus: 1 means in use, 2 means free but blocked by the
 * firewall, 3 means usable. These codes are stored through the inherited setGatewayPortStatus and
 * setWSPortStatus, and later read as "greater than 1 means usable" by updatePortSettings and
 * setGatewayStatus. At startup, checkAndSetGatewayPortStatus therefore runs before
 * setGatewayStatus. Port changes are written to the web server settings and set the persisted
 * DC_SERVER_RESTARTED parameter to "false"; startup deletes that parameter again.
 */
package com.me.dconpremise.server.tools;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.tools.RDSSoMListenerImpl;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.RDSTerminationHandler;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.websockets.TCPServerEndpoint;
import com.me.devicemanagement.onpremise.server.scheduler.SchedulerTuningUtil;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSOnPremiseUtil extends RDSUtil {
	/**
	 * Named logger shared with other gateway classes that log under "RDSLogger".
	 */
	private static Logger logger = Logger.getLogger("RDSLogger");
	/**
	 * Lazily created singleton returned by getInstance; it is created on the first call and reused
	 * after that.
	 */
	private static RDSOnPremiseUtil rdsUtil = null;

    /**
     * Tomcat's NIO HTTP/1.1 connector class name. A port that is already bound but served by a
     * connector of this protocol is accepted as usable in updatePortSettings.
     */
    private static final String CONNECTOR_NIO_PROTOCOL = "org.apache.coyote.http11.Http11NioProtocol";
    
    private static final String TOMCAT_KEYSTORE_FILENAME = "dcrds";
	/**
	 * Resolves to serverHome/conf/sslcerts/dcrds.keystore. serverHome is inherited from RDSUtil
	 * and is read when this class initialises.
	 */
	private static final String TOMCAT_KEYSTORE_PATH = serverHome + File.separator + "conf"+File.separator+"sslcerts"+File.separator +TOMCAT_KEYSTORE_FILENAME + ".keystore";
    /**
     * Alias and password are passed together with the path to CertificateUtil when the keystore is
     * generated at startup.
     */
    private static final String TOMCAT_KEYSTORE_ALIAS = "WebSocketSSL";
    private static final String TOMCAT_KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";
    
    public static RDSOnPremiseUtil getInstance() {
		// Unsynchronised check-then-create, so the first callers must not race if a single
		// instance is required.
		if (rdsUtil == null) {
			rdsUtil = new RDSOnPremiseUtil();
		}
		return rdsUtil;
	}
    
    /**
     * To apply the Gateway port changes by updating the gateway port settings.
     * @param gwSecurePort - New secure port no
     * @param gwSecurePortDb - existing secure port no
     * @param gwNonSecurePort - New non-secure port no
     * @param gwNonSecurePortDb - existing non-secure port no
     * @param wsSecurePort- New secure port no
     * @param wsNonSecurePort - New non-secure port no
     * @return result properties of the port update
     */
    public Properties applyPortChanges(int gwSecurePort,int gwSecurePortDb, int gwNonSecurePort,int gwNonSecurePortDb,
    		int wsSecurePort, int wsNonSecurePort,int useSsl) {
    	Properties resultProp=null;
    	// Delegates to updatePortSettings, passing only the gateway port pairs and useSsl; the
    	// result properties are returned unchanged.
    	resultProp=updatePortSettings(gwSecurePort, gwSecurePortDb, gwNonSecurePort, gwNonSecurePortDb, useSsl);
		return resultProp;
	}
    
    /**
     * Port change in RDS
     *
     * @param sslPortNo
     * @param sslPortDb
     * @param nonSSLPortNo
     * @param nonSSLPortDb
     * @param useSSL
     * @return result properties with restart status, status message and help message
     */
    public Properties updatePortSettings(int sslPortNo,int sslPortDb,int nonSSLPortNo,int nonSSLPortDb, int useSSL) {
    	// Log prefix; every log line from this method starts with it.
    	String sourceMethod = "RDSUtil::updatePortSettings -> ";
        Properties resultProp = new Properties();
        boolean status = true;
        String statusMsg = "";
        String helpMsg = "";
        
        try {
        	logger.log(Level.INFO, "Checking availability of ports for restart ...");
            logger.log(Level.INFO, "IS SECURE CONNECTION - "+useSSL);
            logger.log(Level.INFO, "Gateway SSL PORT - "+sslPortNo);
            logger.log(Level.INFO, "Gateway NON SSL PORT - "+nonSSLPortNo);
            
            boolean isPortAvailable = false;
            String connectorProtocol = null;
            // An unchanged SSL port whose inherited status is 2 or 3 is taken as usable without
            // probing. This avoids reporting a port as busy when it is busy only because the
            // gateway itself is bound to it.
            if(sslPortNo == sslPortDb && wsSecurePortStatus > 1){
            	isPortAvailable = true;
            }
            else {
            	// A changed or unusable SSL port must be free for both TCP and UDP. For example,
            	// changing 8443 to 9443 probes 9443 on both protocols.
            	isPortAvailable = checkPortAvailability(sslPortNo) && checkUdpPortAvailability(sslPortNo);
            	if (!isPortAvailable) {
            		// Even when the probe fails, the port is accepted if the web server connector
            		// already bound to it uses the NIO protocol.
            		connectorProtocol = DCWebServerUtil.getConnectorProtocolByPort(String.valueOf(sslPortNo));
            		if(connectorProtocol!=null && connectorProtocol.equals(CONNECTOR_NIO_PROTOCOL)){
            			isPortAvailable=true;
            		}
            		else{
            			statusMsg = I18N.getMsg("dc.rc.rdsSetngsAction.portInUse", new Object[]{String.valueOf(sslPortNo)});
            		}
            	}
            }
            // Cleared so the non-SSL check below starts from a fresh connector lookup.
            connectorProtocol = null;
            // The non-SSL port is checked only when the SSL port passed. If the SSL port fails,
            // its "port in use" message is the one returned.
            if(isPortAvailable){
            	if(nonSSLPortNo == nonSSLPortDb && wsNonSecurePortStatus > 1){
            		isPortAvailable = true;
            	}
            	else {
            		// Unlike the SSL port, only TCP availability is probed here.
            		isPortAvailable = checkPortAvailability(nonSSLPortNo);
            		if(!isPortAvailable){
            			connectorProtocol = DCWebServerUtil.getConnectorProtocolByPort(String.valueOf(nonSSLPortNo));
            			if(connectorProtocol!=null && connectorProtocol.equals(CONNECTOR_NIO_PROTOCOL)){
            				isPortAvailable=true;
            			}
            			else{
            				statusMsg = I18N.getMsg("dc.rc.rdsSetngsAction.portInUse", new Object[]{String.valueOf(nonSSLPortNo)});
            			}
            		}
            	}
            }
            if (isPortAvailable) {
                Properties portProps = new Properties();
                portProps.setProperty("wss.port", String.valueOf(sslPortNo));
                portProps.setProperty("ws.port", String.valueOf(nonSSLPortNo));
                // Both new ports are persisted at once under the wss.port and ws.port keys; the
                // running server keeps its old ports until restart.
                DCWebServerUtil.storeProperWebServerSettings(portProps, Boolean.FALSE);
                status = true;
                // Records each gateway port's status from the firewall alone: 2 if the firewall
                // blocks the port, otherwise 3.
                if(WinAccessProvider.getInstance().isFirewallEnabledInDCServer(sslPortNo)){
        			setGatewayPortStatus(true, 2);
        		}
        		else{
        			setGatewayPortStatus(true, 3);
        		}
        		
        		if(WinAccessProvider.getInstance().isFirewallEnabledInDCServer(nonSSLPortNo)){
        			setGatewayPortStatus(false, 2);
        		}
        		else{
        			setGatewayPortStatus(false, 3);
        		}
                
                logger.log(Level.INFO, sourceMethod + "Gateway ports updated in websettings configuration file !!!");
                statusMsg = I18N.getMsg("dc.tools.port_settings.modified", new Object[0]);
                helpMsg = I18N.getMsg("dc.tools.port_settings.restart_server", new Object[0]);
                // Marks a restart as pending; doRDSStartupHandling deletes this parameter when the
                // server next starts.
                SyMUtil.updateSyMParameter("DC_SERVER_RESTARTED", "false");
            } else {
                status = false;
                logger.log(Level.WARNING, sourceMethod + "Gateway ports update failed due to port unavailability ...");
            }
        } catch (Exception ex) {
            // Any exception makes the result a failure with a generic message. The message lookup
            // has its own try so that a second failure still lets the properties be built.
            status = false;
            try {
                statusMsg = (I18N.getMsg("dc.rc.rccontent.gw_restart_unable", new Object[0]));
            } catch (Exception excep) {
                logger.log(Level.WARNING, sourceMethod + "Exception while accessing I18N key.", excep);
            }
            logger.log(Level.WARNING, sourceMethod + "Caught exception while restarting port ...", ex);
        }
        // The three keys are always set; statusMsg and helpMsg are empty strings when nothing
        // assigned them.
        resultProp.setProperty("RESTART_STATUS", Boolean.toString(status));
        resultProp.setProperty("STATUS_MESSAGE", statusMsg);
        resultProp.setProperty("HELP_MESSAGE", helpMsg);
        return resultProp;
    }
    
    /**
     * Builds the SSL keystore used by the web server's gateway connectors. Failures are only
     * logged, so startup continues without it.
     */
    public void generateKeystoreForTomcatPorts(){
    	try{
	    	logger.log(Level.INFO, "generateKeystoreForTomcatPorts: Generating keystore for Tomcal SSL ports");
	    	CertificateUtil.getInstance().generateServerKeystoreFile(TOMCAT_KEYSTORE_PATH, TOMCAT_KEYSTORE_ALIAS, TOMCAT_KEYSTORE_PASSWORD);
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"generateKeystoreForTomcatPorts: Exception while generating keystore",ex);
    	}
    	
    }
    
    /**
     * This method will be called while the server starts and listens on the port
     * on which RDS is configured.
     */
    public void doRDSStartupHandling() {
        // Keystore generation and thread-pool tuning run on the caller's thread before the
        // background thread is created. If the pool tuning throws, the outer catch skips starting
        // the thread altogether.
        try {
            generateKeystoreForTomcatPorts();
            updateOutgoingDataSenderCorePoolSize();
        	// Gateway setup runs on its own thread so that port probing and firewall work do not
        	// block the caller. The four steps inside each have their own try, so a failure in one
        	// does not stop the next.
        	Thread threadObj = new Thread() {
                @Override
                public void run() {
                    try {
                    	// Clears the restart-pending flag left by a previous port change now that
                    	// the server has restarted.
                    	SyMUtil.deleteSyMParameter("DC_SERVER_RESTARTED");
                        HashMap gwDetails = getRDSPortDetails();
                        // With no port details, the gateway start is skipped, but the termination
                        // handler, connection status and SoM listener steps below still run.
                        if (gwDetails != null) {
                            logger.log(Level.INFO, "---------------Starting Remote Control Gateway------------------");
                            logger.log(Level.INFO, "Gateway Details - " + gwDetails);

                            // Each value is unboxed from the map. A missing key throws
                            // NullPointerException, which the catch below logs, and the remaining
                            // gateway start steps are skipped.
                            int sslPortNo = (Integer)gwDetails.get("GATEWAY_SSL_PORT");
                            int nonSSLPortNo = (Integer)gwDetails.get("GATEWAY_NONSSL_PORT");
                            int ftSSLPort = (Integer)gwDetails.get("FT_SSL_PORT");
                            int ftNonSSLPort = (Integer)gwDetails.get("FT_NONSSL_PORT");
                            int tcpSSLPort = (Integer)gwDetails.get("TCP_SSL_PORT");
                            int tcpNonSSLPort = (Integer)gwDetails.get("TCP_NONSSL_PORT");
                            int wsSecurePort = (Integer)gwDetails.get("WS_SSL_PORT");
                            int wsNonSecurePort = (Integer)gwDetails.get("WS_NONSSL_PORT");
                            int useSsl = (Integer)gwDetails.get("USE_SSL");
                            boolean isPortFree = false;

                            logger.log(Level.INFO, "doRdsStartupHandling - useMyComputerGateway flag not Set - Setting up WebSocket Gateway");
                            // When TCP is not enabled (inherited flag), the gateway ports are
                            // checked as web server ports and firewall exceptions are opened
                            // before IS_GATEWAY_STARTED is written from the resulting statuses.
                            if(!isTcpEnabled) {
                                checkAndSetGatewayPortStatus(sslPortNo,nonSSLPortNo,true);
                                setGatewayStatus(useSsl);
                            }
                            else {
                                logger.log(Level.INFO, "doRdsStartupHandling - UseTcp Flag enabled - Starting TCP Server Endpoint");

                                // A TCP endpoint starts only if its port differs from the
                                // product's HTTP and SSL ports, passes checkWithGatewayPorts
                                // against the two gateway ports, and is currently free.
                                if(checkWithServerPorts(tcpSSLPort) && checkWithGatewayPorts(tcpSSLPort,sslPortNo,nonSSLPortNo)) {
                                    isPortFree = checkPortAvailability(tcpSSLPort);
                                    if(!isPortFree) {
                                        logger.log(Level.INFO, "SSL port : "+tcpSSLPort+" is in use");
                                    }else {
                                        TCPServerEndpoint.getInstance().setSSLPort(tcpSSLPort);
                                        TCPServerEndpoint.getInstance().start(true);
                                    }
                                }
                                else {
                                    logger.log(Level.WARNING, "TCP SSL port : "+tcpSSLPort+" is invalid");
                                }
                                // Reset so the non-SSL result is not affected by the SSL check.
                                isPortFree = false;
                                if(checkWithServerPorts(tcpNonSSLPort) && checkWithGatewayPorts(tcpNonSSLPort, sslPortNo, nonSSLPortNo)) {
                                    isPortFree = checkPortAvailability(tcpNonSSLPort);
                                    if(!isPortFree) {
                                        logger.log(Level.INFO,"Non SSL port : "+tcpNonSSLPort+" is in use");
                                    }
                                    else {
                                        TCPServerEndpoint.getInstance().setNonSslPort(tcpNonSSLPort);
                                        TCPServerEndpoint.getInstance().start(false);
                                    }
                                }
                                else {
                                    logger.log(Level.WARNING, "TCP Non SSL port : "+tcpNonSSLPort+" is invalid");
                                }
                            }
                            
                            // The file-transfer gateway is skipped when the inherited
                            // disableFTPort flag is set. Otherwise both of its ports must differ
                            // from the product's HTTP and SSL ports before startFTGateway is
                            // called with the USE_SSL value.
                            if(!disableFTPort) {
                                if(checkWithServerPorts(ftSSLPort,ftNonSSLPort)) {
                                    logger.log(Level.INFO ,"RDSUtil::doRDSStartupHandling - Starting File Transfer Gateway");
                                    if(startFTGateway(ftSSLPort,ftNonSSLPort,((Integer)gwDetails.get("USE_SSL")).intValue())) {
                                        logger.log(Level.SEVERE,"RDSUtil::doRDSStartupHandling - FT Gateway Started Successfully !!");
                                    }
                                    else{
                                        logger.log(Level.SEVERE,"RDSUtil::doRDSStartupHandling - Starting FT Gateway Failed !!");
                                    }
                                }
                                else {
                                    logger.log(Level.SEVERE,"RDSUtil::doRDSStartupHandling - File Transfer Ports are being used by DC Server.");
                                }
                            }
                            else{
                                logger.log(Level.SEVERE,"RDSUtil::doRDSStartupHandling - File Transfer Ports are disabled by the user.");
                            }
                        }
                    }
                    catch(Exception ex) {
                        logger.log(Level.SEVERE,"RDSUtil::doRDSStartupHandling -> Exception while starting Gateway. ",ex);
                    }
                    
                    try {
                        // getInstance is called first, presumably so the handler exists before the
                        // static notify is issued.
                        RDSTerminationHandler.getInstance();
                        RDSTerminationHandler.notifyIsAliveThread();
                    }
                    catch(Exception ex) {
                        logger.log(Level.SEVERE, "RDSUtil::doRDSStartupHandling -> Exception while notifying RDSTerminationHandler. "+ex);												
                    }

                    try{
                        updateConnectionStoppedStatus();
                    }
                    catch(Exception ex){
                        logger.log(Level.SEVERE, "RDSUtil::doRDSStartupHandling -> Exception while updating Connection Stop Status. "+ex);												
                    }

                    try {
                        // Registers a fresh listener with SoMHandler on each startup call.
                        RDSSoMListenerImpl rdsSoMListener = new RDSSoMListenerImpl();
                        SoMHandler.getInstance().addSoMListener(rdsSoMListener);
                    }
                    catch(Exception ex) {
                        logger.log(Level.SEVERE, "RDSUtil::doRDSStartupHandling -> Exception while adding RDS SoM Listener. "+ex);
                    }
                }
            };
            threadObj.start();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "RDSUtil::doRDSStartupHandling -> Caught exception Gateway start function call. ", ex);
        }
        // Logged when the caller returns, while the background thread may still be running.
        logger.log(Level.INFO, "RDSUtil::doRDSStartupHandling -> Ends");
    }
    
    /**
     * Reads the configured size of the wsOutgoingDataPool executor and applies it as the core pool
     * size. A size of 0 is treated as invalid and leaves the executor as it is.
     */
    private void updateOutgoingDataSenderCorePoolSize() throws Exception
	{
		String outgoingDataSenderPoolName = "wsOutgoingDataPool";
		int outgoingDataPoolSize = SchedulerTuningUtil.getInstance().getThreadPoolSize(outgoingDataSenderPoolName);
		if(outgoingDataPoolSize != 0)
		{
			// The cast assumes the executor registered under this name is a ThreadPoolExecutor;
			// otherwise a ClassCastException reaches doRDSStartupHandling.
			ThreadPoolExecutor outgoingDataSenderPoolExecutor = (ThreadPoolExecutor)PersistenceUtil.getExecutor(outgoingDataSenderPoolName);
			outgoingDataSenderPoolExecutor.setCorePoolSize(outgoingDataPoolSize);
			// With core thread timeout allowed, even core threads end after 10 ms idle, so the
			// pool shrinks to zero between bursts.
			outgoingDataSenderPoolExecutor.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
		    outgoingDataSenderPoolExecutor.allowCoreThreadTimeOut(true);
			logger.log(Level.INFO,"Setting outgoing data sender thread pool size to {0}",outgoingDataPoolSize);
		}
		else	{
			logger.log(Level.WARNING,"Invalid thread pool size for outgoing data sender thread pool");
		}
	}

	/**
	 * Writes IS_GATEWAY_STARTED from the stored status of the port that matches the SSL mode. For
	 * example, useSsl 1 with a secure status of 3 writes "true". Any useSsl other than 1 checks
	 * the non-secure status.
	 */
	private void setGatewayStatus(int useSsl) {
		String paramName = "IS_GATEWAY_STARTED";
		String gatewayStatus = "false";
		// Status 2 or 3 counts as started; 1 (in use) or an unset value leaves "false".
		if(useSsl==1){
			if(gwSecurePortStatus > 1){
				gatewayStatus = "true";
			}
		}
		else {
			if(gwNonSecurePortStatus > 1){
				gatewayStatus = "true";
			}
		}
		logger.log(Level.INFO, "Setting "+paramName+" = "+gatewayStatus);
		SyMUtil.updateSyMParameter(paramName, gatewayStatus);
	}
    
    /**
     * This method will be called on changing the value of RDS USE_SSL value.
     * @param useSsl
     * @param port
     * @return result properties with restart status, status message and help message
     */
    public Properties updateUseSslChange(int useSsl, int port) throws Exception{
		String sourceMethod = "RDSUtil::updateUseSslChange -> ";
		String statusMsg = "";
        String helpMsg = "";
		Properties resultProps=new Properties();
        
        logger.log(Level.INFO, sourceMethod+"USE_SSL : "+useSsl+", PORT_NO : "+port);
        String portKey = "";
		
        // The port is stored under wss.port when SSL is chosen and under ws.port otherwise.
        if(useSsl == 1){
            portKey = "wss.port";
        }
        else {
            portKey = "ws.port";
        }
        boolean status = false;
        // A port the web server already listens on needs no settings change, so the result carries
        // empty messages.
        boolean isPortStarted = DCWebServerUtil.isPortStarted(String.valueOf(port));
        if(isPortStarted){
        	status = true;
        }
        else if(checkPortAvailability(port)){
        	Properties portProp = new Properties();
    		portProp.setProperty(portKey, String.valueOf(port));
            DCWebServerUtil.storeProperWebServerSettings(portProp, Boolean.FALSE);
        	status = true;
        	statusMsg = I18N.getMsg("dc.tools.port_settings.modified", new Object[0]);
            helpMsg = I18N.getMsg("Restart Desktop Central Server to work with Tools", new Object[0]);
            SyMUtil.updateSyMParameter("DC_SERVER_RESTARTED", "false");
        }
        else{
        	status = true;
        	statusMsg = I18N.getMsg("dc.rc.rdsSetngsAction.portInUse",new Object[]{String.valueOf(port)});
        }
        logger.log(Level.INFO, sourceMethod+"RESTART_STATUS : "+status+", STATUS_MESSAGE : "+statusMsg);
        resultProps.setProperty("RESTART_STATUS", Boolean.toString(status));
        resultProps.setProperty("STATUS_MESSAGE", statusMsg);
        resultProps.setProperty("HELP_MESSAGE", helpMsg);
       	return resultProps;
	}
    
    /**
     * This method will check either is the port used by DC or by other Application
     * @param port
     * @param isWebServerPort
     * @return boolean
     */
    public boolean isPortAvailableForDC(int port, boolean isWebServerPort)
	{
		boolean portStatus = false;
		if(isWebServerPort)
		{			
			portStatus = DCWebServerUtil.isPortStarted(String.valueOf(port));
		}else{
			portStatus = checkPortAvailability(port);
		}	
		return portStatus;
	}
    
    /**
	 * This method will check the port is available and add it to
	 * firewall exception if the firewall is enabled.
	 * 
	 * @param securePort
	 * @param nonSecurePort
	 * @param isWebServerPort
	 */
	public void checkAndSetGatewayPortStatus(int securePort,int nonSecurePort,boolean isWebServerPort){
		String sourceMethod = "RDSUtil::checkAndSetGatewayPortStatus -> ";
		// These locals hold the fresh checks; the stored gateway statuses change only through the
		// two setGatewayPortStatus calls at the end.
		int gwSecurePortStatus = checkPortCurrentStatus(securePort, isWebServerPort);
		int gwNonSecurePortStatus = checkPortCurrentStatus(nonSecurePort, isWebServerPort);
		try{
    		if(isWebServerPort){
    			if(gwSecurePortStatus == 2) //TCP port blocked by firewall
    			{
                    WinAccessProvider.getInstance().openFirewallPort(securePort);
    				logger.log(Level.INFO, "{0}Opening TCP secure port {1} in Windows Firewall",new Object[]{sourceMethod,securePort}); 
    				// Upgraded to 3 only after openFirewallPort returns. If it throws, the status
    				// stays 2 and is still stored below.
    				gwSecurePortStatus = 3;
    			}
    			
    			if(gwNonSecurePortStatus == 2) //TCP port blocked by firewall
        		{
                    WinAccessProvider.getInstance().openFirewallPort(nonSecurePort);
        			logger.log(Level.INFO, "{0}Opening TCP insecure port {1} in Windows Firewall",new Object[]{sourceMethod,nonSecurePort});
        			gwNonSecurePortStatus = 3;
        		}
        		
        		// UDP is opened only for the secure port, and only once its TCP side is usable.
        		// This matches the UDP probe that updatePortSettings applies to the SSL port
        		// alone.
        		if(gwSecurePortStatus == 3 && WinAccessProvider.getInstance().isFirewallEnabledInDCServer(securePort, "UDP")) //TCP port not blocked but UDP port blocked by firewall
        		{
                            WinAccessProvider.getInstance().openFirewallPort(securePort, "UDP");
        			logger.log(Level.INFO, "{0}Opening UDP port {1} in Windows Firewall",new Object[]{sourceMethod,securePort});
        		}
    		}
		}catch(SyMException ex){
			logger.log(Level.SEVERE, "{0}Exception while opening port in firewall\n{1}",new Object[]{sourceMethod,ex});
		}
		
		setGatewayPortStatus(true, gwSecurePortStatus);
        setGatewayPortStatus(false, gwNonSecurePortStatus);
    }
	
    /**
     * This method will check the status of the port.
     * 
     * @param securePort
     * @param nonSecurePort
     * @return
     * <br>
     * return 0 : Both the ports are unavailable <br>
     * return 1 : only secure port is available <br>
     * return 2 : only non-secure port is available<br>
     * return 3 : both ports are available
     */
	public int checkAndSetWSPortStatus(int securePort,int nonSecurePort){
		String sourceMethod = "RDSUtil::checkAndSetWSPortStatus ";
		int validationResult=0;
		int wsSecurePortStatus = checkPortCurrentStatus(securePort, false);
		int wsNonSecurePortStatus = checkPortCurrentStatus(nonSecurePort, false);
		
		// Statuses are stored before the code is computed, so the stored values are updated
		// whatever the result.
		setWSPortStatus(true, wsSecurePortStatus);
        setWSPortStatus(false, wsNonSecurePortStatus);
        
        // Status 2 counts as available here, the same as 3, because only "greater than 1" is
        // tested.
        if((wsSecurePortStatus <= 1) && (wsNonSecurePortStatus <= 1)){
        	validationResult = 0;
        }
        else if((wsSecurePortStatus > 1) && (wsNonSecurePortStatus <= 1)){
        	validationResult = 1;
        }
        else if((wsSecurePortStatus <= 1) && (wsNonSecurePortStatus > 1)){
        	validationResult = 2;
        }
        else if((wsSecurePortStatus > 1) && (wsNonSecurePortStatus > 1)){
        	logger.log(Level.SEVERE, sourceMethod+"Both Web socket secure and non secure ports are not occupied by DC processes.");
        	validationResult = 3;
        }
        
        return validationResult;
	}

	/**
	 *  Method to find the status of the port.
	 * 
	 * @param portNum
	 * @param isWebServerPort
	 * @return
	 * <br>
     * return 1 : port in use by DC Server or other applications <br>
     * return 2 : port blocked by firewall <br>
     * return 3 : port available for DC to use<br>
	 */
	public int checkPortCurrentStatus(int portNum,boolean isWebServerPort){
		String sourceMethod = "checkPortCurrentStatus ";
		int portStatus=0;
    	ArrayList<Integer> dcUsedPorts = new ArrayList<Integer>();
    	// The product's HTTP, SSL and NIO web server ports always count as in use. The int
    	// argument is autoboxed, so contains compares Integer values.
    	dcUsedPorts.add(com.me.devicemanagement.onpremise.server.util.SyMUtil.getWebServerPort());
		dcUsedPorts.add(com.me.devicemanagement.onpremise.server.util.SyMUtil.getSSLPort());
		dcUsedPorts.add(com.me.devicemanagement.onpremise.server.util.SyMUtil.getNioWebServerPort());
    	
    	if(!dcUsedPorts.contains(portNum)){
    		logger.log(Level.FINE, sourceMethod+"Port not used by DC Server");
    		// For web server ports this calls isPortAvailableForDC, which passes only if the web
    		// server has the port started. Other ports must be free.
    		if (isPortAvailableForDC(portNum, isWebServerPort)) { //Check port availability for DC and also other processes
    			logger.log(Level.FINE, sourceMethod+"Port "+portNum+" is available for use !!");
    			try{
    				if (!WinAccessProvider.getInstance().isFirewallEnabledInDCServer(portNum)) {
    					logger.log(Level.FINE, sourceMethod+"Port "+portNum+" is not blocked in Server Firewall !!");
    					portStatus = 3;
    				}
    				else{
    					logger.log(Level.INFO, sourceMethod+"Port "+portNum+" is blocked in Server Firewall !!");
    					portStatus = 2;
    				}
    			}catch(Exception ex){
    				logger.log(Level.SEVERE, sourceMethod+"Exception while checking Firewall status for port - "+portNum,ex);
    				// If the firewall check fails, the port is treated as not blocked (3) rather
    				// than failing the check.
    				portStatus = 3;
    			}
    		}
    		else{
    			logger.log(Level.INFO, sourceMethod+"Port "+portNum+" is being used by some other process !!");
    			portStatus = 1;
    		}
    	}else{
    		logger.log(Level.INFO, sourceMethod+"Port "+portNum+" is being used by DC Server !!");
    		portStatus = 1;
    	}
		
		return portStatus;
	}
	
	 /**
     * To check whether the gateway ports differ from the DC server ports
     * @param sslPort
     * @param nonSslPort
     * @return
     */
    private boolean checkWithServerPorts(int sslPort, int nonSslPort){
        final String methodName = "RDSUtil::checkWithServerPorts";
        try
        {
            int dcHttpPort  = com.me.devicemanagement.onpremise.server.util.SyMUtil.getWebServerPort();
            int dcSslPort   = com.me.devicemanagement.onpremise.server.util.SyMUtil.getSSLPort();
            
            logger.log(Level.INFO, methodName+" -> DC Ports -> HTTP : "+dcHttpPort+"; SSL : "+dcSslPort);
            logger.log(Level.INFO, methodName+" -> Gateway Ports -> SSL/ : "+sslPort+"; Non-SSL : "+nonSslPort);

            if((sslPort == dcHttpPort) || (sslPort == dcSslPort)) {
                logger.log(Level.WARNING, "Gateway SSL port conflicts with DC Ports. Returning FALSE!!");
                return false;    
            }
            else if((nonSslPort == dcHttpPort) || (nonSslPort == dcSslPort)) {
                logger.log(Level.WARNING, "Gateway Non-SSL port conflicts with DC Ports. Returning FALSE!!");
                return false;    
            }
            
            logger.log(Level.INFO, methodName+" -> RDS ports and DC ports are DIFFERENT!!");
            return true;
        }
        catch(Exception ex)
        {
        	logger.log(Level.SEVERE, methodName+" -> Exception occured",ex);
        	return false;
        }
    }
	
	/**
     * To check whether the given gateway port differs from the DC server ports
     * @param portNo
     * @return
     */
	private boolean checkWithServerPorts(int portNo){
		try
		{
			int dcHTTPPort  = com.me.devicemanagement.onpremise.server.util.SyMUtil.getWebServerPort();
			int dcSSLPort   = com.me.devicemanagement.onpremise.server.util.SyMUtil.getSSLPort();
			
			logger.log(Level.INFO, "RDSUtil::checkWithServerPorts -> DC Ports      -> HTTP : "+dcHTTPPort+"; SSL : "+dcSSLPort);
			logger.log(Level.INFO, "RDSUtil::checkWithServerPorts -> Gateway Ports -> SSL/Non-SSL : "+portNo);
			
			if(portNo == dcHTTPPort || portNo == dcSSLPort) {
                logger.log(Level.SEVERE, "Gateway port conflicts with DC Ports. Returning FALSE!!");
                return false;    
            }            
            logger.log(Level.INFO, "RDSUtil::checkWithServerPorts -> RDS Port and DC Ports are DIFFERENT!!");
            return true;
        }
        catch(Exception ex)
        {
        	logger.log(Level.SEVERE, "RDSUtil::checkWithServerPorts -> Exception occured",ex);
        	return false;
        }
	}
	
	/*
	 * To check whether the gateway and FTP ports are blocked in Server Firewall and store
	 * the dialog flags accordingly.
	 * If both ports are blocked : status 0
	 * If only gateway port is blocked : status 1
	 * If only ftp port is blocked : status 2
	 */
	public void setRDSAndFTPPortFirewallStatus(){
		// The numeric status is only logged. What persists is the pair of SHOW_RDS_* dialog flags,
		// set to true for each blocked port.
		int rdsAndFTPPortFriewallStatus = -1;
		try {
			HashMap settingsHash = getRCConnectionDetailsHash();
			Integer gwPort = (Integer) settingsHash.get("GATEWAY_SSL_PORT");
			Integer ftpPort = (Integer) settingsHash.get("FT_SSL_PORT");
			Integer useSSLInt = (Integer) settingsHash.get("USE_SSL");
			if (useSSLInt == 0) {
				gwPort = (Integer) settingsHash.get("GATEWAY_NONSSL_PORT");
				ftpPort = (Integer) settingsHash.get("FT_NONSSL_PORT");
			}
			logger.log(Level.INFO, "RDSUtil::setRDSAndFTPPortFirewallStatus -> GateWayPortNo  : " + gwPort);
			logger.log(Level.INFO, "RDSUtil::setRDSAndFTPPortFirewallStatus -> FTPPortNo      : " + ftpPort);

			// True here means the firewall blocks the port, so a true result turns the matching
			// dialog flag on.
			boolean rdsPortRes = WinAccessProvider.getInstance().isFirewallEnabledInDCServer(gwPort);
			logger.log(Level.INFO, "RDSUtil::setRDSAndFTPPortFirewallStatus -> webServerPortRes: " + rdsPortRes);
			boolean ftpPortRes = WinAccessProvider.getInstance().isFirewallEnabledInDCServer(ftpPort);
			logger.log(Level.INFO, "RDSUtil::setRDSAndFTPPortFirewallStatus -> httpsPortRes    : " + ftpPortRes);

			if (rdsPortRes && ftpPortRes) {
				logger.log(Level.INFO, "Firewall PORTs(gateWay and ftp) are not opened.");
				rdsAndFTPPortFriewallStatus = 0;
				SyMUtil.updateSyMParameter("SHOW_RDS_GETWAY_PORT_STATUS_DIALOG", String.valueOf(Boolean.TRUE));
				SyMUtil.updateSyMParameter("SHOW_RDS_FTP_PORT_STATUS_DIALOG", String.valueOf(Boolean.TRUE));
			} else if (rdsPortRes && !ftpPortRes) {
				logger.log(Level.INFO, "Firewall PORTs (gateWay) is not opened and ftp port is opened.");
				rdsAndFTPPortFriewallStatus = 1;
				SyMUtil.updateSyMParameter("SHOW_RDS_GETWAY_PORT_STATUS_DIALOG", String.valueOf(Boolean.TRUE));
				SyMUtil.updateSyMParameter("SHOW_RDS_FTP_PORT_STATUS_DIALOG", String.valueOf(Boolean.FALSE));
			} else if (!rdsPortRes && ftpPortRes) {
				logger.log(Level.INFO, "Firewall PORTs (gateWay) is opened and ftp port is not opened.");
				rdsAndFTPPortFriewallStatus = 2;
				SyMUtil.updateSyMParameter("SHOW_RDS_GETWAY_PORT_STATUS_DIALOG", String.valueOf(Boolean.FALSE));
				SyMUtil.updateSyMParameter("SHOW_RDS_FTP_PORT_STATUS_DIALOG", String.valueOf(Boolean.TRUE));
			} else {
				// Neither port blocked: both flags are stored as false, and the logged status
				// remains -1.
				SyMUtil.updateSyMParameter("SHOW_RDS_GETWAY_PORT_STATUS_DIALOG", String.valueOf(Boolean.FALSE));
				SyMUtil.updateSyMParameter("SHOW_RDS_FTP_PORT_STATUS_DIALOG", String.valueOf(Boolean.FALSE));
				logger.log(Level.INFO, "Firewall PORTs (getWay and ftp) are opened.");
			}
			logger.log(Level.INFO, "RDSUtil::setrdsAndFTPPortFriewallStatus -> status           : " + rdsAndFTPPortFriewallStatus);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "RDSUtil::getRDSAndFTPPortFriewallStatus -> Caught Exception : ", ex);
		}
	}
	
	/**
	 * Reads the stored dialog flag. When the parameter has never been set (null), it computes and
	 * stores both flags but returns false on this call, and the next call returns the stored
	 * value. An empty string also returns false.
	 */
	public boolean getGetwayPortFirewallStatus() {
		logger.log(Level.FINE, "Entering getGetwayPortFriewallStatus");
		String showDialogStr =  SyMUtil.getSyMParameter("SHOW_RDS_GETWAY_PORT_STATUS_DIALOG");
		boolean showDialog = false;
		if (showDialogStr == null) {
			setRDSAndFTPPortFirewallStatus();
		} else if (showDialogStr != null && !showDialogStr.equals("")) {
			showDialog = Boolean.parseBoolean(showDialogStr);
		}
		logger.log(Level.FINE, "Exit getGetwayPortFriewallStatus"+showDialog);
		return showDialog;
	}
	
	/**
	 * Mirror of getGetwayPortFirewallStatus for the file-transfer flag. A null parameter triggers
	 * computation of both flags, and this call returns false.
	 */
	public boolean getFTPPortFirewallStatus() {
		logger.log(Level.FINE, "Entering getFTPPortFriewallStatus");
		String showDialogStr =  SyMUtil.getSyMParameter("SHOW_RDS_FTP_PORT_STATUS_DIALOG");
		boolean showDialog = false;
		if (showDialogStr == null) {
			setRDSAndFTPPortFirewallStatus();
		} else if (showDialogStr != null && !showDialogStr.equals("")) {
			showDialog = Boolean.parseBoolean(showDialogStr);
		}
		logger.log(Level.FINE, "Exit getFTPPortFriewallStatus"+showDialog);
		return showDialog;
	}
}
