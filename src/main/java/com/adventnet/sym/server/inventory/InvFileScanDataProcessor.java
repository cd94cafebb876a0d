/*
 * Takes one queued agent payload, parses it as JSON and hands it to the populator singleton to be
 * stored. It logs the start, any failure and the elapsed time, and throws nothing on for JSON or
 * data access errors.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InvFileScanDataProcessor extends DCQueueDataProcessor {
    Logger logger = Logger.getLogger("InvFileScanLogger");
    private String sourceClass = "InvFileScanDataProcessor";

    @Override
    public void processData(DCQueueData qData) {
    	final String sourceMethod = "processData";
    	String fileTypeJsonString=null;
    	SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " + (qData != null ? qData.fileName : null));
        Long startTime=System.currentTimeMillis();
        if (qData != null) {
            // The queued data must be a String; any other type throws ClassCastException, which
            // neither catch below handles.
            fileTypeJsonString = (String)qData.queueData;
            try {
                final JSONObject fileTypeJsonObj = new JSONObject(fileTypeJsonString);
                InvFileScanDataPopulator.getInstance().populateFileTypeData(fileTypeJsonObj);
            } catch (final JSONException e) {
            	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occured while trying to build the JSON Object from the JSON string sent by agent", e);
            }catch (DataAccessException e) {
            	SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating the computer file scan data", e);
            }
        } else {
        	SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " + qData);
        }
        // The elapsed time, in milliseconds, is logged even when qData was null or an exception
        // was caught.
        Long endTime=System.currentTimeMillis();
        SyMLogger.info(logger, sourceClass, sourceMethod, "Total Processing Time: "+(endTime-startTime));
    }
}
