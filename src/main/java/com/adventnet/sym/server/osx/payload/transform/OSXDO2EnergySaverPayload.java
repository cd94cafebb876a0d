/*
 * Turns the energy saver rows of a DataObject into a macOS energy saver payload. For each
 * EnergySaverSettings_OSX row, createPayload builds one dictionary from the battery columns and
 * one from the AC power columns. It attaches them to a fresh payload whose three profile numbers
 * are set to -1. Each row replaces the payload built for the previous row, so the last row decides
 * the result. A null DataObject or an empty table returns null.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXEnergySaverPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;
import com.dd.plist.NSDictionary;

import java.util.Iterator;

public class OSXDO2EnergySaverPayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {
        OSXEnergySaverPayload energysaverpayload = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("EnergySaverSettings_OSX");
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    NSDictionary batteryPowerValueDict = getBatteryPowerValueDict(payloadRow);
                    NSDictionary ACPowerValueDict = getACPowerValueDict(payloadRow);
                    energysaverpayload = new OSXEnergySaverPayload(1, "Desktopcentral", "com.apple.energysaver.managed", "EnergySaver Configuration");
                    energysaverpayload.setDesktopProfileNumber(-1);
                    energysaverpayload.setPortableACPowerProfileNumber(-1);
                    energysaverpayload.setPortableBatteryPowerProfileNumber(-1);                    
                    // The AC dictionary serves both the desktop and the portable AC power
                    // settings; only portable battery power uses the battery dictionary.
                    energysaverpayload.setDesktopValueDict(ACPowerValueDict);
                    energysaverpayload.setPortableACPowerValueDict(ACPowerValueDict);
                    energysaverpayload.setPortableBatteryPowerValueDict(batteryPowerValueDict);                                           
                 }
            }
         }
         catch(Exception exp){
           // Any failure is printed, and the payload built so far, or null, is returned.
           exp.printStackTrace();
         }
        return energysaverpayload;
    }

    private NSDictionary getBatteryPowerValueDict(Row payloadRow){
        NSDictionary dict = new NSDictionary();
        // All five columns are read before any key is written, so a cast failure such as a
        // non-Integer timer value leaves the returned dictionary empty rather than partly filled.
        try{
            
            Integer startupValue = (Integer) payloadRow.get("AUTOMATIC_STARTUP_BATTERY");
            Boolean diskSleep=(Boolean)payloadRow.get("DISK_SLEEP_BATTERY");
            Integer displaySleepTimer=(Integer)payloadRow.get("DISPLAY_SLEEP_TIMER_BATTERY");
            Integer systemSleepTimer=(Integer)payloadRow.get("SYSTEM_SLEEP_TIMER_BATTERY");
            Integer isWakeonLanEnabled=(Integer)payloadRow.get("WAKE_ON_LAN_BATTERY");
            
            // The battery and AC helpers write identical plist keys and differ only in the column
            // suffix they read.
            dict.put("Automatic Restart On Power Loss",startupValue);
            dict.put("Disk Sleep Timer-boolean",diskSleep);
            dict.put("Display Sleep Timer",displaySleepTimer);
            dict.put("System Sleep Timer",systemSleepTimer);
            dict.put("Wake On LAN",isWakeonLanEnabled);
                                  
        }
        catch(Exception exp){
            exp.printStackTrace();
        }
        return dict;
    }

    private NSDictionary getACPowerValueDict(Row payloadRow){
        NSDictionary dict = new NSDictionary();
        // Mirrors the battery helper using the _ACPOWER columns; on any exception the dictionary
        // is returned as it stood, which is empty if the failure happened while reading.
        try{
            
            Integer startupValue = (Integer) payloadRow.get("AUTOMATIC_STARTUP_ACPOWER");
            Boolean diskSleep=(Boolean)payloadRow.get("DISK_SLEEP_ACPOWER");
            Integer displaySleepTimer=(Integer)payloadRow.get("DISPLAY_SLEEP_TIMER_ACPOWER");
            Integer systemSleepTimer=(Integer)payloadRow.get("SYSTEM_SLEEP_TIMER_ACPOWER");
            Integer isWakeonLanEnabled=(Integer)payloadRow.get("WAKE_ON_LAN_ACPOWER");

            dict.put("Automatic Restart On Power Loss",startupValue);
            dict.put("Disk Sleep Timer-boolean",diskSleep);
            dict.put("Display Sleep Timer",displaySleepTimer);
            dict.put("System Sleep Timer",systemSleepTimer);
            dict.put("Wake On LAN",isWakeonLanEnabled);

        }
        catch(Exception exp){
            exp.printStackTrace();
        }
        return dict;
    }
}
