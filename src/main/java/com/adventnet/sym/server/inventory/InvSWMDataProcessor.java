/*
 * Handles one queued inventory message, choosing the work by its queueDataType. Type 7 carries
 * block-exe status text passed to BlockExecUtil, and type 8 carries JSON that is turned into a
 * DataObject for uninstall remarks. Any other type is parsed as inventory XML into a DataObject.
 * Type 6 then populates the uninstall summary for the message's customer, and the rest look up the
 * reporting computer and populate its software metering summary.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Json2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXParseException;

public class InvSWMDataProcessor extends DCQueueDataProcessor {
        Logger logger = Logger.getLogger("InventoryLog");
        private String sourceClass = "InvSWMDataProcessor";

        /**
         * Each branch catches and logs its own errors and then returns, so the caller gets neither
         * an exception nor a result from processing.
         */
        public void processData(DCQueueData qData) {
                String sourceMethod = "processData";
                String strXml = null;
                Long swmStartTime = System.currentTimeMillis();
                // A null message is logged and dropped; the logged text shows null because qData
                // itself is appended.
                if(qData == null)  {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: " +qData);
                        return;
                }
                SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " +qData.fileName);
                // queueData is cast to String for every type before any branch and outside every
                // catch, so a non-String payload throws ClassCastException here.
                strXml = (String) qData.queueData;
                if(qData.queueDataType == 7){
                        try{
                                BlockExecUtil.updateBlockExeStatus(strXml);
                        }catch(JSONException e){
                                logger.log(Level.SEVERE, "JSON exception occured while processing Block Exe status data", e);
                        }catch(DataAccessException e){
                                logger.log(Level.SEVERE, "DataAcess exception occured while processing Block Exe status data", e);
                        }
                        catch( Exception e ){
                                logger.log(Level.SEVERE, "Exception occured while processing Block Exe status data", e);
                        }
                        return;
                }
                else if(qData.queueDataType ==8){
                        try{
                                // For type 8 the payload is read through toString rather than
                                // strXml, then converted to a DataObject by Json2DoConverter.
                                JSONObject jsonData = new JSONObject(qData.queueData.toString());
                                DataObject dataObject = Json2DoConverter.transform(jsonData, true);
                                new InvUtil().populateUninstallSWRemarks(dataObject);
                        }catch(Exception e){
                                logger.log(Level.SEVERE,"Exception occured while processing Prohibited Software Uninstallation Status", e);
                        }
                        return;
                }
                try {
                        DataObject invSWMDo;
                        InvUtil utilObj = new InvUtil();
                        // A SAXParseException triggers one retry after non-printable characters
                        // are stripped; if the cleaned text also fails, the exception reaches the
                        // outer catch and is logged with the message.
                        try {
                                invSWMDo = utilObj.convertInventoryXMLtoDataObject(strXml);
                        } catch (SAXParseException ex) {
                                SyMLogger.warning(logger, sourceClass, sourceMethod, "SAX Parse Exception occured.. Removing non-printable characters..");
                                String strTemp = utilObj.removeNonPrintableChar(strXml);
                                invSWMDo = utilObj.convertInventoryXMLtoDataObject(strTemp);
                        }
                        // An empty DataObject skips both summaries, but the timing line below is
                        // still logged.
                        if (!invSWMDo.isEmpty()) {
                                if (qData.queueDataType == 6) {
                                        SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject obtained to populate uninstall summary is : " +invSWMDo);
                                        InvSWUtils.getInstance().populateUninstallSummary(invSWMDo,qData.customerID);
                                } else {
                                        SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject obtained to populate usage summary is : " +invSWMDo);
                                        // The resource ID comes from the parsed data itself, not
                                        // from the queue message, and is what populateSummary
                                        // receives.
                                        Hashtable resDetails = InvUtil.getInstance().getResourceDetails(invSWMDo);
                                        Long resID = (Long) resDetails.get("RESOURCE_ID");
                                        SyMLogger.info(logger, sourceClass, sourceMethod, "Starting to populate for Computer : "+resDetails.get("COMPUTER_NAME"));
                                        SyMLogger.info(logger, sourceClass, sourceMethod, "Starting to populate for Computer with res ID: "+resID);
                                        InvSWMeteringUtil.getInstance().populateSummary(invSWMDo, resID);
                                }
                        } else {
                                SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject obtained to populate usage summary is null..");
                        }
                        // Elapsed time runs from the start of processData, so it includes parsing
                        // and any retry.
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Time to populate "+qData.fileName +" is : " +(System.currentTimeMillis() - swmStartTime)+" ms..");
                } catch (Exception ex) {
                        // Logs the whole queue message ahead of the error so the failing input
                        // appears in the log.
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Received DCQueue data : "+qData);
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating software metering data ", ex);
                }
        }
}
