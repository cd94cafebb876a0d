/*
 * Holds one clipboard payload with its type tag and the time it was received. Every accessor takes
 * a private lock object, so type, data and time are each read and written under the same monitor.
 * Setting the type also refreshes the received time, but setting the data does not.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSClipboardData {
    
    public static final String DATATYPE_TEXT = "TEXT";
    public static final String DATATYPE_LIMIT_EXCEEDED = "LIMIT_EXCEEDED";
    public static final String DATATYPE_INVALID_DATA = "INVALID_DATA_TYPE";
    public static final Logger LOGGER = Logger.getLogger("RDSGatewayLogger");  // No I18N
    
    private String dataType;
    /**
     * The caller's array is stored as given, and the getter returns this same reference.
     */
    private byte[] clipbrdData;
    private long receivedTime;
    /**
     * Private monitor for all field access, so outside code cannot hold this lock.
     */
    private Object clipDataSyncObj;
    
    public RDSClipboardData(String dataType, byte[] clipbrdBuf){
        this.dataType = dataType;
        this.clipbrdData = clipbrdBuf;
        // Stamped at construction, and again whenever the type is set.
        this.receivedTime = System.currentTimeMillis();
        clipDataSyncObj =  new Object();
    }
    
    public String getClipboardDataType () {
        LOGGER.log(Level.INFO, "Getting Clipboard Data Type - " + this.dataType); // No I18N
        synchronized (clipDataSyncObj) {
            return dataType;
        }
    }
    
    public void setClipboardDataType (String dtType) {
        LOGGER.log(Level.INFO, "Setting Clipboard Data Type - " + dtType); // No I18N
        synchronized (clipDataSyncObj) {
            // Refreshes the received time as well, so a type change counts as newly received data.
            receivedTime = System.currentTimeMillis();
            this.dataType = dtType;
        }
    }
    
    public byte[] getClipboardData () {
        LOGGER.log(Level.INFO, "Getting Clipboard Data "); // No I18N
        synchronized (clipDataSyncObj) {
            return clipbrdData;
        }
    }
    
    public void setClipboardData (byte[] clipData) {
        LOGGER.log(Level.INFO, "Setting Clipboard Data "); // No I18N
        synchronized (clipDataSyncObj) {
             // Replaces only the bytes; the received time stays as it was.
             this.clipbrdData = clipData;
        }
    }
     
    public long getReceivedTime () {
        synchronized (clipDataSyncObj) {
            return receivedTime;
        }
    }
    
    public void setReceivedTime (long timeVal) {
        synchronized (clipDataSyncObj) {
            // Allows the timestamp to be overwritten directly, bypassing the automatic stamping.
            receivedTime = timeVal;
        }
    }
    
}
