package com.adventnet.sym.server.deploy;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.WebServerUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Distribution server additions to the framework DCMetaDataUtil. It keeps the master agent version
 * row and the DS component row in step with the Apache zips under the client data "agent"
 * directory, and builds inventory WMI metadata.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {
    /**
     * Writes the bundled master agent version, file server version and license flag into the
     * MasterAgentVersionInfo row. On first insert it moves apache-temp.zip over apache.zip; later
     * it does so only when the stored file server version is older.
     */
    public void updateMasterAgentVersionInfo() 
    {
                
    	
       String masteragentVersion = SyMUtil.getProductProperty("distributionserversion");
       String fileServerVersion  = SyMUtil.getProductProperty("dsfileserversion");
       String licenseType = DCLicenseHandler.getInstance().getLicenseType();
       logger.log(Level.INFO, "updateMasterAgentVersionInfo: LicenseType -- "+licenseType);
       String productType = DCLicenseHandler.getInstance().getProductType();
       logger.log(Level.INFO, "updateMasterAgentVersionInfo: ProductType -- "+productType);
       // "T" is valid for any product type. "R" is valid only for the listed product types, where
       // "Patch" is matched case-sensitively. licenseType must not be null, since these checks run
       // outside the try block.
       boolean ds_license_valid=true;
       if(licenseType.equalsIgnoreCase("T")){
    	   ds_license_valid = true;
       }else if((productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equals("Patch") || productType.equalsIgnoreCase("Tools_Professional")) && licenseType.equalsIgnoreCase("R")){
    	   ds_license_valid = true;    	   
       }else{
	   ds_license_valid = false;    	   
       }
       // Without a master agent version nothing is stored, and updateOrAddDSComponents is not
       // called either.
       if(masteragentVersion != null)
        {
            try 
            {

                // This runs before the zip swap. When XP support is off it deletes apache-temp.zip
                // and apache.zip. The swap below then finds no temp file and records no checksum.
                canSupportXpDs();
                DataObject maversionDO = SyMUtil.getPersistence().get("MasterAgentVersionInfo", (Criteria)null);

                boolean regenMSVessionReq = false;
                // The table is kept to a single row: one is added only when none exists, otherwise
                // the existing row is updated.
                if(maversionDO.isEmpty() || maversionDO.size("MasterAgentVersionInfo")<=0)
                {
                	logger.log(Level.INFO, "maversionDO empty");
                    Row maversionRow = new Row("MasterAgentVersionInfo");
                    maversionRow.set("VERSION", masteragentVersion);
                    
                    if(fileServerVersion !=null) {
                    	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache.zip";
                        String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache-temp.zip";
                        File existingApacheFile = new File(dsApacheURL);
                        File tempApacheFile = new File(dsApacheTempURL);
                        
                    	// Starts true so the rename still runs when there is no old apache.zip. If
                    	// the delete fails, the rename is skipped and the old file stays, since
                    	// File.renameTo need not replace an existing target.
                    	boolean deleteFlag = true;
                        if(existingApacheFile.exists()) {
                        	deleteFlag = existingApacheFile.delete();
                        	if(!deleteFlag){
                        		logger.log(Level.SEVERE, "Unable to delete the old Apache file...");
                        	}
                        }
                        else {
                        	logger.log(Level.INFO, "Old Apache.zip not available");
                        }
                        
                        if(deleteFlag) {
                        	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                        	if(renameFlag) {
                        		logger.log(Level.INFO, "Apache zip renamed successfully");
                        		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                            	String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                            	// "--" from the checksum table means no usable checksum. Version
                            	// and checksum are then both left unset, so the row never pairs a
                            	// new version with an old checksum.
                            	if(!checksumValue.equalsIgnoreCase("--")){
                                    maversionRow.set("FILESERVER_CHECKSUM",checksumValue);
                                    maversionRow.set("FILESERVER_VERSION", fileServerVersion);
                                }else{
                                	logger.log(Level.SEVERE, "updateMasterAgentVersionInfo: DS apache checksum is invalid...");
                                }
                        	}
                        	else {
                        		logger.log(Level.INFO, "Unable to rename the Apache zip..");
                        	}

                            // wsProps stays null if reading the settings throws, and that null is
                            // still passed to updateDsWebSettings.
                            Properties wsProps = null;
                            try {
                                wsProps = WebServerUtil.getWebServerSettings();

                            } catch (Exception ex) {
                                logger.log(Level.SEVERE, "Exception in getting webserver settings", ex);
                            }
                            updateDsWebSettingsMetaData();
                            WebServerUtil.updateDsWebSettings(wsProps);
                            logger.log(Level.INFO, "Called update ds web settings on dsfileserverversion changa");
                        }
                    }
                    
                    // VALID_LICENSE is rewritten on every run, so a license change shows up at the
                    // next call.
                    if(ds_license_valid){
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: License valid");
                    	maversionRow.set("VALID_LICENSE",true);
                    }else{
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: Not valid license");
                    	maversionRow.set("VALID_LICENSE",false);
                    }
                    maversionDO.addRow(maversionRow);
                } else {
                    //Version already exists in DB, so updating the same
                    Row maversionRow = maversionDO.getRow("MasterAgentVersionInfo");
                    maversionRow.set("VERSION", masteragentVersion);

                    String fileServerVersionInDB = (String) maversionRow.get("FILESERVER_VERSION");
                    // Only "lesser" (stored older than bundled) triggers the swap. A null stored
                    // version makes the comparison return null. So a row first saved without
                    // FILESERVER_VERSION never gets a swap here.
                    String compareResult = compareDSFileServerVersion(fileServerVersionInDB, fileServerVersion);
                    if((compareResult != null) && (compareResult.equalsIgnoreCase("lesser"))){
                    	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache.zip";
                        String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache-temp.zip";
                        File existingApacheFile = new File(dsApacheURL);
                        File tempApacheFile = new File(dsApacheTempURL);
                        
                        // The old apache.zip is only touched when a replacement file is present.
                        if(tempApacheFile.exists()) {
                        	boolean deleteFlag = true;
                            if(existingApacheFile.exists()) {
                            	deleteFlag = existingApacheFile.delete();
                            	if(!deleteFlag){
                            		logger.log(Level.SEVERE, "Unable to delete the old Apache file...");
                            	}
                            }
                            else {
                            	logger.log(Level.INFO, "Old Apache.zip not available");
                            }
                            
                            if(deleteFlag) {
                            	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                            	if(renameFlag) {
                            		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                                    String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                                    if(!checksumValue.equalsIgnoreCase("--")){
                                        maversionRow.set("FILESERVER_CHECKSUM",checksumValue);
                                        maversionRow.set("FILESERVER_VERSION", fileServerVersion);
                                    }else{
                                    	logger.log(Level.SEVERE, "DS apache checksum is invalid...");
                                    }
                            	}
                            	else {
                            		logger.log(Level.SEVERE, "Unable to rename the Apache file...");
                            	}
                            }
                        }
                        else {
                        	logger.log(Level.SEVERE, "Apache-temp.zip file not available...");
                        }
                        
                        // The web settings are refreshed whenever the stored version is older,
                        // even if the swap above failed.
                        Properties wsProps = null;
                        try {
                            wsProps = WebServerUtil.getWebServerSettings();
                            
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, "Exception in getting webserver settings", ex);
                        }                       
                        
                        WebServerUtil.updateDsWebSettings(wsProps);
                        updateDsWebSettingsMetaData();
                        logger.log(Level.INFO, "Called update ds web settings on dsfileserverversion change");                        
                    }                                                            
                    
                    if(ds_license_valid){
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: License valid");
                    	maversionRow.set("VALID_LICENSE",true);
                    }else{
                    	logger.log(Level.INFO, "updateMasterAgentVersionInfo: Not valid license");
                    	maversionRow.set("VALID_LICENSE",false);
                    }
                    maversionDO.updateRow(maversionRow);
                }
                // Nothing is saved until this call. Any exception in this block is logged without
                // its cause and the row change is lost, but updateOrAddDSComponents still runs.
                SyMUtil.getPersistence().update(maversionDO);
                logger.log(Level.INFO, "maversionDO added.");
            } 
            catch (Exception ex) 
            {
                logger.log(Level.WARNING, "Exception occurred while storing master agent version to DB.");
            }
            
            updateOrAddDSComponents();
            
        }
        else
        {
            logger.log(Level.INFO, "Master agent version not found !");
        }
    }
    
    /**
     * Deletes apache-temp.zip and apache.zip unless some DCServerBuildHistory row matches the
     * build-number criteria. A DataAccessException leaves supportXp false, so a failed read also
     * deletes both files.
     */
    public void canSupportXpDs() {

    	boolean supportXp = false;
    	try {
    		Criteria buildCriteria = new Criteria(Column.getColumn("DCServerBuildHistory", "BUILD_NUMBER"), 100229, 7);
    		DataObject apacheversionDO = SyMUtil.getPersistence().get("DCServerBuildHistory", buildCriteria);
    		logger.log(Level.INFO, "apacheversionDO Size : "+apacheversionDO.size("DCServerBuildHistory"));
    		
    		if(apacheversionDO.size("DCServerBuildHistory")>0){
    			//This ds can connect to XP ds.
    			supportXp = true;
    		}
    		
    	}
    	catch (DataAccessException e) {
    		logger.log(Level.WARNING, "Exception occurred in canSupportXpDs()"+e);
		}
    	
    	logger.log(Level.INFO, "supportXp : "+supportXp);
    	if(!supportXp){
    		
    		String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache-temp.zip";
            File tempApacheFile = new File(dsApacheTempURL);
            //delete apache-temp.zip if exist
            if(tempApacheFile.exists()) {
            	logger.log(Level.INFO, "tempApacheFile exist");
            	boolean deleteFlag = tempApacheFile.delete();
            	logger.log(Level.INFO, "tempApacheFile deleteFlag : "+deleteFlag);
            }
            
            String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache.zip";
            File dsApacheFile = new File(dsApacheURL);
            //delete apache.zip if exist
            if(dsApacheFile.exists()) {
            	logger.log(Level.INFO, "dsApacheFile exist");
            	boolean deleteFlag = dsApacheFile.delete();
            	logger.log(Level.INFO, "dsApacheFile deleteFlag : "+deleteFlag);
            }
            
    	}
    }
    
    /**
     * Keeps the "dsapacheversion" row of DSComponentDetails in step with apache2.zip, the same way
     * the master agent row tracks apache.zip. Returns true only when the row was saved. A
     * DataAccessException is logged and gives false; other exceptions reach the caller.
     */
    public boolean updateOrAddDSComponents() {
    	boolean updated = false;
    	try {
    		String componentName="";
    		String componentVersion="";
    		
    		
    		/**
    		 * Updating or Adding apacheversion for DS.
    		 */
    		componentName="dsapacheversion";
    		componentVersion  = SyMUtil.getProductProperty("dsapacheversion");
    		Criteria componentsCriteria = new Criteria(Column.getColumn("DSComponentDetails", "COMPONENT_NAME"), componentName,0);
    		DataObject apacheversionDO = SyMUtil.getPersistence().get("DSComponentDetails", componentsCriteria);
    		if(apacheversionDO.isEmpty() || apacheversionDO.size("DSComponentDetails")<=0)
            {
            	logger.log(Level.INFO, "DSComponentDetails empty");
                Row componentDetailsRow = new Row("DSComponentDetails");
                componentDetailsRow.set("COMPONENT_NAME", componentName);
                if(componentVersion!=null) {
                	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2.zip";
                    String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2-temp.zip";
                    File existingApacheFile = new File(dsApacheURL);
                    File tempApacheFile = new File(dsApacheTempURL);
                    
                	boolean deleteFlag = true;
                    if(existingApacheFile.exists()) {
                    	deleteFlag = existingApacheFile.delete();
                    	if(!deleteFlag){
                    		logger.log(Level.SEVERE, "Unable to delete the old Apache2 file...");
                    	}
                    }
                    else {
                    	logger.log(Level.INFO, "Old Apache2.zip not available");
                    }
                    
                    if(deleteFlag) {
                    	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                    	if(renameFlag) {
                    		logger.log(Level.INFO, "Apache2 zip renamed successfully");
                    		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                        	String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                        	if(!checksumValue.equalsIgnoreCase("--")){
                                componentDetailsRow.set("COMPONENT_CHECKSUM",checksumValue);
                                componentDetailsRow.set("COMPONENT_VERSION", componentVersion);
                            }else{
                            	logger.log(Level.SEVERE, "updateOrAddDSComponents: DS apache2 checksum is invalid...");
                            }
                    	}
                    	else {
                    		logger.log(Level.INFO, "Unable to rename the Apache2 zip..");
                    	}
                    }
                }

                
                apacheversionDO.addRow(componentDetailsRow);
                
                
            } else {
                //Version already exists in DB, so updating the same
                Row componentDetailsRow = apacheversionDO.getRow("DSComponentDetails");
                
                String componentVersionInDB = (String) componentDetailsRow.get("COMPONENT_VERSION");
                // Unlike the master agent row, any version difference triggers the swap, older or
                // newer, ignoring case. A null on either side skips it. So a row first saved
                // without COMPONENT_VERSION is never swapped here.
                if((componentVersion != null) && (componentVersionInDB != null) && !(componentVersion.equalsIgnoreCase(componentVersionInDB))){
                	String dsApacheURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2.zip";
                    String dsApacheTempURL = getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + "apache2-temp.zip";
                    File existingApacheFile = new File(dsApacheURL);
                    File tempApacheFile = new File(dsApacheTempURL);
                    
                    if(tempApacheFile.exists()) {
                    	boolean deleteFlag = true;
                        if(existingApacheFile.exists()) {
                        	deleteFlag = existingApacheFile.delete();
                        	if(!deleteFlag){
                        		logger.log(Level.SEVERE, "Unable to delete the old Apache2.zip file...");
                        	}
                        }
                        else {
                        	logger.log(Level.INFO, "Old Apache2.zip not available");
                        }
                        
                        if(deleteFlag) {
                        	boolean renameFlag = tempApacheFile.renameTo(existingApacheFile);
                        	if(renameFlag) {
                        		BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(dsApacheURL);
                                String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsApacheURL);
                                if(!checksumValue.equalsIgnoreCase("--")){
                                	componentDetailsRow.set("COMPONENT_VERSION", componentVersion);
                                	componentDetailsRow.set("COMPONENT_CHECKSUM",checksumValue);
                                }else{
                                	logger.log(Level.SEVERE, "DS apache checksum is invalid...");
                                }
                        	}
                        	else {
                        		logger.log(Level.SEVERE, "Unable to rename the Apache2 file...");
                        	}
                        }
                    }
                    else {
                    	logger.log(Level.SEVERE, "Apache2-temp.zip file not available...");
                    }
                }
                

                
                
                apacheversionDO.updateRow(componentDetailsRow);
                
            }
    		SyMUtil.getPersistence().update(apacheversionDO);
    		updated = true;
    		logger.log(Level.INFO, "apacheversionDO added.");
    	}
    	catch (DataAccessException e) {
    		
            logger.log(Level.INFO, "apacheversionDO added.");
        }
    	return updated;
    }
    
    /**
     * Compares the stored version (first argument) with the bundled one, seen from the stored
     * side. Returns "greater", "lesser" or "equal". Returns null when either string is null or a
     * segment is not a number. Example: "2.4.41,1.1.1c" against "2.4.46,1.1.1g" gives "lesser" at
     * the third Apache segment, since 41 < 46.
     */
    private String compareDSFileServerVersion(String versionFromSetup, String versionFromPPM) {
    	// A stored version of "--" is always treated as older.
    	if (null != versionFromSetup && "--".equals(versionFromSetup)) {
    		return "lesser";
    	}
    	String result = null;
    	try {
    		/*
    		 * The version string holds the Apache version and the OpenSSL version separated by a comma.
    		 */

    		String[] splittedVersionFromSetup = versionFromSetup.split(",");

    		String[] splittedVersionFromPPM = versionFromPPM.split(",");
    		
    		// Underscores count as dots, so "2_4_46" and "2.4.46" split to the same segments.
    		String[] splittedApacheVersionFromSetup = splittedVersionFromSetup[0].replaceAll("_",".").split("\\.");
    		String[] splittedApacheVersionFromPPM = splittedVersionFromPPM[0].replaceAll("_",".").split("\\.");
    		// The shorter side is padded with "0", so "2.4" compares equal to "2.4.0".
    		int maxLength = splittedApacheVersionFromSetup.length;
    		/*
    		 * Pad the shorter array with zeros so both have the same length.
    		 */
    		if(splittedApacheVersionFromSetup.length < splittedApacheVersionFromPPM.length){
    			maxLength = splittedApacheVersionFromPPM.length;
    			splittedApacheVersionFromSetup = updateArrayLength(splittedApacheVersionFromSetup, maxLength);
    		}else if (splittedApacheVersionFromSetup.length > splittedApacheVersionFromPPM.length){
    			splittedApacheVersionFromPPM = updateArrayLength(splittedApacheVersionFromPPM, maxLength);
    		}
    		
    		int apacheVersionFromSetup = 0, apacheVersionFromPPM = 0;

    		for (int index = 0; index < maxLength; index++) {
    			apacheVersionFromSetup = Integer.parseInt(splittedApacheVersionFromSetup[index]);
    			apacheVersionFromPPM = Integer.parseInt(splittedApacheVersionFromPPM[index]);
    			if (apacheVersionFromSetup > apacheVersionFromPPM) {
    				result = "greater";
    				return result;
    			} else if (apacheVersionFromSetup < apacheVersionFromPPM) {
    				result = "lesser";
    				return result;
    			}
    		}
    		if(splittedVersionFromSetup.length>1){
    			if(splittedVersionFromPPM.length>1){
    				// Only the letter suffix is kept here, so "1.1.1g" gives 'g'. An OpenSSL part
    				// with no letter leaves an empty string, charAt(0) throws, and the method
    				// returns null.
    				char opensslVersionCharSetup = splittedVersionFromSetup[1].replaceAll("[\\d.]", "").charAt(0); 
    				char bundledOpensslVersionCharmPPM = splittedVersionFromPPM[1].replaceAll("[\\d.]", "").charAt(0);
    				String[] splittedOpensslVersionFromSetup = splittedVersionFromSetup[1].replaceAll("[^\\d.]","").split("\\.");
    				String[] splittedOpensslVersionFromPPM = splittedVersionFromPPM[1].replaceAll("[^\\d.]","").split("\\.");
    				int maxArrayLength = splittedOpensslVersionFromSetup.length;
    				/*
    	    		 * Pad the shorter array with zeros so both have the same length.
    	    		 */
    	    		if(splittedOpensslVersionFromSetup.length < splittedOpensslVersionFromPPM.length){
    	    			maxArrayLength = splittedOpensslVersionFromPPM.length;
    	    			splittedOpensslVersionFromSetup = updateArrayLength(splittedOpensslVersionFromSetup, maxArrayLength);
    	    		}else if (splittedOpensslVersionFromSetup.length > splittedOpensslVersionFromPPM.length){
    	    			splittedOpensslVersionFromPPM = updateArrayLength(splittedOpensslVersionFromPPM, maxArrayLength);
    	    		}
    	    		
    				int opensslVersionFromSetup = 0, opensslVersionFromPPM = 0;
    				
    				for (int index = 0; index < maxArrayLength; index++) {
    					opensslVersionFromSetup = Integer.parseInt(splittedOpensslVersionFromSetup[index]);
    					opensslVersionFromPPM = Integer.parseInt(splittedOpensslVersionFromPPM[index]);
    					if (opensslVersionFromSetup > opensslVersionFromPPM) {
    						return "greater";
    					} else if (opensslVersionFromSetup < opensslVersionFromPPM) {
    						return "lesser";
    					}
    				}
    				
    				// The numeric OpenSSL parts are equal, so the letters decide. For example
    				// "1.1.1g" against "1.1.1h" gives "lesser".
    				return compareCharacter(opensslVersionCharSetup, bundledOpensslVersionCharmPPM);
    			}else{
    				// Only the stored string carries an OpenSSL part, so it is treated as newer.
    				result = "greater";
    				return result;
    			}
    		}else{
    			// The stored string has no OpenSSL part, so it counts as older even when the
    			// Apache parts are equal. For example "2.4.46" against "2.4.46" gives "lesser".
    			result = "lesser";
    			return result;
    		}
    	} catch (Exception ex) {
    		logger.log(Level.WARNING, "Exception occurred while comparing DS file Server version. Exception : ", ex);
    	}
		return result;

    }
    /**
     * Copies the array into a new one of the given length and fills the rest with "0". Callers
     * only pass a length at least the array's own, e.g. ["2","4"] with 3 gives ["2","4","0"].
     */
    private String[] updateArrayLength(String[] versionArray, int length){
    	String[] result = new String[length];
    	try {
    		int existLength = versionArray.length;
    		for(int index=0; index < existLength; index++){
				result[index] = versionArray[index];
			}
			for (int index = existLength; index < length; index++) {
				result[index] = "0";
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured while splitting Apache version for comparing. Exception : "
					, ex);
		}
		return result;
    }
    /**
     * Compares by char code, so an upper-case letter ranks below any lower-case one: 'G' against
     * 'g' gives "lesser".
     */
    private String compareCharacter(char firstChar, char secondChar) {
        Character firstCharacter = new Character(firstChar);
        Character secondCharacter = new Character(secondChar);
        if(firstCharacter.compareTo(secondCharacter)>0)
        {
        	return "greater";
        }
        else if(firstCharacter.compareTo(secondCharacter)<0)
        {
        	return "lesser";
        }
        else
        {
        	return "equal";
        }
    }
    
    /**
     * Puts a backslash before every single quote, so it's becomes it\'s. A null input is caught
     * and gives "".
     */
    private String removeSingeCote(String string)
	  {
	    String replacedString = "";
	    try
	    {
	      replacedString = string.replaceAll("\\'", "\\\\\\'");
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return replacedString;
	  }
    
    /**
     * Rewrites wmi-classes.xml for the customer. Then it updates the InvScanData metadata of each
     * managed domain of that customer, then the master repository entry and the master metadata.
     * With no managed domains only the last two steps run. Exceptions reach the caller.
     */
    public void generateInvWmiClassesXML(Long customerID) throws Exception {
        generateWMIClassesXML(customerID);
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
        List domainNames = SoMADUtil.getInstance().getManagedDomainNames(criteria);
        for (Object domainName : domainNames) {
            addOrUpdateMetaData("InvScanData", customerID.longValue(), (String) domainName);
            generateMetaData(customerID, (String) domainName, false);
        }
        addOrUpdateMasterRepository("InvScanData", DCMetaDataConstants.INV_WMI_CLASSES_PATH, "wmi-classes.xml", 292, customerID);
        generateMasterMetaData(customerID);
    }
    
    //Conversion of wmi properties to XML format and writing to file
    public void generateWMIClassesXML(Long customerID) throws Exception { 
        logger.log(Level.INFO,"going to regenerate wmi-classes");
        DataObject resultDO = InvScanSettingsUtil.getWMIClassDO(customerID);
        String metaDataFilePath = InvScanSettingsUtil.getXMLFilePath(customerID);
        generateXML(resultDO, metaDataFilePath);
     }
    
    /**
     * Makes sure the wmi-classes directory under the client data parent directory exists and
     * returns the file path inside it. A failure to create the directory is only logged, and the
     * path is still returned.
     */
    private String CreateXMLFile(String metaDataFileName){
	 	String fileName = getClientDataParentDir()+File.separator+DCMetaDataConstants.INV_WMI_CLASSES_PATH;
       	try{
       		if (!ApiFactory.getFileAccessAPI().isFileExists(fileName))
            {
       			ApiFactory.getFileAccessAPI().createDirectory(fileName);
            }
       	} catch (Exception e) {
            logger.log(Level.WARNING,"Exception while creating directory ",e);
        }
        return fileName+File.separator+metaDataFileName;
	 
	}

}
