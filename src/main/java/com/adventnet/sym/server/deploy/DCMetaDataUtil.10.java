package com.adventnet.sym.server.deploy;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public  class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil   {

	
	/**
	 * Builds one customer's master-meta-data.xml in memory and writes it, returning the version
	 * stamped into the file. Any failure is logged and rethrown as SyMException 1002, and the
	 * return value is never reached, so callers get either the version or an exception.
	 */
	public synchronized long generateMasterMetaData(Long customerId) throws SyMException
	{
		long masterMetaDataVersion = 0;
		try
		{
			String metaDataXMLFile = getClientDataDir(customerId)+File.separator+"master-meta-data.xml";
			String baseTblName = "MasterRepository";
			Criteria crit = new Criteria(Column.getColumn("MasterRepository", "CUSTOMER_ID"), customerId, 0);
			DataObject metaDataDO = SyMUtil.getPersistence().get(baseTblName,crit);
			
			//Get DCServer Info and append it in the Master meta data
			DataObject dcServerInfoDO = SyMUtil.getDCServerInfoDO();
			// Server info is adjusted first by NAT configuration and then by server parameters
			// before it is merged in. Swapping the order lets the first step see or override the
			// second step's values.
			dcServerInfoDO = updateNatConfToDCServerInfo(dcServerInfoDO);
			dcServerInfoDO = updateServerInfoBasedOnServerParams(dcServerInfoDO);
			metaDataDO.merge(dcServerInfoDO);
			
			//Get Master Meta data Params and append it in the Master meta data
			crit = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerId, 0);
			DataObject masterMetaDataParamsDO = SyMUtil.getPersistence().get("MasterMetaDataParams",crit);
			metaDataDO.append(masterMetaDataParamsDO);
			
			SelectQuery query=new SelectQueryImpl(Table.getTable("MasterAgentVersionInfo"));
			Column selCol1= new Column("MasterAgentVersionInfo", "VERSION");
			Column selCol2=new Column("MasterAgentVersionInfo", "VALID_LICENSE");
			Column selCol3=new Column("MasterAgentVersionInfo", "VERSION_ID");
			query.addSelectColumn(selCol1);
			query.addSelectColumn(selCol2);
			query.addSelectColumn(selCol3);
			DataObject maversionDO= SyMUtil.getPersistence().get(query);
			metaDataDO.append(maversionDO);
			
			// "--" is what gets written when no version row exists.
			String dsApacheVersion = "--";
			String dsApacheChecksum = "--";
			// This read has no criteria, so it covers every customer's rows, and only the first
			// row is used. A null FILESERVER_VERSION or FILESERVER_CHECKSUM makes toString throw,
			// which aborts the whole generation.
			DataObject dsApacheVersionDO = SyMUtil.getPersistence().get("MasterAgentVersionInfo", (Criteria) null);
			if(!dsApacheVersionDO.isEmpty())
			{
				Row maRow =  dsApacheVersionDO.getFirstRow("MasterAgentVersionInfo");
				dsApacheVersion = maRow.get("FILESERVER_VERSION").toString();
				dsApacheChecksum = maRow.get("FILESERVER_CHECKSUM").toString();
			}
			String dsApache2Version = "--";
			String dsApache2Checksum = "--";
			Criteria componentsCriteria = new Criteria(Column.getColumn("DSComponentDetails","COMPONENT_NAME"),"dsapacheversion",0);
			DataObject apacheversionDO = SyMUtil.getPersistence().get("DSComponentDetails", componentsCriteria);
			if(!apacheversionDO.isEmpty())
			{
				Row componentDetailsRow = apacheversionDO.getRow("DSComponentDetails");
				dsApache2Version = (String) componentDetailsRow.get("COMPONENT_VERSION");
				dsApache2Checksum = (String) componentDetailsRow.get("COMPONENT_CHECKSUM");
			}

			// The version is epoch milliseconds, and the same value goes into the file and back to
			// the caller, so both can be compared against the file's contents.
			masterMetaDataVersion = System.currentTimeMillis();
			// These parameter rows are only added to the in-memory object written to XML. They are
			// never persisted and carry no CUSTOMER_ID.
			Row masterMetaDataVersionRow = new Row("MasterMetaDataParams");
			masterMetaDataVersionRow.set("MMD_PARAM_NAME","MASTER_META_DATA_VERSION");
			masterMetaDataVersionRow.set("MMD_PARAM_VALUE",masterMetaDataVersion);
			metaDataDO.addRow(masterMetaDataVersionRow);
			
			Row dsApacheVersionRow = new Row("MasterMetaDataParams");
			dsApacheVersionRow.set("MMD_PARAM_NAME","APACHE_VERSION");
			dsApacheVersionRow.set("MMD_PARAM_VALUE",dsApacheVersion);
			metaDataDO.addRow(dsApacheVersionRow);
			
			Row dsApacheChecksumRow = new Row("MasterMetaDataParams");
			dsApacheChecksumRow.set("MMD_PARAM_NAME","APACHE_CHECKSUM");
			dsApacheChecksumRow.set("MMD_PARAM_VALUE",dsApacheChecksum);
			metaDataDO.addRow(dsApacheChecksumRow);
			
			Row dsApache2VersionRow = new Row("MasterMetaDataParams");
			dsApache2VersionRow.set("MMD_PARAM_NAME","APACHE2_VERSION");
			dsApache2VersionRow.set("MMD_PARAM_VALUE",dsApache2Version);
			metaDataDO.addRow(dsApache2VersionRow);
			
			Row dsApache2ChecksumRow = new Row("MasterMetaDataParams");
			dsApache2ChecksumRow.set("MMD_PARAM_NAME","APACHE2_CHECKSUM");
			dsApache2ChecksumRow.set("MMD_PARAM_VALUE",dsApache2Checksum);
			metaDataDO.addRow(dsApache2ChecksumRow);
			
			DataObject qFixVersionDO = this.getQfixAgentVersionsForMM(customerId);
			
			// An empty quick-fix result is skipped rather than merged.
			if(!qFixVersionDO.isEmpty())
			{	
				metaDataDO.merge(qFixVersionDO);
			}
			
			Row serverOffsetRow = new Row("MasterMetaDataParams");
			serverOffsetRow.set("MMD_PARAM_NAME","SERVER_OFFSET");
			serverOffsetRow.set("MMD_PARAM_VALUE",WakeOnLanDataUpdator.getServerOffsetTime());
			metaDataDO.addRow(serverOffsetRow);
			
			String mastermetaDataDirStr = getClientDataDir()+File.separator+customerId;
			// The directory must exist before generateXML writes into it.
			if(!ApiFactory.getFileAccessAPI().isFileExists(mastermetaDataDirStr))
			{
				ApiFactory.getFileAccessAPI().createDirectory(mastermetaDataDirStr);
			}
			generateXML(metaDataDO, metaDataXMLFile);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating master meta data .. customerId: " + customerId, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}

		return masterMetaDataVersion;
	}
	
	/**
	 * Shares the instance lock with generateMasterMetaData, which is re-entrant. The first
	 * customer that fails stops the loop, and later customers are not regenerated.
	 */
	public synchronized void generateMasterMetaDataForAllCustomers() throws SyMException
	{
		try
		{
			List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
			for(int i=0; i<customers.size(); i++)
			{
				Properties customerProp = (Properties)customers.get(i);
				Long customerId = ((Long)customerProp.get("CUSTOMER_ID"));
				generateMasterMetaData(customerId);
			}

		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating master meta data for all customers.", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * addOrUpdateMasterMetaDataParam logs its own errors and never throws. A failure for one
	 * customer therefore does not stop the loop, and the catch here only sees failures from
	 * listing customers or from the casts.
	 */
	public void addOrUpdateMasterMetaDataParamForAllCustomers(String paramName, String paramValue) throws SyMException{
		try {
			List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
			for(int i=0; i<customers.size(); i++)
			{
				Properties customerProp = (Properties)customers.get(i);
				Long customerId = ((Long)customerProp.get("CUSTOMER_ID"));
				addOrUpdateMasterMetaDataParam(paramName, paramValue, customerId);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while generating master meta data for all customers.", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Upserts one parameter by name. With a null customerId the lookup is not limited by customer,
	 * and the row written gets a null CUSTOMER_ID. Errors are logged and swallowed despite the
	 * throws clause.
	 */
	public void addOrUpdateMasterMetaDataParam(String paramName, String paramValue, Long customerId) throws SyMException{
		try {
			Column pnCol = Column.getColumn("MasterMetaDataParams", "MMD_PARAM_NAME");
			Criteria criteria = new Criteria(pnCol,paramName,0, false);
			if(customerId != null){
				Criteria customerCrit = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerId, 0);
				criteria = criteria.and(customerCrit);
			}
			DataObject mdDO = SyMUtil.getPersistence().get("MasterMetaDataParams", criteria);
			if (mdDO.isEmpty()){
				Row metaDataRow = new Row("MasterMetaDataParams");
				metaDataRow.set("MMD_PARAM_NAME",paramName);
				metaDataRow.set("MMD_PARAM_VALUE",paramValue);
				metaDataRow.set("CUSTOMER_ID", customerId);
				mdDO.addRow(metaDataRow);
				SyMUtil.getPersistence().add(mdDO);
			}else{
				// Only the first matching row is updated, even if several rows share the name.
				Row metaDataRow = mdDO.getRow("MasterMetaDataParams");
				metaDataRow.set("MMD_PARAM_NAME",paramName);
				metaDataRow.set("MMD_PARAM_VALUE",paramValue);
				metaDataRow.set("CUSTOMER_ID", customerId);
				mdDO.updateRow(metaDataRow);
				SyMUtil.getPersistence().update(mdDO);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while add/updating master meta data params with paramName: "+paramName+"\t paramValue: "+paramValue+"\t customerId: "+customerId,ex);
		}
	}
	
	/**
	 * With a null customerId, every customer's row with this name is deleted. Errors are only
	 * logged.
	 */
	public void deleteMasterMetaDataParam(String paramName, Long customerId) throws SyMException{
		try {
			Column pnCol = Column.getColumn("MasterMetaDataParams", "MMD_PARAM_NAME");
			Criteria criteria = new Criteria(pnCol,paramName, 0, false);
			if(customerId != null){
				Criteria customerCrit = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerId, 0);
				criteria = criteria.and(customerCrit);
			}
			SyMUtil.getPersistence().delete(criteria);

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while deleting master meta data params with paramName: "+paramName+"\t customerId: "+customerId,ex);
		}
	}
	
	public void checkAndDeleteDomainDir(String domainName)
	{
		logger.log(Level.INFO, "checkAndDeleteDomainDir domainName : "+domainName);
		// The directory name is always the lower-cased domain name.
		String metaDataDirStr = getClientDataDir()+File.separator+domainName.toLowerCase();
		try {
			if(ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr))
			{
				ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Caught exception while deleting domain directory : "+ metaDataDirStr, e);
		}
		logger.log(Level.INFO, "Deleted the metaDataDir : "+ metaDataDirStr+ " for domainName : "+domainName +" successfully!!!");
			
	}
	
	/**
	 * The three entries are added in order, and a failure on one skips the rest. The exception is
	 * logged without its stack trace and not rethrown.
	 */
	public synchronized void addMasterRepositoryEntries(Long customerId) throws SyMException
	{
		try{
			addOrUpdateMasterRepository("globalmetadata", null, "global-meta-data.xml", DS_PREGLOBAL_DATA, customerId);
			addOrUpdateMasterRepository("agent-slot-info", null, "agent-slot-info.xml", DS_GLOBAL_DATA, customerId);
			addOrUpdateMasterRepository("InvAntivirusList", null, "antivirus_list.json", DS_GLOBAL_DATA,customerId);
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Caught exception while adding master repository entries for customerID : "+customerId);
		}
		
		
	}
	
	/**
	 * customerId is used only in the log message. Configurations of every listed type are
	 * rewritten.
	 */
	public void regenerateConfigXMLWithFilePathData(Long customerId) throws SyMException
	{
		try
		{
			Integer[] configType = {102, 109, 121};
			for(int i=0;i<configType.length;i++)
			{
				List configIds = (ArrayList) ConfigUtil.getConfigurationIds(configType[i]);
				String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configType[i]);
				for(int j=0;j<configIds.size();j++)
				{
					Long configDataId = (Long)configIds.get(j);
					String filePath = "";
					
					Long collnId = null;
					DataObject configDO = ConfigUtil.getConfigurationDO(configDataId);
					if(configDO.containsTable("CfgDataToCollection"))
					{
						// Only the first collection row is used.
						Row cfgRow = configDO.getRow("CfgDataToCollection", (Criteria) null);
						collnId = (Long)cfgRow.get("COLLECTION_ID");
					}
					Criteria crit = new Criteria(Column.getColumn("CollectionMetaData", "COLLECTION_ID"), collnId, 0);
					DataObject collnMetaDataDO = SyMUtil.getPersistence().get("CollectionMetaData", crit);
					if(collnMetaDataDO != null)
					{
						crit = null;
						Row collnMetaDataRow = collnMetaDataDO.getRow("CollectionMetaData", crit);
						filePath = (String)collnMetaDataRow.get("COLLECTION_FILE_PATH");
					}
					
					// The file goes to parent dir, then the collection path, then the type's
					// config file name.
					filePath = getClientDataParentDir() + File.separator + filePath + File.separator + configFileName;
					
					generateXML(configDO, filePath);
				}
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while generating master meta data .. customerId: " + customerId, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}

        /**
         * Domain meta data is generated before the master meta data. The loop stops at the first
         * domain that throws, and the master meta data is then not regenerated.
         */
        public void generateMetaData(Long customerID)
                throws SyMException {
            List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customerID);

            for (int mdSize = managedDomains.size(), s = 0; s < mdSize; s++) {

                Properties prop = (Properties) managedDomains.get(s);
                String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");

                generateMetaData(customerID, domainName, false);
            }

            generateMasterMetaData(customerID);

        }	
        
        /**
         * The lookup always uses the fixed gzip definition name, and fileName is only appended.
         * For path "a/b" and fileName "x.7z" the result is crsBaseUrl + "/a/b/x.7z". Returns null
         * when no row matches or on any error.
         */
        public String downloadUrlForGZIP(String fileName) {
            String url = null;
            try {
                logger.log(Level.INFO,"Entering downloadUrl formation for GZIP");
                String patchScanGzipFileName = "patch-scan-data-gunzip.7z";
                SelectQuery definitionMetaQuery = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
                definitionMetaQuery.addSelectColumn(new Column("DefinitionMetaData", "*"));
                Criteria fileCriteria = new Criteria(new Column("DefinitionMetaData", "DEFINITION_FILE_NAME"), patchScanGzipFileName, 0);
                definitionMetaQuery.setCriteria(fileCriteria);
                DataObject selectObject = DataAccess.get(definitionMetaQuery);

                if (selectObject != null && !selectObject.isEmpty()) {
                    Row firstRow = selectObject.getFirstRow("DefinitionMetaData");
                    url = (String) firstRow.get("DEFINITION_FILE_PATH");
                    String crsbaseUrl = DBSyncHandler.getCrawlerParam("crsBaseUrl");
                    url = crsbaseUrl + "/" + url + "/" + fileName;
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error in extracting the patch-scan-data.7z", e);
                e.printStackTrace();
            }
            return url;
        }

    /**
     * Upserts a GlobalMetaData row from properties. A missing DATA_KEY, or a non-Integer value
     * under an Integer key, throws; the exception is printed and nothing is saved.
     */
    public void addOrUpdateGlobalMetaData(java.util.Properties properties) {

        DataObject globalMetaDO = null;
        try {
            String key = (String) properties.get("DATA_KEY");
            // patchresource rows are matched by file name, not key, so one row can exist per patch
            // file under the same key.
            if (key.equals("patchresource")) {
                String fileName = (String) properties.get("DATA_FILE_NAME");
                if (CustomerInfoUtil.getInstance().isSAS()) {
                String downloadUrl = downloadUrlForGZIP(fileName);
                if(downloadUrl != null)
                {
                    // This writes the URL back into the caller's properties object, and the row
                    // below reads it from there.
                    properties.setProperty("EXTERNAL_DOWNLOAD_URL", downloadUrl);
                }
                }
                Criteria crit = new Criteria(Column.getColumn("GlobalMetaData", "DATA_FILE_NAME") , fileName , 0);
                globalMetaDO = SyMUtil.getPersistence().get("GlobalMetaData", crit);
            } else {
                Criteria crit = new Criteria(Column.getColumn("GlobalMetaData", "DATA_KEY") , key , 0);
                globalMetaDO = SyMUtil.getPersistence().get("GlobalMetaData", crit);
            }
            if (globalMetaDO.isEmpty()) {
                globalMetaDO = SyMUtil.getPersistence().constructDataObject();
	    	    Row globalMetaDataRow = new Row("GlobalMetaData");
	    	    globalMetaDataRow.set("DATA_KEY",key);
	    	    globalMetaDataRow.set("DATA_FILE_NAME",(String)properties.get("DATA_FILE_NAME"));
	    	    globalMetaDataRow.set("DATA_FILE_PATH",(String)properties.get("DATA_FILE_PATH"));
	    	    // DATA_VERSION is in seconds: 1700000000123 ms becomes 1700000000.
	    	    globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	    globalMetaDataRow.set("ORDER_OF_REPLICATION", (Integer)properties.get("ORDER_OF_REPLICATION"));
	    	    globalMetaDataRow.set("DATA_STATUS", (Integer)properties.get("DATA_STATUS"));
	    	    globalMetaDataRow.set("PLATFORM_ID",(Integer)properties.get("PLATFORM"));
	    	    globalMetaDataRow.set("EXTERNAL_DOWNLOAD_URL", properties.getProperty("EXTERNAL_DOWNLOAD_URL"));
	    	    globalMetaDO.addRow(globalMetaDataRow);
	    	    SyMUtil.getPersistence().add(globalMetaDO);
	    	} else {
	    	    Row globalMetaDataRow = globalMetaDO.getRow("GlobalMetaData");
	    	    globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	    globalMetaDataRow.set("DATA_STATUS", (Integer)properties.get("DATA_STATUS"));
	    	    globalMetaDataRow.set("DATA_FILE_NAME",(String)properties.get("DATA_FILE_NAME"));
	    	    globalMetaDataRow.set("DATA_FILE_PATH",(String)properties.get("DATA_FILE_PATH"));
	    	    globalMetaDataRow.set("ORDER_OF_REPLICATION", (Integer)properties.get("ORDER_OF_REPLICATION"));
	    	    globalMetaDataRow.set("DATA_STATUS", (Integer)properties.get("DATA_STATUS"));
	    	    globalMetaDataRow.set("PLATFORM_ID",(Integer)properties.get("PLATFORM"));
	    	    globalMetaDataRow.set("EXTERNAL_DOWNLOAD_URL", properties.getProperty("EXTERNAL_DOWNLOAD_URL"));
	    	    globalMetaDO.updateRow(globalMetaDataRow);
		    SyMUtil.getPersistence().update(globalMetaDO);
	    	}
        } catch (Exception ee) {
	    ee.printStackTrace();
	}
    }

    /**
     * Upserts by key. An existing row keeps its file path and replication order; only the name,
     * version, status and platform change.
     */
    public void addOrUpdateGlobalMetaData(String dataKey, int dataStatus, String fileName, String filePath, int replicationOrder, Integer platform) {
	
	DataObject globalMetaDO = null;
	try {
	    Criteria crit = new Criteria(Column.getColumn("GlobalMetaData", "DATA_KEY") , dataKey , 0);
	    globalMetaDO = SyMUtil.getPersistence().get("GlobalMetaData", crit);
	    if(globalMetaDO.isEmpty())
	    {
	    	globalMetaDO = SyMUtil.getPersistence().constructDataObject();
	    	Row globalMetaDataRow = new Row("GlobalMetaData");
	    	globalMetaDataRow.set("DATA_KEY",dataKey);
	    	globalMetaDataRow.set("DATA_FILE_NAME",fileName);
	    	globalMetaDataRow.set("DATA_FILE_PATH",filePath);
	    	globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	globalMetaDataRow.set("ORDER_OF_REPLICATION", replicationOrder);
	    	globalMetaDataRow.set("DATA_STATUS",dataStatus);
	    	globalMetaDataRow.set("PLATFORM_ID",platform);
	    	globalMetaDO.addRow(globalMetaDataRow);
	    	SyMUtil.getPersistence().add(globalMetaDO);
	    }else
	    {
	    	Row globalMetaDataRow = globalMetaDO.getRow("GlobalMetaData");
	    	globalMetaDataRow.set("DATA_FILE_NAME",fileName);
	    	globalMetaDataRow.set("DATA_VERSION", System.currentTimeMillis()/1000);
	    	globalMetaDataRow.set("DATA_STATUS",dataStatus);
	    	globalMetaDataRow.set("PLATFORM_ID",platform);
	    	globalMetaDO.updateRow(globalMetaDataRow);
	    	SyMUtil.getPersistence().update(globalMetaDO);
	    }
	} catch (Exception ee) {
	    ee.printStackTrace();
	}
    }

    /**
     * Order matters. The global XML is written first, then each customer's MasterRepository entry
     * is updated. Master meta data reads MasterRepository, so it is regenerated last. Errors are
     * printed, not thrown.
     */
    public void generateGlobalMetaData() {
    	
        try {
			String globalMetaDataXMLFile = getClientDataDir() + File.separator + "global-meta-data.xml";
			DataObject metaDataDO = SyMUtil.getPersistence().get("GlobalMetaData",(Criteria) null);
			generateXML(metaDataDO,globalMetaDataXMLFile);
			logger.log(Level.INFO,"generateGlobalMetaData::=> generate globalmetadata.xml");
			addOrUpdateMasterRepositoryForAllCustomers("globalmetadata", null, "global-meta-data.xml", DS_PREGLOBAL_DATA);
			generateMasterMetaDataForAllCustomers();
		} catch (Exception ex) {
	    ex.printStackTrace();
		}
    }
	
	
}
