/*
 * Posts one machine's inventory XML to a service-desk or asset-explorer server and interprets the
 * reply. postXMLContent reads fields from the caller's map, trims and URL-encodes the identifying
 * ones, and builds the discovery-servlet query. Service-desk builds above 9302 for non-MSP
 * customers get a query that identifies the machine by id; every other case gets one built from
 * name, tag, MAC, account and site. postDataToSDP then streams the XML and reads the first
 * response line. For newer service-desk builds it parses that line as JSON to set the integration
 * mode, record a tracking code and, when a diff post fails, start an on-demand scan. The map is
 * shared between the two methods: postXMLContent stores "buildno" in it and postDataToSDP reads it
 * back.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPInvDataPost
{
    private Logger logger = Logger.getLogger("SDPIntegrationLog");
    private String sourceClass = "SDPInvDataPost";
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static SDPInvDataPost sdpInvDataPost = null;
	public static SDPInvDataPost getInstance(){
		if(sdpInvDataPost == null){
			sdpInvDataPost = new SDPInvDataPost();
		}
		return sdpInvDataPost;
	}
    
    /**
     * Expects string values under keys such as computername, servicetag, macaddress, xmlcontent,
     * customername, remoteofficename, isDiff and resourceid. It returns true only when
     * postDataToSDP reports success; any exception leaves the initial false.
     */
    public boolean postXMLContent(HashMap hsContentForPost)
    {
        String sourceMethod = "postXMLContent";
        
        Boolean bDataPosted = false;
        int dataPosted=0;
        try
        {
            String sComputerName = (String)hsContentForPost.get("computername");
            // Encodes and decodes with UTF-8, so the text is kept whatever the platform default
            // charset; a missing computername ends in a
            // NullPointerException caught below.
            sComputerName = new String(sComputerName.getBytes("UTF-8"), "UTF-8");
            String sServiceTag = (String)hsContentForPost.get("servicetag");
            String sMacAddress = (String)hsContentForPost.get("macaddress");
            String sXMLContent= (String)hsContentForPost.get("xmlcontent");
            String sAccountName = (String)hsContentForPost.get("customername");
            String  sSiteName= (String)hsContentForPost.get("remoteofficename");
            String isDiff = (String)hsContentForPost.get("isDiff");
            String resourceId=(String)hsContentForPost.get("resourceid");
            // A missing isDiff value throws a NullPointerException here, which is caught below, so
            // nothing is posted.
            if(isDiff.equalsIgnoreCase("yes"))
            {
                 String resourceID = (String) hsContentForPost.get("resourceid");
                 String domainName = (String) hsContentForPost.get("domainName");
                 String auditID = (String) hsContentForPost.get("auditId");
                 String technicianId = (String) hsContentForPost.get("technicianId");
                 String s = (String) hsContentForPost.get("customerID");
            }
            
            // Each identifying field is trimmed and then URL-encoded because it becomes a query
            // parameter; for example, " PC 1 " becomes "PC+1". A null field stays null and appears
            // in the query as the text "null".
            if (sComputerName != null)
            {
                sComputerName = sComputerName.trim();
                sComputerName = URLEncoder.encode(sComputerName);
            }
            if (sServiceTag != null)
            {
                sServiceTag = sServiceTag.trim();
                sServiceTag = URLEncoder.encode(sServiceTag);
            }
            if (sMacAddress != null)
            {
                sMacAddress = sMacAddress.trim();
                sMacAddress = URLEncoder.encode(sMacAddress);
            }
            if (sXMLContent != null)
            {
                // The XML is only trimmed, not encoded, because it travels as the request body
                // rather than in the URL.
                sXMLContent = sXMLContent.trim();
            }
            if (sAccountName != null)
            {
                sAccountName = sAccountName.trim();
                sAccountName = URLEncoder.encode(sAccountName);
            }
            if (sSiteName != null)
            {
                sSiteName = sSiteName.trim();
                sSiteName = URLEncoder.encode(sSiteName);
            }
            String postPath = null;

            boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
            
            if (!bAssetExplorerEnabled)
            {
                // If the build number fails to parse, buildno stays null and the name-based query
                // is used. Only a value that parses is stored in the map, where postDataToSDP
                // looks for it.
                String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
                Long buildno = null;
                try
                {
                    buildno = Long.parseLong(sdpBuildNumber);
                    hsContentForPost.put("buildno", sdpBuildNumber);
                    logger.log(Level.INFO, "build number for SDP {0}", sdpBuildNumber);
                }
                catch (Exception e)
                {
                    logger.log(Level.INFO, "Exception while getting sdp build no");
                }
                // For example, build 9303 with a non-MSP customer sends only machineId, while
                // build 9302 or lower uses the name-based query.
                if(buildno !=null && buildno > 9302)
                {
                    
                    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    // MSP setups still identify the machine by name, tag, MAC, account and site.
                    if(isMSP)
                    {
                        postPath= "/discoveryServlet/WsDiscoveryServlet?computerName=" + sComputerName
                                + "&serviceTag=" + sServiceTag
                                + "&macAddress=" + sMacAddress
                                + "&accountName=" + sAccountName
                                + "&siteName=" + sSiteName;
                    }
                else 
                {
                    postPath= "/discoveryServlet/WsDiscoveryServlet?machineId="+ resourceId;
                            
                    }
                }
                else
                {
                    postPath = "/discoveryServlet/WsDiscoveryServlet?computerName=" + sComputerName + "&serviceTag=" + sServiceTag + "&macAddress=" + sMacAddress + "&accountName=" + sAccountName + "&siteName=" + sSiteName;
                }
            }
            else
            {
                // Asset-explorer mode uses the name-based query whatever the build number.
                postPath = "/discoveryServlet/WsDiscoveryServlet?computerName=" + sComputerName + "&serviceTag=" + sServiceTag + "&macAddress=" + sMacAddress + "&accountName=" + sAccountName + "&siteName=" + sSiteName;
            }
            bDataPosted = postDataToSDP(postPath,sXMLContent,sComputerName,hsContentForPost);
           
        }
        catch (IOException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while posting data", ex);
            bDataPosted = false;
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while posting data", e);
        }
        
        
        return bDataPosted;
    }
    
    /**
     * Returns true when the post is accepted. In asset-explorer mode or for older builds, that
     * means the response is read without an exception; for newer service-desk builds it requires
     * status code 4000. A ConnectException records tracking code 5005, and any other exception
     * also returns false.
     */
    private boolean postDataToSDP(String postPath, String xmlData, String sComputerName,HashMap hsContentForPost)
    {
        Boolean bDataPosted = false;
        String sourceMethod = "postDataToSDP";
        try
        {
            // When asset-explorer mode is on, its base URL replaces the service-desk one, and
            // postPath is appended to whichever is chosen.
            String serviceDeskBaseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();

            boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
            if (bAssetExplorerEnabled)
            {
                serviceDeskBaseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
            }

            URL url = new URL(serviceDeskBaseURL + postPath);
            String contentType = "text/xml; charset=\"UTF-8\"";

            URLConnection urlConn = SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, true, true, true);
            
            // The body is written as UTF-8 to match the declared content type, followed by two
            // newlines. flush pushes it out before the response stream is requested.
            OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
            wr.write(xmlData);
            wr.write("\n\n");
            wr.flush();

            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // For newer builds, this first line is the whole JSON status. The remaining lines are
            // drained only in the other branch.
            String line = rd.readLine();
            SyMLogger.info(logger, sourceClass, sourceMethod, "############### Response form SDP " + line + " ###################" );


            
           
            boolean writeResponse = true;
            if (!bAssetExplorerEnabled)
            {
                String sdpBuildNumber = (String)hsContentForPost.get("buildno");
                // In service-desk mode with no parsable build number, "buildno" is absent and
                // the response is read as for older builds.
                Long buildno = (sdpBuildNumber != null) ? Long.valueOf(sdpBuildNumber) : null;
                if(buildno != null && buildno > 9302)
                {
                    writeResponse = false;
                }
            }
            else
            {
                writeResponse = true;
            }

            if(writeResponse)
            {
                // Drains the rest of the response and then closes both streams. The integration
                // mode for SDP_XML_POST is then switched off.
                while (line != null)
                {
                    line = rd.readLine();
                
                }
                wr.close();
                rd.close();

                SyMLogger.info(logger, sourceClass, sourceMethod, "############### Posting data completed for " + sComputerName + " ###################" );
                bDataPosted = true;
                SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
            }
            else
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "############### Posting data completed for " + sComputerName + " ###################" );
                // Expects the line to have the shape response_status.messages[0].statuscode. Any
                // other shape throws and is caught below as a failed post. For example, statuscode
                // 4000 turns the mode off and returns true.
                JSONObject responseJSON = new JSONObject(line);
                JSONObject propJSON = (JSONObject)responseJSON.get("response_status");
                JSONArray statusJSON = propJSON.getJSONArray("messages");
                JSONObject statuscode = statusJSON.getJSONObject(0);
                int sPropertyValue = statuscode.getInt("statuscode");
                SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(sPropertyValue);
                      // Code 4010 turns the integration mode on; every other code turns it off.
                      if(sPropertyValue  == 4010)
                {
                      SolutionUtil.getInstance().setIntegrationMode(true, "SDP_XML_POST");
                }
                else
                {
                    
                      SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
                }
                String isDiff = (String)hsContentForPost.get("isDiff");
            // Any code other than 4000 also records tracking code 5001 after the actual code, so a
            // failure leaves two tracking entries.
            if(sPropertyValue == 4000 ){
                bDataPosted = true;
                }
            else{
            SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5001);
                bDataPosted = false;
                } 
              
              if(sPropertyValue == 4007)
              {
                  SyMLogger.info(logger, sourceClass, sourceMethod, "Workstatation/Server is not exist going to initiate full scan");
              }
                // When a diff post fails, the ids stored in the map are converted to Long and an
                // on-demand scan is started. A missing or non-numeric id makes Long.valueOf throw;
                // the exception is caught below and no scan starts.
                if(!bDataPosted && isDiff.equalsIgnoreCase("yes"))
                {
                 
                
                 Long resourceID = Long.valueOf(String.valueOf(hsContentForPost.get("resourceid")));
                 String domainName = (String) hsContentForPost.get("domainName");
                 Long auditID =  Long.valueOf(String.valueOf(hsContentForPost.get("auditId")));
                 Long technicianId = Long.valueOf(String.valueOf(hsContentForPost.get("technicianId")));
                 Long customerID = Long.valueOf(String.valueOf(hsContentForPost.get("customerID")));
                 
                SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID,auditID,domainName,technicianId,customerID);
                }

            }
           
        }
        catch (ConnectException cex)
        {
            bDataPosted = false;
            SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5005);
            SyMLogger.info(logger, sourceClass, sourceMethod, "SDP is not reachable");
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while posting data", ex);
            bDataPosted = false;
        }

        return bDataPosted;
    }
}
