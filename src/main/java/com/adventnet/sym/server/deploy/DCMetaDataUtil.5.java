package com.adventnet.sym.server.deploy;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterConstants;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil
{

	/**
	 * Collection type 2 maps to user.xml and 1 to computer.xml; any other value returns null, so
	 * callers must handle a missing file name.
	 */
	public String getMetaDataFileNameForCollectionType(int collnType)
	{
		String fileName = null;
		if (collnType == 2)
		{
			fileName = "user.xml";
		}
		else if (collnType == 1)
		{
			fileName = "computer.xml";
		}
		return fileName;
	}

	/**
	 * Passes false per domain so the master metadata is built once after the loop rather than once
	 * per domain.
	 */
	public void generateMetaData() throws SyMException
	{
		List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();
		int mdSize = managedDomains.size();
		for (int s = 0; s < mdSize; s++)
		{
			Properties prop = (Properties) managedDomains.get(s);
			String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
			long customerID = ((Long) prop.get("CUSTOMER_ID")).longValue();
			this.generateMetaData(Long.valueOf(customerID), domainName, false);
		}
		generateMasterMetaDataForAllCustomers();
	}

	/**
	 * A non-numeric customerId throws NumberFormatException here, outside the try. A failed
	 * directory creation is only logged, and the path is still returned.
	 */
	private String createDSInfoDir(String branchId,String customerId)
	{
		String clientDataDir=getClientDataDir(new Long(customerId))+File.separator+"ds-data"+File.separator+branchId;
		try
		{
			if(!ApiFactory.getFileAccessAPI().isFileExists(clientDataDir))
			{
				ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception while creating distribution server info directory ", e );
		}
		return clientDataDir;
	}
	
        /**
         * Public and static so every instance, and any other class using it, serialises reads and
         * rewrites of ds-server-info.xml.
         */
        public static final Integer DS_INFO_LOCK = new Integer(2);
	/**
	 * isReadReq must not be null, since it is unboxed. False rebuilds the file from every
	 * property, including REMOTEOFFICEID and CUSTOMERID themselves. True loads the existing file
	 * and adds or updates only ParamName with ParamValue.
	 */
	public void generateDSInfoXML(Properties xmlProps,Boolean isReadReq) throws Exception
	{
		Iterator keyItr=null;
		
		String branchId=String.valueOf(xmlProps.get("REMOTEOFFICEID"));
		// CUSTOMERID must be stored as a String, or this cast throws ClassCastException.
		String customerId=(String)xmlProps.get("CUSTOMERID");
		String clientDataDir=createDSInfoDir(branchId, customerId);
		String metaDataXMLFile = clientDataDir+ File.separator + "ds-server-info.xml";
		DataObject data = SyMUtil.getPersistence().constructDataObject();
		logger.log(Level.FINEST, "Entering DS Info Lock..");
		// The load, change and write of the file happen under one lock, so concurrent updates to
		// different parameters cannot overwrite each other.
		synchronized(DCMetaDataUtil.DS_INFO_LOCK){
			if(!isReadReq){
				// Generating DataObject
				keyItr=xmlProps.keySet().iterator();
				while(keyItr.hasNext())
				{
					String key=(String)keyItr.next();

					Row agentParamsRow = new Row("AgentParams");
					// Every row gets the same AGENT_PARAM_ID of 1000; rows are told apart only by
					// PARAM_NAME.
					agentParamsRow.set("AGENT_PARAM_ID", new Integer(1000));
					agentParamsRow.set("PARAM_NAME", key);
					agentParamsRow.set("PARAM_VALUE", xmlProps.get(key));
					data.addRow(agentParamsRow);
				}
			}
			else{
				String paramName = (String)xmlProps.get("ParamName");
				String paramValue= (String)xmlProps.get("ParamValue");
				data = Xml2DoConverter.transform(metaDataXMLFile);
				// The false flag makes the match on PARAM_NAME ignore case, so an existing row is
				// updated rather than duplicated with different case.
				Criteria crit  = new Criteria(Column.getColumn("AgentParams","PARAM_NAME"),paramName,QueryConstants.EQUAL,false);
				Row agentParamsRow = data.getRow("AgentParams",crit);
				if(agentParamsRow==null){
					agentParamsRow = new Row("AgentParams");
					agentParamsRow.set("AGENT_PARAM_ID", new Integer(1000));
					agentParamsRow.set("PARAM_NAME", paramName);
					agentParamsRow.set("PARAM_VALUE", paramValue);
					data.addRow(agentParamsRow);
				}
				else{
					agentParamsRow.set("PARAM_VALUE", paramValue);
					data.updateRow(agentParamsRow);
				}
			}
			generateXML(data, metaDataXMLFile);
		}
		logger.log(Level.FINEST, "Leaving DS Info Lock..");
	}
	
	/**
	 * BRANCH_OFFICE_ID and CUSTOMER_ID must hold Long values. A missing customer id becomes the
	 * text "null" and fails when the directory path is built.
	 */
	public void generateBranchPatchesXML(Properties xmlProps) throws Exception{
		String branchId = String.valueOf((Long)xmlProps.get("BRANCH_OFFICE_ID"));
		String customerId = String.valueOf((Long)xmlProps.get("CUSTOMER_ID"));
		DataObject branchPatchesDO = (DataObject)xmlProps.get("BRANCH_PATCHES_DO");
		String clientDataDir=createDSInfoDir(branchId, customerId);
		String metaDataXMLFile = clientDataDir+ File.separator + "branch-patches.xml";
		generateXML(branchPatchesDO , metaDataXMLFile);
	}
	
	public void generateBranchLanguagesXML(Properties xmlProps) throws Exception{
		String branchId = String.valueOf((Long)xmlProps.get("BRANCH_OFFICE_ID"));
		String customerId = String.valueOf((Long)xmlProps.get("CUSTOMER_ID"));
		DataObject branchLanguagesDO = (DataObject)xmlProps.get("BRANCH_LANGUAGES_DO");
		String clientDataDir=createDSInfoDir(branchId, customerId);
		String metaDataXMLFile = clientDataDir+ File.separator + "branch-languages.xml";
		generateXML(branchLanguagesDO , metaDataXMLFile);
	}
	
	/**
	 * This check creates the branch directory as a side effect, even when the file is absent.
	 */
	public boolean isBranchLanguageFileExists(Long branchId,Long customerId){
		String clientDataDir=createDSInfoDir(String.valueOf(branchId), String.valueOf(customerId));
		String metaDataXMLFile = clientDataDir+ File.separator + "branch-languages.xml";
		return ApiFactory.getFileAccessAPI().isFileExists(metaDataXMLFile);
	}
	
	public synchronized void generateMetaData(Long customerID, String nameSpace) throws SyMException
	{
		generateMetaData(customerID, nameSpace, true);
	}

	/**
	 * Errors from the queries or row building are wrapped as SyMException 1002. A failed file
	 * write is not among them, because generateXML only logs it.
	 */
	public synchronized void generateMetaData(Long customerID, String nameSpace, boolean genMasterMD) throws SyMException
	{
		try
		{
			String metaDataXMLFile = checkAndCreateDomainDir(customerID, nameSpace) + File.separator + getMetaDataFileNameForKey("metaData");
			String baseTblName = "ClientMetaData";
			Column nsCol = Column.getColumn(baseTblName, "DOMAIN_NETBIOS_NAME");
			Criteria nameSpaceCrit = new Criteria(nsCol, nameSpace, QueryConstants.EQUAL, false);
			Criteria custCri = new Criteria(Column.getColumn(baseTblName, "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			nameSpaceCrit = nameSpaceCrit.and(custCri);
			DataObject metaDataDO = SyMUtil.getPersistence().get(baseTblName, nameSpaceCrit);

			nsCol = Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME");
		        nameSpaceCrit = new Criteria(nsCol, nameSpace, QueryConstants.EQUAL, false);
			custCri = new Criteria(Column.getColumn("MetaDataParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			nameSpaceCrit = nameSpaceCrit.and(custCri);
			DataObject metaDataParamsDO = SyMUtil.getPersistence().get("MetaDataParams", nameSpaceCrit);
			metaDataDO.merge(metaDataParamsDO);

			DataObject agentQfixParamsDO = getQfixAgentVersions(customerID,nameSpace);
			if(!agentQfixParamsDO.isEmpty()) {
				metaDataDO.merge(agentQfixParamsDO);
			}
					
			Row serverOffsetRow = new Row("MetaDataParams");
			serverOffsetRow.set("CUSTOMER_ID", customerID);
			serverOffsetRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
			serverOffsetRow.set("MD_PARAM_NAME", "SERVER_OFFSET");
			serverOffsetRow.set("MD_PARAM_VALUE", WakeOnLanDataUpdator.getServerOffsetTime());
			metaDataDO.addRow(serverOffsetRow);
			
			Row natFlagRow = getNatSettingsFlagParams(customerID, nameSpace);
			metaDataDO.addRow(natFlagRow);
			
			DataObject dcServerInfoDO = SyMUtil.getDCServerInfoDO();
			// NAT must be applied before the primary-address rewrite, which reads
			// SERVER_MAC_IPADDR. With NAT configured and DCServerInfoPrimaryIPValue 1001, all four
			// address fields end up holding the NAT address.
			dcServerInfoDO = updateNatConfToDCServerInfo(dcServerInfoDO);
			dcServerInfoDO = updateServerInfoBasedOnServerParams(dcServerInfoDO);
			metaDataDO.merge(dcServerInfoDO);
			
			generateXML(metaDataDO, metaDataXMLFile);
			
			if(genMasterMD){
				generateMasterMetaData(customerID);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating meta data for namespace: " + nameSpace + " customerID: " + customerID, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	private Row getNatSettingsFlagParams(Long customerID, String nameSpace) throws Exception{
		Row natFlagRow = new Row("MetaDataParams");
		natFlagRow.set("CUSTOMER_ID", customerID);
		natFlagRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
		natFlagRow.set("MD_PARAM_NAME", "isNATConfigured");
		natFlagRow.set("MD_PARAM_VALUE", Boolean.valueOf(SettingsUtil.isNATConfigured()));
		return natFlagRow;
	}
	
	/**
	 * DCServerInfoPrimaryIPValue selects which address column is copied into all four address
	 * columns: 1001 uses SERVER_MAC_IPADDR, 1002 SERVER_MAC_NAME, 1003 SERVER_SEC_IPADDR, 1004
	 * SERVER_FQDN. Any other value keeps the addresses as they are. Only the columns listed below
	 * are carried into the new row.
	 */
	private DataObject updateServerInfoBasedOnServerParams(DataObject dcServerInfoDO) {
		try{
			DataObject dcServerInfoDONew = SyMUtil.getPersistence().constructDataObject();
			String serverInfoPrimaryValue = SyMUtil.getServerParameter("DCServerInfoPrimaryIPValue");
			// An unset parameter or an empty DO leaves the server info untouched. A non-numeric
			// value, or a selected column that is null, ends in the catch and also returns the
			// original.
			if(serverInfoPrimaryValue == null || dcServerInfoDO.isEmpty()){
				return dcServerInfoDO;
			}
			Row DCServerInfoRow = dcServerInfoDO.getFirstRow("DCServerInfo");
			String ipToReplace = "--";
			Integer primaryIpValue = Integer.parseInt(serverInfoPrimaryValue);
			if(primaryIpValue == 1001){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_MAC_IPADDR");
			}else if(primaryIpValue == 1002){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_MAC_NAME");
			}else if(primaryIpValue == 1003){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_SEC_IPADDR");
			}else if(primaryIpValue == 1004){
				ipToReplace = (String) DCServerInfoRow.get("SERVER_FQDN");
			}
			Row dcServerInfoRowNew = new Row("DCServerInfo");
			dcServerInfoRowNew.set("SERVER_ID", DCServerInfoRow.get("SERVER_ID"));
			dcServerInfoRowNew.set("AGENT_VERSION", DCServerInfoRow.get("AGENT_VERSION"));
			dcServerInfoRowNew.set("HTTPS_PORT", DCServerInfoRow.get("HTTPS_PORT"));
			dcServerInfoRowNew.set("LINUX_AGENT_VERSION", DCServerInfoRow.get("LINUX_AGENT_VERSION"));
			dcServerInfoRowNew.set("MAC_AGENT_VERSION", DCServerInfoRow.get("MAC_AGENT_VERSION"));
			dcServerInfoRowNew.set("OS_NAME", DCServerInfoRow.get("OS_NAME"));
			dcServerInfoRowNew.set("SERVER_HASH_ID", DCServerInfoRow.get("SERVER_HASH_ID"));
			dcServerInfoRowNew.set("SERVER_INSTANCE_ID", DCServerInfoRow.get("SERVER_INSTANCE_ID"));
			dcServerInfoRowNew.set("SERVER_PORT", DCServerInfoRow.get("SERVER_PORT"));
			if(!ipToReplace.equals("--")){
				dcServerInfoRowNew.set("SERVER_MAC_IPADDR", ipToReplace);
				dcServerInfoRowNew.set("SERVER_MAC_NAME", ipToReplace);
				dcServerInfoRowNew.set("SERVER_SEC_IPADDR", ipToReplace);
				dcServerInfoRowNew.set("SERVER_FQDN", ipToReplace);
			}else{
				dcServerInfoRowNew.set("SERVER_MAC_IPADDR", DCServerInfoRow.get("SERVER_MAC_IPADDR"));
				dcServerInfoRowNew.set("SERVER_MAC_NAME", DCServerInfoRow.get("SERVER_MAC_NAME"));
				dcServerInfoRowNew.set("SERVER_SEC_IPADDR", DCServerInfoRow.get("SERVER_SEC_IPADDR"));
				dcServerInfoRowNew.set("SERVER_FQDN", DCServerInfoRow.get("SERVER_FQDN"));
			}
			dcServerInfoDONew.addRow(dcServerInfoRowNew);
			return dcServerInfoDONew;
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception while updating DCServerInfo based on serverparamns",ex);
		}
		return dcServerInfoDO;
	}
	
	/**
	 * Only applies to MSP setups with non-empty NAT properties. The NAT address becomes the
	 * primary IP, the old primary moves to the secondary IP, and the NAT HTTPS port replaces the
	 * port.
	 */
	private DataObject updateNatConfToDCServerInfo(DataObject dcServerInfoDO) throws Exception {
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if (isMSP){
			Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
			if(natProps != null && !natProps.isEmpty()){
				DataObject dcServerInfoDONew = SyMUtil.getPersistence().constructDataObject();
				Properties existingProps = SyMUtil.getDCServerInfo();

				Object existingMacAddress = existingProps.get("SERVER_MAC_IPADDR");
				// Properties rejects null values, so a missing NAT_ADDRESS, NAT_HTTPS_PORT or
				// existing SERVER_MAC_IPADDR throws here and fails the whole metadata generation.
				existingProps.put("SERVER_MAC_IPADDR", natProps.get("NAT_ADDRESS"));
				existingProps.put("SERVER_SEC_IPADDR", existingMacAddress);
				existingProps.put("HTTPS_PORT", natProps.get("NAT_HTTPS_PORT"));
				Row  DCServerInfoRow=new Row("DCServerInfo");
				Enumeration serverInfoProperty = existingProps.propertyNames();

				while(serverInfoProperty.hasMoreElements()){
					String propName = (String) serverInfoProperty.nextElement();
					Object existingPropValue = existingProps.get(propName);
					if(existingProps != null) {
						DCServerInfoRow.set(propName,existingPropValue);
					}
				}
				dcServerInfoDONew.addRow(DCServerInfoRow);

				dcServerInfoDO = dcServerInfoDONew;
			}
		}
		return dcServerInfoDO;
	}
	
	/**
	 * Mutates the caller's DO, removing rows used only on the server side before filter.xml is
	 * written. A failure is only logged, and the rows are then written as they are.
	 */
	public void removeServerUsageInFilterCompParamsRow(DataObject filterDO) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("FilterComponentParams", "USAGE_PATTERN"), FilterConstants.FILTER_COMP_PARAMS_SERVER_SIDE_USE, QueryConstants.EQUAL);
			filterDO.deleteRows("FilterComponentParams", criteria);
		}
		catch (Exception exp){
			logger.log(Level.WARNING, "Exception while closing stream", exp);
		}
	}

	public String generateFilterXML(DataObject filterDO, String configDirName) throws SyMException
	{
		String fileName = null;

		try
		{
			fileName = configDirName + File.separator + "filter.xml";
			removeServerUsageInFilterCompParamsRow(filterDO);
			generateXML(filterDO, fileName);
			return fileName;
		}
		catch (Exception ex)
		{
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}

	/**
	 * Despite the throws clause, conversion and write errors are only logged, so callers cannot
	 * tell whether the file was written.
	 */
	public void generateXML(DataObject data, String fileName, String root) throws SyMException
	{
		ByteArrayOutputStream outStream = null;
		try
		{
			// we should clear all the operations in the DO
			((WritableDataObject) data).clearOperations();
			outStream = new ByteArrayOutputStream();
			// The XML is built fully in memory first, so the file is written only after conversion
			// succeeds.
			Do2XmlConverter.transform(data, outStream, root, true);
			ApiFactory.getFileAccessAPI().writeFile(fileName, outStream.toByteArray());
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating XML with data: " + data + "\t fileName: " + fileName, ex);
		}
		finally
		{
			try
			{
				if (outStream != null)
				{
					outStream.close();
				}
			}
			catch (IOException e)
			{
				logger.log(Level.WARNING, "Exception while closing stream", e);
			}
		}
	}
	 
	private static Logger xmlCreationLogger = Logger.getLogger("xmlCreationLogger");
	
	public void generateXML(DataObject data, String fileName) throws SyMException
	{
		ByteArrayOutputStream os = null;
		try
		{
			xmlCreationLogger.log(Level.WARNING,"{0} ",fileName);
			// we should clear all the operations in the DO
			((WritableDataObject) data).clearOperations();
			os = new ByteArrayOutputStream();
			// The root tag comes from the file name without its extension, for example
			// ds-server-info.xml gives ds-server-info.
			String rootTagName = getRootTagName(fileName);
			Do2XmlConverter.transform(data, os, rootTagName, true);
			ApiFactory.getFileAccessAPI().writeFile(fileName, os.toByteArray());
		}
		catch (Exception ex)
		{
			xmlCreationLogger.log(Level.WARNING, "Caught exception while generating XML with data: " + data + "\t fileName: " + fileName, ex);
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException e)
			{
				logger.log(Level.WARNING, "Exception while closing stream", e);
			}
		}
	}
	
	/**
	 * Each value in data must be an ArrayList. For grpType other than 1, data {"D":[a,b]} with
	 * resourceID 5 is written as {"5":{"D":[a,b]}}. A null resourceID there fails and is only
	 * logged.
	 */
	public void generateJSON(Hashtable<String,Object> data, String fileName,Long resourceID,int grpType) throws SyMException
	{
		JSONObject jsonObject = new JSONObject();
		JSONObject resourceDetails =new JSONObject();
		String domain = null;
		try
		{
			Enumeration domains = data.keys();

			while(domains.hasMoreElements()) {
				domain = (String) domains.nextElement();
				JSONArray jsonArray = new JSONArray((ArrayList)data.get(domain));
				resourceDetails.put(domain,jsonArray);
			}
			String jsonData;
			// group type 1: write the per-domain details without the resource wrapper
			if(grpType == 1){
				jsonData = resourceDetails.toString();
			}else{
				jsonObject.put(resourceID.toString(),resourceDetails);
				jsonData = jsonObject.toString();
			}
			// getBytes uses the platform default charset.
			ApiFactory.getFileAccessAPI().writeFile(fileName, jsonData.getBytes());
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating json for " + "\t fileName: " + fileName, ex);
		}
	}
	
	public void generateXMLFile(DataObject data, String fileName, String rootTagName) throws SyMException {
        ByteArrayOutputStream os = null;
        try {
            xmlCreationLogger.log(Level.WARNING, "{0} ", fileName);
            // we should clear all the operations in the DO
            ((WritableDataObject) data).clearOperations();
            os = new ByteArrayOutputStream();
            Do2XmlConverter.transform(data, os, rootTagName, true);
            ApiFactory.getFileAccessAPI().writeFile(fileName, os.toByteArray());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating XML File with data: " + data + "\t fileName: " + fileName, ex);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "Exception while closing stream", e);
            }
        }
    }

	public String getRootTagName(String filePath)
	{
		String fileName = ApiFactory.getFileAccessAPI().getFileName(filePath);
		int index = fileName.lastIndexOf(".xml");
		if (index < 0)
		{
			index = fileName.lastIndexOf(".");
		}
		index = index > 0 ? index : fileName.length() - 1;
		fileName = fileName.substring(0, index);

		return fileName;
	}

}
