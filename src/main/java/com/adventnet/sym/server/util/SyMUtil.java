/*
 * Utility methods for the server that read and write the single ADSchedulersettings row, map
 * environment codes to labels, find and cache the server OS name, and save DCServerInfo and then
 * regenerate client metadata. Other helpers pad strings, write header lines to log files and
 * decode compressed agent payloads; a failed decode records the agent under the
 * CompressionDisabledAgents server parameter and sends it request 55. processAgentGzipCompression
 * compares the agent.gzip.compression system property with the stored
 * AGENT_GZIP_COMPRESSION_ENABLE_STATUS and calls removeCompressedFile when compression is turned
 * off. Most methods catch and log their exceptions, so callers get null, false or the input back.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.winaccess.WmiAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class SyMUtil extends com.me.devicemanagement.framework.server.util.SyMUtil
{
    private static Logger logger = Logger.getLogger(SyMUtil.class.getName());

    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * get an instance.
     */
    private static SyMUtil symUtil = null;

    /**
     * Constructor Creates a new instance of SyMUtil
     */
    private SyMUtil()
    {
        
    }

    public static SyMUtil getInstance()
    {
        if (symUtil == null)
        {
            symUtil = new com.adventnet.sym.server.util.SyMUtil();
        }
        return symUtil;
    }

    /**
     * Reads one Boolean column from the first row of ADSchedulersettings; returns null when the
     * table has no rows or the read throws, so callers must handle null as well as false.
     */
    public static Boolean getADSchedulersettings(final String columnName)
    {
        try
        {
            final Column colobj = Column.getColumn("ADSchedulersettings",
                    columnName);
            final DataObject ADSchedulerDO = DataAccess.get(
                    "ADSchedulersettings", (Criteria) null);
            if (ADSchedulerDO.isEmpty())
            {
                return null;
            }
            else
            {
                final Row sfrow = ADSchedulerDO
                        .getFirstRow("ADSchedulersettings");
                // The column value is cast to Boolean, so a column of another type ends up in the
                // catch block and yields null.
                final Boolean paramValue = (Boolean) sfrow.get(columnName);
                return paramValue;
            }
        }
        catch (final Exception ex)
        {
            logger.log(Level.WARNING,
                    "Caught exception while retrieving ADSchedulersettings:"
                            + columnName + " from DB.", ex);
        }
        return null;
    }

    /**
     * Keeps ADSchedulersettings as a single-row table: updates the first row if any row exists,
     * otherwise inserts a new row with only this column set.
     */
    public static void updateADSchedulersettings(final String columnName,
            final Boolean columnValue)
    {
        try
        {
            DataObject symParamDO = SyMUtil.getPersistence().get(
                    "ADSchedulersettings", (Criteria) null);
            if (symParamDO != null && !symParamDO.isEmpty())
            {
                logger
                        .log(
                                Level.FINER,
                                "Row already exists in ADSchedulersettings table. Going to update now for column : "
                                        + columnName + " with value : "
                                        + columnValue);
                final Row updateRow = symParamDO
                        .getFirstRow("ADSchedulersettings");
                updateRow.set(columnName, columnValue);
                symParamDO.updateRow(updateRow);
                SyMUtil.getPersistence().update(symParamDO);
            }
            else
            {
                logger
                        .log(Level.FINER,
                                "There is no row exists in ADSchedulersettings table. ");
                symParamDO = SyMUtil.getPersistence().constructDataObject();
                final Row updateRow = new Row("ADSchedulersettings");
                updateRow.set(columnName, columnValue);
                symParamDO.addRow(updateRow);
                SyMUtil.getPersistence().add(symParamDO);
            }
            logger.log(Level.FINER, "Parameter updated in DB:- param name: "
                    + columnName + "  param value: " + columnValue);
        }
        catch (final Exception ex)
        {
            logger.log(Level.WARNING,
                    "Caught exception while updating Parameter:" + columnName
                            + " in DB.", ex);
        }
    }

    /**
     * Maps the one-letter codes A to D and "0" to readable labels; any other value comes back
     * unchanged, and env must be non-null because equals is called on it.
     */
    public static String getEnvironment(String env)
    {
        if (env.equals("A"))
        {
            env = "AD with SoM Defined";
        }
        else if (env.equals("B"))
        {
            env = "AD with SoM not Defined";
        }
        else if (env.equals("C"))
        {
            env = "Non AD";
        }
        else if (env.equals("D"))
        {
            env = "AD with SoM attempted, but failed";
        }
        else if (env.equals("0"))
        {
            env = "Not Available";
        }
        return env;
    }

    /**
     * The name is cached in the dc.server.osname system property, so only the first successful
     * native lookup goes to WMI.
     */
    public static String getServerOS() throws Exception
    {
        String osName = System.getProperty("dc.server.osname");
        if (osName != null)
        {
            return osName;
        }

        osName = System.getProperty("os.name");
        logger.log(Level.INFO, "osName retrieved from system props: " + osName);
        try
        {
            String osNameTemp = null;
            // The native WMI lookup is skipped when CustomerInfoUtil.isSAS is set; osNameTemp then
            // stays null and the plain os.name value is returned without being cached.
            if(!CustomerInfoUtil.isSAS){
            	osNameTemp = WmiAccessProvider.getInstance().getOSName();
            	logger.log(Level.INFO, "osName retrieved from Native: "+osNameTemp);
            }
            if (osNameTemp != null)
            {
                // Any native name containing "vista" in any case is shortened to "Windows Vista"
                // before it is cached.
                if (osNameTemp.toLowerCase().indexOf("vista") != -1)
                {
                    osNameTemp = "Windows Vista";
                }
                osName = osNameTemp;

                System.setProperty("dc.server.osname", osName);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING,
                    "Caught exception while getting OS Name using native API.",
                    ex);
        }
        logger.log(Level.INFO, "osName to return: "+osName);
        return osName;
    }

    /**
     * Writes props into the DCServerInfo row, refreshes the cache, makes sure the client data
     * directory exists and regenerates metadata, in that order. A change of HTTPS port then
     * updates the NAT settings.
     */
    public static void addOrUpdateDCServerInfo(Properties props)
    {
        try
        {
            logger.log(Level.INFO,
                    "##############addOrUpdateDCServerInfo S T A R T############");
            Integer existingPortValue = null;
            final DataObject serverInfoDO = getDCServerInfoFromDB();
            if (serverInfoDO.isEmpty())
            {
                final Row serverResourceRow = new Row("DCServerInfo");
                constructDCServerInfoRow(serverResourceRow, props);
                serverInfoDO.addRow(serverResourceRow);
                SyMUtil.getPersistence().add(serverInfoDO);
            }
            else
            {
                final Row serverResourceRow = serverInfoDO
                        .getRow("DCServerInfo");
                // The stored HTTPS_PORT is read before constructDCServerInfoRow overwrites the
                // row; without this the old port could not be compared with the new one at the
                // end.
                existingPortValue = (Integer) serverResourceRow.get("HTTPS_PORT");
                constructDCServerInfoRow(serverResourceRow, props);
                serverInfoDO.updateRow(serverResourceRow);
                SyMUtil.getPersistence().update(serverInfoDO);
            }
            addOrUpdateDCServerInfoCache(serverInfoDO);
            final String clientDataDirAbsoluteName = DCMetaDataUtil
                    .getInstance().getClientDataDir();
            if (!(ApiFactory.getFileAccessAPI()
                    .isFileExists(clientDataDirAbsoluteName)))
            {
                ApiFactory.getFileAccessAPI()
                        .createDirectory(clientDataDirAbsoluteName);
            }
            DCMetaDataUtil.getInstance().generateMetaData();
            logger.log(Level.INFO,
                    "##############addOrUpdateDCServerInfo E N D############");
            
            Integer currentPortValue = (Integer) props.get("HTTPS_PORT");
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // NAT settings change only when both ports are known, the install is not MSP and the
            // port differs; for example, stored 8383 and new 8384 pushes 8384, while equal ports
            // or a first insert (existingPortValue null) push nothing.
            if(currentPortValue != null && existingPortValue != null && !isMSP  && existingPortValue.intValue() != currentPortValue.intValue()){
                Integer httpsPort = (Integer) props.get("HTTPS_PORT");
                DCApiFactoryProvider.getDCUtilAccessAPI().updateNATSettingsHttpsPort(httpsPort); 
            }
            
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING,
                    "Exception occured while adding/updating the DCServerInfo table",
                    e);
        }

    }
    
    /**
     * Appends gaplen spaces to strVal, so ("ab", 3) gives "ab   "; a gaplen of zero or less
     * returns strVal unchanged.
     */
    public static String fillgaps(String strVal, int gaplen)
    {
        for (int i = 0; i < gaplen; i++)
        {
            strVal = strVal + " ";
        }
        return strVal;
    }
    
    /**
     * Writes line1 and line2 to the named logger unless the log file under server.home already has
     * more than two lines, which keeps header lines from being written again.
     */
    public static void dataPopulationFileHandling(String fileName, String line1, String line2, String loggerName)
    {
        String sourceMethod = "dataPopulationFileHandling";
        try
        {
            boolean bRet = false;
            // The path is joined with backslashes, so it only resolves on a Windows file layout.
            String str = System.getProperty("server.home") + "\\logs\\" + fileName;

            final File file = new File(str);
            if (file.exists())
            {
                final FileReader fr = new FileReader(file);
                final LineNumberReader ln = new LineNumberReader(fr);
                int count = 0;
                // The first two lines only increase count; reading a third line sets bRet and
                // stops. A file with 0, 1 or 2 lines therefore still gets line1 and line2.
                while (ln.readLine() != null)
                {
                    if (count < 2)
                    {
                        ++count;
                    }
                    else
                    {
                        bRet = true;
                        break;
                    }
                }
                ln.close();
                fr.close();
            }
            else
            {
                Logger.getLogger(loggerName).info(fileName+"File does not exists!");
                bRet = false;
            }

            if (!bRet)
            {
                final Logger processingLog = Logger.getLogger(loggerName);
                processingLog.log(Level.INFO, line1);
                processingLog.log(Level.INFO, line2);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(loggerName).log(Level.SEVERE, "Exception in dataPopulationFileHandling", ex);
        }
    }
    /**
     * Returns the input path unchanged if the file access API throws, so callers always get a
     * usable string back.
     */
    public static String getCanonicalPath(String filePath)
    {
        try
        {
            return ApiFactoryProvider.getFileAccessAPI().getCanonicalPath(filePath);
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Exception in getting canonical path."+ex);
            return filePath;
        }
    }
    
    /**
     * A null input gives null rather than an exception; text that is not valid JSON throws
     * JSONException.
     */
    public static JSONObject convertStringToJSONObject(final String str) throws JSONException  {
    	JSONObject jsonData = null;
    	if(str!=null)
    	{
    		jsonData = new JSONObject(str);
    	}
    	return jsonData;
    }
    
    /**
     * Base64-decodes str and inflates it with InflaterInputStream in 4096-byte reads, returning
     * the trimmed text. If that fails, it records the sending agent as having compression
     * disabled, asks the agent to turn it off, and returns the original str.
     */
    public static String convertBase64EncodedGziptoString(final String str , final String fileName) {
    	try {
    		final byte[] compressed = javax.xml.bind.DatatypeConverter.parseBase64Binary(str);
    		
    		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(compressed);
            java.util.zip.InflaterInputStream iis = new java.util.zip.InflaterInputStream(bais);
            StringBuilder result= new StringBuilder();      
            byte[] buf = new byte[4096];
            int rlen;
            while((rlen=iis.read(buf))!= -1){
            	// Each chunk is decoded separately with the platform default charset, so a
            	// multi-byte character split across two reads can come out garbled.
            	result.append(new String (Arrays.copyOf(buf, rlen)));
            } 
            return result.toString().trim();
        }
        catch (Exception e) {
           logger.log(Level.SEVERE,"Exception in convertBase64EncodedGziptoString", e);
           // fileName is expected to be "<number>-<name parts>-<x>-<last>"; for example,
           // "12-PC-01-corp-a.txt" splits into 5 parts, giving name "PC-01" (parts 1 to size-3
           // joined with "-"), second argument "corp" and number 12.
           String[] args = fileName.split("-");
           long resourceID = 0;
           try{
           int size = args.length;
           StringBuilder compName = new StringBuilder();
           for(int i=1;i<size-2;i++){
        	   compName.append(args[i]);
        	   if(i != (size-3))
        	   {
        		   compName.append("-");
        	   }
           }
           resourceID =  SoMUtil.getResourceID(compName.toString(), args[size-2], Long.parseLong(args[0]), 1);
         }catch(Exception e1){
        	 logger.log(Level.SEVERE,"Error getting resource ID ",e1);
        	 // If no resource ID can be worked out, nothing is recorded or sent and the
        	 // still-encoded string is returned.
        	 return str;
         }
           try{
           String MeTrackingJson = getServerParameter("CompressionDisabledAgents");
           JSONParser parser = new JSONParser();
           if( MeTrackingJson != null && !MeTrackingJson.isEmpty()){
           Object obj = parser.parse(MeTrackingJson);
           org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) obj;
           // An existing entry has its count increased by one; an agent not yet in the stored JSON
           // is not added, but the JSON is still written back unchanged.
           if(jsonObject.containsKey(String.valueOf(resourceID))){
        	   long count =(Long)jsonObject.get(String.valueOf(resourceID));
        	   jsonObject.remove(String.valueOf(resourceID));
        	   jsonObject.put(resourceID, ++count);
           }
           com.me.devicemanagement.framework.server.util.SyMUtil.updateServerParameter("CompressionDisabledAgents", jsonObject.toJSONString());
           }else{
        	  org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
        	  jsonObject.put(resourceID, 1);
        	  com.me.devicemanagement.framework.server.util.SyMUtil.updateServerParameter("CompressionDisabledAgents", jsonObject.toJSONString());
           }
           // Request type 55 is sent to the agent whether its entry was newly created, incremented
           // or left out.
           AgentRequestHandler.getInstance().sendRequest(resourceID,55,new Properties(),false);
          }catch(Exception e1){
        	  logger.log(Level.SEVERE, "Exception While sending disable compression to Agent "+resourceID, e1); 
          }
       return str;
    }
   }
    
    /**
     * Returns false when agent.gzip.compression is unset or an exception occurs, and true
     * otherwise, even when file removal fails.
     */
    public static boolean processAgentGzipCompression()
    {
    	try{
	    String paramName= "AGENT_GZIP_COMPRESSION_ENABLE_STATUS";
	    String agentGzipCompressionfromwebsettings = System.getProperty("agent.gzip.compression");
	    if(agentGzipCompressionfromwebsettings == null){
	    	return false;
	    }
	    Boolean currentagentGzipCompressionStatus = Boolean.valueOf(agentGzipCompressionfromwebsettings);
	     logger.log(Level.INFO,"Current AgentGzipCompressionStatus : "+currentagentGzipCompressionStatus);
	    
	    String valueFromTable = SyMUtil.getSyMParameterFromDB(paramName);
	    Boolean previousagentGzipCompressionStatus;
	    // A missing stored value counts as previously enabled and is saved as "true", so the first
	    // run with the property set to false still triggers file removal.
	    if (valueFromTable == null) {
	    	previousagentGzipCompressionStatus = true;
            SyMUtil.updateSyMParameter(paramName, String.valueOf(true));
        }
	    else{
	        previousagentGzipCompressionStatus = Boolean.valueOf(valueFromTable.toLowerCase());
	    }
	    logger.log(Level.INFO,"Previous AgentGzipCompressionStatus : "+previousagentGzipCompressionStatus);
	    
	    if(currentagentGzipCompressionStatus)// Enable the Gzip Compression
	    {
	    	if(!previousagentGzipCompressionStatus)
	    	{
	    		SyMUtil.updateSyMParameter(paramName, String.valueOf(currentagentGzipCompressionStatus));
	    	}
	    }
	    else // Disabled the Gzip compression & remove the compressed files 
	    {
	    	// The stored status changes to false only after removeCompressedFile reports success,
	    	// so a failed removal is tried again on the next call.
	    	if(previousagentGzipCompressionStatus){
	    		boolean res = removeCompressedFile();
                if(res)
                {
                    SyMUtil.updateSyMParameter(paramName, String.valueOf(currentagentGzipCompressionStatus));
    	      	}
	    }
	    
    	}
    	return true;
    	}catch(Exception e){
	    logger.log(Level.INFO,"Exception in processAgentGzipCompression{0}" , e);
    	return false;
	}
    }
 /**
  * Deletes the per-customer approved-patches and deployment-policies .gz files, and the four
  * computer/user .gz files under domains/<DOMAIN_NETBIOS_NAME> for each managed domain of each
  * customer. Results of File.delete are not checked, so missing files do not count as failure;
  * only an exception returns false.
  */
 public static boolean removeCompressedFile(){
	 String baseDir = System.getProperty("server.home");                 
	 baseDir = baseDir + File.separator + "webapps" + File.separator + "DesktopCentral";
   	 String clientDataDir = baseDir + File.separator +  "client-data";
   	 try {
         List<String> compressedFiles = Arrays.asList("computer.xml.gz" , "computer-aa.xml.gz" , "user.xml.gz" , "user-aa.xml.gz");
         Long[] customerIDList = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
	 for(int i=0;i<customerIDList.length;i++) {
                    String customerID = customerIDList[i].toString();
                    String customerIDDir = clientDataDir + File.separator + customerID ;
                    String domainsDir = customerIDDir + File.separator + "domains";
                    String approvedPatchesCompressedFile = customerIDDir + File.separator + "approved-patches.xml.gz";
                    (new File(approvedPatchesCompressedFile)).delete();
                    String deploymentPoliciesCompressedFile = customerIDDir + File.separator + "deployment-policies" + File.separator + "deployment-policies.xml.gz";
                    (new File(deploymentPoliciesCompressedFile)).delete();
                                            
                    final Criteria custCri = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		    List domainsforCustomerID = SoMHandler.getInstance().getAllManagedDomains(custCri);
		    logger.log(Level.INFO,"domainsforCustomerID : {0}",domainsforCustomerID);
			    for(int j=0;j<domainsforCustomerID.size();j++) {
			        Properties props_domainsforCustomerID = (Properties)domainsforCustomerID.get(j);
			        for(int k=0;k<compressedFiles.size();k++) {
			            String xmlgz_dir = domainsDir+ File.separator + props_domainsforCustomerID.getProperty("DOMAIN_NETBIOS_NAME") + File.separator + compressedFiles.get(k);
			            (new File(xmlgz_dir)).delete();
                    }
            	}   
	}
        return true;
   	 }catch(Exception e){
   		logger.log(Level.INFO,"Exception occurred while Removing the compressed file {0}",e);
            return false;
   	 }
    }
    /**
	 * To get the current method being executed.
	 */
	public static String getCurrentMethodName()
	{
		// Index 0 of the new exception's stack trace is this method itself, so index 1 is the
		// method that called it.
		return new Exception().getStackTrace()[1].getMethodName();
	}
	
	/**
	 * To get the exception stack trace
	 */
	public static StringBuilder getExceptionTrace(Exception e)
	{
		StringBuilder exceptionTrace = new StringBuilder();
		// Only the stack frames are included, each on its own line; the exception's type and
		// message are left out.
		for(StackTraceElement traceElement : e.getStackTrace())
		{
			exceptionTrace.append("\n"+traceElement.toString());
		}
		return exceptionTrace;
	}
	
	/**
	 * Sends an HTML mail whose sender, recipient and display name all come from the issuesmailid
	 * product URL value, with the trace text and current time in the body and the mail-settings
	 * footer appended. Failures are only logged.
	 */
	public static void sendMailToTeam(String subject, String reason) {
		try {
			StringBuilder messageContent = new StringBuilder();
			messageContent.append("<b>Exception Trace:</b>").append(reason);
			messageContent.append("<br/><br/><b>Time:</b>").append((new Date()).toString());
			MailDetails mailobj= new MailDetails(null, null);
			mailobj.fromAddress=ProductUrlLoader.getInstance().getValue("issuesmailid");
			mailobj.toAddress=ProductUrlLoader.getInstance().getValue("issuesmailid");
			mailobj.senderDisplayName = ProductUrlLoader.getInstance().getValue("issuesmailid");
			mailobj.subject=subject;
			mailobj.bodyContent=messageContent.toString();
			mailobj.bodyContent= ApiFactoryProvider.getMailSettingAPI().appendFooterNote(
					mailobj.bodyContent,new Properties());
			ApiFactoryProvider.getMailSettingAPI().sendMail(mailobj);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error in sending Mail", ex);
			ex.printStackTrace();
		}
	}
}
