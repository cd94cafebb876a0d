// Stand-in for clipboard content relayed by the remote-control gateway (com.adventnet.mycomputer.gateway.ClipboardData).
package com.adventnet.mycomputer.gateway;

/**
 * Clipboard content from a managed computer: its type (e.g. TEXT), bytes and when it arrived.
 */
public class ClipboardData {

    private final String clipboardDataType;
    private final byte[] clipboardData;
    private long receivedTime;

    public ClipboardData(String clipboardDataType, byte[] clipboardData) {
        this.clipboardDataType = clipboardDataType;
        this.clipboardData = clipboardData;
        this.receivedTime = System.currentTimeMillis();
    }

    public String getClipboardDataType() {
        return clipboardDataType;
    }

    public byte[] getClipboardData() {
        return clipboardData;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }
}
