/*
 * Runs one on-demand UDP TURN server for the process, held as a lazily created singleton whose
 * fields carry its state between calls. ensureTurnServerStatus drives the lifecycle: from
 * YET_TO_START or FAILED it marks STARTING, binds the server to the detected local IPv4 address
 * and the configured port, and records STARTED or FAILED. A successful start also launches a
 * background monitor that flips the status back to FAILED once the server stops, so the next
 * ensure call restarts it. The port and relay address must be set before the first start.
 * Credentials are passed to the server only while it is STARTED.
 */
package com.adventnet.sym.server.toolsgateway.call;

import com.adventnet.sym.server.toolsgateway.call.RTCConstants.RTCTurnServerStatus;
import com.adventnet.sym.winaccess.WinAccessProvider;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.jitsi.turnserver.stack.TurnServer;

/**
 * This class manages the TURN server.
 *
 */
public final class RTCTurnServerManager {
    private static Logger rtcLogger = Logger.getLogger("RTCLogger");
    private TurnServer turnServer;
    private String turnServerLocalAddress;
    private int turnServerLocalPort;
    /**
     * Lifecycle state: YET_TO_START, then STARTING, then STARTED or FAILED; the monitor thread can
     * move STARTED back to FAILED.
     */
    private RTCTurnServerStatus turnServerStatus;
    /**
     * Kept so a restart reuses a monitor that is still alive instead of starting a second one.
     */
    private Thread turnServerMonitorThread;
    /**
     * Null means no public name is given to the server; it is read only when the server starts, so
     * a change takes effect at the next start.
     */
    private String relayAddress;
    /**
     * 0 means not yet computed; updateTurnPortStatus sets 1, 2 or 3.
     */
    private int turnPortStatus;

    /**
     * Holder idiom: the instance is built when getInstance first touches Loader, and JVM class
     * initialisation makes that creation happen once even under concurrent first calls.
     */
    private static class Loader
    {
        static RTCTurnServerManager instance = new RTCTurnServerManager();
    }
    
    public static RTCTurnServerManager getInstance()
    {
        return Loader.instance;
    }
    
    private RTCTurnServerManager()
    {
        rtcLogger.log(Level.INFO, "RTCTurnServerManager: Creating TURN server instance");
        // Address detection runs once here, so later interface changes are not picked up; the port
        // stays 0 until setTurnServerLocalPort is called.
        turnServerLocalAddress = getLocalAddress();
        turnServerStatus = RTCTurnServerStatus.YET_TO_START;
        relayAddress = null;
        turnServerMonitorThread = null;
        turnServer = null;
        turnPortStatus = 0;
    }

    public void setRelayIpAddress(String relayIp) {
        this.relayAddress = relayIp;
    }

    public String getRelayIpAddress() {
        return this.relayAddress;
    }
    
    /**
     * Must be called before the first ensureTurnServerStatus, because startTurnServer and the
     * firewall check both read this port.
     */
    public void setTurnServerLocalPort(int port) {
        this.turnServerLocalPort = port;
    }

    private void setTurnServerStatus(RTCTurnServerStatus status) {
        this.turnServerStatus = status;
    }

    public RTCTurnServerStatus getTurnServerStatus() {
        return this.turnServerStatus;
    }

    public int getTurnPortStatus() {
         // Lazy first computation; if updateTurnPortStatus throws, the value stays 0 and the next
         // call tries again.
         if(turnPortStatus == 0) {
             updateTurnPortStatus();
         }
         return turnPortStatus;
    }
    
    /**
     * This method is to update the private turnPortStatus. Based on the current status of turn server and
     * firewall status it sets the corresponding value
     */
    public void updateTurnPortStatus() {
        String sourceMethod = "RTCTurnServerManager::updateTurnPortStatus";
        try {
            // A failed server wins over the firewall check, so the firewall is queried only when
            // the status is not FAILED, even while YET_TO_START or STARTING.
            if(turnServerStatus == RTCTurnServerStatus.FAILED) {
                turnPortStatus = 1;
            } else if (WinAccessProvider.getInstance().isFirewallEnabledInDCServer(turnServerLocalPort, "UDP")){
                turnPortStatus = 2;
            } else {
                turnPortStatus = 3;
            }
        } catch(Exception ex) {
            // On an exception the previous value is kept, possibly 0.
            rtcLogger.log(Level.SEVERE, sourceMethod + " - Exception while updating TURN port status", ex);
        }
    }

    public void setTurnPortStatus(int turnPortStatus) {
        this.turnPortStatus = turnPortStatus;
    }

    public String getTurnServerLocalAddress()
    {
        return turnServerLocalAddress;
    }
    
    /**
     * TURN server is started on demand. This method starts the TURN server if it is not running.
     * @return true if the TURN server is running
     */
    public synchronized boolean ensureTurnServerStatus()
    {
        String sourceMethod = "RTCTurnServerManager::ensureTurnServerStatus";
        boolean isTurnServerStarted = false;
        
        /**
         * TURN server startup is triggered only if it is not previously started before or
         * the previous start failed or the server has stopped.
         */
        if(turnServerStatus == RTCTurnServerStatus.YET_TO_START || 
           turnServerStatus == RTCTurnServerStatus.FAILED)
        {
            rtcLogger.log(Level.INFO, sourceMethod + " - Turnserver not started. So starting it.");
            // STARTING is visible to getTurnServerStatus readers while startTurnServer runs; other
            // callers of this synchronized method wait and then see STARTED or FAILED, not
            // STARTING.
            setTurnServerStatus(RTCTurnServerStatus.STARTING);
            isTurnServerStarted = startTurnServer();
            if(isTurnServerStarted)
            {
                setTurnServerStatus(RTCTurnServerStatus.STARTED);
            }
            else
            {
                setTurnServerStatus(RTCTurnServerStatus.FAILED);
            }
            // Refreshed after every attempt so a FAILED result sets the port status to 1 right
            // away.
            updateTurnPortStatus();
        }
        else if(turnServerStatus == RTCTurnServerStatus.STARTED) {
            rtcLogger.log(Level.FINE, sourceMethod + " - Turnserver already started");
            isTurnServerStarted = true;
        }
        else if(turnServerStatus == RTCTurnServerStatus.STARTING) {
            rtcLogger.log(Level.INFO, sourceMethod + " - Previous start attempt has not been completed.");
            isTurnServerStarted = false;
        }
        else {
            rtcLogger.log(Level.INFO, sourceMethod + " - Unknown turn server status");
        }
        
        return isTurnServerStarted;
    }

    /**
     * This method starts the TURN server instance in the DC Server.
     * @return true if the TURN server was started
     */
    private boolean startTurnServer() {
        String sourceMethod = "RTCTurnServerManager::startTurnServer";
        boolean isTurnServerStarted = false;
        try {
            rtcLogger.log(Level.INFO, sourceMethod + " - Starting TURN server at {0}:{1}", new Object[]{turnServerLocalAddress, turnServerLocalPort});
            // Start TURN server
            TransportAddress turnServerAddress = new TransportAddress(turnServerLocalAddress, turnServerLocalPort, Transport.UDP);
            turnServer = new TurnServer(turnServerAddress);
            
            if (relayAddress != null) {
                rtcLogger.log(Level.INFO, sourceMethod + " - Setting TURN server relay address to {0}", relayAddress);
                // Applied before start() so the server runs with this public name from the outset.
                turnServer.setServerPublicName(relayAddress);
            }
            
            // If start() throws, the monitor is not launched and false is returned, which
            // ensureTurnServerStatus turns into FAILED.
            turnServer.start();
            
            // Start TURN process monitoring thread
            startTurnServerMonitoringThread();

            isTurnServerStarted = true;
        }
        catch (IOException ioe) {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - IOException while starting TURN server.", ioe);
        }
        catch(Exception ex) {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - Exception while starting TURN server.", ex);
        }
        
        return isTurnServerStarted;
    }
    
    public void startTurnServerMonitoringThread() {
        String sourceMethod = "RTCTurnServerManager::startTurnServerMonitoringThread";
        try {
            // A monitor ends only after setting FAILED, so after a restart the old thread is
            // usually TERMINATED and a new one is created; a thread still sleeping is left alone.
            if(turnServerMonitorThread == null || (turnServerMonitorThread.getState() == Thread.State.TERMINATED)) {
                turnServerMonitorThread = new Thread(new TurnServerMonitorThread());
                turnServerMonitorThread.start();
                rtcLogger.log(Level.INFO, sourceMethod+" - Started TURN server monitor thread");
            }else {
                rtcLogger.log(Level.INFO, sourceMethod+" - Thread already running");
            }
        } catch(Exception ex) {
            rtcLogger.log(Level.SEVERE, sourceMethod+" - Exception while starting thread.", ex);
        }
    }

    public void registerCredentials(String username, String password) {
        String sourceMethod = "RTCTurnServerManager::registerCredentials";

        // Outside STARTED the call is only logged: the caller gets no error, and credentials sent
        // before or during a start are lost and must be registered again.
        if (turnServerStatus == RTCTurnServerStatus.STARTED) {
            turnServer.registerCredentials(username, password);
        } else {
            rtcLogger.log(Level.SEVERE, sourceMethod+" - TURN server is not started. Not registering credentials");
        }
    }
    
    public void unregisterCredentials(String username) {
        String sourceMethod = "RTCTurnServerManager::unregisterCredentials";

        if (turnServerStatus == RTCTurnServerStatus.STARTED) {
            turnServer.unregisterCredentials(username);
        } else {
            rtcLogger.log(Level.SEVERE, sourceMethod+" - TURN server is not started. Not registering credentials");
        }
    }

    /**
     * This class monitors if the turn server is running.
     */
    public class TurnServerMonitorThread implements Runnable {

        public TurnServerMonitorThread() {
        }

        @Override
        public void run() {
            String sourceMethod = "TurnServerMonitorThread";
            // It sleeps before the first check, so a stop is noticed 30 to 60 seconds after it
            // happens; an interrupt is logged and the loop still checks isStarted.
            do {
                try {
                    //Monitor every 30 seconds
                    Thread.sleep(30*1000);
                } catch (InterruptedException iex) {
                    rtcLogger.log(Level.SEVERE, sourceMethod+" - InterruptedException while waiting.", iex);
                }
            } while(turnServer.isStarted());

            /**
             * Thread exit takes place only if turn server has stopped. This is indication to restart the turn server.
             */
            rtcLogger.log(Level.SEVERE, sourceMethod+" - Thread exited. It seems TURN server is stopped.");
            // FAILED makes the next ensureTurnServerStatus call start a new server, and with it a
            // new monitor.
            setTurnServerStatus(RTCTurnServerStatus.FAILED);
        }
    }

    /**
     * Method to get local IP address to be used for starting TURN server.
     * Only IPv4 addresses are considered.
     * @return the local address, or "localhost" if it cannot be determined
     */
    private static String getLocalAddress() {
        String sourceMethod = "RTCTurnServerManager::getLocalAddress";
        try {
            // Returns the first match in interface enumeration order, so hosts with several public
            // IPv4 addresses get whichever the platform lists first.
            for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
                    ifaces.hasMoreElements(); ) {
                NetworkInterface iface = ifaces.nextElement();
                for (Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
                        iaddresses.hasMoreElements(); ) {
                    InetAddress iaddress = iaddresses.nextElement();
                    if (!iaddress.isLoopbackAddress() && !iaddress.isLinkLocalAddress()
                            && !iaddress.isSiteLocalAddress() &&
                            iaddress instanceof Inet4Address) {
                        String hostAddr = iaddress.getHostAddress();
                        if(hostAddr != null) {
                            return hostAddr;
                        } else {
                            return iaddress.getHostName();
                        }
                    }
                }
            }

            // Fallback when no public IPv4 address exists, as on a machine with only a private LAN
            // address; getLocalHost can then yield that private address.
            String localhostAddr = InetAddress.getLocalHost().getHostAddress();
            rtcLogger.log(Level.INFO, sourceMethod + " - Local host address : " + localhostAddr);
            if(localhostAddr != null) {
                return localhostAddr;
            } else {
                return InetAddress.getLocalHost().getHostName();
            }
        } catch (SocketException ex) {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - Socket Exception while getting local Ip address", ex);
        } catch (UnknownHostException ex) {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - Unknown Exception while getting local Ip address", ex);
        }

        // Reached only when a lookup exception was caught.
        return "localhost";
    }
}
