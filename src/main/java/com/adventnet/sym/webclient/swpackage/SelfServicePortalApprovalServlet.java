/*
 * Receives a self-service portal request that an agent posts as an XML body, records it, and
 * queues it for later processing. doPost reads the whole body, converts it to a DataObject, and
 * has SWPublishPkgHandler extract the parameters into a map. It stores that map with status 1 for
 * the customer named in the request. It then queues the raw XML on sdp-request-data, using the
 * actionTocall parameter as the data type. The response body is the plain text Success, or failed
 * on any exception.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SelfServicePortalApprovalServlet extends HttpServlet
{
    Logger logger = Logger.getLogger("SWDistributionLogger");
    
    public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        logger.log(Level.INFO, "#################### SelfServicePortalApprovalServlet FROM AGENT ####################");
        String domainName = null;
        String userName = null;
        String collectionIDStr = null;
        String pkgIDStr = null;
        String configTypeStr = null;
        String resourceIDStr = null;
        String reason = null;
        String actionToCallStr = null;
        String ipAddress = null;
        PrintWriter out = response.getWriter();
        try
        {
            String stringXML=readRequest( request );
            logger.log(Level.INFO, " Received data : " +stringXML);
            SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
            DataObject dataObject = SyMUtil.convertXMLToDO(stringXML.getBytes());
            HashMap map = handler.getAgentParamDetails(dataObject);
            reason = (String)map.get("REQUEST_REASON");
            resourceIDStr = (String)map.get("RESOURCE_ID");
            domainName = (String)map.get("DOMAIN_NETBIOS_NAME");
            userName = (String)map.get("USER_NAME");
            pkgIDStr = (String)map.get("PACKAGE_ID");
            configTypeStr = (String)map.get("CONFIG_TYPE");
            ipAddress = (String)map.get("IP_ADDRESS");
            //save the parameters received from the agent
            map.put("REQUEST_REASON",reason);
            map.put("RESOURCE_ID",resourceIDStr);
            map.put("DOMAIN_NETBIOS_NAME",domainName);
            map.put("USER_NAME",userName);
            map.put("CONFIG_TYPE",configTypeStr);
            map.put("PACKAGE_ID",pkgIDStr);
            map.put("STATUS",1);
            map.put("IP_ADDRESS",ipAddress);
            actionToCallStr = request.getParameter("actionTocall");
            logger.log(Level.INFO,"actionToCallStr : "+actionToCallStr);
            // actionTocall and customerId must be numeric request parameters. A missing or
            // non-numeric value throws, is caught, and is answered with failed; both are parsed
            // before the map is stored, so in that case nothing is saved.
            Integer actionToCall = Integer.parseInt(actionToCallStr);
            Long customerId = Long.parseLong(request.getParameter("customerId"));
            handler.addOrUpdateSWPkgResReqMap(map, customerId);
            
            //queue the agent request for processing
            DCQueueData qData = new DCQueueData();
            // The queue entry is added only after the request map has been stored, so a failure
            // while queueing still answers failed although the map was saved.
            qData.queueDataType = actionToCall;
            qData.postTime = System.currentTimeMillis();
            qData.queueData = stringXML;
            // The file name joins resource id, user name and package id, for example
            // 15-admin-7.txt; a null part appears as the text null.
            qData.fileName = toFileNamePart(resourceIDStr)+"-"+toFileNamePart(userName)+"-"+toFileNamePart(pkgIDStr)+".txt";
            qData.customerID = customerId;
            DCQueueHandler.addToQueue("sdp-request-data", qData);
            out.print("Success");
            
            }
            catch(Exception ex)
            {
                logger.log(Level.WARNING,"Exception occured in ssp approval servlet while doPost", ex);
                out.print("failed");
            }
    }

    /**
     * Replaces forward and back slashes with underscores so each part stays within one file name;
     * for example "a/b" becomes "a_b". A null value is passed through.
     */
    private static String toFileNamePart(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('/', '_').replace('\\', '_');
    }

    private String readRequest(HttpServletRequest request) throws IOException, Exception {
        try {
            int read = 0;
            // The body is read in 500-character chunks until the reader reports end of stream, so
            // an empty body returns an empty string.
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            try {
                Reader reader = request.getReader();
                while ((read = reader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }
            } catch (IOException ex) {
logger.log(Level.WARNING, "SelfServicePortalApprovalServlet::readRequest -> IOException occured while reading request : ", ex);
                throw ex;
            }
            return strBuilder.toString();
        } catch (Exception ex) {
logger.log(Level.WARNING, "SelfServicePortalApprovalServlet::readRequest -> Exception occured while reading request : ", ex);
            throw ex;
        }
    }
    
}
