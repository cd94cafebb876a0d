/*
 * Answers agent lookups over GET. It records when an agent outside the local office last made
 * contact, then finds the agent's resource data for a customer, by resource id or by computer and
 * domain name, and returns it as XML. Any failure only prints a stack trace.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class  AgentRequestServlet extends HttpServlet {
    
     private static Logger logger = Logger.getLogger("WanAgentRequestLog");
     
     /**
      * This empty override replaces HttpServlet's default POST handling, so POST requests complete
      * without output.
      */
     public void doPost(HttpServletRequest request, HttpServletResponse response) {
          
     }
     
    //this function sends agent data  
     public void doGet(HttpServletRequest request, HttpServletResponse response){
          String sourceMethod = "doGet";
          String computerName = null;
          String domainName = null;
          String branchName = null;
          String branchId = null;
          String customerIdStr = null;
          String resourceIDStr = null;
          Long customerId = null;
          Long resourceID = null;
          String getrdsdata = null;
          DataObject resourceDO = null;
          
         try{
                 computerName = request.getParameter("computerName");
                 domainName = request.getParameter("domainName");
                 branchName = request.getParameter("branchName");
                 branchId = request.getParameter("branchoffid");
                 customerIdStr =  request.getParameter("customerId");
                 // customerId is required. A missing or non-numeric value throws here, and the
                 // catch below ends the request before any contact time is recorded.
                 customerId = Long.parseLong(customerIdStr);
                 resourceIDStr =  request.getParameter("resourceId");
                 getrdsdata =  request.getParameter("getrdsdata");
                 // resourceId is optional, and an empty string is treated like a missing one.
                 if(resourceIDStr != null && !resourceIDStr.equals(""))
                 {
                       resourceID = Long.parseLong(resourceIDStr);
                 }
                 logger.log(Level.INFO, sourceMethod + " - > computerName : "+computerName+" , domainName : "+domainName+" , branchName : "+branchName+" , customerId : "+customerId);
                 // record the contact time of agents outside the local office
                 if(branchId != null){
                       // With a branch office id, the agent counts as outside the local office
                       // when that id differs from the local office id. For example, branchoffid
                       // "3" against local id 1 records contact under the key "PC01:DC:" followed
                       // by branchName.
                       Long localOfficeID = BranchOfficeUtil.getLocalOfficeID();
                      if(computerName != null && branchId != null && !branchId.equals(String.valueOf(localOfficeID))){
                            String key = computerName+":DC:"+branchName;
                            RDSUtil.getInstance().setAgentContactTime(key);
                      }
                 }
                 else{
                     // Without a branch id, the branch name is compared with the literal "Local
                     // Office" instead.
                     if(computerName != null && branchName != null  && !branchName.equals("Local Office")){
                            String key = computerName+":DC:"+branchName;
                            RDSUtil.getInstance().setAgentContactTime(key);
                     }
                 }
                 // A resource id takes precedence, and the name pair is used only when no id was
                 // given. With neither, resourceDO stays null.
                 if(resourceID != null){
                     resourceDO =  WANHandler.getInstance().getResourceOperations(resourceID,customerId);
                 }
                 else if(computerName != null && domainName != null){
                    resourceDO =  WANHandler.getInstance().getResourceOperations(computerName,domainName,customerId);
                 }
                 if(resourceDO!=null){
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    // Buffered under the name AgentRequest so that Content-Length can be set to
                    // the exact XML size before writing.
                    Do2XmlConverter.transform(resourceDO, bytestream,"AgentRequest",true);
                    response.setContentLength(bytestream.size());
                    bytestream.writeTo(response.getOutputStream());
                 }
                 else{
                      // No body is written in this case.
                      logger.log(Level.INFO, "WAN data is not present the DO for resource : "+computerName+" in domain :"+domainName );
                 }
                 
         }
        catch(Exception exp){
                exp.printStackTrace();
         }
    }
}
