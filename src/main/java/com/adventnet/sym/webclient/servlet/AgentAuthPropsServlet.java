/*
 * Serves authentication properties to an agent over HTTP. It reads the computer, domain and
 * customer parameters and finds that computer's resource record, registering the computer first if
 * no record exists. It then asks the auth token API for that resource's auth properties and writes
 * them back as a JSON object with status fields added. POST is handled the same way as GET, and
 * any exception is logged rather than reported to the caller.
 */
package com.adventnet.sym.webclient.servlet;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AgentAuthPropsServlet extends HttpServlet
{

    Logger logger = Logger.getLogger("AgentServerAuthLogger");

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        // POST reuses the GET handler, so the same parameters are read whether they arrive in the
        // query string or a form body.
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        Long customerId=null;
        Long resourceID =null;
        try
        {

            logger.log(Level.INFO,"Data received from host : "+request.getRemoteHost());
            Map paramsMap=request.getParameterMap();
            logger.log(Level.INFO,"Data received paramsMap : "+paramsMap);

            String computer = request.getParameter("ComputerName");

            String domain = request.getParameter("DomainName");

            String branchName = request.getParameter("BranchName");

            String customerIdStr = request.getParameter("CustomerId");

            logger.log(Level.INFO,"computer : "+computer+" domain : "+domain+" branch : "+branchName+" customer : "+customerIdStr);

            // With no CustomerId sent, the default customer is filled in only when the server is
            // not in MSP mode; otherwise customerId stays null.
            if(customerIdStr == null){

                logger.log(Level.INFO,"CustomerId received is NULL !! Hence appending default customerId. ");
                if(!CustomerInfoUtil.getInstance().isMSP()){
                    customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                }
            }
            else
            {
                // A non-numeric value makes parseLong throw NumberFormatException, which the catch
                // at the end logs.
                customerId = Long.parseLong(customerIdStr);
            }

            // These properties describe the computer for registration and are used only when the
            // lookup below finds no existing resource.
            Properties prop = new Properties();
                    prop.put("DOMAIN_NETBIOS_NAME", domain);
                    prop.put("CUSTOMER_ID", customerId);
                    prop.put("INSTALLATION_STATUS", String.valueOf(21));
                    prop.put("NAME",computer);
                    prop.put("REMARKS","");
                    resourceID = ResourceDataProvider.getResourceIdFromDB(computer,domain,1,customerId);
            String userName="DC-SYSTEM-USER";
            // Only an unknown computer is registered; if registration also returns null, the agent
            // gets a 404 with the message "License limit reached".
            if(resourceID==null){
                resourceID = AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(resourceID, prop,userName);
                if(resourceID==null){
                    logger.log(Level.INFO,"Resource ID is null...");
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, "License limit reached");
                    return ;
                }

            }
            Properties authProperties= DCApiFactoryProvider.getAuthTokenAPI().getAgentAuthProperties(resourceID,customerId);
            // Each auth property becomes a JSON key, and status and errorCode are then added
            // beside them.
            JSONObject apiKeyJSON = new JSONObject(authProperties);
            apiKeyJSON.put("status","success");
            apiKeyJSON.put("errorCode",70004);
            logger.log(Level.INFO,"Agent Auth props obtained successfully");
            PrintWriter outBuff = response.getWriter();
            outBuff.print(apiKeyJSON);
        }
        catch (Exception e)
        {
            // Failures are only logged here; no error status is set, so the client receives no
            // JSON body.
            logger.log(Level.SEVERE, "Exception occured while getting agent auth props from server ", e);
        }
    }

}
