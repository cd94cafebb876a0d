package com.me.dconpremise.server.fos;

import com.adventnet.persistence.fos.FOS;
import com.me.dc.server.factory.FOSAPI;

/**
 * The on-premise answer to whether this server runs as one node of a fail-over pair, and the
 * address it serves on there, as the platform's fail-over service gives them.
 */
public class FOSAPIImpl implements FOSAPI {

    private FOS fos;

    @Override
    public boolean isEnabled() throws Exception {
        return FOS.isEnabled();
    }

    @Override
    public void initialize() throws Exception {
        FOS node = new FOS();
        node.initialize();
        // Assigned only after initialize() succeeds, so a failed start leaves fos null and the
        // next getServerIP tries again.
        fos = node;
    }

    @Override
    public String getServerIP() throws Exception {
        if (fos == null) {
            initialize();
        }
        return fos.getFOSConfig().ipaddr();
    }
}
