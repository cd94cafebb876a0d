/*
 * Pushes one computer's inventory to ServiceNow as SOAP requests: the computer record, CPU fields,
 * software packages, software instances, network adapters and the manufacturers they reference.
 * For each record created remotely it stores the returned sys_id in a local ServiceNowInv* mapping
 * table. Remote records whose local counterparts have disappeared are deleted.
 * postInventoryDataForResource drives the whole sequence and sets the static computerResourceID
 * that the queries and most row writers read, so those methods only give sensible results after
 * that call. Steps hand maps to each other through a cache under the *_MAP keys: building the
 * software request fills the software and manufacturer maps, and the response savers and the
 * installation step read them afterwards. A separate path deletes whole computers by resource id
 * and then removes their local mapping rows.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvUtil;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowRequestPost;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowResponseParser;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowInvDataHandler {
	
	/**
	 * Single shared instance returned by getInstance; all per-run state lives in the static fields
	 * below, not in the instance.
	 */
	private static ServiceNowInvDataHandler serviceNowInvDataHandler = null;
	private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
	/**
	 * Sys_id of the current computer's ServiceNow record. saveComputerResponse writes it after an
	 * insert, and constructComputerData writes it when an existing sys_id is reused for an update.
	 */
	public static String computerSysID = null;
	/**
	 * Resource being posted. It is set at the start of postInventoryDataForResource and read by
	 * the queries and most row writers here, so while it is static those methods work on whichever
	 * resource was set last.
	 */
	public static Long computerResourceID = null;
	public static DataObject resourceObject = null;
	private static String sourceClass = "ServiceNowInvDataHandler";
	
	/**
	 * Cache keys for maps passed between steps. SW_DETAILS_MAP maps a software name (with version)
	 * to a detail map, and also maps a software sys_id to a component id. SW_INSTALLATION_MAP maps
	 * a package key to a software sys_id. MANUFACTURER_DETAILS_MAP maps manufacturer names still
	 * missing in ServiceNow to local ids. HW_DETAILS_MAP is read by saveNwAdapterResponse as
	 * adapter name to component id and type.
	 */
	public static final String SW_DETAILS_MAP             = "softwareDetailsMap";
	public static final String SW_INSTALLATION_MAP        = "softwareInstallationMap";
	public static final String MANUFACTURER_DETAILS_MAP   = "manufacturerDetailsMap";
	public static final String HW_DETAILS_MAP             = "hwDetailsMap";
	
	private ServiceNowInvDataHandler(){}
	
	/** 
	 * Getting instance of ServiceNowInvDataHandler
	 * 
	 * @return {@link ServiceNowInvDataHandler}
	 */
	public static ServiceNowInvDataHandler getInstance(){
		// Created on first call and reused by every later call.
		if(serviceNowInvDataHandler == null){
			serviceNowInvDataHandler = new ServiceNowInvDataHandler();
		}
		return serviceNowInvDataHandler;
	}
	
	
	/**
	 * Post the computer details to ServiceNow
	 * 
	 * @param resourceDO {@link DataObject}
	 * @throws Exception
	 */
	public void postInventoryDataForResource(DataObject resourceDO) throws Exception{
		
		// Steps run in a fixed order: computer (with its manufacturer), CPU, software packages,
		// software instances and their removal, then network adapters with updates and removal.
		// Later steps read rows and cache entries that earlier ones leave, so reordering breaks
		// their lookups. The first exception aborts every remaining step.
		try {
			SOAPMessage soapMessage = null;
			JSONObject response = null;
			
			// Reads the resource id from the AgentParams row named "resourceid". A non-numeric
			// value throws NumberFormatException and lands in the catch below. Every later step of
			// this run reads the value set here.
			computerResourceID = Long.parseLong(resourceDO.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "resourceid", QueryConstants.EQUAL)).get("PARAM_VALUE").toString());
			resourceObject = resourceDO;
			
			logger.fine("Going to construct and post computer data for resource \t"+computerResourceID);
			//Posting computer details to ServiceNow				
			soapMessage = constructComputerData();
			// The computer goes first because saveComputerResponse stores the
			// ServiceNowInvComputer row that getSysIDForResourceID reads. constructCPUData needs
			// that sys_id to send its update.
			response = ServiceNowResponseParser.getInstance().processResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage, false));
			//Saving the sysid for the computer details resourceID
			saveComputerResponse(response.optJSONObject("insertResponse"));
			logger.fine("Successfully posted computer data for resource \t"+computerResourceID);
			
			logger.fine("Going to construct and post cpu data for resource \t"+computerResourceID);
			// Null means there are no CPU rows or no computer sys_id; in that case nothing is
			// sent.
			soapMessage = constructCPUData();
			if(soapMessage != null){
				ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage, false);
			}else{
				logger.fine("No CPU data for resource \t"+computerResourceID);
			}
			logger.fine("Successfully posted cpu data for resource \t"+computerResourceID);
			
			//Posting software details to ServiceNow
			logger.fine("Going to construct and post software data for resource \t"+computerResourceID);
			// Besides building the request, this refreshes the software and manufacturer cache
			// maps that saveSoftwareResponse and the installation step read, so it must run before
			// both.
			soapMessage = constructSoftwareData();
			if(soapMessage != null){
				response = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_spkg.do?SOAP", soapMessage, false));
				//Saving sysids for the software details
				saveSoftwareResponse(response.optJSONArray("insertMultipleResponse"));
				logger.fine("Successfully posted software data for resource \t"+computerResourceID);
			}else{
				logger.fine("No softwares available to post for the resource \t"+computerResourceID);
			}
			
			
			
			logger.fine("Going to construct and post software installation data for resource \t"+computerResourceID);
			//Posting the software installation details to ServiceNow
			HashMap installationMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(SW_INSTALLATION_MAP, 2);
			if(installationMap != null && installationMap.size() > 0){
				soapMessage = constructSoftwareInstallationData();
				//Posting software installation details to ServiceNow
				response = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_software_instance.do?SOAP", soapMessage, false));
				
				// The insert reply only gives instance sys_ids. The instances are therefore read
				// back with getRecords, which supplies each one's software sys_id for
				// saveSoftwareInsResponse.
				List swInsSysIdList = getSwInstallationSysIDS(response.optJSONArray("insertMultipleResponse"));
				
				//Fetching the installation records in batches of at most 50 sysids
				if(swInsSysIdList.size() < 50){
					
					soapMessage    = constructSWInsData(swInsSysIdList);
					JSONObject swInsResponse = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_software_instance.do?SOAP", soapMessage, false));
					
					saveSoftwareInsResponse(swInsResponse.optJSONArray("getRecordsResponse"));
				}else{
					
					// Sends full batches of 50 while more than 50 ids remain, then sends the
					// remainder after the loop. With 120 ids, two passes leave 20, which go out
					// after the loop. Exactly 50 ids skip both the first branch and the loop and
					// go out as one batch. An empty list takes the first branch.
					while(swInsSysIdList.size() > 50){
						
						List fiftyList = swInsSysIdList.subList(0, 50);
						// subList returns views, so the remainder is a view of the previous list
						// and the next pass slices that view again.
						swInsSysIdList = swInsSysIdList.subList(50, swInsSysIdList.size());
							
						soapMessage = ServiceNowInvDataHandler.getInstance().constructSWInsData(fiftyList);
						JSONObject swInsResponse = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_software_instance.do?SOAP", soapMessage, false));
						saveSoftwareInsResponse(swInsResponse.optJSONArray("getRecordsResponse"));
						
					}
						soapMessage = constructSWInsData(swInsSysIdList);
						JSONObject swInsResponse = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_software_instance.do?SOAP", soapMessage, false));
						saveSoftwareInsResponse(swInsResponse.optJSONArray("getRecordsResponse"));
				}
			} else{
				logger.fine("No installed software details available to post for resource \t"+computerResourceID);
			}
			//Constructing the software removal details and posting ot ServiceNow
			postSoftwareRemovalData();
			
			logger.fine("Successfully posted software installation data for resource \t"+computerResourceID);
			
			
			logger.fine("Going to construct and post network adapter data for resource \t"+computerResourceID);
			// Null when the computer has no adapter rows; the updates and removals below still
			// run.
			soapMessage = constructNetworkAdapterData();
			if(soapMessage != null){
				//Posting network aadapter details to ServiceNow
				response = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_network_adapter.do?SOAP", soapMessage, false));
				saveNwAdapterResponse(response.optJSONArray("insertMultipleResponse"));
			}
			// Comma-separated ids of updated hardware components. Everything from the last comma
			// on is cut, so "12,15," yields ids 12 and 15. A non-empty value with no comma makes
			// substring throw StringIndexOutOfBoundsException.
			String hwcomponentsupdated = resourceDO.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "hwcomponentsupdated", QueryConstants.EQUAL)).get("PARAM_VALUE").toString();
			if(!"".equalsIgnoreCase(hwcomponentsupdated)){
				hwcomponentsupdated = hwcomponentsupdated.substring(0,hwcomponentsupdated.lastIndexOf(","));
				String[] strHWIds = hwcomponentsupdated.split(",");
				constructNetworkAdapterUpdatedData(strHWIds);
			}
			//Constructing network adapter details removal and posting to ServiceNow
			constructNWAdapterRemovalData();
			logger.fine("Successfully posted network adapter data for resource \t"+computerResourceID);
		} catch (Exception e) {
			// On any failure the posting-failed flag is set. An event is logged for the resource's
			// customer, carrying the first two entries of the computer details list joined by
			// "@@@". The exception is then rethrown so the caller still sees it.
			ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_POSTING_FAILED", "true");
			Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(computerResourceID);
			List computerDetailsList = InvDBUtil.getInstance().getComputerAndDomainName(computerResourceID);
			Object remarksArgs = computerDetailsList.get(0)+"@@@"+computerDetailsList.get(1);
		    DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_DATA_POSTING_FAILED, "DC-SYSTEM-USER", null, "dc.admin.servicenow.posting.failed",remarksArgs , false, customerID);
			throw e;
		}
	}
	
	/**
	 * Saving the sysid for computer record
	 * 
	 * @param sysObjResponse Object
	 * @throws Exception
	 */
	private void saveComputerResponse(Object sysObjResponse) throws Exception{
		// A null reply writes nothing. An array adds one row per element and leaves computerSysID
		// at the last element's sys_id. Any other type adds no rows, but the empty data object is
		// still passed to DataAccess.add.
		if(sysObjResponse != null){
			
			DataObject dataObject = new WritableDataObject();
			String sysid          = null;
			Row serviceNowCompRow = null;
			if(sysObjResponse instanceof JSONArray){
				for (int i = 0; i < ((JSONArray)sysObjResponse).length(); i++) {
					sysid             = ((JSONArray)sysObjResponse).getJSONObject(i).get("sys_id").toString();
					serviceNowCompRow = new Row("ServiceNowInvComputer");
					serviceNowCompRow.set("COMPUTER_ID", computerResourceID);
					serviceNowCompRow.set("SYS_ID", sysid);
					computerSysID=sysid;
					dataObject.addRow(serviceNowCompRow);
				}
			}else if(sysObjResponse instanceof JSONObject){
				sysid                   = ((JSONObject) sysObjResponse).get("sys_id").toString();
				serviceNowCompRow       = new Row("ServiceNowInvComputer");
				serviceNowCompRow.set("COMPUTER_ID", computerResourceID);
				serviceNowCompRow.set("SYS_ID", sysid);
				dataObject.addRow(serviceNowCompRow);	
				computerSysID=sysid;
			}
			DataAccess.add(dataObject);
		}
	}
	
	/**
	 * Saving the sysid of the software details
	 * 
	 * @param sysObjResponse {@link JSONArray}
	 * @throws Exception
	 */
	private void saveSoftwareResponse(JSONArray sysObjResponse) throws Exception{
		if(sysObjResponse != null){
			
			DataObject dataObject = new WritableDataObject();
			String sysid = null;
			String packageName = null;
			// An absent cache entry starts as an empty map; the write-back below then stores it.
			Map softDetailsMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(SW_DETAILS_MAP, 2);
			if(softDetailsMap == null){
				softDetailsMap = new HashMap();
			}
			Map     installationMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(SW_INSTALLATION_MAP, 2);
			if(installationMap == null){
				installationMap = new HashMap();
			}
			Row serviceNowCompRow         = null;
			HashMap packageNameDetailsMap = null;
			
			
			// Links each created package back to local software through package_name. That name
			// must equal a key built in constructSoftwareDataMap: the name plus a space and the
			// version, or the bare name when the version is empty.
			for (int i = 0; i < sysObjResponse.length(); i++) {
				sysid             =   sysObjResponse.getJSONObject(i).get("sys_id").toString();
				packageName       = sysObjResponse.getJSONObject(i).get("package_name").toString();
				packageNameDetailsMap = (HashMap) softDetailsMap.get(packageName);
				
				// Stays 0 when the package name is not in the map, and such reply entries are
				// skipped.
				long softwareID = 0;
				
				if(packageNameDetailsMap != null ){
					// software_id must be numeric, or parseLong throws and the run aborts.
					softwareID = Long.parseLong(packageNameDetailsMap.get("software_id").toString());
				}
				
				if(softwareID!=0){
					
					// A package already in installationMap is not saved again, so a name returned
					// twice yields only one ServiceNowInvSW row.
					if(installationMap.get(packageName) == null){
						serviceNowCompRow = new Row("ServiceNowInvSW");
						serviceNowCompRow.set("SOFTWARE_ID", softwareID);
						serviceNowCompRow.set("SYS_ID", sysid);
						dataObject.addRow(serviceNowCompRow);
						
						//Storing software sysid and package name, used while constructing installation details
						//and removal details
						installationMap.put(packageName, sysid);
						
						//Storing software sysid into software details map, that refers to the software details sysid for the record
						if(!softDetailsMap.containsKey(sysid)){
							softDetailsMap.put(sysid, packageNameDetailsMap.get("component_id"));
						}
					}
					
				}
			}
			// Writing both maps back puts the new sys_ids where the installation step and
			// saveSoftwareInsResponse look them up; a map created here because the cache was empty
			// would otherwise be lost.
			ApiFactoryProvider.getCacheAccessAPI().putCache(SW_DETAILS_MAP, softDetailsMap, 2);
			ApiFactoryProvider.getCacheAccessAPI().putCache(SW_INSTALLATION_MAP, installationMap, 2);
			DataAccess.add(dataObject);
		}
	}
	
	/**
	 * Saving sysid of the software installation details
	 * 
	 *@param sysObjResponse {@link JSONArray}
	 *@throws Exception 
	 */
	private void saveSoftwareInsResponse(JSONArray sysObjResponse) throws Exception{
		
		if(sysObjResponse != null){
			DataObject dataObject = new WritableDataObject();
			String sysid = null;
			String softwareSysID = null;
			
			Row serviceNowCompRow = null;
			
			Map softDetailsMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(SW_DETAILS_MAP, 2);
			if(softDetailsMap == null){
				softDetailsMap = new HashMap();
			}
			
			// Each fetched instance carries its software's sys_id in "software", and
			// SW_DETAILS_MAP turns that into the local component id. Instances whose software
			// sys_id is not in the map get no row.
			for (int i = 0; i < sysObjResponse.length(); i++) {
				sysid         = sysObjResponse.getJSONObject(i).get("sys_id").toString();
				softwareSysID = sysObjResponse.getJSONObject(i).get("software").toString();
				Object componentID = softDetailsMap.get(softwareSysID);
				if(componentID != null){
					serviceNowCompRow = new Row("ServiceNowInvSWInstalled");
					serviceNowCompRow.set("COMPONENT_ID", Long.parseLong(componentID.toString()));
					serviceNowCompRow.set("COMPUTER_ID", computerResourceID);
					serviceNowCompRow.set("SYS_ID", sysid );
					dataObject.addRow(serviceNowCompRow);
				}
			}
			DataAccess.add(dataObject);
		}
	}
	
	/**
	 * Getting the sysid from JSOn array object
	 * 
	 * @param sysObjResponse {@link JSONArray}
	 * @return {@link List}
	 * @throws Exception
	 */
	private List getSwInstallationSysIDS(JSONArray sysObjResponse) throws Exception{
		
		// A null reply yields an empty list, which the caller still sends as one getRecords
		// request.
		List swInstalList =new ArrayList();
		if(sysObjResponse != null){
			for (int i = 0; i < sysObjResponse.length(); i++) {
				String sysid  = sysObjResponse.getJSONObject(i).get("sys_id").toString();
				swInstalList.add(sysid);
			}
		}
		return swInstalList;
	}
	
	/**
	 * Saving the sysids of the network adapter
	 * 
	 * @param sysObjResponse {@link JSONArray}
	 * @throws Exception
	 */
	private void saveNwAdapterResponse(JSONArray sysObjResponse) throws Exception{
		// Adapters in the reply are matched by "name" against HW_DETAILS_MAP, and unmatched names
		// are skipped. When a component_id is found, component_type must also be present and
		// numeric, or parsing throws.
		if(sysObjResponse != null){
			DataObject dataObject = new WritableDataObject();
			String sysid = null;
			String name = null;
			Map detailsMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(HW_DETAILS_MAP, 2);
			if(detailsMap == null){
				detailsMap = new HashMap();
			}
			Row serviceNowCompRow = null;
			HashMap detailsDataMap = null;
			Object componentID = null;
			Object componentType = null;
			for (int i = 0; i < sysObjResponse.length(); i++) {
				sysid             =   sysObjResponse.getJSONObject(i).get("sys_id").toString();
				name       = sysObjResponse.getJSONObject(i).get("name").toString();
				detailsDataMap = (HashMap) detailsMap.get(name);
				// Reset on each pass so a previous adapter's ids never carry over to an unmatched
				// one.
				componentID=null;
				componentType=null;				
				if(detailsDataMap != null ){
					componentID = detailsDataMap.get("component_id");
					componentType = detailsDataMap.get("component_type");
				}
				if(componentID!=null){
					serviceNowCompRow = new Row("ServiceNowInvHwComponent");
					serviceNowCompRow.set("COMPONENT_ID",Long.parseLong(componentID.toString()));
					serviceNowCompRow.set("COMPONENT_TYPE",Long.parseLong(componentType.toString()));
					serviceNowCompRow.set("COMPUTER_ID",computerResourceID);
					serviceNowCompRow.set("SYS_ID", sysid);
					dataObject.addRow(serviceNowCompRow);
				}
			}
			DataAccess.add(dataObject);
		}
	}

	/**
	 * Constructing the network adapter details, posting the pending manufacturer details first
	 * 
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructNetworkAdapterData() throws Exception{
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
		JSONArray detailsArray = ServiceNowInvUtil.getInstance().getNWAdapterDetails(null);
		HashMap detailsMap = constructDataMap(detailsArray, ServiceNowInvUtil.getInstance().nwAdapterProperties());
		
		// With no adapters the method returns null and no manufacturer post happens. Otherwise the
		// pending manufacturers in the cache are sent before the adapter message is built.
		if(detailsMap.size() > 0){
			postManufacturerDataToServiceNow();
			String operation = "insertMultiple";
			ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", detailsMap);
			soapMessage.saveChanges();
		}else{
			soapMessage = null;
		}
		
		return soapMessage;
	}
	
	/**
	 * Updating the network adapter details in ServiceNow
	 * Used while updating any of the details of the network adapter
	 * 
	 * @param strIds ids of the updated hardware components
	 * @throws Exception
	 */
	public void constructNetworkAdapterUpdatedData(String[] strIds) throws Exception{
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
		JSONArray detailsArray = ServiceNowInvUtil.getInstance().getNWAdapterDetails(strIds);
		if(detailsArray != null){
			int lenthArr=detailsArray.length();
			for (int j=0;j<lenthArr;j++){
				// Each adapter goes out as its own update request. Its map is wrapped under key 0
				// because createElement takes the index-keyed shape that the array form of
				// constructDataMap produces. Replies are not read, so a failure surfaces only as
				// an exception from the post.
				HashMap detailsMap = constructDataMap(detailsArray.getJSONObject(j), ServiceNowInvUtil.getInstance().nwAdapterProperties());
				HashMap detailsMapNew = new HashMap();
				detailsMapNew.put(0,detailsMap);
				if(detailsMapNew.size() > 0){
					String operation = "update";
					ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", detailsMapNew);
					soapMessage.saveChanges();
					ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_network_adapter.do?SOAP", soapMessage, false);
				}
			}
		}
	}
	
	/**
	 * Constructing the software details along with the respective manufacturer details
	 * 
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructSoftwareData() throws Exception{
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_spkg");
		JSONArray softwareDetailsArray = ServiceNowInvUtil.getInstance().getSoftwareDetails();
		// Duplicates are removed before constructSoftwareDataMap, which keys its cache maps by
		// name and version.
		softwareDetailsArray = removeDuplicateSoftwares(softwareDetailsArray);
		HashMap softDetailsMap = constructSoftwareDataMap(softwareDetailsArray, ServiceNowInvUtil.getInstance().softwareProperties());
		// The map holds only software without a ServiceNow sys_id. When all software already has
		// one, null is returned, but the caches have still been refreshed.
		if(softDetailsMap.size() > 0){
			// Runs after constructSoftwareDataMap has cached the manufacturers still missing in
			// ServiceNow, so those are created before the packages are sent.
			postManufacturerDataToServiceNow();
			String operation = "insertMultiple";
			ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
			soapMessage.saveChanges();
		}else{
			soapMessage = null;
		}
		return soapMessage;
	}
	
	/**
	 * Removing software entries with the same name and version, and normalizing the name and version
	 * @param softJSonArray {@link JSONArray}
	 * @return {@link JSONArray}
	 * @throws Exception
	 */
	private JSONArray removeDuplicateSoftwares(JSONArray softJSonArray) throws Exception {

		HashMap softwareNameMap = new HashMap();
		JSONArray newJsonArray = new JSONArray();

		for (int i = 0; i < softJSonArray.length(); i++) {
			JSONObject innerDetailsObject = softJSonArray.getJSONObject(i);
			String softwareName = innerDetailsObject.get("software_name").toString();
			String softwareVersion = innerDetailsObject.get("software_version").toString();

			// The key uses the raw name and version, so rows that only become equal after the
			// trimming below stay separate. For example, "Java 1.2.3" and "Java" with version
			// 1.2.3 are both kept.
			String key = innerDetailsObject.get("software_name").toString()+ " "+ innerDetailsObject.get("software_version").toString();

			// First occurrence wins; later entries with the same key are dropped and never
			// normalized.
			if (!softwareNameMap.containsKey(key)) {
				softwareNameMap.put(key, key);
				
				//Removing the version from the software name, if the software name ends with version name
				//Ex: Java 1.2.3 if version is 1.2.3, then name will be Java 
					if(softwareName.endsWith(softwareVersion)){
						
						// An empty version also passes endsWith, and lastIndexOf("") returns the
						// name's length, so in that case the name is only trimmed.
						innerDetailsObject.put("software_name", softwareName.substring(0, softwareName.lastIndexOf(softwareVersion)).trim());
					}
					
					// A version of "-" is sent as an empty string; any other version is passed
					// through updateVersion.
					if("-".equalsIgnoreCase(softwareVersion)){
						if(softwareName.contains(" ")){
							softwareName.substring(softwareName.lastIndexOf(" ")).trim();
						}
						innerDetailsObject.put("software_version", "");
					}else{
						innerDetailsObject.put("software_version", updateVersion(softwareVersion));
					}
					newJsonArray.put(innerDetailsObject);
				
			} 
		}
		return newJsonArray;
	}
	
	/**
	 * Updating the software version
	 * Ex: 1.02.3.56 will be converted to 1.2.3.56, 1.00.0.0 will be converted to 1.0, 1.2.3.00 will be converted to 1.2.3.0
	 * 
	 * @param currentVersion {@link String}
	 * @return updated version {@link String}
	 * @throws Exception
	 */
	public String updateVersion(String currentVersion) throws Exception{
		
		// Splits on literal dots. Trailing empty parts are dropped by split, so "1.2." gives
		// "1.2", and an empty input comes back empty.
		String[] verArray = currentVersion.split("\\.");
		StringBuilder updatedversion =new StringBuilder();
		long versionNumber;
		
		for (String verArray1 : verArray) {
			try {
				// Numeric parts lose leading zeros, so "02" becomes "2". Parts that do not parse,
				// including numbers beyond the long range, are kept as written.
				versionNumber = Long.parseLong(verArray1);
				verArray1 = Long.toString(versionNumber);
				updatedversion = updatedversion.append(verArray1).append(".");
			} catch (Exception e) {
				updatedversion = updatedversion.append(verArray1).append(".");
			}
		}
		// Drops the trailing dot left by the loop.
		String updatedVersionStr = updatedversion.substring(0, updatedversion.toString().lastIndexOf("."));
		
		while (updatedVersionStr.matches(".*\\.00\\..*")) {
			updatedVersionStr = updatedVersionStr.replaceAll("\\.00\\.", ".0.");
		}
		if (updatedVersionStr.matches(".*\\.00$")) {
			updatedVersionStr = updatedVersionStr.replaceAll("\\.00$", ".0");
		}
		while (updatedVersionStr.matches(".*\\.0\\.0$")) {
			updatedVersionStr = updatedVersionStr.substring(0, updatedVersionStr.lastIndexOf(".0.0")) + ".0";
		}
		return updatedVersionStr;
	}
	
	/**
	 * Constructing the software installation details
	 * 
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructSoftwareInstallationData() throws Exception{
		
		// Called only when SW_INSTALLATION_MAP is non-empty. Every row from
		// getSoftwareInstalledDetails goes into one insertMultiple request.
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
		JSONArray detailsArray = ServiceNowInvUtil.getInstance().getSoftwareInstalledDetails();
		HashMap softDetailsMap = constructDataMap(detailsArray, ServiceNowInvUtil.getInstance().softwareInstalledProperties());
		String operation = "insertMultiple";
		ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
		soapMessage.saveChanges();
		return soapMessage;
	}
	
	/**
	 * Constructing the software installation details based on the sysids of the software installation
	 * 
	 * @param sysIDS {@link List}
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructSWInsData(List sysIDS) throws Exception{
		
		// Builds a getRecords request with a single entry. That entry carries the excluded columns
		// and an encoded IN query over the given sys_ids, mapped through commonSyncProperties.
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
		String operation = "getRecords";
		HashMap softDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getSoftwareInstallationColumns(sysIDS), ServiceNowDataSyncHandler.getInstance().commonSyncProperties());
		ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
		soapMessage.saveChanges();
		return soapMessage;
	}
	
	/**
	 * Getting the values of excluded columns and encoded query map for mapping with property map
	 * 
	 * @param sysIDS List
	 * @return {@link JSONArray}
	 * @throws Exception
	 */
	private JSONArray getSoftwareInstallationColumns(List sysIDS) throws Exception{
		// Returns a one-element array so the array form of constructDataMap can be reused to build
		// the query parameters.
		JSONArray details             = new JSONArray();
		JSONObject excluedAndQueyMap  = new JSONObject();
		excluedAndQueyMap.put("excluded_columns", ServiceNowDataSyncHandler.getInstance().getSWInstallationExcludedColumns());
		excluedAndQueyMap.put("encoded_query", ServiceNowDataSyncHandler.getInstance().getINCriteria(sysIDS));
		details.put(excluedAndQueyMap);
		return details;
	}
	
	/**
	 * Removing from ServiceNow, by their sysid, the software instances of this computer
	 * that are no longer installed
	 * @throws Exception
	 */
	public void postSoftwareRemovalData() throws Exception{
		
		// Left-joins this computer's instance mappings to InvSWInstalled by COMPONENT_ID and keeps
		// the rows with no match, that is, instances whose local component is gone.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvSWInstalled"));
		selectQuery.addJoin( new Join("ServiceNowInvSWInstalled", "InvSWInstalled", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.LEFT_JOIN));
		
		Criteria criteria = new Criteria(Column.getColumn("ServiceNowInvSWInstalled", "COMPUTER_ID"), computerResourceID, QueryConstants.EQUAL);
		
		criteria = criteria.and(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), null, QueryConstants.EQUAL);
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "COMPONENT_ID"));	
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "COMPUTER_ID"));	
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "SYS_ID"));	
		
		DataObject dataObject = DataAccess.get(selectQuery);
		
		if(dataObject != null && !dataObject.isEmpty()){
			String response = null;
			String sysID = null;
			JSONObject jsonResponse = null;
			Iterator instalationIte = dataObject.getRows("ServiceNowInvSWInstalled");
			 while(instalationIte.hasNext()){
				 Row installRow = (Row) instalationIte.next();
				 // Sends one deleteRecord request per stale instance, each with a single entry
				 // keyed "1" that holds the sys_id.
				 sysID = installRow.get("SYS_ID").toString();
				 
				 SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb","http://www.service-now.com/cmdb_software_instance");
				
				 HashMap sysidMap = new HashMap();
				 sysidMap.put("sys_id", sysID);
				 HashMap detailsMap = new HashMap();
				 detailsMap.put("1", sysidMap);
				 
				 String operation = "deleteRecord";
				 ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", detailsMap);
			     soapMessage.saveChanges();
				    
				 response = ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_software_instance.do?SOAP", soapMessage, false);
				 jsonResponse = ServiceNowResponseParser.getInstance().processResponse(response);
				 
				 boolean isDeleted = parseDeleteResponse(jsonResponse.optJSONObject("deleteRecordResponse"));
				 // The local mapping row is removed only after ServiceNow reports the delete. A
				 // failed delete keeps its row, so the next run finds it and sends the delete
				 // again.
				 if(isDeleted){
					 DataAccess.delete("ServiceNowInvSWInstalled", new Criteria(Column.getColumn("ServiceNowInvSWInstalled", "SYS_ID"), sysID,QueryConstants.EQUAL));
					 logger.fine("Successfully removed the software instance for sysid \t"+sysID);
				 }else{
					 logger.warning("Unable to remove the software instance for sysid \t"+sysID);
				 }
			 }
		}
	}
	
	/**
	 * Removing from ServiceNow, by their sysid, the network adapters of this computer
	 * that are no longer present
	 * @throws Exception
	 */
	public void constructNWAdapterRemovalData() throws Exception{
		// Same pattern as postSoftwareRemovalData, for hardware. Mappings of this computer whose
		// COMPONENT_ID no longer exists in InvHWComponent are deleted remotely, then locally on
		// success.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvHWComponent"));
		selectQuery.addJoin( new Join("ServiceNowInvHWComponent", "InvHWComponent", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.LEFT_JOIN));
		
		Criteria criteria = new Criteria(Column.getColumn("ServiceNowInvHWComponent", "COMPUTER_ID"), computerResourceID, QueryConstants.EQUAL);
		
		criteria = criteria.and(Column.getColumn("InvHWComponent", "COMPONENT_ID"), null, QueryConstants.EQUAL);
		
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"));	
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPUTER_ID"));	
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_TYPE"));	
		selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "SYS_ID"));	

		DataObject dataObject = DataAccess.get(selectQuery);
		
		if(dataObject != null && !dataObject.isEmpty()){
			String response = null;
			JSONObject jsonResponse = null;
			String sysID = null;
			
			Iterator instalationIte = dataObject.getRows("ServiceNowInvHWComponent");
			while(instalationIte.hasNext())
			{
				Row installRow = (Row) instalationIte.next();
				sysID = installRow.get("SYS_ID").toString();
				
				SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb",
				"http://www.service-now.com/cmdb_ci_network_adapter");
				HashMap sysidMap = new HashMap();
				sysidMap.put("sys_id", sysID);
				HashMap detailsMap = new HashMap();
				detailsMap.put("1", sysidMap);
				 
				 String operation = "deleteRecord";
				 ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", detailsMap);
				 soapMessage.saveChanges();
				 
				 response = ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_network_adapter.do?SOAP", soapMessage, false);
				 jsonResponse = ServiceNowResponseParser.getInstance().processResponse(response);
				 
				 boolean isDeleted = parseDeleteResponse(jsonResponse.optJSONObject("deleteRecordResponse"));
				 if(isDeleted){
					 DataAccess.delete("ServiceNowInvHWComponent", new Criteria(Column.getColumn("ServiceNowInvHWComponent", "SYS_ID"), sysID,QueryConstants.EQUAL));
					 logger.fine("Successfully removed the hardware instance for sysid \t"+sysID);
				 }else{
					 logger.warning("Unable to remove the hardware instance for sysid \t"+sysID);
				 }
			 }
		}
	}
	
	/**
	 * Constructing the computer details that are to be posted to ServiceNow
	 * 
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructComputerData() throws Exception{
		
		// Sends the computer's own manufacturer first when it has no ServiceNowInvManufacturer
		// row. Errors in that step are logged, not thrown.
		constructManufacturerDataForResource();
		
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer");
		String sysID = getSysIDForResourceID();
		String operation = null;
		HashMap detailsMap = null;
		// A known sys_id, from the local mapping or the sync handler, turns the request into an
		// update of that record and sets computerSysID. Otherwise a new record is inserted, and
		// its sys_id is saved later from the reply.
		if(sysID != null){
			detailsMap = constructUpdateDataMap(ServiceNowInvUtil.getInstance().getComputerDetails(), ServiceNowInvUtil.getInstance().computerProperties(), sysID);
			operation = "update";
			computerSysID = sysID;
		}else{
			detailsMap = constructDataMap(ServiceNowInvUtil.getInstance().getComputerDetails(), ServiceNowInvUtil.getInstance().computerProperties());
			operation = "insert";
		}
		ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", detailsMap);
		soapMessage.saveChanges();
		
		return soapMessage;
	}
	
	/**
	 * Updating the cpu details of the computer based on the sysid
	 * 
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructCPUData() throws Exception{
		SOAPMessage soapMessage = null;
		
		// constructDataForCPU may post pending manufacturers as a side effect before any CPU
		// message is built.
		JSONArray detailsArray = constructDataForCPU();
		if(detailsArray.length() > 0){
				soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb","http://www.service-now.com/cmdb_ci_computer");
				String sysID = getSysIDForResourceID();
				String operation = null;
				HashMap detailsMap = null;
				// CPU fields are only sent as an update to an existing computer record; without a
				// sys_id, null is returned.
				if (sysID != null) {
					detailsMap = constructUpdateDataMap(detailsArray,ServiceNowInvUtil.getInstance().cpuProperties(), sysID);
					operation = "update";
					ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb",detailsMap);
					soapMessage.saveChanges();
				} else {
					return null;
				}
			}
		return soapMessage;
	}
	
	/**
	 * Gettingt the cpu details of the computer
	 * 
	 * @return {@link JSONArray}
	 */
	private JSONArray constructDataForCPU(){
		
		HashMap manufacturerDetailsMap        = new HashMap();
		JSONArray detailsArray                = new JSONArray();
		
		// Joins the computer to its processors and their manufacturers, and left-joins
		// ServiceNowInvManufacturer so a null SYS_ID marks a manufacturer not yet in ServiceNow.
		SelectQuery queryParams = new SelectQueryImpl(Table.getTable("InvComputer"));
		queryParams.addJoin( new Join("InvComputer", "InvHWComponent", new String[] { "COMPUTER_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
		queryParams.addJoin( new Join("InvHWComponent", "InvProcessor", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
		queryParams.addJoin( new Join("InvHWComponent", "InvHW", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.INNER_JOIN));
		queryParams.addJoin( new Join("InvHW", "InvManufacturer", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));
		queryParams.addJoin( new Join("InvManufacturer", "ServiceNowInvManufacturer", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.LEFT_JOIN));
		
		queryParams.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), computerResourceID, QueryConstants.EQUAL));
		
		ArrayList groupList = new ArrayList();
		groupList.add(Column.getColumn("InvManufacturer","MANUFACTURER_NAME"));
		groupList.add(Column.getColumn("InvManufacturer","MANUFACTURER_NAME"));
		groupList.add(Column.getColumn("InvProcessor","CLOCK_SPEED"));
		groupList.add(Column.getColumn("InvProcessor","FAMILY"));
		groupList.add(Column.getColumn("InvManufacturer","MANUFACTURER_ID"));
		groupList.add(Column.getColumn("ServiceNowInvManufacturer","SYS_ID"));
		
		
		// Rows are grouped by manufacturer, clock speed and family, and the core counts within
		// each group are summed.
		GroupByClause groupByClause = new GroupByClause(groupList);
		queryParams.setGroupByClause(groupByClause);
		
		Column colSum = Column.getColumn("InvProcessor", "NO_OF_CORES");
		colSum = colSum.summation();
		// The sum is appended after the group columns. Result positions are therefore 1 and 2
		// manufacturer name, 3 clock speed, 4 family, 5 manufacturer id, 6 sys_id and 7 the core
		// total.
		groupList.add(colSum);
		
		queryParams.addSelectColumns(groupList);
		
		Connection connection = null;
		DataSet dataSet = null;
		
		try {
			connection = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(queryParams, connection);
			
			Object cpuName=null;
			Object cpuManufacturer=null;
			Object cpuSpeed=null;
			Object cpuType=null;
			Object cpuCoreCount=null;
			
			if(dataSet != null){
				while(dataSet.next()){
					JSONObject jsonObject = new JSONObject();
					cpuName        = dataSet.getValue(1); 
					cpuManufacturer= dataSet.getValue(2); 
					cpuSpeed       = dataSet.getValue(3); 
					cpuType        = dataSet.getValue(4);
					cpuCoreCount   = dataSet.getValue(7);
					jsonObject.put("cpu_name", cpuName);
					jsonObject.put("cpu_manufacturer", cpuManufacturer);
					jsonObject.put("cpu_speed", cpuSpeed);
					jsonObject.put("cpu_type", cpuType);
					jsonObject.put("cpu_core_count", cpuCoreCount);
					detailsArray.put(jsonObject);
					
					Object manId = dataSet.getValue(5);
					Object sysID = dataSet.getValue(6);
					// Manufacturers without a sys_id are collected by name for the cache write
					// after the loop.
					if(sysID == null){
						manufacturerDetailsMap.put(dataSet.getValue(2), manId);
					}
					
					postManufacturerDataToServiceNow();
				}
				
		    	//Caching the cpu manufacturers that are not yet in ServiceNow
		        ApiFactoryProvider.getCacheAccessAPI().putCache(MANUFACTURER_DETAILS_MAP, manufacturerDetailsMap, 2);
			}
			
		} catch (DataAccessException e) {
			// Query errors are logged and whatever rows were already read are returned, so the CPU
			// step ends with partial or no data instead of failing the run.
			SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "DataAccessException while getting manufacturer name for resource \t"+computerResourceID, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "Exception while getting manufacturer name for resource \t"+computerResourceID, e);
		} finally {
			// The data set and connection taken from RelationalAPI are closed here on every path;
			// close errors are only logged.
			try {
				if (dataSet != null) {
					dataSet.close();
					dataSet = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "SQLException while closing connection for resource \t"+computerResourceID, e);
			}
		}
		return detailsArray;
	}
	
	/**
	 * Constructing manufacturer details that are not posted to ServiceNow
	 * 
	 */
	private void constructManufacturerDataForResource(){
		// Loads the computer row together with its manufacturer and any existing
		// ServiceNowInvManufacturer mapping in one query.
		SelectQuery queryParams = new SelectQueryImpl(Table.getTable("InvComputer"));
		queryParams.addJoin( new Join("InvComputer", "InvManufacturer", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));
		queryParams.addJoin( new Join("InvComputer", "ServiceNowInvManufacturer", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.LEFT_JOIN));
		queryParams.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), computerResourceID, QueryConstants.EQUAL));
		queryParams.addSelectColumn(new Column(null, "*"));
		
		try {
			DataObject dataObject   = DataAccess.get(queryParams);
			if(dataObject != null && !dataObject.isEmpty()){
				Row serviceNowManRow = dataObject.getRow("ServiceNowInvManufacturer");
				// A missing mapping row, or one whose MANUFACTURER_ID is null from the left join,
				// means the manufacturer still has to be created in ServiceNow.
				if(serviceNowManRow  == null || serviceNowManRow.get("MANUFACTURER_ID") == null){
					HashMap manufacturerDetailsMap        = new HashMap();
					Row manufactureRow = dataObject.getRow("InvManufacturer");
					manufacturerDetailsMap.put(manufactureRow.get("MANUFACTURER_NAME"), manufactureRow.get("MANUFACTURER_ID"));
					postManufacturerDataToServiceNow();
					ApiFactoryProvider.getCacheAccessAPI().putCache(MANUFACTURER_DETAILS_MAP, manufacturerDetailsMap, 2);
				}
			}
		} catch (DataAccessException e) {
			// Failures are logged and swallowed so posting the computer record continues.
			SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "DataAccessException while getting manufacturer name for resource \t"+computerResourceID, e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "Exception while getting manufacturer name for resource \t"+computerResourceID, e);
		} 
	}
	
	/**
	 * Posting the manufacturer details to ServiceNow
	 * 
	 * @throws Exception
	 */
	private void postManufacturerDataToServiceNow() throws Exception{
		
		// Reads the cached pending manufacturers; an absent or empty map sends nothing.
		Map manufacturerDetailsMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(MANUFACTURER_DETAILS_MAP, 2);
		if(manufacturerDetailsMap == null){
				manufacturerDetailsMap = new HashMap();
		}
		if(manufacturerDetailsMap.size() > 0){
				SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/core_company");
				// getManufacturerDetails reads the same cache entry, so the request covers the
				// names checked above.
				HashMap ManufacDetailsMap = constructDataMap(getManufacturerDetails(), ServiceNowInvUtil.getInstance().manufacProperties());
				String operation = "insertMultiple";
				ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", ManufacDetailsMap);
				soapMessage.saveChanges();
				JSONObject response = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/core_company.do?SOAP", soapMessage, false));
				saveManufacturerResponse(response.optJSONArray("insertMultipleResponse"));
		}
	}
	
	/**
	 * Saving the sysid of the manufacturer details
	 * 
	 * @param sysObjResponse Object
	 * @throws Exception
	 */
	private void saveManufacturerResponse(Object sysObjResponse) throws Exception{
		// Names in the reply are matched against the cached map to find local manufacturer ids.
		// Names not in the map get no row, and a non-array reply adds none.
		Map manufacturerDetailsMap        = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(MANUFACTURER_DETAILS_MAP, 2);
		
		if(sysObjResponse != null && manufacturerDetailsMap != null){
			DataObject dataObject = new WritableDataObject();
			String sysid          = null;
			String manName        = null;
			Row serviceNowCompRow = null;
			
			if(sysObjResponse instanceof JSONArray){
				for (int i = 0; i < ((JSONArray)sysObjResponse).length(); i++) {
					sysid      =  ((JSONArray)sysObjResponse).getJSONObject(i).get("sys_id").toString();
					manName   =   ((JSONArray)sysObjResponse).getJSONObject(i).get("name").toString();
					Object manId  =   manufacturerDetailsMap.get(manName);
					if(manId!=null){
						serviceNowCompRow = new Row("ServiceNowInvManufacturer");
						serviceNowCompRow.set("MANUFACTURER_ID", Long.parseLong(manId.toString()));
						serviceNowCompRow.set("SYS_ID", sysid);
						dataObject.addRow(serviceNowCompRow);
					}
				}
			}
			DataAccess.add(dataObject);
		}
		
	}
	
	/**
	 * Constructing manufacturer details
	 * 
	 * @return {@link JSONArray}
	 * @throws Exception
	 */
	private JSONArray getManufacturerDetails() throws Exception{
		
		// Each cached manufacturer name becomes one entry flagged with manufacturer "true"; the
		// local ids are not sent.
		JSONArray detailsArray        = new JSONArray();
		Map manufacturerDetailsMap = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(MANUFACTURER_DETAILS_MAP, 2);
		if(manufacturerDetailsMap != null && manufacturerDetailsMap.size() > 0){
			Set keySet = manufacturerDetailsMap.keySet();
			for(Iterator ite = keySet.iterator(); ite.hasNext();){
				Object key = ite.next();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("manufacturer_name",key);
				jsonObject.put("manufacturer", "true");
				detailsArray.put(jsonObject);
		     }
		}
		return detailsArray;
	}
	
	/**
	 * Method to get sysid refering to that resource id
	 * 
	 * @return {@link String}
	 * @throws Exception
	 */
	private String getSysIDForResourceID() throws Exception{
		// Prefers the local mapping row. Otherwise it asks ServiceNowDataSyncHandler, and callers
		// treat a null result as a computer not yet in ServiceNow.
		DataObject dataObject   = DataAccess.get("ServiceNowInvComputer", new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), computerResourceID, QueryConstants.EQUAL));
		if(dataObject != null && !dataObject.isEmpty()){
			Row serviceNowCompRow = dataObject.getRow("ServiceNowInvComputer");
			return serviceNowCompRow.get("SYS_ID").toString();
		}
		return ServiceNowDataSyncHandler.getInstance().syncComputerDataFromServiceNow(computerResourceID);
	}
		
	/**
	 * Map that will have data to be stored in the property
	 * 
	 * @param detailsArray {@link JSONArray}
	 * @param compPropertyMap {@link HashMap}
	 * @param sysID {@link String}
	 * 
	 * @return {@link HashMap}
	 * @throws Exception
	 */
	public HashMap constructUpdateDataMap(JSONArray detailsArray, HashMap compPropertyMap,
			String sysID) throws Exception {

		// Unlike constructDataMap, every property is emitted, with optString giving "" for missing
		// fields. Each entry also carries sys_id so the request targets that record. Entries are
		// keyed 0, 1 and so on by array index.
		HashMap mainDetailsMap = new HashMap();

		for (int i = 0; i < detailsArray.length(); i++) {
			HashMap detailsMap = new HashMap();
			JSONObject detailsObject = detailsArray.getJSONObject(i);
			Set compPropertyKeySet = compPropertyMap.keySet();
			Iterator propertyIte = compPropertyKeySet.iterator();

			while (propertyIte.hasNext()) {
				String propertyKeyValue = propertyIte.next().toString();
				String propertyValue = compPropertyMap.get(propertyKeyValue).toString();
				detailsMap.put(propertyKeyValue,detailsObject.optString(propertyValue));
			  }
			detailsMap.put("sys_id", sysID);
			mainDetailsMap.put(i, detailsMap);
			}
		return mainDetailsMap;
		}
	
	/**
	 * Map that will have data to be stored in the property
	 * 
	 * @param detailsArray {@link JSONArray}
	 * @param compPropertyMap {@link HashMap}
	 * 
	 * @return {@link HashMap}
	 * @throws Exception
	 */
	private HashMap constructSoftwareDataMap(JSONArray detailsArray, HashMap compPropertyMap) throws Exception{
		
		// Splits the inventory into software that must be inserted, which is returned, and
		// software already in ServiceNow, which is only recorded in the caches. It also caches the
		// manufacturers still pending.
		HashMap mainDetailsMap   = new HashMap();
		HashMap softDetailsMap   = new HashMap();
		HashMap installationMap  = new HashMap();
		HashMap manufacturerMap  = new HashMap();
		
		for (int i = 0; i < detailsArray.length(); i++) {
			HashMap detailsMap = new HashMap();
			JSONObject detailsObject = detailsArray.getJSONObject(i);
			
			// A value of "--" counts the same as a missing sys_id in all three checks below.
			Object sysID = detailsObject.get("servicenow_sw_sys_id");
			Object componentSysID = detailsObject.get("servicenow_component_sys_id");
			Object swManID = detailsObject.get("servicenow_manufacturer_sys_id");
			
			//Collecting the manufacturers that are not yet in ServiceNow
			if(swManID == null || "--".equals(swManID)){
				manufacturerMap.put(detailsObject.get("manufacturer_name"), detailsObject.get("manufacturer_id"));	
			}
			
			// Software already holding a sys_id is not resent. If it also lacks an instance
			// sys_id, it goes into installationMap under name, space and version so the instance
			// is created later. Either way, its sys_id is mapped to the component id.
			if(sysID!=null && !("--".equals(String.valueOf(sysID)))){
				if(componentSysID == null || "--".equals(String.valueOf(componentSysID))){
					
					//Storing software sysid and package name, used while constructing installation details
					//and removal details
					installationMap.put(detailsObject.get("software_name")+" "+detailsObject.get("software_version"), detailsObject.get("servicenow_sw_sys_id"));
				}
				//Storing software sysid into software details map, that refers to the software details sysid for the record
				softDetailsMap.put(sysID,detailsObject.get("component_id"));
			}else{
				// Only software without a sys_id gets a property map. mainDetailsMap is therefore
				// keyed by original array indices and can have gaps, such as 0 and 2.
				Set compPropertyKeySet = compPropertyMap.keySet();
				Iterator propertyIte = compPropertyKeySet.iterator();
				while (propertyIte.hasNext()) {
					String propertyKeyValue = propertyIte.next().toString();
					String propertyValue    = compPropertyMap.get(propertyKeyValue).toString();
					detailsMap.put(propertyKeyValue,detailsObject.optString(propertyValue));
				}
			}
			
			//Storing the software details map for later use, used while saving the software
			//and software installation responses
			HashMap softNameDetailsMap = new HashMap();
			softNameDetailsMap.put("installed_date", detailsObject.get("installed_date"));
			softNameDetailsMap.put("uninstall_string", detailsObject.get("uninstall_string"));
			softNameDetailsMap.put("software_id", detailsObject.get("software_id"));
			softNameDetailsMap.put("software_name", detailsObject.get("software_name"));
			softNameDetailsMap.put("component_id", detailsObject.get("component_id"));
			softNameDetailsMap.put("sys_id", sysID);
			// The key is "Java 8" for name "Java" and version "8", but just "Java" when the
			// version is empty. saveSoftwareResponse looks up the returned package_name under this
			// key.
			String softwareVersion = detailsObject.get("software_version").equals("") ? "" : " "+ detailsObject.get("software_version");
			//Mapping the software nae and softwaew details like sysid and dc sofware id
			softDetailsMap.put(detailsObject.get("software_name")+softwareVersion, softNameDetailsMap);

			if(detailsMap.size() > 0){
				mainDetailsMap.put(i, detailsMap);
			}
		}
		
		//Caching the software details, used while saving the software and installation responses
        ApiFactoryProvider.getCacheAccessAPI().putCache(SW_DETAILS_MAP, softDetailsMap, 2);
        
        //Caching the manufacturers that are not yet in ServiceNow
        ApiFactoryProvider.getCacheAccessAPI().putCache(MANUFACTURER_DETAILS_MAP, manufacturerMap, 2);
        
        //Caching the software already in ServiceNow, used while posting software installation details
		ApiFactoryProvider.getCacheAccessAPI().putCache(SW_INSTALLATION_MAP, installationMap, 2);
        
		// The three cache writes above replace the previous maps wholesale, dropping entries left
		// by an earlier resource.
		return mainDetailsMap;
	}
	
	/**
	 * Getting the details in the form of map that is to be send in example request
	 * 
	 * @param detailsArray  {@link JSONArray}
	 * @param compPropertyMap {@link HashMap}
	 * 
	 * @return {@link HashMap}
	 * @throws Exception
	 */
	public HashMap constructDataMap(JSONArray detailsArray, HashMap compPropertyMap) throws Exception{
		// Wraps each element's map under its index, 0 to n-1; a null array gives an empty map.
		HashMap detailsMap = new HashMap();
		JSONObject detailsObject = null;
		if(detailsArray != null){
			for (int i = 0; i < detailsArray.length(); i++) {
				detailsObject = detailsArray.getJSONObject(i);
				detailsMap.put(i, constructDataMap(detailsObject, compPropertyMap));
			}
		}
		return detailsMap;
	}
	
	/**
	 * Getting the details of a single object in the form of map, keyed by the property name
	 * 
	 * @param detailsObject {@link JSONObject}
	 * @param compPropertyMap {@link HashMap}
	 * 
	 * @return {@link HashMap}
	 * @throws Exception
	 */
	public HashMap constructDataMap(JSONObject detailsObject, HashMap compPropertyMap) throws Exception{

		// Property keys become the output keys, and property values name the JSON fields that are
		// read. Fields absent from the object are left out rather than sent as empty.
		HashMap detailsMap = new HashMap();
		Set compPropertyKeySet = compPropertyMap.keySet();
		Iterator propertyIte = compPropertyKeySet.iterator();
		while(propertyIte.hasNext()){
			
			String propertyKeyValue = propertyIte.next().toString();
			String propertyValue = compPropertyMap.get(propertyKeyValue).toString();

			//Making sure that property is available in the details object to avoid JSON exception
			if(detailsObject.has(propertyValue)){
				detailsMap.put(propertyKeyValue, detailsObject.getString(propertyValue));
			}
		}
		return detailsMap;
	}
	
	/**
	 * Deleting the computer details from ServiceNow by their sysids
	 * 
	 * @param resIds {@link List}
	 * @throws Exception
	 */
	public void deleteComputersFromServiceNow(List resIds) throws Exception{
		
		// Every id must be a Long with a ServiceNowInvComputer row, because
		// resIdsMap.get(resID).toString() throws NullPointerException otherwise. Only ids whose
		// remote delete succeeds lose their local rows.
		ArrayList deletedRes = new ArrayList();
		HashMap resIdsMap = getServiceNowIdsForComputer(resIds);
		for(int i = 0;i < resIds.size(); i++){
			Long resID = (Long) resIds.get(i);
			
			//Removing the computer data from ServiceNow
			boolean isRemoved = removeComputers(resIdsMap.get(resID).toString());
			if(isRemoved){
				deletedRes.add(resID);
			}
		}
		deleteServiceNowDataInDC(deletedRes);
	}
	
	/**
	 * Removing the details from ServiceNow tables
	 * 
	 * @param deletedRes {@link List}
	 * @throws Exception
	 */
	public void deleteServiceNowDataInDC(List deletedRes) throws Exception{
		
		//Removing computer details
		DataAccess.delete("ServiceNowInvComputer", new Criteria(new Column("ServiceNowInvComputer", "COMPUTER_ID"), deletedRes.toArray(), QueryConstants.IN));
		//Removing software installation details
		DataAccess.delete("ServiceNowInvSWInstalled", new Criteria(new Column("ServiceNowInvSWInstalled", "COMPUTER_ID"), deletedRes.toArray(), QueryConstants.IN));
		//Removing network adapter details
		DataAccess.delete("ServiceNowInvHWComponent", new Criteria(new Column("ServiceNowInvHWComponent", "COMPUTER_ID"), deletedRes.toArray(), QueryConstants.IN));
	}
	
	/**
	 * Getting the dc resource and service now sysid mapping
	 * 
	 * @param resIDs {@link List}
	 * @return {@link HashMap}
	 * @throws Exception
	 */
	private HashMap getServiceNowIdsForComputer(List resIDs) throws Exception{
		
		HashMap detailsMap =new HashMap();
		
		// Ids without a mapping row are simply absent from the result map.
		DataObject dataObject   = DataAccess.get("ServiceNowInvComputer", new Criteria(new Column("ServiceNowInvComputer", "COMPUTER_ID"), resIDs.toArray(), QueryConstants.IN));
		
		if(dataObject != null && !dataObject.isEmpty()){
			    Row serviceNowRow = null;
			    Iterator serviceNowRowIte = dataObject.getRows("ServiceNowInvComputer");
			    while(serviceNowRowIte.hasNext()){
			    	serviceNowRow = (Row) serviceNowRowIte.next();
			    	detailsMap.put(serviceNowRow.get("COMPUTER_ID"), serviceNowRow.get("SYS_ID"));
			    }
		}
		return detailsMap;
	}
	
	/**
	 * Constructing the computer details to be removed from ServiceNow
	 * 
	 * @param sysid {@link String}
	 * 
	 * @return {@link Boolean}
	 * @throws Exception
	 */
	public boolean removeComputers(String sysid) throws Exception{
		
		//Sending the delete query to ServiceNow
		SOAPMessage soapMessage = constructComputerRemovalData(sysid);
		// Sends one deleteRecord request to the computer table, and success is judged by the
		// deleteRecordResponse part of the reply.
		String response = ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage, false);
		JSONObject jsonResponse = ServiceNowResponseParser.getInstance().processResponse(response);
		
		//Processing the response to check if the record is deleted or not
		return parseDeleteResponse(jsonResponse.optJSONObject("deleteRecordResponse"));
	}
	
	/**
	 * Processing the Delete response
	 * @param jsonObject {@link JSONObject}
	 * @return {@link Boolean}
	 * @throws {@link Exception}
	 */
	public boolean parseDeleteResponse(JSONObject jsonObject) throws Exception{
		// A reply without deleteRecordResponse counts as deleted. When that part is present it
		// must contain count, or getString throws JSONException.
		if(jsonObject != null){
			String count = jsonObject.getString("count");
			if(count == null){
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * Creating the delete query to be sent to ServiceNow
	 * 
	 * @param sysid {@link String}
	 * @return {@link SOAPMessage}
	 * @throws Exception
	 */
	public SOAPMessage constructComputerRemovalData(String sysid) throws Exception{

		// Builds one entry keyed "1" that holds only the sys_id, the same shape the two removal
		// loops build inline.
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb","http://www.service-now.com/cmdb_ci_computer");
		String operation = "deleteRecord";
		HashMap sysidMap = new HashMap();
		sysidMap.put("sys_id", sysid);
		HashMap detailsMap = new HashMap();
		detailsMap.put("1", sysidMap);
	 
		ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", detailsMap);
		soapMessage.saveChanges();
		
		return soapMessage;
	}




}
