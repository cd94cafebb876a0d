/*
 * Prepares data for the domains list view when the request's actionToCall is AllDomainsList; every
 * other action gets only the superclass pre-rendering. It puts the customer ID into the
 * thread-local context, adds connector attributes for MSP or SAS setups, and checks whether any
 * domain resources exist. With none, it shows a credential message and, outside MSP and SAS,
 * starts a domain discovery if one is not already running, then tells the page whether a refresh
 * is in progress. Finally it loads the add-computer message properties into the request.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.form.web.AjaxFormController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.discovery.NWDiscoveryTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SoMAjaxController extends AjaxFormController
{
    private Logger somLogger =  Logger.getLogger("SoMLogger");
    public SoMAjaxController()
    {
    }
    /**
     * Adds nothing to the superclass behavior.
     */
    public void processPostRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        super.processPostRendering(viewCtx, request, response);
    }    
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception
    {
        super.processPreRendering(viewCtx, request, response, viewUrl);
        String actionToCall = request.getParameter("actionToCall");
        if ( "AllDomainsList".equalsIgnoreCase(actionToCall)){
            Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            // Set before any of the lookups below run.
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
                request.setAttribute("configADConnectors", ADConnectorUtil.getConfigurableADConnectors(customerID));
                request.setAttribute("selectedConnector", ADConnectorUtil.getADConnectorProps(customerID));
                String configROUrl = MSPWebClientUtil.getConfigROForADConnector(customerID);
                request.setAttribute("domainHeaderMsg", configROUrl);
            }
            Integer resourceType = new Integer(5); // domain resource type
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),resourceType,QueryConstants.EQUAL);
            // Counts Resource rows of that type; zero means no domain is recorded yet and leads to
            // the discovery path.
            int allDomainsCount = DBUtil.getRecordCount("Resource","RESOURCE_ID",criteria);
            if (allDomainsCount == 0) {
                if(!CustomerInfoUtil.getInstance().isSAS()) {
                    MessageProvider.getInstance().unhideMessage("USER_CREDENTIAL_NOT_SPECIFIED");
                }
                Hashtable attributes = new Hashtable();
                attributes.put("RESOURCE_TYPE",resourceType);
                attributes.put("CUSTOMER_ID",customerID);
                // Stays false for MSP and SAS, so those setups always report that no refresh is in
                // progress.
                boolean isUpdateInProgress = Boolean.FALSE;
                if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
                    isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
                    somLogger.log(Level.FINEST,"isUpdateInProgress returned :" + isUpdateInProgress);
                    if(!isUpdateInProgress){
                        somLogger.log(Level.FINEST,"executeTaskNow called with attributes :" + attributes);
                        try {
                            NWDiscoveryTaskExecutor.executeTaskNow(attributes);
                        } catch (Exception ex) {
                            somLogger.log(Level.WARNING,"Exception while calling executeTaskNow method of NWDiscoveryTaskExecutor :",ex);
                        }
                        // The one-second pause before the re-check lets a task that was just
                        // started show as in progress; only if it still does not is the props file
                        // written.
                        Thread.sleep(1000);
                    }
                    isUpdateInProgress = NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
                    somLogger.log(Level.FINEST,"isUpdateInProgress returned :" + isUpdateInProgress);
                    if (!isUpdateInProgress) {
                        SoMUtil.getInstance().writeSoMPropsInFile();
                    }
                }
                // Stored as the string "true" or "false" for the page.
                request.setAttribute("DOMAIN_REFRESH_IN_PROGRESS",String.valueOf(isUpdateInProgress));
            }   
            else {
                MessageProvider.getInstance().hideMessage("USER_CREDENTIAL_NOT_SPECIFIED");
            }
            MessageProvider msgPro = MessageProvider.getInstance();
            // The flag lives on the shared provider instance, so it is switched off only around
            // this one lookup and set back to true right after it.
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("SOM_ADD_COMP_MSG",null,customerID, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties",msgProperty);
        }
        // The view URL is returned unchanged for every action.
        return viewUrl;
    }
}
