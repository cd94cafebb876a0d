package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.WebServerUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;
import org.json.simple.parser.JSONParser;

public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {
	
	/**
	 * Separate logger for gzip output events, apart from the general logger.
	 */
	private static Logger xmlCreationLogger = Logger.getLogger("xmlCreationLogger");

	/**
	 * For a parent directory D this gives D/osxfiles/webclips, with the platform separator.
	 */
	public static String getProfileWebClipsFolderPath() throws Exception {
		
		String webappsDir = getInstance().getClientDataParentDir();
		String appCatalogWebClipsImagePath = webappsDir + File.separator + "osxfiles" + File.separator + "webclips";
		return appCatalogWebClipsImagePath;
	}
	/**
	 * Returns null when the query fails, while a customer with no rebrand row gives an empty
	 * DataObject.
	 */
	private DataObject getRebrandDataObject(Long customerId)
	{
		DataObject clientobj;
		try {
		    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCRebrand"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "CUSTOMER_ID"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "BRAND_TEXT"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "IS_REBRANDED"));
		    selectQuery.addSelectColumn(new Column("DCRebrand", "MODIFIEDTIME"));
		    selectQuery.setCriteria(new Criteria(new Column("DCRebrand", "CUSTOMER_ID"),customerId,0));
		    
		     clientobj  = DataAccess.get(selectQuery);
		   
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception in getting the rebrand DataObject",ex);
			clientobj = null;
		}
		
		return clientobj;
	}
	
	
	/**
	 * Inserts a row when the key is absent, otherwise overwrites DATA_VALUE on the first matching
	 * row. Errors are printed and not rethrown.
	 */
	public void addOrUpdateAgentMetaData(String dataKey,String dataValue){
		DataObject agentMetaDO = null;
		try{
			Criteria crit = new Criteria(Column.getColumn("AgentMetaData", "DATA_KEY"), dataKey, 0);
			agentMetaDO = SyMUtil.getPersistence().get("AgentMetaData", crit);
			if(agentMetaDO.isEmpty()){
				agentMetaDO = SyMUtil.getPersistence().constructDataObject();
				Row agentMetaDataRow = new Row("AgentMetaData"); 
				agentMetaDataRow.set("DATA_KEY", dataKey);
				agentMetaDataRow.set("DATA_VALUE", dataValue);
				agentMetaDO.addRow(agentMetaDataRow);
				SyMUtil.getPersistence().add(agentMetaDO);
			}else{
				Row agentMetaDataRow = agentMetaDO.getRow("AgentMetaData"); 
				agentMetaDataRow.set("DATA_VALUE", dataValue);
				agentMetaDO.updateRow(agentMetaDataRow);
				SyMUtil.getPersistence().update(agentMetaDO);
			}
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * To Retrieve the CGIds for a group of resource IDs
	 * and other details from CG
	 * @param resourceIds Long Array of resourceIds
	 * @return a list consisting of Hashtables with CGIds and other details
	 * @throws Exception
	 */
	public ArrayList getCGIdsForResourceIds(Long[] resourceIds) throws Exception {
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
    	Connection connection = null;
		DataSet dataSet = null;
		ArrayList cgDetailsList = new ArrayList();
		try {
			Hashtable<String, Object> cgDetailsHash = null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
			query.addJoin(new Join("CustomGroup", "Resource",
                        new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
			query.addJoin(new Join("CustomGroup", "CustomGroupMemberRel",
					new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, 2));
			// The alias keeps the distinct column readable as "RESOURCE_ID" in the loop below.
			Column resource_id = new Column("CustomGroup","RESOURCE_ID").distinct();
			resource_id.setColumnAlias("RESOURCE_ID");
			query.addSelectColumn(resource_id);
			query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("CustomGroup", "GROUP_TYPE"));
			query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceIds,8));
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(query,connection);
			while(dataSet.next()){
				// One Hashtable per group row, keyed CGID, GRP_TYPE, CUSTOMER_ID and DOMAIN_NAME.
				// Hashtable rejects null values, so a null column value ends the loop through the
				// catch and only earlier rows are returned.
				cgDetailsHash = new Hashtable<String, Object>();
				cgDetailsHash.put("CGID", dataSet.getValue("RESOURCE_ID"));
				cgDetailsHash.put("GRP_TYPE", dataSet.getValue("GROUP_TYPE"));
				cgDetailsHash.put("CUSTOMER_ID", dataSet.getValue("CUSTOMER_ID"));
				cgDetailsHash.put("DOMAIN_NAME", dataSet.getValue("DOMAIN_NETBIOS_NAME"));
				cgDetailsList.add(cgDetailsHash);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception in getting CG Ids for resource Ids",ex);
		}finally{
			try{
				  if(connection != null){
					  connection.close();
				  }
				  if(dataSet != null){
					  dataSet.close();
				  }
			}catch(Exception ex){
				logger.log(Level.WARNING, "Exception while Closing Connection : ",ex);
			}
		  }
		return cgDetailsList;
	}

    /**
     * Pulls the CGID from each entry made by getCGIdsForResourceIds, keeping list order.
     */
    public List getCGIdListFromDetailsList(List cgDetailsList) throws Exception
    {
        List cgIdList = new ArrayList();

        try {
            for (Object cgDetails : cgDetailsList) {
                Hashtable<String, Object> cgDetailsHash = (Hashtable) cgDetails;
                cgIdList.add(cgDetailsHash.get("CGID"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting cg id list from cg details list",ex);
        }

        return cgIdList;
    }

	/**
	 * To delete the CG metadata for a customer directory
	 * @param customerId
	 * @throws Exception
	 */
	public void deleteCGForCustomer(Long customerId) throws Exception{
		try{
			String metaDataDirStr = getClientDataDir(customerId) + File.separator; 
			ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr+"criteria-group");
			
			
			//Remove the cg file of domain
			String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");	
			// The custom-groups folder is removed in both flows; only the per-domain file names
			// differ by flow.
			ApiFactory.getFileAccessAPI().deleteDirectory(metaDataDirStr + "custom-groups");
			// Only an explicit value other than "true" selects the old flow; a missing parameter
			// is treated as the new flow, so cg-meta-data.xml and deleted-cg.xml are removed.
			if(isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")){
				deleteCGFileForCustomer(customerId, false);
			}else{
				deleteCGFileForCustomer(customerId, true);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception in deleting CG files for Customer..."+ex);
		}
	}
	
	public void deleteCGFileForCustomer(Long customerId,boolean isNewCG) throws Exception{
		try{
			String filePath = getClientDataDir(customerId) + File.separator + "domains" + File.separator ;
			  File folder = new File(filePath);
			  if(folder.exists()){
				  File[] listOfFiles = folder.listFiles();
				  // Each entry under domains is taken as one domain folder holding its own CG
				  // files.
				  for (File files : listOfFiles) {
					  String tempPath=filePath+files.getName()+ File.separator;
					  if(isNewCG){
						  ApiFactory.getFileAccessAPI().deleteDirectory(tempPath + "cg-meta-data.xml");
						  ApiFactory.getFileAccessAPI().deleteDirectory(tempPath + "deleted-cg.xml");
					  }else{
						  ApiFactory.getFileAccessAPI().deleteDirectory(tempPath + "custom-groups.xml");
					  }
				  }
			  }			
		 }catch(Exception ex){
			 logger.log(Level.SEVERE, "Exception while deleting cg metadata for domain..."+ex);
	     }
	}
	/**
	 * Used to delete Client data parameters
	 * @param metaDataKey
	 * @throws Exception
	 */
	public void deleteClientMetaData(String metaDataKey) throws Exception{
		try {
			Criteria crt = new Criteria(Column.getColumn("ClientMetaData", "META_DATA_KEY"), metaDataKey, 0);
			DataObject dataObject = SyMUtil.getPersistence().get("ClientMetaData", crt);
			if(dataObject != null && !dataObject.isEmpty()){
				SyMUtil.getPersistence().delete(crt);
			}
			logger.log(Level.INFO,"Deleted entry in ClientMetaData for metadatakey:"+metaDataKey);
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while deleting client data params..."+ex);
		}
	}
	
	public void generateCompressedFileIfNeeded(String fileName){
		
		boolean needcompressedXML = Boolean.FALSE;
		try{
			String agentGzipCompression = System.getProperty("agent.gzip.compression");
			// The setting is read from the web server settings once and cached as a JVM system
			// property, so later calls skip the file read; a change to the settings file is not
			// seen while this property stays set.
			if(agentGzipCompression == null ) {
				Properties props = WebServerUtil.getWebServerSettings();
				// If the settings cannot be loaded, compression stays off and nothing is cached,
				// so the next call tries again.
				if(props != null) {
					String agentGzipComp = props.getProperty("agent.gzip.compression");
					// Boolean.valueOf gives false for a missing or unrecognised value, so
					// compression is on only for "true" in any case.
					needcompressedXML = Boolean.valueOf(agentGzipComp);
					System.setProperty("agent.gzip.compression", String.valueOf(needcompressedXML));
					logger.log(Level.INFO, "Load Web Server Settings to System.");
				}
			} else {
				needcompressedXML = Boolean.valueOf(agentGzipCompression);
			}
			
			logger.log(Level.WARNING, "Current agent Gzip Compression Property : {0}", needcompressedXML);
			if(needcompressedXML)
				generateCompressedFile(fileName);
			else {
				// With compression off, a leftover .gz would still hold older content than the
				// file it was made from, so it is removed.
				String gzfileName = null;
				
				gzfileName = fileName + ".gz";
				
				File currentGzipFile = new File(gzfileName);
				if(currentGzipFile.exists() && currentGzipFile.isFile()) {
					currentGzipFile.delete();
					logger.log(Level.INFO, "Since compressed (.gz) version of given file already exists, we are deleting it.");
				}
				
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while checking for file Compression {0} ",e);	
		}
	}
	
	public void generateCompressedFile(String fileName){
		
		// Keeps the source file; use the two-argument form to delete it after compression.
		generateCompressedFile(fileName, false);
		
	}
	
	public void generateCompressedFile(String fileName, boolean deleteFile){
    	 FileInputStream in =null;
    	  try{
    		    byte[] buffer = new byte[1024];
    	 
    		    String SOURCE_FILE = fileName;
    	        String OUTPUT_GZIP_FILE = SOURCE_FILE + ".gz";
    	        File source = new File (fileName);
    	        if(source.isDirectory()){
    	        	logger.log(Level.WARNING, "Compression can't be done, since given filepath is detected as Directory.");
    	        	
    	        }
    	        // Any earlier .gz is removed first so the output never mixes old and new bytes.
    	        File outputGzipFile = new File(OUTPUT_GZIP_FILE);
    	        if(outputGzipFile.exists()){
    	        	outputGzipFile.delete();
    	        }
    	        outputGzipFile.createNewFile();

    	        in = new FileInputStream(SOURCE_FILE);
    	        
    	        GZIPOutputStream gzos = 
    	            new GZIPOutputStream(new FileOutputStream(OUTPUT_GZIP_FILE));
    	 
    	        int len;
    	        
    	        while ((len = in.read(buffer)) > 0) {
    	        	gzos.write(buffer, 0, len);
    	        }

    	        in.close();

    	    	// finish writes the gzip trailer; the .gz cannot be read completely without it.
    	    	gzos.finish();
    	    	gzos.close();

                xmlCreationLogger.log(Level.WARNING, "[XMLGZ] : {0} " , OUTPUT_GZIP_FILE);
                
                // The source is deleted only after the .gz has been fully written and closed, so a
                // failed compression never loses the original.
                if(deleteFile){
                	File delFile = new File(SOURCE_FILE);
                	if(delFile.exists()){
                		boolean deleteStatus = delFile.delete();
                		if(deleteStatus){
                			xmlCreationLogger.log(Level.INFO,"Successfully deleted the file:"+fileName+"after gzip conversion");
                		}else{
                			xmlCreationLogger.log(Level.INFO,"CouldN't delete the file:"+fileName);
                		}
                	}
                }

    	   }catch(Exception e){
    		   logger.log(Level.SEVERE, "Exception occurred while Compressing {0} : {1}",new Object[]{fileName, e});
    		   // A partly written .gz is removed so no truncated archive is left beside the
    		   // source.
    		   File outputGzipFile = new File(fileName+ ".gz");
   	        	if(outputGzipFile.exists()){
   	        		outputGzipFile.delete();
   	        	}
    	   }finally{
    		   if(in!=null){
        		   try{
        		   in.close();
        		   }catch(Exception ex){
         		   logger.log(Level.SEVERE,"Caught exception while closing the FileInputStream "+ex);
         	   }
        	   }
    	   }
    }

    private DataObject getQfixAgentVersionsForMM(Long customerID){
    	DataObject dataObj = new WritableDataObject();
    	try{
    		 // Each platform row is added only when its version file gives a non-empty value, so
    		 // the result may hold zero to four rows.
    		 String winAgentQfixVersion = getQFixAgentVersion(1,Boolean.FALSE);
             if(winAgentQfixVersion!=null && !winAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "windows_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", winAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String macAgentQfixVersion = getQFixAgentVersion(2,Boolean.FALSE);
             if(macAgentQfixVersion!=null && !macAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "mac_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", macAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String linuxAgentQfixVersion = getQFixAgentVersion(3,Boolean.FALSE);
             if(linuxAgentQfixVersion!=null && !linuxAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "linux_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", linuxAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String dsQfixVersion = getQFixAgentVersion(1,Boolean.TRUE);
             if(dsQfixVersion!=null && !dsQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MasterMetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
 	     		 agentQfixRow.set("MMD_PARAM_NAME", "master_agent_version");
 	     		 agentQfixRow.set("MMD_PARAM_VALUE", dsQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, "Caught exception while getting agent minor version "+ex);
    	}
    	// Never null: on failure the rows collected so far, possibly none, are returned.
    	return dataObj;
    }
    
    /**
     * Same as getQfixAgentVersionsForMM but for MetaDataParams rows scoped to a domain, and
     * without the master agent row.
     */
    private DataObject getQfixAgentVersions(Long customerID,String nameSpace){
    	DataObject dataObj = new WritableDataObject();
    	try{
    		 String winAgentQfixVersion = getQFixAgentVersion(1,Boolean.FALSE);
             if(winAgentQfixVersion!=null && !winAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
	     		 agentQfixRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
 	     		 agentQfixRow.set("MD_PARAM_NAME", "windows_agent_version");
 	     		 agentQfixRow.set("MD_PARAM_VALUE", winAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String macAgentQfixVersion = getQFixAgentVersion(2,Boolean.FALSE);
             if(macAgentQfixVersion!=null && !macAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
	     		 agentQfixRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
 	     		 agentQfixRow.set("MD_PARAM_NAME", "mac_agent_version");
 	     		 agentQfixRow.set("MD_PARAM_VALUE", macAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
             String linuxAgentQfixVersion = getQFixAgentVersion(3,Boolean.FALSE);
             if(linuxAgentQfixVersion!=null && !linuxAgentQfixVersion.equalsIgnoreCase("")){
            	 Row agentQfixRow = new Row("MetaDataParams");
	     		 agentQfixRow.set("CUSTOMER_ID", customerID);
	     		 agentQfixRow.set("DOMAIN_NETBIOS_NAME", nameSpace);
 	     		 agentQfixRow.set("MD_PARAM_NAME", "linux_agent_version");
 	     		 agentQfixRow.set("MD_PARAM_VALUE", linuxAgentQfixVersion);
 	     		dataObj.addRow(agentQfixRow);
             }
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, "Caught exception while getting agent minor version "+ex);
    	}
    	return dataObj;
    }
    
    // platForm: 1 = windows, 2 = mac, 3 = linux
    private String getQFixAgentVersion(int platForm,Boolean isMasterAgent){
    	String qFixAgentVersion = null;
    	try{
    		String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
    		String qFixAgentDir = serverHome+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"agent"+File.separator+"QuickFix";
    		String qFixAgentInfoFile = qFixAgentDir+File.separator+"windows_agent_info.json";
    		// The master flag overrides the platform; any platform other than 2 or 3 reads the
    		// windows file.
    		if(isMasterAgent == Boolean.TRUE){
    			qFixAgentInfoFile = qFixAgentDir+File.separator+"master_agent_info.json";
    		}else{
        		if(platForm == 2 ){
        			qFixAgentInfoFile = qFixAgentDir+File.separator+"mac_agent_info.json";
        		}else if( platForm == 3 ){
        			qFixAgentInfoFile = qFixAgentDir+File.separator+"linux_agent_info.json";
        		}
    		}
    		
    		try {
    			File jsonFile = new File(qFixAgentInfoFile);
	            if(jsonFile.exists()){
	            	org.json.simple.JSONObject jsonObjectFromFile=null;
		            JSONParser jsonParserObj = new JSONParser();
		            byte[] jsonFileAsByte = null;
		            jsonFileAsByte = ApiFactory.getFileAccessAPI().readFileContentAsArray(qFixAgentInfoFile);
		            String filecontent=null;
		            if (jsonFileAsByte != null) 
		            {
		            	filecontent = new String(jsonFileAsByte);
		            }
		            // The version is read from agent_action_info.agent_minor_version; a missing
		            // file or unreadable JSON yields null.
		            if (filecontent != null) 
		            {
		            	jsonObjectFromFile = (org.json.simple.JSONObject) jsonParserObj.parse(filecontent);
		                org.json.simple.JSONObject actionInfoObj=(org.json.simple.JSONObject)jsonObjectFromFile.get("agent_action_info");
		                qFixAgentVersion = (String)actionInfoObj.get("agent_minor_version");
		            }
	            }else{
	            	logger.log(Level.FINE, "File not exist : "+qFixAgentInfoFile);
	            }
	        } catch (Exception ex) {
	        	logger.log(Level.WARNING, "Caught Exception while loading json file : ",ex);
	        }
    	}catch(Exception ex){
    		logger.log(Level.WARNING, "Exception while getting qFix agent version ",ex);
    	}
    	return qFixAgentVersion;
    }
}
