/*
 * Takes a queued inventory payload and starts a warranty lookup for the computer that sent it.
 * processData parses the payload to get the computer name, domain and customer, using XML through
 * InvUtil and InvDataPopulator, or JSON through InventoryDataPopulator when the queue type is 3.
 * It then finds the managed resource ID and loads that computer's warranty record. When the proxy
 * settings allow, it starts a scan through InvWarrantyScanUtil. Payloads that are not type 3 are
 * then passed on to the SDP queue, and any exception is logged and not rethrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.SAXParseException;

@SuppressWarnings("rawtypes")
public class InvWarrantyDataProcessor extends DCQueueDataProcessor {

	Logger logger = Logger.getLogger("InventoryLog");
	private String sourceClass = "InvWarrantyDataProcessor";
	
	@Override
	public void processData(DCQueueData qData) {
		String sourceMethod = "processData - InvWarrantyDataProcessor";
		String strXml=null;
		try {
			// A null entry is logged and dropped before anything is parsed or queued.
			if (qData == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Data is empty or null: "+qData);
				return;
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Processing started for : "+qData.fileName);
			Long startTime = System.currentTimeMillis();
			HashMap computerProps = new HashMap();
			strXml = (String)qData.queueData;
			String sComputerName=null;
			String strDomain=null;
			Long custID=null;
			InvUtil utilObj = new InvUtil();
			// Only queue type 3 is read as JSON; every other type is parsed as inventory XML.
			if(qData.queueDataType != 3){
				DataObject dataObject = DataAccess.constructDataObject();
				try {
					dataObject = utilObj.convertInventoryXMLtoDataObject(strXml);
					computerProps = InvDataPopulator.getComputerAndDomainName(dataObject);
				} catch (SAXParseException ex) {
					logger.log(Level.WARNING, "InvWarrantyDataProcessor  SAXParseException "+strXml, ex);
					try {
						SyMLogger.warning(logger, sourceClass, sourceMethod, "SAX Parse Exception occured.. Removing non-printable characters..");
						String strTemp = utilObj.removeNonPrintableChar(strXml);
						dataObject = utilObj.convertInventoryXMLtoDataObject(strTemp);
						computerProps = InvDataPopulator.getComputerAndDomainName(dataObject);
					} catch (Exception e) {
						logger.log(Level.WARNING, "InvWarrantyDataProcessor 3333333333 Exception "+strXml, e);
					}
				}
			}else{
				JSONObject inventoryData = utilObj.convertInventoryStringToJSONObject(strXml);
     			computerProps = InventoryDataPopulator.getComputerAndDomainName(inventoryData);
			}
			
			// All three keys must be present; custID comes from the parsed payload, not from the
			// queue entry.
			sComputerName = computerProps.get("COMPUTER_NAME").toString();
			strDomain = computerProps.get("DOMAIN_NETBIOS_NAME").toString();
			custID = new Long(computerProps.get("CUSTOMER_ID").toString());
			Long resourceID = SoMUtil.getInstance().getManagedCompResourceId(sComputerName, strDomain,custID);
			Long customerID=qData.customerID;
			
			if(strXml != null){
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject is : "+strXml);
			PatchUtil patchUtil = PatchUtil.getInstance();
			Properties proxyProps = patchUtil.getProxyConfiguration();
				DataObject warrantyDataObject = new WritableDataObject();
				if(sComputerName!=null){
					warrantyDataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
				}
				// Only computers that have a warranty record get a scan. The first InvComputer row
				// supplies the computer ID and service tag for it.
				if(!warrantyDataObject.isEmpty()){
					Row row = warrantyDataObject.getFirstRow("InvComputer");
					Long resID = (Long) row.get("COMPUTER_ID");
					String serviceTag = (String) row.get("SERVICETAG");
					// proxyReq is false only when proxy_defined equals "true", ignoring case. The
					// scan is skipped only when no proxy properties exist and proxyReq is true.
					// For example, empty proxyProps with proxy_defined "TRUE" still scans, while
					// empty proxyProps with the parameter missing logs and skips.
					String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
					boolean proxyReq = true;
					if (proxyDefined != null && proxyDefined.equalsIgnoreCase("true")) {
						proxyReq = false;
					}
					if(proxyProps.isEmpty() && proxyReq){
						SyMLogger.info(logger, sourceClass, sourceMethod, "Proxy is not configured to scan the data..");
					}else{
						InvWarrantyScanUtil.getInstance();
						InvWarrantyScanUtil.startWarrantyScan(resID,serviceTag,warrantyDataObject,proxyProps, true);
					}
				}
		}else{
			SyMLogger.info(logger, sourceClass, sourceMethod, "DataObject for warranty scan is null..");
		}
			//Adding it to the SDP Queue
			if(sComputerName!=null && qData.queueDataType != 3){
				
				// Forwarding runs after the warranty step, whether or not a scan started. JSON
				// (type 3) payloads are never forwarded.
				InvDataPopulator.addDatatoSDPQueue(resourceID, sComputerName, strDomain, custID, qData, 2);
			}
			// The elapsed time counts from just before parsing, so it covers parsing, the scan
			// call and the queueing.
			SyMLogger.info(logger, sourceClass, sourceMethod, "InvWarrantyDataProcessor Time to populate "+ qData.fileName+" is : "+(System.currentTimeMillis() - startTime)+" ms..");
			} catch (Exception ex) {
			// Any failure here, including a missing key above, is logged with the queue entry and
			// the method returns normally.
			SyMLogger.info(logger, sourceClass, sourceMethod,"Received DCQueue data : "+ qData);
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occured while populating warranty data", ex);
			}
		}			
	
private String computerNameUtil(String sComputerName)
{	
		//converting the computer name into lowercase
		return sComputerName.toLowerCase();
}
}
