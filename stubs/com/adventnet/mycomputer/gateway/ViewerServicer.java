// Stand-in for the gateway's serving side of a viewer (com.adventnet.mycomputer.gateway.ViewerServicer).
package com.adventnet.mycomputer.gateway;

/**
 * A viewer as the gateway serves it, holding the last clipboard content the agent sent for it.
 */
public class ViewerServicer extends Viewer {

    private volatile ClipboardData clipboardData;

    public ViewerServicer(Long clientId, String email, String ipAddress) {
        super(clientId, email, ipAddress);
    }

    public ClipboardData getClipboardData() {
        return clipboardData;
    }

    public void setClipboardData(ClipboardData clipboardData) {
        this.clipboardData = clipboardData;
    }
}
