/*
 * Serves the Support tools page and writes diagnostic files under the server's logs folder: DNS
 * details, server details, a chosen computer's conf log, and the Application event log of a chosen
 * computer or of this server. Each fetch method builds a relative folderPath from request
 * parameters and prefixes serverDir. Before calling the native helper, it uses isInsideLogsDir to
 * refuse any path whose canonical form leaves the logs folder. Results go back as request
 * attributes such as folderPath and fileAvailability. Every method forwards to toolLog, whether it
 * succeeded, was refused or failed.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.adventnet.sym.winutil.LogSystemDetails;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * This Action class provides the mechanism to process the log action
 * and calls the utility classes to get the server information,
 * event logs, DNS resolve and conf details.
 * 
 */

public class ToolsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger(ToolsAction.class.getName());
    /**
     * Server install directory from the server.home system property, read when the action object
     * is created; every log path is built beneath it.
     */
    String serverDir = System.getProperty("server.home");

    /**
     * Canonical paths resolve '.' and '..' segments, so a fileName like '..\x' is judged by where
     * it really lands. Requiring base plus a separator accepts only paths strictly inside logs:
     * the folder itself is refused, and so is a sibling such as logs2, whose path starts with
     * '...\logs' but not with '...\logs\'.
     */
    private boolean isInsideLogsDir(String destinationPath) throws IOException {
        String base = new File(serverDir + "\\\\logs").getCanonicalPath();
        String target = new File(destinationPath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * method to show the tools page.
     */
    public ActionForward showToolsPage(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            // Only marks the Support tab and turns demo mode off; no file is touched.
            request.getSession().setAttribute("selectedTab", "Support");
            request.setAttribute("isDemoMode", "false");
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in showToolsPage", ex);
        }
        return actionmapping.findForward("toolLog");
    }

    /**
     * method to get the DNS details
     */
    public ActionForward fetchDnsDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getSession().setAttribute("selectedTab","Support");
            String fileName = request.getParameter("fileName");
            // folderPath stays relative to serverDir and is what the page receives;
            // destinationPath is the absolute file to write.
            String folderPath = "\\\\logs\\\\" + fileName;
            String destinationPath = serverDir + folderPath;
            // A refused path forwards to toolLog without setting folderPath, so the page gets no
            // result.
            if (!isInsideLogsDir(destinationPath)) {
                logger.log(Level.WARNING, "Requested file path is outside the logs folder in fetchDnsDetails");
                return actionmapping.findForward("toolLog");
            }
            String domainName = WinAccessProvider.getWinAccessAPI().getCurrentDomainName();
            // The domain name comes from the native Windows access layer; a NativeException from
            // it is logged separately from other failures.
            LogSystemDetails.getInstance().logDnsDetails(domainName, destinationPath);
            request.setAttribute("folderPath",folderPath);
            request.setAttribute("isDemoMode", "false");
            
        } catch (NativeException ex) {
            logger.log(Level.WARNING, "NativeException in fetchDnsDetails", ex);
        }catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in fetchDnsDetails", ex);
        }
        return actionmapping.findForward("toolLog");
    }
    
    /**
     * method to get the server details
     */
    public ActionForward fetchServerDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getSession().setAttribute("selectedTab","Support");
            String fileName = request.getParameter("fileName");
            String folderPath = "\\\\logs\\\\" + fileName;
            String destinationPath = serverDir + folderPath;
            if (!isInsideLogsDir(destinationPath)) {
                logger.log(Level.WARNING, "Requested file path is outside the logs folder in fetchServerDetails");
                return actionmapping.findForward("toolLog");
            }
            // Writes the server details into the checked file; folderPath is set only if this call
            // returns normally.
            LogSystemDetails.getInstance().logServerDetails(destinationPath);
            request.setAttribute("folderPath",folderPath);
            request.setAttribute("isDemoMode", "false");
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in fetchServerDetails", ex);
        }
        return actionmapping.findForward("toolLog");
    }

    /**
     * method to get the conf log of the computer whose name is specified in the parameter "compName".
     */
    public ActionForward fetchConfLog(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getSession().setAttribute("selectedTab","Support");
            String tab = request.getParameter("tab");
            String destName = request.getParameter("compName");
            String domainName = "";
            String compName  ="";
            // compName is expected as DOMAIN\COMPUTER. The tokenizer skips empty pieces; the first
            // token becomes the domain, the second the computer, and further tokens are ignored.
            // Example: 'corp\pc01' gives domain 'corp' and computer 'PC01'; a value without a
            // backslash leaves compName empty.
            StringTokenizer strTemp = new StringTokenizer(destName, "\\");
            String[] compLocation = new String[strTemp.countTokens()];
            int i=0;
            while(strTemp.hasMoreTokens()){
                compLocation[i] = strTemp.nextToken();
                i++;
            }
            if(compLocation.length>=1){
                domainName = compLocation [0];
            }
            if(compLocation.length>=2){
                compName = compLocation[1];
            }
            compName = compName.toUpperCase();
            // The folder under logs is the domain and the upper-cased computer joined by a doubled
            // backslash, so each computer's log lands in its own subfolder.
            destName = domainName + "\\\\" + compName;
            String fileName = request.getParameter("fileName");
            String folderPath = "\\\\logs\\\\" + destName + "\\\\" + fileName;
            String destinationPath = serverDir + folderPath;
            if (!isInsideLogsDir(destinationPath)) {
                logger.log(Level.WARNING, "Requested file path is outside the logs folder in fetchConfLog");
                return actionmapping.findForward("toolLog");
            }
            LogSystemDetails.getInstance().copyConfLog(destName, fileName, destinationPath);
            // fileAvailability reflects whether the file exists on disk after the copy, checked
            // here rather than taken from copyConfLog.
            if(new File(destinationPath).exists()){
                request.setAttribute("fileAvailability","yes");
            }else{
                request.setAttribute("fileAvailability","no");
            }
            request.setAttribute("folderPath",folderPath);
            // The parsed domain and computer are returned with tab, so the page gets the
            // normalised names rather than the raw parameter.
            request.setAttribute("tab",tab);
            request.setAttribute("compName",compName);
            request.setAttribute("domainName",domainName);
            request.setAttribute("isDemoMode", "false");
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in fetchConfLog", ex);
        }
        return actionmapping.findForward("toolLog");
    }

    /**
     * method to get the application event log of the computer whose name is specified in the parameter "compName".
     */
    public ActionForward fetchEventsLog(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getSession().setAttribute("selectedTab","Support");
            String tab = request.getParameter("tab");
            String destName = request.getParameter("compName");
            String domainName = "";
            String compName  ="";
            // Parses compName exactly as fetchConfLog does, e.g. 'corp\pc01' into 'corp' and
            // 'PC01'.
            StringTokenizer strTemp = new StringTokenizer(destName, "\\");
            String[] compLocation = new String[strTemp.countTokens()];
            int i=0;
            while(strTemp.hasMoreTokens()){
                compLocation[i] = strTemp.nextToken();
                i++;
            }
            if(compLocation.length>=1){
                domainName = compLocation [0];
            }
            if(compLocation.length>=2){
                compName = compLocation[1];
            }
            compName = compName.toUpperCase();
            destName = domainName + "\\\\" + compName;
            String fileName = request.getParameter("fileName");
            String folderPath = "\\\\logs\\\\" + destName + "\\\\" + fileName;
            String destinationPath = serverDir + folderPath;
            if (!isInsideLogsDir(destinationPath)) {
                logger.log(Level.WARNING, "Requested file path is outside the logs folder in fetchEventsLog");
                return actionmapping.findForward("toolLog");
            }
            // Exports the named computer's Application event log into the checked path; the file's
            // existence is then tested as for conf logs.
            WinAccessProvider.getInstance().logComputerEvents(destName, "Application", destinationPath);
            if (new File(destinationPath).exists()) {
                request.setAttribute("fileAvailability", "yes");
            } else {
                request.setAttribute("fileAvailability", "no");
            }
            request.setAttribute("folderPath",folderPath);
            request.setAttribute("tab",tab);
            request.setAttribute("compName",compName);
            request.setAttribute("domainName",domainName);
            request.setAttribute("isDemoMode", "false");
            
        } catch (NativeException ex) {
            logger.log(Level.WARNING, "NativeException in fetchEventsLog", ex);
        }catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in fetchEventsLog", ex);
        }
        return actionmapping.findForward("toolLog");
    }

    /**
     * Method to fetch the Server event logs
     */
    public ActionForward fetchServerEventsLog (ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response ) {
        try {
            request.getSession().setAttribute("selectedTab","Support");
            String fileName = request.getParameter("fileName");
            // The local host name takes the place of the compName parameter. A host name without a
            // backslash yields one token, so it lands in domainName and compName stays empty.
            // Example: 'srv01' gives a folder named 'srv01' followed by a doubled backslash.
            String destName = InetAddress.getLocalHost().getHostName();
            String domainName = "";
            String compName  ="";
            StringTokenizer strTemp = new StringTokenizer(destName, "\\");
            String[] compLocation = new String[strTemp.countTokens()];
            int i=0;
            while(strTemp.hasMoreTokens()){
                compLocation[i] = strTemp.nextToken();
                i++;
            }
            if(compLocation.length>=1){
                domainName = compLocation [0];
            }
            if(compLocation.length>=2){
                compName = compLocation[1];
            }
            compName = compName.toUpperCase();
            destName = domainName + "\\\\" + compName;
            String folderPath = "\\\\logs\\\\" + destName + "\\\\" + fileName;
            String destinationPath = serverDir + folderPath;
            if (!isInsideLogsDir(destinationPath)) {
                logger.log(Level.WARNING, "Requested file path is outside the logs folder in fetchServerEventsLog");
                return actionmapping.findForward("toolLog");
            }
            // Unlike fetchEventsLog, this sets no fileAvailability attribute, only folderPath.
            WinAccessProvider.getInstance().logComputerEvents(destName, "Application", destinationPath);
            request.setAttribute("folderPath",folderPath);
            request.setAttribute("isDemoMode", "false");
            
        } catch (NativeException ex) {
            logger.log(Level.WARNING, "NativeException in fetchServerEventsLog", ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in fetchServerEventsLog", ex);
        }
        return actionmapping.findForward("toolLog");
    }
}
