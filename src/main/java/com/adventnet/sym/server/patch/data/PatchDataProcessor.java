/*
 * Consumes one patch queue item per processData call and dispatches it by its numeric queue type.
 * Every type except -1, 38, 201 and 202 is parsed from UTF-8 XML into a DataObject and handed to
 * the configuration-status, patch-status or dependency-package updaters. Types 38, 201 and 202
 * carry JSON: a diff scan keyed by AgentParams, a download action keyed by remoteOfficeID, and a
 * status update. Type -1 carries a full XML patch scan that is stored and then marked
 * scan-complete. When CustomerInfoUtil.isPMP() holds, types 38 and -1 first copy seven agent
 * fields into inventory. Exceptions are logged and not rethrown.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigStatusUpdator;
import com.adventnet.sym.server.inventory.InvDataPopulator;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.SAXParseException;

public class PatchDataProcessor extends DCQueueDataProcessor {
    
    /**
     * Three named loggers split the output into queue flow, agent config status and patch
     * management, and each branch writes to the one that matches its work.
     */
    Logger logger = Logger.getLogger("PatchQueueLogger");
    Logger cfgstatuslogger = Logger.getLogger("AgentCfgStatusLogger");
    Logger patchLogger = Logger.getLogger("PatchManagementLogger");
    private String sourceClass = "PatchDataProcessor";

    public PatchDataProcessor() {
    }

    /**
     * qData.queueData must be a String for every type, because it is cast at once; anything else
     * throws ClassCastException into the outer handler.
     */
    @Override
    public void processData(DCQueueData qData) {
        String sourceMethod ="processData";
        String strXml = null;
        PatchUtil patchUtil = PatchUtil.getInstance();
        try {
            // The guard must come before the first log line, which reads qData.fileName and would
            // otherwise throw.
            if(qData == null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "qData is null");
                return;
            }
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : " +qData.fileName);
            Long queueID = qData.queueDataId;
            if(queueID != null){
                SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for Queue ID: " +queueID);
            }
            
            int statusType = qData.queueDataType ;
            strXml  = (String)qData.queueData;
            // Type -1 falls through to the final else, so this branch gets every other value,
            // including types no inner check matches, such as 5, which are parsed and then
            // ignored.
            if (statusType != -1 && statusType != 38 && statusType != 202 && statusType != 201) {
                SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Received Patch Config Data: {0}", new Object[]{strXml});
                // Parsing happens before any type check, so a malformed or null payload throws
                // into the outer handler even for types that would use nothing.
                DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                
                // Types 14 and 21 update generic config status here and then patch config status
                // below; an empty DataObject skips both steps.
                if ((statusType == 14) || (statusType == 21)) {
                    if(!dataObject.isEmpty()) {
                        SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateConfigStatus of ConfigStatusUpdator to update patch data");
                        ConfigStatusUpdator.getInstance().updateConfigStatus(dataObject);
                        SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Configuration Status Update Ends Here for patch configuration.");
                    }
                }
                
                if ((statusType == 14) || 
                        (statusType == 16) || 
                        (statusType == 15) || 
                        (statusType == 21)) {
                    if(!dataObject.isEmpty()) {
                        SyMLogger.debug(patchLogger, sourceClass, sourceMethod, "Going to call updatePatchStatus of ConfigStatusUpdator");
                        // The three flags are chosen per type: 14 gives (false, false, false), 21
                        // gives (false, true, false), 16 gives (false, false, true), and the final
                        // else, reached only by 15, gives (true, false, false).
                        if(statusType == 14){
                            ConfigStatusUpdator.getInstance().updatePatchConfigStatus(dataObject, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
                        }else if(statusType == 21){
                            ConfigStatusUpdator.getInstance().updatePatchConfigStatus(dataObject, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
                        } else if(statusType == 16){
                            ConfigStatusUpdator.getInstance().updatePatchConfigStatus(dataObject, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
                        } else{
                            ConfigStatusUpdator.getInstance().updatePatchConfigStatus(dataObject, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
                        }
                        SyMLogger.debug(patchLogger, sourceClass, sourceMethod, "Patch Status Update Ends Here.");
                    }
                }
                // Unlike the branches above, type 37 passes the DataObject on even when it is
                // empty.
                if(statusType == 37){
                    SyMLogger.debug(patchLogger, sourceClass, sourceMethod, "Going to call download request for patch");
                    patchUtil.updateDepPackageDetails(dataObject,37);
                    SyMLogger.debug(patchLogger, sourceClass, sourceMethod, "Patch Status Update Ends Here.");
                }
            } else if(statusType == 38){
                JSONObject patchData = null;
                // A null or empty diff scan payload is skipped without any log entry.
                if (strXml != null && !strXml.equals("")) {
                    try{
                        patchData = PatchUtil.getInstance().convertPatchStringToJSONObject(strXml);
                        // Without an AgentParams object nothing is stored and the scan is not
                        // marked complete.
                        if(patchData!=null && patchData.has("AgentParams")){
                            JSONObject agentData= patchData.getJSONObject("AgentParams");
                            // RESOURCE_ID is read as a string and parsed; a missing key or
                            // non-numeric value throws into the local handler below and skips
                            // every later step.
                            Long resourceID = Long.valueOf(agentData.getString("RESOURCE_ID"));
                            if(CustomerInfoUtil.isPMP()){
                                // getInvDiffScanData returns null for an absent key, so the
                                // all-non-null check below makes the inventory update all or
                                // nothing.
                                String os_version = getInvDiffScanData(agentData,"OS_VERSION");
                                String os_name = getInvDiffScanData(agentData,"OS_NAME");
                                String service_pack = getInvDiffScanData(agentData,"SERVICE_PACK");
                                String sys_type = getInvDiffScanData(agentData,"SYSTEM_TYPE");
                                String comp_type = getInvDiffScanData(agentData,"COMPUTER_TYPE");
                                String name = getInvDiffScanData(agentData,"NAME");
                                String customer = getInvDiffScanData(agentData,"CUSTOMER_ID");

                                if(name != null && os_version != null && os_name!= null && service_pack != null && sys_type != null && comp_type != null && customer != null){
                                    Hashtable invData = new Hashtable();
                                    invData.put("RESOURCE_ID", resourceID);
                                    invData.put("NAME", name);
                                    invData.put("OS_VERSION", os_version);
                                    invData.put("OS_NAME", os_name);
                                    invData.put("SERVICE_PACK", service_pack);
                                    invData.put("SYSTEM_TYPE", sys_type);
                                    // COMPUTER_TYPE and CUSTOMER_ID are stored as numbers, so a
                                    // non-numeric value throws NumberFormatException, which also
                                    // skips the diff details and the completion mark.
                                    invData.put("COMPUTER_TYPE", Integer.valueOf(comp_type));
                                    invData.put("CUSTOMER_ID", Long.valueOf(customer));

                                    patchUtil.populateInvScanData(invData);
                                }
                            } 
                            // Diff details are stored before the scan is marked complete for that
                            // resource.
                            PatchSummaryUtil.getInstance().populatePatchScanDiffDetails(patchData,agentData,resourceID);
                            PatchUtil.getInstance().updatePatchScanComplete(resourceID);
                        }
                    } catch (Exception ee) {                
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating diff scan queue data ", ee);
                        logger.log(Level.WARNING, "The JSON data received from agent is: "+String.valueOf(patchData));
                        ee.printStackTrace();
                    }
                }
            } else if(statusType == 202){
               	// Unlike types 38 and 201, this payload gets no emptiness check, so any conversion
               	// error reaches the outer handler.
               	JSONObject updateStatus = PatchUtil.getInstance().convertPatchStringToJSONObject(strXml);
            	DsURLStatusHandler.processStatusUpdate(updateStatus);
            } else if(statusType == 201){
                JSONObject dsDownloadQueueData = null;
                if (strXml != null && !strXml.equals("")) {
                    try{
                        dsDownloadQueueData = PatchUtil.getInstance().convertPatchStringToJSONObject(strXml);
                        // Only remoteOfficeID is tested; getJSONObject throws when dsDownloadData
                        // is absent, even when no action key is present.
                        if(dsDownloadQueueData!=null && dsDownloadQueueData.has("remoteOfficeID")){
                            Long remoteOfficeID= Long.valueOf(dsDownloadQueueData.getString("remoteOfficeID"));
                            JSONObject dsDownloadData = dsDownloadQueueData.getJSONObject("dsDownloadData");
                            if(dsDownloadQueueData.has("action")){
                                String action = dsDownloadQueueData.getString("action");
                                // Actions are matched ignoring case; an unrecognised action is
                                // dropped without logging.
                                if(action.equalsIgnoreCase("dep_file_download")){
                                    patchUtil.processDSDepFileDownloadJSON(remoteOfficeID, dsDownloadData);
                                } else if(action.equalsIgnoreCase("patch_download")){                 
                                    patchUtil.processDSDownloadJSON(remoteOfficeID, dsDownloadData);
                                } else if(action.equalsIgnoreCase("ds_patch_store_cleanup")){                  
                                    // For cleanup the nested patch and language map is flattened
                                    // into patchId_languageId strings before being passed on
                                    // together with remoteOfficeID.
                                    ArrayList patchDetails = convertJSONToArrayList(dsDownloadData);
                                    PatchStoreCleanupUtil.getInstance().cleanupPatches(patchDetails, remoteOfficeID);
                                }
                            }
                        }
                    } catch (Exception ee) {                
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while processing DS download queue data ", ee);
                        logger.log(Level.WARNING, "The DS Download JSON data received from DS is: "+String.valueOf(dsDownloadQueueData));
                        ee.printStackTrace();
                    }              
                }
            } else {
                DataObject patchDataDO;
                try {
                    // Parsing runs before the emptiness check; a SAXParseException from it
                    // triggers the retry in the handler below.
                    patchDataDO = patchUtil.getPatchDataObject(strXml, sourceClass);
                    if (strXml != null && !strXml.equals("")) {
                        if ((patchDataDO != null) && (patchDataDO.containsTable("AgentParams"))) {
                            if (CustomerInfoUtil.isPMP()) {
                                // Here the resource id stays the string read from AgentParams, and
                                // every value is cast to String, so a value of any other type
                                // throws ClassCastException into the outer handler.
                                String resourceID = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "RESOURCE_ID");
                                String os_version = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "OS_VERSION");
                                String os_name = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "OS_NAME");
                                String service_pack = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "SERVICE_PACK");
                                String sys_type = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "SYSTEM_TYPE");
                                String comp_type = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "COMPUTER_TYPE");
                                String name = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "NAME");
                                String customer = (String) InvDataPopulator.getInstance().getAgentParamValue(patchDataDO, "CUSTOMER_ID");

                                if (name != null && os_version != null && os_name != null && service_pack != null && sys_type != null && comp_type != null && customer != null) {
                                    Hashtable invData = new Hashtable();
                                    invData.put("RESOURCE_ID", resourceID);
                                    invData.put("NAME", name);
                                    invData.put("OS_VERSION", os_version);
                                    invData.put("OS_NAME", os_name);
                                    invData.put("SERVICE_PACK", service_pack);
                                    invData.put("SYSTEM_TYPE", sys_type);
                                    invData.put("COMPUTER_TYPE", Integer.valueOf(comp_type));
                                    invData.put("CUSTOMER_ID", Long.valueOf(customer));

                                    patchUtil.populateInvScanData(invData);
                                }
                            }
                        }
                    }
                } catch (SAXParseException ex) {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "SAX Parse Exception occured." +
                                   " So gonna remove non-printable chars.");
                    // Non-printable characters are stripped and the XML is parsed once more; a
                    // second failure goes to the outer handler, and a retried object skips the
                    // inventory step.
                    String strTemp = patchUtil.removeNonPrintableChar(strXml, sourceClass);
                    patchDataDO = patchUtil.getPatchDataObject(strTemp, sourceClass);
                }
                // populatePatchDetails returns the resource id the details were stored under, and
                // that id is then marked scan-complete.
                long resId = patchUtil.populatePatchDetails(patchDataDO);
                PatchUtil.getInstance().updatePatchScanComplete(resId);
            }
        }
        catch (Exception ex) {
            // The whole queue item is logged first, so the failing input can be found next to the
            // exception.
            SyMLogger.info(logger, sourceClass, sourceMethod, "Received DCQueue data : " + qData);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating queue data ", ex);
        } 
    }
    
    /**
     * Flattens {patchId: {languageId: ...}} into distinct "patchId_languageId" strings. Every
     * language key of each patch is taken, so {"101": {"3": x, "7": y}} yields "101_3" and "101_7".
     * Both ids are parsed as numbers, so a non-numeric key throws and aborts the whole cleanup
     * action.
     */
    private ArrayList convertJSONToArrayList(JSONObject patchJSON) throws Exception {
        ArrayList patchDetails = new ArrayList();
        
        Iterator patchIDs = patchJSON.keys();
        while(patchIDs.hasNext()) {
        String patchIDStr = patchIDs.next().toString();
        // getJSONObject throws when a patch id maps to something that is not an object, which
        // aborts the whole list.
        JSONObject langArray = patchJSON.getJSONObject(patchIDStr);

            // A patch with no language keys adds nothing to the list.
            if(langArray!=null && langArray.length()>0){
                Iterator languageIDs = langArray.keys();
                while(languageIDs.hasNext()){
                    String languageIDStr = languageIDs.next().toString();
                    // Parsing normalises the ids, so the keys "0101" and "101" both become 101 and
                    // the contains check keeps only the first entry.
                    String patchEntry = Long.parseLong(patchIDStr)+"_"+Integer.parseInt(languageIDStr);
                    if (!patchDetails.contains(patchEntry)) {
                        patchDetails.add(patchEntry);
                    }
                }
            }
        }
        return patchDetails;
    }
    
    /**
     * Returns the value for searchColumn as a string, or null when the key is absent, which is
     * logged at INFO, or when reading it throws, which prints the stack trace and is not rethrown.
     */
    public String getInvDiffScanData(JSONObject agentData,String searchColumn)
    {
        String data = null;
        try{
            if(agentData.has(searchColumn)){
                data=String.valueOf(agentData.getString(searchColumn)); 
            } else {
                logger.log(Level.INFO, "data missing for "+ searchColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
