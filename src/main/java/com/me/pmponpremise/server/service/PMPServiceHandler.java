/*
 * Startup service for patch management, hooked in through ServiceHandlerAPI. initiate runs system
 * handling, then organisation handling, and each calls the superclass version before adding its
 * own steps. The system step registers a domain listener. The organisation step applies
 * first-start agent settings, enables download resume, creates the promotion scheduler and sets
 * the remove-SDP-link flag. Settings come from the PatchDBDetails table through
 * getPatchDBParameter.
 */
package com.me.pmponpremise.server.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.PMPServiceUtil;
import com.adventnet.sym.server.admin.PMPSoMADListenerImpl;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.service.PatchManagerPlusService;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPServiceHandler extends PatchManagerPlusService implements ServiceHandlerAPI
{    
    private Logger logger = Logger.getLogger(PMPServiceHandler.class.getName());
    
    public void initialize(){
    }
    public void destroy(){
    }
    public void initiate(){
        handleSystem();
        handleOrg();
    }
    
    @Override
    public void handleSystem() {
        super.handleSystem();
        setPMPSoMDomainListener();
    }
    
    @Override
    public void handleOrg() {
        super.handleOrg();
        firstStartupHandling();
        PMPServiceUtil.enableResumeDownload();
        PMPServiceUtil.createPCPPromotionScheduler();
        SolutionUtil.getInstance().setRemoveSDPLink(true);
    }
    
    /**
     * Each call registers a new listener instance, so calling it twice adds two listeners.
     */
    public static void setPMPSoMDomainListener() {
        PMPSoMADListenerImpl pmpSomDomainList = new PMPSoMADListenerImpl();
        DomainHandler.getInstance().addDomainListener(pmpSomDomainList);
    }
    
    /**
     * Only the exact property value "false" creates the AD update scheduler and modifies agent
     * settings. A null or other value falls through to disabling agent settings, but only when the
     * DB parameter is "true".
     */
    public void firstStartupHandling(){
        String isclientdataavailable = System.getProperty("isClientDataAlreadyAvailable");
        String agentSettingsForPMP = getPatchDBParameter("MODIFY_AGENT_SETTINGS_FOR_PMP");
        logger.log(Level.INFO,"firstInitialize isClientDataAlreadyAvailable from property:  "+isclientdataavailable);
        if(isclientdataavailable!=null && isclientdataavailable.equals("false")){
            PMPServiceUtil.createADUpdateScheduler();
            PMPServiceUtil.modifyAgentSettings();
        }
        else if(agentSettingsForPMP!=null && agentSettingsForPMP.equals("true")){
            PMPServiceUtil.disableAgentSettings();
        }
    }
    
    /**
     * Matches PARAM_NAME to the key and returns PARAM_VALUE from the first matching row. It
     * returns null both when no row matches and when the query fails, so callers can't tell the
     * two apart.
     */
    public String getPatchDBParameter (String paramKey){
        try{ 
             Column col = Column.getColumn("PatchDBDetails", "PARAM_NAME");     
    		 Criteria criteria = new Criteria( col, paramKey, QueryConstants.EQUAL, false);
             DataObject sharefolderDO = DataAccess.get("PatchDBDetails", criteria);
             if(sharefolderDO.isEmpty()){   return null;   }    
             Row sfrow = sharefolderDO.getFirstRow("PatchDBDetails");   
             String paramValue = (String)sfrow.get("PARAM_VALUE");   
             return paramValue; 
        }catch (Exception ex){
            logger.log(Level.WARNING, "Caught exception while retrieving Patch DB Parameter:"+paramKey+" from DB.", ex);
            return null;
        }
    }
    
}
