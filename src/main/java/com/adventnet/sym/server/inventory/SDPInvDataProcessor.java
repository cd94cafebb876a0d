/*
 * Takes queued inventory entries for one computer and forwards its asset data to whichever
 * service-desk integration is enabled. processData drops null entries and passes the rest to
 * desktopDataPost. For diff JSON entries (type 3), desktopDataPost first checks per-resource
 * status tables and may request an on-demand scan instead of posting; otherwise it builds a
 * content map with desktopDataPostforJSON or desktopDataPostforXML. The map is then handed to the
 * on-demand file writer or posted to the asset integration, and the result is recorded through
 * postStatus. Fixed-width access-log rows are formatted by the private helpers near the end.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.SAXParseException;

/**
 * Queue processor whose entry point is processData; all real work happens in desktopDataPost and
 * the static builders below.
 */
public class SDPInvDataProcessor extends DCQueueDataProcessor
{
	/**
	 * Integration log for processing steps; the second logger receives only the fixed-width
	 * access-log header and rows.
	 */
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Logger sdpaccesslogger = Logger.getLogger("SDPAccessLog");
    /**
     * Passed as the class tag in every SyMLogger call so log lines can be traced to this
     * processor.
     */
    private static String sourceClass = "SDPInvDataProcessor";
   
	@Override
	public void processData(DCQueueData qData)
	{
		String sourceMethod = "processData";
		try
		{
            // A null entry carries no computer identity, so it is only logged and no post status
            // is recorded.
            if(qData == null) {
                logger.log(Level.WARNING, "Data is empty or null: {0}  ", qData);
                return;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for test : " + qData.fileName);
			int queDataType = qData.queueDataType;
            SyMLogger.info(logger, sourceClass, sourceMethod, "Getting XML/JSON data from DCQueue class.");
            // desktopDataPost catches its own exceptions, so this catch mainly covers failures in
            // the logging before the hand-off.
            desktopDataPost(qData);
		}
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor ", e);
        }
	}

	private void desktopDataPost(DCQueueData qData) {

        String sourceMethod = "desktopDataPost";

        // These start empty rather than null so the outer catch can pass them to postStatus and
        // getResourceID even when the failure happens before they are set.
        String compName = "";
        String domainName = "";
        Long customerID = null;

        try
        {
            HashMap hsContentForPost = new HashMap();

            customerID = qData.customerID;
            boolean isDiffdata = false;
            // The integration flags are read once per entry and decide both the type-3 pre-check
            // branch and the final posting branch.
            boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
            boolean bServiceDeskAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
            boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
            boolean bServiceDeskODAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
            boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
            // A tracking code is recorded before any processing, with one code when the on-demand
            // integration is on and another otherwise.
            if (bserviceDeskODEnabled) {
                SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4005);
            } else {
                SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5000);
            }
            // Type 3 is handled as diff JSON: the computer identity comes from the AgentParams
            // section of the payload, not from the queue entry.
            if (qData.queueDataType == 3) {
                String invJSONStr = ((String) qData.queueData);
                JSONObject invJSON =  new JSONObject(invJSONStr);
                compName = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "COMPUTER_NAME", 1);
                String customerId = null;
                customerId = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "CUSTOMER_ID", 1);
                // The queue's customer ID is replaced by the payload's CUSTOMER_ID; a missing or
                // non-numeric value throws here and the outer catch takes the diff fallback path.
                customerID = Long.valueOf(customerId);
                domainName = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
                // Resource, audit and technician IDs are resolved once here, because every scan
                // request in the branches below needs all three.
                Long resourceID = SoMUtil.getInstance().getResourceID(compName, domainName, customerID, 1);
                Long auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON);
                Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
                Persistence per = SyMUtil.getPersistence();
                // Asset-integration pre-check: with no DCSDPAssetPostStatus row for the resource
                // there is no earlier post for a diff to apply to, so a scan is requested and
                // nothing is posted for this entry.
                if ((bServiceDeskEnabled || bAssetExplorerEnabled) && bServiceDeskAssetEnabled) {
                    Criteria crit = new Criteria(Column.getColumn("DCSDPAssetPostStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    DataObject postTableObject = per.get("DCSDPAssetPostStatus", crit);
                    boolean isFullScanNeed = false;
                    if (postTableObject.isEmpty()) {
                        try {
                            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to initiate ondemand scan");
                            SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianID, customerID);
                            return;
                        }
                        catch (Exception ex) {
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                            return;
                        }
                    }
                    if (!postTableObject.isEmpty()) {
                        Row row = postTableObject.getRow("DCSDPAssetPostStatus");
                        // The flag is unboxed from the row, so a null value throws and the outer
                        // catch requests a scan instead; a true value requests a scan and drops
                        // the diff.
                        isFullScanNeed = (Boolean) row.get("IS_FULL_SCAN_NEEDED");
                        if (isFullScanNeed) {
                            try {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "isfullscannneeded is true going to initiate full scan");
                                SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianID, customerID);
                                return;
                            }
                            catch (Exception ex) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                                return;
                            }
                        }
                        // Only when a status row exists and asks for no full scan is the diff
                        // built into the content map for posting.
                        isDiffdata = true;
                        hsContentForPost = desktopDataPostforJSON(qData);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Getting diff JSON data for Desktop; queueDataType = " + qData.queueDataType);
                    }
                } else if (bserviceDeskODEnabled && bServiceDeskODAssetEnabled) {
                    // On-demand pre-check: a resource with no SDPODAssetStatus row is unknown to
                    // the on-demand side, so a scan is requested; failures here go to the outer
                    // catch rather than a local one.
                    Criteria postStatusCrit = new Criteria(Column.getColumn("SDPODAssetStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    DataObject postStatusObject = per.get("SDPODAssetStatus", postStatusCrit);
                    long isFullScanNeed = 0L;
                    if (postStatusObject.isEmpty()) {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Computer is not available in serviceDesk Plus ondemand going to initiate full scan");
                        SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianID, customerID);
                        return;
                    }
                    // The query matches only processed-details rows whose NEXT_SCAN_STATUS is 1;
                    // no match means no scan is pending, so the diff is built for posting.
                    Criteria crit = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    Criteria nextScanCrit = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "NEXT_SCAN_STATUS"), 1, QueryConstants.EQUAL);
                    crit = crit.and(nextScanCrit);
                    DataObject postTableObject = per.get("SDPODAssetProcessedDetails", crit);
                    if (postTableObject.isEmpty()) {
                        isDiffdata = true;
                        hsContentForPost = desktopDataPostforJSON(qData);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Getting diff JSON data for Desktop; queueDataType = " + qData.queueDataType);
                    }
                    if (!postTableObject.isEmpty()) {
                        Row row = postTableObject.getRow("SDPODAssetProcessedDetails");
                        // A row read back with NEXT_SCAN_STATUS 1 sends the entry to a scan
                        // request instead of a post.
                        isFullScanNeed = (Long) row.get("NEXT_SCAN_STATUS");
                        if (isFullScanNeed == 1L) {
                            try {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "isfullscan needed is true going to initiate full scan");
                                SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianID, customerID);
                                return;
                            }
                            catch (Exception ex) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                                return;
                            }
                        }
                        isDiffdata = true;
                        hsContentForPost = desktopDataPostforJSON(qData);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Getting diff JSON data for Desktop; queueDataType = " + qData.queueDataType);
                    }
                }
            } else if (qData.queueDataType == 171) {
                // Type 171 is built from JSON like a diff but skips the status pre-checks and is
                // always built in full.
                hsContentForPost = desktopDataPostforJSON(qData);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Getting JSON data for Desktop; queueDataType = " + qData.queueDataType);
            } else {
                // Every other type is parsed as XML; this builder returns null when the XML still
                // fails after cleaning, so the map lookups below throw and the outer catch records
                // a failed status.
                hsContentForPost = desktopDataPostforXML(qData);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Getting XML data for Desktop; queueDataType = " + qData.queueDataType);
            }
            String log = (qData.queueDataType == 171) ? "Sending JSON" : "Sending XML";
            //ServiceDesk Plus On-Demand data post
            if (bserviceDeskODEnabled && bServiceDeskODAssetEnabled) {
                // On-demand post: the map's content is written out through createXMLFile rather
                // than posted; when both integrations are on, this branch is the one taken.
                SyMLogger.info(logger, sourceClass, sourceMethod, log + " Data to SDPOD Server");
                String sdpodXMLContent = (String) hsContentForPost.get("xmlcontent");
                String sdpodComputerName = (String) hsContentForPost.get("computername");
                // String.valueOf turns a missing domain entry into the text "null" rather than a
                // null reference.
                domainName = String.valueOf(hsContentForPost.get("domain"));
                // The resource is resolved again from the map's computer name, which comes from
                // the builder rather than the AgentParams values read earlier.
                Long resourceId = SoMUtil.getInstance().getResourceID(sdpodComputerName, domainName, customerID, 1);
                // Full data is sent with isDiff 0 and audit ID 0; for type 3 the real audit ID is
                // looked up and isDiff becomes 2.
                int isDiff = 0;
                Long auditID = 0L;
                if (qData.queueDataType == 3) {
                    String invJSONStr = ((String) qData.queueData);
                    JSONObject invJSON =  new JSONObject(invJSONStr);
                    auditID = InventoryDataPopulator.getAuditID(resourceId, invJSON);
                    isDiff = 2;
                }
                //call the createXMLFile
                SDPODInvDataPopulator.getInstance().createXMLFile(sdpodXMLContent, sdpodComputerName, resourceId, auditID, isDiff);
            } 
            //ASSET data post to service desk
            else if ((bServiceDeskEnabled || bAssetExplorerEnabled) && bServiceDeskAssetEnabled) {
                // Asset post: the map is enriched with resource ID, customer ID and an isDiff
                // marker of "no", switched to "yes" for type 3 along with the domain, technician
                // and audit IDs.
                SyMLogger.info(logger, sourceClass, sourceMethod, log + " Data to SDP Server");
                compName = String.valueOf(hsContentForPost.get("computername"));
                domainName = String.valueOf(hsContentForPost.get("domain"));
                Long resourceId = SoMUtil.getInstance().getResourceID(compName, domainName, customerID, 1);
                String resource = String.valueOf(resourceId);
                hsContentForPost.put("resourceid", resource);
                hsContentForPost.put("isDiff", "no");
                if (qData.queueDataType == 3) {
                    String invJSONStr = ((String) qData.queueData);
                    JSONObject invJSON =  new JSONObject(invJSONStr);
                    Long auditID = InventoryDataPopulator.getAuditID(resourceId, invJSON);
                    domainName = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
                    Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
                    hsContentForPost.put("domainName", domainName);
                    hsContentForPost.put("technicianId", String.valueOf(technicianID));
                    hsContentForPost.put("auditId", String.valueOf(auditID));
                    hsContentForPost.put("isDiff", "yes");
                }
                hsContentForPost.put("customerID", String.valueOf(customerID));
                // postXMLContent reports whether the data was accepted; a failure is recorded with
                // isFullScanNeeded true and a success with false, each with the current
                // isDiffdata.
                boolean bDataPosted = SDPInvDataPost.getInstance().postXMLContent(hsContentForPost);
                boolean isFullScanNeeded = false;
                if(!bDataPosted) {
                    isFullScanNeeded = true;
                    postStatus("Problem While Posting Asset Data", compName, domainName, customerID,
                            bDataPosted, isDiffdata, isFullScanNeeded);
                }else {
                    postStatus("Asset Data Posted Successfully", compName, domainName, customerID,
                            bDataPosted, isDiffdata, isFullScanNeeded);
                }
                SolutionUtilAPI solutionUtilObj = SolutionUtil.getInstance();
                // The access-log entry uses the same enriched map and the post result, so it is
                // written on success and on failure alike.
                solutionUtilObj.doAccessLogEntries(hsContentForPost, bDataPosted);
            }
        }
        catch(Exception e)
        {
            // A failure on a type-3 entry falls back to requesting a scan; the identity is read
            // again from the payload, and compName keeps whatever value was set before the
            // failure, which is empty if it failed before the AgentParams read.
            boolean isDiffdata = false;
            if (qData.queueDataType == 3) {
                isDiffdata = true;
            }
            if(isDiffdata) {
                try {
                    String invJSONStr = ((String) qData.queueData);
                    JSONObject invJSON =  new JSONObject(invJSONStr);
                    domainName = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
                    Long resourceID = SoMUtil.getInstance().getResourceID(compName, domainName, customerID, 1);
                    Long auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON);
                    Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
                    boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
                    // The failure is tracked with a third code only when the first integration
                    // flag is on, and the on-demand code is recorded in every case.
                    if(bServiceDeskEnabled) {
                        SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5004);
                    }
                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4005);
                    SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianID, customerID);
                }
                catch (Exception ex) {
                    // If the fallback itself fails, it is only logged; no post status is written
                    // for the entry.
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                }
            }else {
                // Non-diff failures are logged and recorded as not posted with a full scan needed.
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPost ", e);
                postStatus("Problem in processing queue data", compName, domainName, customerID,
                        false, isDiffdata, true);
            }	
	    }
    }

	/**
	 * Parses the queue payload as JSON, adds customer and branch names, and lets
	 * SDPInvDataPopulator fill the map in place; on failure it records a failed status and still
	 * returns the map as filled so far, possibly empty, never null.
	 */
	public static HashMap desktopDataPostforJSON(DCQueueData qData)
	{
		String sourceMethod = "desktopDataPostforJSON";
		// compName is never assigned in this method, so a failure status is recorded with an empty
		// computer name.
		String compName = "";
		Long customerID = null;
		String domainName = "";

		HashMap hsContentForPost = new HashMap();

		try
		{
			String invJSONStr = ((String) qData.queueData);
			JSONObject invJSON =  new JSONObject(invJSONStr);

			customerID = qData.customerID;
			Long remoteOfficeID = qData.remoteOfficeID;

			// Both IDs must be present; if either is null, the customer and branch names are left
			// out of the map.
			if(customerID != null && remoteOfficeID != null)
			{
				// Setting customer name and branch office name
				String customerName = CustomerInfoUtil.getInstance().getCustomerNameFromID(customerID);
				String branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(remoteOfficeID);

				hsContentForPost.put("customername", customerName);
				hsContentForPost.put("remoteofficename", branchOfficeName);
			}
			SDPInvDataPopulator.getInstance().ContentForSDPXMLforJSON(qData,invJSON,hsContentForPost);

			domainName = (String) hsContentForPost.get("domain");
		}
		catch (Exception e)
		{
			boolean isDiffdata = false;
			if (qData.queueDataType == 3) {
				isDiffdata = true;
			}
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPostforJSON ", e);
			// Failures are recorded as not posted with a full scan needed, and marked as diff when
			// the entry is type 3.
			postStatus("Problem in processing queue data", compName, domainName, customerID, false, isDiffdata, true);
		}
		return hsContentForPost;
	}

	/**
	 * Writes a two-line column header to the access log when the log file is missing or holds
	 * fewer than three lines.
	 */
	private void doAccessFileHandling()
	{
		String sourceMethod = "doAccessFileHandling";

		try
		{
			boolean bRet = false;
			// The path is built from the server.home system property with backslash separators.
			String str = System.getProperty("server.home") + "\\logs\\sdpaccesslog0.txt";
			File file = new File(str);

			if (file.exists())
			{
				FileReader fr     = new FileReader(file);
				LineNumberReader ln = new LineNumberReader(fr);
				int count = 0;
				while (ln.readLine() != null)
				{
					// count starts at 0 and is checked before it is incremented, so the third line
					// read is the first to reach 2; for example, a two-line file ends the loop
					// with bRet false.
					if (count >= 2)
					{
						bRet = true;
						break;
					}
					count++;
				}
				ln.close();
				fr.close();
			}
			else
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
				bRet = false;
			}
			if (bRet == false)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "sdpaccesslog0.log -> DATA ABSENT");
				String line1 = "IPADDR            COMPUTER            DOMAIN            Serv_Tag      IS_Data_Posted";
				String line2 = "------            --------            ------            --------      --------------";
				sdpaccesslogger.log(Level.INFO, line1);
				sdpaccesslogger.log(Level.INFO, line2);
			}
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
		}
	}

	/**
	 * Builds one fixed-width access-log row and writes the header first when doAccessFileHandling
	 * finds it missing; a null argument throws at its length() call.
	 */
	private void doAccessLogEntries(String ipAddress, String computerName, String domain, String serviceTag, boolean dataPosted)
	{
		//*** Checking access log file for write ***//
		doAccessFileHandling();

		//*** Start writing in access file ***//
		int lenIPAddress = 6;
		// Each field's padding is the column width minus the value length plus a gap; for example,
		// computer "PC1" gets 8 - 3 + 12 = 17 spaces, making 20 characters like "COMPUTER" plus
		// its 12 spaces in the header.
		int lenComputerName = 8;
		int lendomain = 6;
		int lenServiceTag = 8;
		// The gaps of 12 and 6 spaces match the spacing of the header written by
		// doAccessFileHandling; a value longer than its width plus gap gets a negative count and
		// pushes later columns right.
		int gaplen1 = 12;
		int gaplen2 = 6;

		String printstr = ipAddress;
		printstr = fillgaps(printstr, lenIPAddress - ipAddress.length() + gaplen1);
		printstr += computerName;
		printstr = fillgaps(printstr, lenComputerName - computerName.length() + gaplen1);
		printstr += domain;
		printstr = fillgaps(printstr, lendomain - domain.length() + gaplen1);
		printstr += serviceTag;
		printstr = fillgaps(printstr, lenServiceTag - serviceTag.length() + gaplen2);
		if (dataPosted)
		{
			printstr += "YES";
		}
		else
		{
			printstr += "NO";
		}
		sdpaccesslogger.log(Level.INFO, printstr);
	}

	/**
	 * Appends gaplen spaces one at a time; a zero or negative gaplen leaves the string unchanged.
	 */
	private String fillgaps(String strVal, int gaplen)
	{
		for (int i=0; i<gaplen; i++)
		{
			strVal = strVal + " ";
		}
		return strVal;
	}

	/**
	 * 
	 * @param dataPostDescription
	 * is the relevant description about data posting. 
	 * e.g. "Asset Data Posted Successfully"
	 * 		"Problem While Posting Asset Data"
	 * @param computerName
	 * Computer Name of the system
	 * @param domainName
	 * Domain name of the computer uesr by System
	 * @param customerID
	 * CutomerID of the customer
	 * @param isDataPosted
	 * is a boolean which indicates issue during data post
	 * true if data is successfully posted to SDP
	 * 		otherwise false
	 * @param isDiffData
	 * is a boolean which indicates whee differencial data was posted to SDP
	 * true if differencial data was posted
	 * 		otherwise false
     * @param isFullScanNeeded
     * is a boolean which indicates whether full scan needs to be done or not
     * true if full scan to be done
     * 		otherwise false
	 */
	public static void postStatus(String dataPostDescription, String computerName, String domainName,
			Long customerID, Boolean isDataPosted, boolean isDiffData, boolean isFullScanNeeded)
	{
		String sourceMethod = "postStatus";
		try
		{
			if (computerName != "null")
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "postStatus: DATA_POST_DESCRIPTION = " + dataPostDescription + ", computerName = " + computerName + ", DATA_POST_STATUS = " + isDataPosted + "");
		        
				// The resource ID is resolved from name, domain and customer, then passed to
				// SolutionUtil.addOrUpdatePostTable together with all three flags.
				Long resourceID = SoMUtil.getInstance().getResourceID(computerName,domainName,customerID,1);
		        
				SyMLogger.info(logger, sourceClass, sourceMethod, "postStatus: Retrieved RESOURCE_ID = " + resourceID);

		        //Start Update the PosttableStatus
		        SolutionUtil.getInstance().addOrUpdatePostTable(resourceID, dataPostDescription, isDataPosted, isDiffData, isFullScanNeeded);
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged at info level and swallowed, so callers, several of them
			// already inside catch blocks, never see a failure from here.
			SyMLogger.info(logger, sourceClass, sourceMethod, "Exception in postStatus = " + e);
		}
	}
    
	/**
	 * Converts the XML payload to a DataObject, adds customer and branch names, and lets
	 * SDPInvDataPopulator fill the map in place; returns null only when parsing fails twice.
	 */
	public static HashMap desktopDataPostforXML(DCQueueData qData)
	{
        String sourceMethod = "desktopDataPostforXML";

        String compName = "";
        String domainName = "";
        Long customerID = null;

        HashMap hsContentForPost = new HashMap();

        try
        {
        	String strXml = ((String) qData.queueData);

            SyMLogger.info(logger, sourceClass, sourceMethod, "collected XML data from DCQueue class");

            DataObject invDataDO = null;

            InvUtil utilObj = new InvUtil();
            try
            {
                // A SAXParseException gets one retry after non-printable characters are removed;
                // other conversion exceptions go straight to the outer catch.
                invDataDO = utilObj.convertInventoryXMLtoDataObject(strXml);
            }
            catch (SAXParseException ex)
            {
            	logger.log(Level.WARNING, "SAXParseException ()" + "Processing started for test : " + qData.fileName, ex);
                try
                {
                    logger.log(Level.WARNING, "SAX Parse Exception occured. So gonna remove non-printable chars.");
                    String strTemp = utilObj.removeNonPrintableChar(strXml);
                    invDataDO = utilObj.convertInventoryXMLtoDataObject(strTemp);
                }
                catch (Exception e)
                {
                	logger.log(Level.WARNING, "Exception ()" + "Processing started for test : " + qData.fileName, e);
                    // This null return records no post status, unlike the outer catch, so the
                    // caller's later map lookups are what fail.
                    return null;
                }
            }
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "############# SDP Inventory Data population started ################");
            customerID = qData.customerID;
            Long remoteOfficeID = qData.remoteOfficeID;
            if(customerID != null && remoteOfficeID != null)
            {
            		// Setting customer name and branch office name
            		String customerName = CustomerInfoUtil.getInstance().getCustomerNameFromID(customerID);
            		String branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(remoteOfficeID);
            		
					hsContentForPost.put("customername", customerName);
					hsContentForPost.put("remoteofficename", branchOfficeName);
            }
            SDPInvDataPopulator.getInstance().ContentForSDPXML(qData,invDataDO,hsContentForPost);

            domainName = (String) hsContentForPost.get("domain");
            
		}
		catch (Exception e)
		{
			boolean isDiffdata = false;
			if (qData.queueDataType == 3) {
				isDiffdata = true;
			}
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPInvDataProcessor.desktopDataPostforXML ", e);
			// Any other failure records a failed status with a full scan needed and returns the
			// partly filled map rather than null.
			postStatus("Problem in processing queue data", compName, domainName, customerID, false, isDiffdata, true);
		}
		return hsContentForPost;
	}
}
