package com.adventnet.sym.server.deploy;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends the framework metadata utility with file generation for custom groups, criteria groups,
 * collections, mobileconfig folders and agent settings. Every file lives under the customer's
 * client data directory.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil
{
    /**
     * Values stored in the CG_STATUS column for custom-group status rows.
     */
    public static final Integer CG_DELETED = new Integer( 0 );
    public static final Integer CG_ACTIVE = new Integer( 1 );
private Logger cglogger = Logger.getLogger("CustomGroupLogger");
  
    public DataObject getCGCriteriaMetaDataDO(Long customerID) throws SyMException
    {
        try
        {
            //Join the tables and generate the data object
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGCriteriaList"));

            // The filter is on Resource.CUSTOMER_ID, so it only takes effect through the join to
            // Resource below.
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
            Join join = new Join("CGCriteriaList", "Resource", new String[]
            {
                "GROUP_RESOURCE_ID"
            }, new String[]
            {
                "RESOURCE_ID"
            }, 2);

            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("CGCriteriaList","*"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            return dataObject;
        }

        catch (Exception ex)
        {
            logger.log(Level.INFO, "Exception occurred while generating criteria custom group meta data: "+ " customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
     public void generateCustomGroupsMetaData(Long customerID,String domainName) throws SyMException
    {
        try
        {
            
            // Groups of both types are appended into one DataObject, so a single file holds them
            // all.
            DataObject dataObject = createCustomGroupDO(customerID, domainName, 1);
            DataObject dataObjectUser = createCustomGroupDO(customerID, domainName, 2);
           
            dataObject.append(dataObjectUser);
           
            String metaDataFileName = getMetaDataFileNameForKey("CustomGroupsMetaData");
            String metaDataFilePath = checkAndCreateDomainDir(customerID,domainName) + File.separator + metaDataFileName;
            generateXML(dataObject, metaDataFilePath);
   
            // The metadata key is registered and domain metadata regenerated only after the XML is
            // written, so they never reference a file that is missing.
            addOrUpdateMetaData("CustomGroupsMetaData", customerID.longValue(), domainName);
            generateMetaData(customerID,domainName);
            cglogger.log(Level.INFO, "custom-groups.xml created/modified sucessfully");
        }
        catch (Exception ex)
        { 
            cglogger.log(Level.SEVERE, "Exception occured while generating meta data for groups for given domain: "+domainName+" customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    public void generateCustomGroupsFile(Long resourceID, Long customerID, int grpType,String domainName) throws SyMException
    {
        try
        {    
            // The group JSON is written first. The active status row is recorded only if the write
            // did not throw.
            Hashtable<String, Object> dataObject = createCustomGroupDO(resourceID,grpType);
            // The JSON goes into the customer's shared custom-groups directory, not a domain
            // directory. domainName is only stored in the status row.
            String filePath = checkAndCreateDomainDir(customerID);
            filePath = filePath+File.separator+resourceID+".json";
            generateJSON(dataObject, filePath, resourceID, grpType);
            // dataObject is reused here as the input for the status details row. It no longer
            // holds the group data.
            dataObject = new Hashtable<>();
            dataObject.put("resourceID",resourceID);
            dataObject.put("CG_STATUS", CG_ACTIVE);
            dataObject.put("customerID", customerID);
            dataObject.put("domainName", domainName);
            dataObject.put("grpType",grpType);
            createCGMetaDataDetailsDO(dataObject);
            logger.log(Level.INFO,"Created/Modified CG json file for CGID:"+resourceID);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while generating custom group data for groups for customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
     /**
      * Errors are logged and swallowed despite the throws clause. Callers cannot tell whether the
      * file was written.
      */
     public void generateCGMetaData(Long customerID,String domainName,String key,int status) throws Exception
    {
        try {
            String  metaDataFileName = getMetaDataFileNameForKey(key);
            String metaDataFilePath = checkAndCreateDomainDir(customerID, domainName) + File.separator + metaDataFileName;
            DataObject dataObject = getCGMetaDataDO(customerID, domainName, status);
            generateXML(dataObject, metaDataFilePath);
            cglogger.log(Level.INFO, "cg-meta-data.xml created/modified for domain: "+domainName);
        }
        catch(Exception ex)
        {
            cglogger.log(Level.SEVERE, "Exception occurred while generating meta data for groups...", ex);
        }
    }
     
      /**
       * Errors are swallowed here as well, so a failed master metadata update is visible only in
       * the log.
       */
      public void generateCGMasterMetaData(Long customerID,String domainName,String key) throws Exception
    {
        try {
           addOrUpdateMetaData(key, customerID.longValue(), domainName);
           generateMetaData(customerID,domainName);
        }
        catch(Exception ex)
        {
            cglogger.log(Level.SEVERE, "Exception occurred while generating meta data for groups...", ex);
        }
    }
    
    public void generateCriteriaCustomGroupsMetaData(Long customerID, Long cGResourceID)
            throws SyMException
    {
        try {
            //Get the data object for Criteria

            String fileName = "cg" + String.valueOf(cGResourceID) + ".xml";
             String crFolderName = "criteria-group";
            String criteriaFilePath = getClientDataDir(customerID) + File.separator + crFolderName + File.separator + fileName;
            // This relative path is what gets recorded in the criteria details entry, not the
            // absolute criteriaFilePath.
            String sourceFilePath = "client-data" + File.separator + customerID + File.separator + crFolderName + File.separator + fileName;
           
            DataObject criteriaDO = createCriteriaCustomGroupDO(customerID, cGResourceID);
            generateXML(criteriaDO, criteriaFilePath);
            //constructing the criteria details entry
            createCriteriaDetailsDO(cGResourceID, sourceFilePath, customerID);
            // The summary is regenerated after each criteria file change, so criteria-details.xml
            // lists the current set.
            generateDynamicCGAndMasterMetadata(customerID);
                   
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while generating meta data for Criteria groups: "+ " customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    public void deleteCriteriaCustomGroupMetaData(Long customerID, Long cGResourceID) throws SyMException
    {
        try
        {
            //delete the file
             String crFolderName = "criteria-group";
            String metaDataFilePath =  getClientDataDir(customerID) + File.separator + crFolderName + File.separator + "cg" + String.valueOf(cGResourceID) + ".xml";
            ApiFactory.getFileAccessAPI().deleteDirectory(metaDataFilePath);
            //Entry for criteria custom groups
            Criteria criteria = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"), cGResourceID, 0);
            // The CGCriteriaList rows must be removed before the summary is regenerated. Otherwise
            // the deleted group would still appear in criteria-details.xml.
            SyMUtil.getPersistence().delete(criteria);
            //Updating metadata entry
            generateDynamicCGAndMasterMetadata(customerID);
        }

        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while deleting meta data for Criteria groups: "+" customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Failures here are logged and not rethrown. A caller that created or deleted a criteria group
     * still succeeds when the summary could not be written.
     */
    public void generateDynamicCGAndMasterMetadata(Long customerID)throws Exception
    {
        try {
           //generating summary file for criteria groups
            String summaryFileName = "criteria-details.xml";
            String crFolderName= "criteria-group";
            String summaryFilePath = getClientDataDir(customerID)+ File.separator + crFolderName + File.separator + summaryFileName;
            // getCGCriteriaMetaDataDO returns only the CGCriteriaList columns for groups whose
            // Resource row belongs to this customer.
            DataObject summaryDO = getCGCriteriaMetaDataDO(customerID);
            generateXML(summaryDO, summaryFilePath);
            //creating meta data xml
            addOrUpdateMasterRepository("CriteriaGroupMetaData", crFolderName, summaryFileName, DS_GLOBAL_DATA, customerID);
            generateMasterMetaData(customerID);
            
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while generating meta data for Criteria groups: "+" customerID: "+customerID, ex);
        }
    }
    
 /**
  * The path must match the one generateCustomGroupsFile writes, custom-groups/<resourceID>.json.
  * Deleting records the same keys with CG_DELETED instead of removing the status row.
  */
 public void deleteCustomGroupFile(Long customerID, Long cGResourceID,String domainName,int grpType) throws SyMException
    {
        Hashtable<String, Object> dataObject = new Hashtable<>();
        try
        {
            //delete the file
            String fileName = cGResourceID+".json";
            String metaDataFilePath =  getClientDataDir(customerID) + File.separator + "custom-groups" + File.separator + fileName;
            ApiFactory.getFileAccessAPI().deleteDirectory(metaDataFilePath);
            // create/update cg metadata details
            dataObject.put("resourceID",cGResourceID);
            dataObject.put("CG_STATUS", CG_DELETED);
            dataObject.put("customerID", customerID);
            dataObject.put("domainName", domainName);
            dataObject.put("grpType",grpType);
            createCGMetaDataDetailsDO(dataObject);
            logger.log(Level.INFO,"CG json file is deleted for CGID:"+cGResourceID);
        }

        catch (Exception ex)
        {
               logger.log(Level.SEVERE, "Exception occurred while deleting Custom groups: "+" customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
      public DataObject getCGMetaDataDO(Long customerID,String domain,int status) throws Exception
    {
        DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGMetaData"));
            Criteria cusCri = new Criteria(Column.getColumn("CGMetaData", "CUSTOMER_ID"), customerID, 0);
             // Rows are filtered by customer, status and domain together. An unknown domain yields
             // an empty result, not an error.
             cusCri = cusCri.and(new Criteria(Column.getColumn("CGMetaData","CG_STATUS"),Integer.valueOf(status),0,false));
             cusCri = cusCri.and(new Criteria(Column.getColumn("CGMetaData","DOMAIN_NETBIOS_NAME"),domain,0,false));
           
            selectQuery.setCriteria(cusCri);
            selectQuery.addSelectColumn(new Column("CGMetaData","GROUP_RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("CGMetaData","CG_VERSION"));
            selectQuery.addSelectColumn(new Column("CGMetaData","CG_FILE_PATH"));
           // CG_GROUP_TYPE is selected only for deleted groups, so readers of active-status
           // results must not expect that column.
           if(status==CG_DELETED.intValue())
           {
            selectQuery.addSelectColumn(new Column("CGMetaData","CG_GROUP_TYPE"));//Adding the CG_GROUP_TYPE, while deleting CG          
           }                      
            dataObject = SyMUtil.getPersistence().get(selectQuery);
           
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception occurred while generating Custom group metadata for customerID: "+customerID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return dataObject;
    }

    /**
     * Directory creation failures are only logged. The path is returned regardless, and the
     * following write fails instead.
     */
    public String checkAndCreateDomainDir(Long customerID,String domainName){
        String metaDataDirStr = getDomainsPathWithParentDir(customerID, domainName);
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }
     
    public String checkAndCreateDomainDir(Long customerID){
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + "custom-groups";
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating domain directory ", e);
        }
        return metaDataDirStr;
    }

    public String checkAndCreateCollnDir(Long customerID, Long CollnID) {
        String metaDataDirStr = getCollnDirFullPath(customerID, CollnID);
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating collection directory ", e);
        }
        return metaDataDirStr;
    }

    public String checkAndCreateCollnDir(Long CollnID) {
        String metaDataDirStr = getCollnDirFullPath(CollnID);
        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating collection directory ", e);
        }
        return metaDataDirStr;
    }

    public String getCollnDirFullPath(Long customerID, Long CollnID) {
        String metaDataDirStr = getClientDataDir(customerID) + File.separator + "collections" + File.separator + CollnID;
        return metaDataDirStr;
    }

    public String getCollnDirFullPath(Long CollnID) {

        // This overload uses the client data directory without a customer segment.
        String metaDataDirStr = getClientDataDir() + File.separator + "collections" + File.separator + CollnID;

        return metaDataDirStr;
    }
	 
	 public String getMobileconfigDir(Long customerID, Long CollnID) {
        return getClientDataDir(customerID) + File.separator + "mobileconfigs".toLowerCase() + File.separator + CollnID;
    }
	 
	 /**
	  * Unlike the other checkAndCreate methods, an existing folder is deleted and recreated. Any
	  * files already there for this collection are removed on every call.
	  */
	 public String checkAndCreatemobileconfigDir(Long customerID, Long CollnID) {
        String metaDataDirStr = getClientDataDir(customerID)+ File.separator + "mobileconfigs".toLowerCase() + File.separator + CollnID;

        try {
            if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            } else {
                ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr);
                ApiFactory.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
            logger.log(Level.INFO, "Created folder " + metaDataDirStr);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating mdm profile directory ", e);
        }
        return metaDataDirStr;
    }
    
	    public String getmobileconfigRelativeFilePath(Long customerID, Long col_id,String fileName) {
       // Builds a path relative to the client data directory that starts with a separator. For
       // example, customer 5, collection 7 and "a.mobileconfig" give separator + relative dir +
       // "/5/mobileconfigs/7/a.mobileconfig" on a "/" system.
       String metaDataDirStr = File.separator + DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator +  customerID   + File.separator + "mobileconfigs" + File.separator + col_id + File.separator + fileName;
        return metaDataDirStr;      
	}
   
    
    public String getDomainsPathWithParentDir(Long customerID,String domainName) {
        // The domain name is lowercased, so "CORP" and "corp" map to the same folder. A null
        // domainName throws a NullPointerException.
        String domainPath = getClientDataDir(customerID) + File.separator + "domains" + File.separator + domainName.toLowerCase();
        return domainPath;
    }

    private String getDomainsPath(Long customerID,String domainName) {
        // Relative form of getDomainsPathWithParentDir, with the same lowercasing. Keep the two in
        // step.
        String domainPath = "client-data" + File.separator + customerID + File.separator + "domains" + File.separator + domainName.toLowerCase();
        return domainPath;
    }
    
     public String getXMLFilePathForDomain(Long customerID, String domainName, String fileName)
    {
        String filePath = getDomainsPathWithParentDir(customerID,domainName) + File.separator + fileName;
        return filePath;
    }
     
     public String getXMLFilePathForColln(Long customerID, Long CollnID, String fileName)
    {
        String filePath = getCollnDirFullPath(customerID,CollnID) + File.separator + fileName;
        return filePath;
    }
     
     public String getCollnFolderPath(Long customerID, Long CollnID)
    {
        // Relative form of getCollnDirFullPath(customerID, CollnID). Keep the two in step.
        String filePath = "client-data" + File.separator + customerID + File.separator + "collections" + File.separator + CollnID;
        return filePath;
    }
    
    public void generateAgentSettingsXML(Long customerId) throws SyMException {
        try {
        	final String baseTblName = "AgentSettings";
        	SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
        	// All three joins hang off AgentSettings by SETTINGS_ID. The criteria on
        	// AgentSettingsToCustRel then limits the result to this customer's settings.
        	query.addJoin(new Join(baseTblName, "AgentSettingsToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"},1));
        	query.addJoin(new Join(baseTblName, "HelpDeskSettings", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"},1));
        	query.addJoin(new Join(baseTblName, "HelpDeskMailToCustRel", new String[]{"SETTINGS_ID"}, new String[]{"SETTINGS_ID"},1));
         	Criteria criteria = new Criteria(Column.getColumn("AgentSettingsToCustRel", "CUSTOMER_ID"), customerId, 0);
         	query.setCriteria(criteria);
        	query.addSelectColumn(Column.getColumn(null, "*"));
        	DataObject resultDO =  SyMUtil.getPersistence().get(query);
       
        	// Each call fetches resultDO fresh from the database, so the "::" prefix is added once
        	// per generated file and never stacks. A row is only prefixed when both SUBJECT and
        	// CONTENT are non-null.
        	if (resultDO != null){ 
            //Prefix the help desk mail subject and content with "::"
                Iterator iterator =resultDO.getRows("HelpDeskMailToCustRel");
                while(iterator.hasNext())
                {
                Row ticketrow=(Row)iterator.next();
                 String subject=(String)ticketrow.get("SUBJECT");
		         String content=(String)ticketrow.get("CONTENT");
		         
		        
                   if(subject != null && content != null){
		          subject="::"+subject;
                  content="::"+content;
		          ticketrow.set("SUBJECT",subject);
		          ticketrow.set("CONTENT",content);
		          // This changes the row only inside resultDO, which is what goes into the XML.
		          // Nothing here writes the prefixed values back to the database.
		          resultDO.updateRow(ticketrow);
		          }

                }
            
        	}
			criteria = new Criteria(Column.getColumn("AgentPostInstSettings", "CUSTOMER_ID"), customerId, 0);
        	DataObject agentSettingsDO = SyMUtil.getPersistence().get("AgentPostInstSettings",criteria);
			resultDO.merge(agentSettingsDO); 
       
        	// A null criteria reads every AgentCommonSettings row, so this global data goes into
        	// each customer's file.
        	DataObject agentCommonSettingsDO = SyMUtil.getPersistence().get("AgentCommonSettings", (Criteria) null);
        	resultDO.merge(agentCommonSettingsDO);
        	//Adding rebranding info
            DataObject rebrandDataObject = getRebrandDataObject(customerId);
            if (rebrandDataObject != null && !rebrandDataObject.isEmpty()) {
            	resultDO.merge(rebrandDataObject);
            }
        
           //Adding ConfigurationSettings 
            final String tableName = "ConfigurationSettings";
            Criteria custCrit = new Criteria(new Column(tableName, "CUSTOMER_ID"), customerId, 0);
            DataObject configSettingsDO = SyMUtil.getPersistence().get(tableName, custCrit);
            resultDO.merge(configSettingsDO);
            
        	// AgentMetaData is read unfiltered, the same as AgentCommonSettings.
        	DataObject agentMetaDataDO = SyMUtil.getPersistence().get("AgentMetaData", (Criteria) null);
			resultDO.merge(agentMetaDataDO);
        	
    		 String download_url = SyMUtil.getAgentMetaDataParameter("dotnet_filepath");

        	// Only the ChecksumValues row whose DOWNLOAD_URL equals the "dotnet_filepath" agent
        	// parameter is included.
        	criteria = new Criteria(Column.getColumn("ChecksumValues", "DOWNLOAD_URL"), download_url, 0);
        	DataObject checkSumDO = SyMUtil.getPersistence().get("ChecksumValues",criteria);
			resultDO.append(checkSumDO);
        	
        	// Adding SSPSettings information to the XML
        	custCrit = new Criteria(new Column("SSPSettings", "CUSTOMER_ID"), customerId, 0);
            DataObject sspSettingsDO = SyMUtil.getPersistence().get("SSPSettings", custCrit);
            resultDO.merge(sspSettingsDO);
             
            // Application server settings are added only when CustomerInfoUtil reports the setup
            // is not SAS.
            if(!CustomerInfoUtil.getInstance().isSAS()){
             query = new SelectQueryImpl(Table.getTable("ApplnServerSettings"));
             Criteria sdpCrit = new Criteria(new Column("ApplnServerSettings","IS_ENABLED"),Boolean.valueOf(true),0);
             Criteria sdpCrit1 = new Criteria(new Column("ApplnServerSettings","APPNAME"),"AssetExplorer",1);
             query.setCriteria(sdpCrit.and(sdpCrit1));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "SERVER"));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "PORT"));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "PROTOCOL"));
             query.addSelectColumn(Column.getColumn("ApplnServerSettings", "APPNAME"));
             DataObject applnServerDO = SyMUtil.getPersistence().get(query);
             resultDO.merge(applnServerDO);
            }
            logger.log(Level.FINEST, "AGENT-SETTINGS --> DataObject : "+resultDO );
            String XMLFile = getClientDataDir(customerId)+File.separator+"agent-settings.xml";
            
            generateXML(resultDO, XMLFile);
            // The file is registered only after it has been written, so the repository entry
            // points at current content. The folder is null because the file sits directly in the
            // client data directory.
            addOrUpdateMasterRepository("agent-settings", null, "agent-settings.xml", DS_GLOBAL_DATA, customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating Agent Setting XML: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    /**
     * A null argument is passed to the one-argument overload.
     */
    public void addOrUpdateMasterRepositoryForMetaData() throws SyMException {
        addOrUpdateMasterRepositoryForMetaData(null);
    }
    
    
}
