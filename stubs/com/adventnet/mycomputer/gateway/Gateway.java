// Stand-in for the remote-control gateway server (com.adventnet.mycomputer.gateway.Gateway), a server of its own.
package com.adventnet.mycomputer.gateway;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in for the remote-control gateway: it keeps its TCP and WebSocket ports; stopping it
 * ends every live session. It relays nothing.
 */
public class Gateway {

    private static final Logger LOGGER = Logger.getLogger(Gateway.class.getName());
    private static final Gateway INSTANCE = new Gateway();
    private int tcpSslPort;
    private int tcpNonSslPort;
    private int wsSslPort;
    private int wsNonSslPort;

    public static Gateway getInstance() {
        return INSTANCE;
    }

    public void setTCPSslPort(int port) {
        tcpSslPort = port;
    }

    public void setTCPNonSslPort(int port) {
        tcpNonSslPort = port;
    }

    public void setWSSslPort(int port) {
        wsSslPort = port;
    }

    public void setWSNonSslPort(int port) {
        wsNonSslPort = port;
    }

    public void stop() {
        Session.ID_TO_SESSION_MAP.clear();
        LOGGER.log(Level.INFO, "Gateway on ports {0}/{1} (TCP) and {2}/{3} (WebSocket) stopped",
                new Object[] {tcpSslPort, tcpNonSslPort, wsSslPort, wsNonSslPort});
    }
}
