/*
 * Struts dispatch actions that start or run inventory summary generation and reply with an XML
 * progress state. Each of the four methods ends by calling writeProps and returns null, so no
 * forward is used and the XML body is the whole response. writeProps waits two seconds, then
 * writes InvSummaryGenState with inProgress true or false for the logged-in user. Errors in the
 * generation steps are logged and do not change that reply.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class GenerateInvSummaryAction extends DispatchAction
{
    static String className = GenerateInvSummaryAction.class.getName();
    static Logger logger = Logger.getLogger(className);
    static Logger overallSummaryLogger = Logger.getLogger("InvOverallSummaryGenerationLogger");
    
    public ActionForward generateCompleteSummary( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
    {
        logger.log(Level.INFO,"Inventory Management : Going to generate inventory complete summary and counts");
        try{
            long technicianID = DCCoreUserHandler.getLoginId();
            boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            logger.log(Level.INFO,"Summary Generation request for loginID : "+technicianID+" and is admin : "+isAdmin);
            
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();
            
            // Admins and MSP setups get operationType 6131, and everyone else gets 6133.
            // technicianID and customerID are filled the same way in both branches.
            if(isAdmin||isMSP)
            {
                props.put("operationType",6131);
                props.put("technicianID",technicianID);
                props.put("customerID",CustomerInfoUtil.getInstance().getCustomerId());
            }
            else
            {
                props.put("operationType",6133);
                props.put("technicianID",technicianID);
                props.put("customerID",CustomerInfoUtil.getInstance().getCustomerId());
            }
            // The task is built from these properties. If adding it throws, the error is only
            // logged.
            invUtil.executeAsAsynTask(props);
        }//end of try block
        catch(SyMException ex){
            logger.log(Level.SEVERE, "Exception while adding task", ex);
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while adding task", ex);
        }
        // This message is logged even when adding the task failed above.
        logger.log(Level.INFO,"Inventory Management : inventory complete summary and counts generation has been initiated successfully");
        writeProps(response);
        return null;
    }
    
    public ActionForward generateInvOverallSummary( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
	{
            long startTime = 0;
            long endTime = 0;
            try{
                // These two results are discarded. The calls have no effect here beyond anything
                // they do internally.
                DCCoreUserHandler.getLoginId();
                CustomerInfoUtil.getInstance().isMSP();
                // The flag passed is false.
                InvSummaryGenerator.updateLicensedSoftwareIDs(false);
                
                overallSummaryLogger.log(Level.INFO,"Successfully generated the recent sw summary");
            }catch(Exception e){
                overallSummaryLogger.log(Level.SEVERE,"Exception occured while generating overall inventory summary",e);
            }
            writeProps(response);
            return null;
            
	}
    
    public ActionForward generateHomePageSummary( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
	{
            try{
                overallSummaryLogger.log(Level.INFO,"Generating home page summary");
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                Long technicianID = DCCoreUserHandler.getLoginId();
                boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                // This runs in the request thread, so the reply is written only after the
                // home-page summary finishes or fails.
                InvSummaryGenerator.getInstance().generateSummaryForHomePage(customerID,technicianID,isAdmin,isMSP);
                overallSummaryLogger.log(Level.INFO,"Home page summary generation successful ");
            }catch(Exception e){
                overallSummaryLogger.log(Level.SEVERE,"Exception occured while generating overall inventory summary",e);
            }
            writeProps(response);
            return null;
    }
    
    public ActionForward getSummaryGenerationStatus( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
    {
        // Generates nothing. It only reports the current progress state.
        writeProps(response);
        return null;
    }
    
    private void writeProps(HttpServletResponse response)
    {
        try{
            // The request thread pauses 2000 ms before reading the progress state.
            Thread.sleep(2000);
            Properties props = new Properties();
            Long technicianID = DCCoreUserHandler.getLoginId();
            boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
            // Progress is looked up with the admin flag and technician id only. The MSP flag is
            // not passed.
            if(InvDBUtil.getInstance().isSummaryGenerationInProgress(isAdmin,technicianID))
            {
                props.put("inProgress","true");
            }
            else
            {
                props.put("inProgress","false");
            }
            SYMClientUtil.createXMLObject("InvSummaryGenState", props, response) ;
        }catch(InterruptedException ex){
            logger.log(Level.SEVERE, "Exception while writing summary generation status properties", ex);
        }
    }
    
    
}
