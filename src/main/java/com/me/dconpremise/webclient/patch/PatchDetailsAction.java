/*
 * These Struts actions add an on-premise home-page hook to the patch details action and move
 * agent, mail and remote-office settings through one encrypted JSON file at
 * PMPMigrationUtil.FILE_PATH. Export collects up to four JSON sections from PMPMigrationUtil,
 * encrypts the whole string with CryptoUtil and writes it to that path. Import reads the same
 * path, decrypts and parses it, passes each section it finds to the matching import method, then
 * calls doSeqGenUpdate. Import therefore needs a file that an earlier export wrote. Both data
 * endpoints reply with a plain-text status and return null, so Struts performs no forward.
 */
package com.me.dconpremise.webclient.patch;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.util.PMPMigrationUtil;
import com.me.dconpremise.webclient.home.DCHomePageAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PatchDetailsAction extends com.adventnet.sym.webclient.patch.PatchDetailsAction {
	
	/**
	 * The logger is created under DCHomePageAction's class name, so these messages appear under
	 * that logger, not under this class.
	 */
	private Logger logger = Logger.getLogger(DCHomePageAction.class .getName());
	
	@Override
	public ActionForward displayHomePage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    { 	
	    try
	    {
	        
	    	// Home-page messages are added only for PMP. Any failure here is logged and swallowed,
	    	// so the parent page still renders.
	    	if (CustomerInfoUtil.isPMP()) 
	    	{
	    		new DCHomePageAction().setOnPremiseHomePageMessages(request);
	    	}     
	    }
	    catch(Exception ex)
	    {
	      logger.log(Level.SEVERE, "Exception occurred in displayHomePage of onpremise PatchDetailsAction : "+ex);
	    }
	    // The parent display always runs, whether or not the messages were added.
	    return super.displayHomePage(mapping, form, request, response);
    }
	
	public ActionForward exportRODetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    // Starts as the success text and is replaced only if a step throws; the reply is written
	    // in both cases.
	    String result = "Data export complete...!";
	    try 
	    {
	        JSONObject exportJson = new JSONObject();
	        JSONObject macJson = PMPMigrationUtil.getInstance().exportMacAgentSettings();
	        // A section whose export returns null is left out of the file, and import skips it
	        // through its containsKey checks.
	        if(macJson != null) 
	        {
	            exportJson.put("MacAgentSettings", macJson);
	        }
	        JSONObject linuxJson = PMPMigrationUtil.getInstance().exportLinuxAgentSettings();
	        if(linuxJson != null) 
	        {
	            exportJson.put("LinuxAgentSettings", linuxJson);
	        }
	        JSONObject mailJson = PMPMigrationUtil.getInstance().exportMailServerSettings();
	        if(mailJson != null) 
	        {
	            exportJson.put("MailSettings", mailJson);
	        }
	        JSONObject roJson = PMPMigrationUtil.getInstance().exportRemoteOffices();
	        if(roJson != null) 
	        {
	            exportJson.put("RemoteOffices", roJson);
	        }
	        // The whole JSON document is encrypted as one string, so import has to run
	        // CryptoUtil.decrypt before it can parse.
	        String exportString = CryptoUtil.encrypt(exportJson.toJSONString());
	        ApiFactoryProvider.getFileAccessAPI().writeFile(PMPMigrationUtil.FILE_PATH, IOUtils.toInputStream(exportString, "UTF-8"));
	    }
	    catch(Exception ex) 
	    {
	        result = "Error in export. Check logs.";
	        ex.printStackTrace();
	    }
	    // Plain-text status for the caller; the null return means the response body is the whole
	    // reply.
	    response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.print(result);
        return null;
	}
	
	public ActionForward importRODetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    String result = "Data import complete...!";
	    try 
	    {
	        String jsonStr = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(PMPMigrationUtil.FILE_PATH);
	        jsonStr = CryptoUtil.decrypt(jsonStr);
	        // The top level must be a JSON object; anything else throws ClassCastException, which
	        // is caught and reported as an import error.
	        JSONObject importJson = (JSONObject) new JSONParser().parse(jsonStr);
	        if(importJson.containsKey("MacAgentSettings"))
	        {
	            JSONObject macJson = (JSONObject) importJson.get("MacAgentSettings");
	            PMPMigrationUtil.getInstance().importMacAgentSettings(macJson);
	        }
	        if(importJson.containsKey("LinuxAgentSettings"))
	        {
	            JSONObject linuxJson = (JSONObject) importJson.get("LinuxAgentSettings");
	            PMPMigrationUtil.getInstance().importLinuxAgentSettings(linuxJson);
	        }
	        if(importJson.containsKey("MailSettings"))
	        {
	            JSONObject mailJson = (JSONObject) importJson.get("MailSettings");
	            PMPMigrationUtil.getInstance().importMailServerSettings(mailJson);
	        }
	        if(importJson.containsKey("RemoteOffices"))
	        {
	            JSONObject roJson = (JSONObject) importJson.get("RemoteOffices");
	            PMPMigrationUtil.getInstance().importRemoteOffices(roJson);
	        }
	        // Runs after all present sections are imported, even when none were present. If any
	        // section import throws, it is skipped.
	        PMPMigrationUtil.getInstance().doSeqGenUpdate();
	    }
	    catch(Exception ex) 
	    {
	        // The exception is only printed; the caller sees just this generic message.
	        result = "Error in import. Check logs.";
	        ex.printStackTrace();
	    }
	    response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.print(result);
        return null;
	}
}
