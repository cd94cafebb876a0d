/*
 * Collects support diagnostics for managed Windows computers. It runs a system-info script on the
 * server, saves an nslookup SRV listing of a domain to a file, and copies log files from an
 * agent's administrative share into server-side folders. Both copy methods split a DOMAIN\COMPUTER
 * name and look up the agent install directory through getAgentDirectory, which queries Resource
 * joined with ManagedComputer. They then turn that local path into a UNC share path for
 * WinAccessProvider. copyAgentLog hands WAN computers to WANHandler instead, and its return value
 * reports which route it took; one lazily created instance is shared through getInstance.
 */
package com.adventnet.sym.winutil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the methods related to upload support details from managed computers
 */
public class LogSystemDetails {

    /**
     * Lazily created shared instance; the constructor is private, so getInstance is the only way
     * to obtain one.
     */
    private static LogSystemDetails logSystemDetails = null;

    private static Logger logger = Logger.getLogger(LogSystemDetails.class.getName());

    private LogSystemDetails() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LogSystemDetails getInstance() {
        if (logSystemDetails == null) {
            logSystemDetails = new LogSystemDetails();
        }
        return logSystemDetails;
    }

    /**
     * Runs SystemInfo.vbs from server.home\share\agent through cmd.exe with filePath as its only
     * argument, and blocks until the script exits; an I/O failure or an interruption becomes
     * SyMException 1002.
     */
    public void logServerDetails(String filePath) throws SyMException {
        Runtime rt = Runtime.getRuntime();
        // Passing the command as an array keeps filePath as one argument even when it contains
        // spaces, rather than letting Runtime.exec split a single string on whitespace.
        String cmdExecArr[] = {"cmd.exe", "/c", System.getProperty("server.home") + "\\share\\agent\\SystemInfo.vbs", filePath};
        try {
            Process ps = rt.exec(cmdExecArr);
            ps.waitFor();
        } catch (IOException ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        } catch (InterruptedException ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Drives an interactive nslookup session: writes an "ls -t SRV <domain>" request and then
     * "exit" to its standard input, then copies each line of its standard output into filePath,
     * replacing any existing file.
     */
    public void logDnsDetails(String domainName, String filePath) throws SyMException {
        Runtime rt = Runtime.getRuntime();
        try {
            Process prcs = rt.exec("nslookup.exe");

            BufferedWriter file = new BufferedWriter(new FileWriter(new File(filePath)));
            prcs.getOutputStream();
            // Each command ends with a newline so nslookup reads it as a complete line, and the
            // flush pushes it to the process before the next command is written.
            byte[] bytes = ("ls -t SRV " + domainName + "\n").getBytes();
            prcs.getOutputStream().write(bytes);
            prcs.getOutputStream().flush();
            // Sending exit ends the nslookup session, which closes its output stream, so the read
            // loop below reaches end of stream instead of waiting for more input.
            byte[] e = "exit\n".getBytes();
            prcs.getOutputStream().write(e);
            prcs.getOutputStream().flush();

            InputStreamReader isr = new InputStreamReader(prcs.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                file.write(line);
                file.newLine();
            }

            file.close();
        } catch (IOException ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Copies one named file from the agent's logs folder on the remote computer to destFilePath.
     * domainCompName must split on backslashes into exactly two tokens to fill the two-element
     * array; for example, CORP\PC01 gives domain CORP and computer PC01. When no agent directory
     * is found, the method returns without copying anything.
     */
    public void copyConfLog(String domainCompName, String sourceFileName, String destFilePath) throws SyMException {

        StringTokenizer strTemp = new StringTokenizer(domainCompName, "\\");
        String val[] = new String[2];
        int i = 0;
        while (strTemp.hasMoreTokens()) {
            val[i] = strTemp.nextToken();
            i++;
        }
        String strDomain = val[0];
        String strComputer = val[1];

        WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();

        String directory = null;
        try {
            // A lookup failure is logged together with the three arguments and rethrown as
            // SyMException 1002.
            directory = getAgentDirectory(strDomain, strComputer);
        } catch (SyMException ex) {
            logger.log(Level.INFO, "Exception occured in LogSystemDetails.copyConfLog");
            logger.log(Level.INFO, "LogSystemDetails::copyConfLog -> DomainComputer Data : " + domainCompName);
            logger.log(Level.INFO, "LogSystemDetails::copyConfLog -> SourceFilePath Data : " + sourceFileName);
            logger.log(Level.INFO, "LogSystemDetails::copyConfLog -> DestFilePath Data : " + destFilePath);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        if (directory != null) {
            // Maps a local path onto the computer's administrative share: for C:\Agent the drive
            // is C and the path is \Agent, giving \\PC01\C$\Agent\logs\<sourceFileName>. The
            // directory must begin with a drive letter and a colon.
            String drive = directory.substring(0, 1);
            String path = directory.substring(2, directory.length());
            String SHARE_LOCATION = "\\\\" + strComputer + "\\" + drive + "$" + path + "\\logs\\" + sourceFileName;
            try {
                // Canonicalising the destination resolves relative paths and . or .. segments
                // before WinAccessProvider receives it.
                winAccessProvider.copyFileFromAgent(strComputer, strDomain, SHARE_LOCATION, new File(destFilePath).getCanonicalPath(), false);
            } catch (IOException ex) {
                logger.log(Level.INFO, "Exception occured in LogSystemDetails.copyConfLog");
                logger.log(Level.INFO, "LogSystemDetails::copyConfLog -> DomainComputer Data : " + domainCompName);
                logger.log(Level.INFO, "LogSystemDetails::copyConfLog -> SourceFilePath Data : " + sourceFileName);
                logger.log(Level.INFO, "LogSystemDetails::copyConfLog -> DestFilePath Data : " + destFilePath);
                throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
            }
        }
    }

    /**
     * Returns AGENT_INSTALLED_DIR for the computer whose NAME and DOMAIN_NETBIOS_NAME match, with
     * RESOURCE_TYPE 1 and an installed agent status. Returns null when no row matches, and wraps
     * any persistence error in SyMException 1002.
     */
    private String getAgentDirectory(String domainName, String computerName) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("Resource"));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Column colCompName = new Column("Resource", "NAME");
            Criteria crit1 = new Criteria(colCompName, computerName, QueryConstants.EQUAL, false);

            Column colDomName = new Column("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria crit2 = new Criteria(colDomName, domainName, QueryConstants.EQUAL, false);

            Column typeCol = new Column("Resource", "RESOURCE_TYPE");
            Criteria crit3 = new Criteria(typeCol, new Integer(1), QueryConstants.EQUAL);

            Column instStsCol = new Column("ManagedComputer", "INSTALLATION_STATUS");
            Criteria crit4 = new Criteria(instStsCol, new Integer(SoMUtil.INSTALLED), QueryConstants.EQUAL);

            crit1 = crit1.and(crit2);
            crit1 = crit1.and(crit3);
            crit1 = crit1.and(crit4);

            query.setCriteria(crit1);
            // Selecting all columns brings back the joined rows, so the ManagedComputer row that
            // holds the install directory is present in the DataObject.
            query.addSelectColumn(new Column(null, "*"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj.isEmpty()) {
                return null;
            }
            // If several computers match, only the first ManagedComputer row is used.
            Row row = dobj.getFirstRow("ManagedComputer");
            if (row == null) {
                return null;
            }
            return (String) row.get("AGENT_INSTALLED_DIR");
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Copies the whole agent logs folder of one computer, or for a WAN computer hands the work to
     * WANHandler as an agent_log_upload operation. Returns true only for the WAN route; the LAN
     * route returns false whether or not the copy succeeded.
     */
    public boolean copyAgentLog(String domainCompName, Long customerId) throws Exception{
       logger.log(Level.INFO, "LogSystemDetails::copyAgentLog -> DomainComputer Data : " + domainCompName);
       
       StringTokenizer strTemp = new StringTokenizer(domainCompName,"\\");
       String val[] = new String[2];
       int i = 0;
       while(strTemp.hasMoreTokens())
       {
           val[i] = strTemp.nextToken();
           i++;
       }
       String strDomain = val[0];
       String strComputer = val[1];
       Long resourceID = SoMUtil.getInstance().getResourceIDForComputer(strDomain, strComputer, customerId);
       
       boolean isWANResource = WANHandler.getInstance().isWANResourceID(resourceID);
       logger.log(Level.INFO, "LogSystemDetails::copyAgentLog -> DomainComputer Data : " + domainCompName);
       // WAN computers are not copied here; WANHandler receives only the resource ID and the
       // operation name.
       if(isWANResource) {
           WANHandler.getInstance().doWANHandlingForDCOperation(resourceID, "agent_log_upload", null);
       }
       else {
           WinAccessProvider winAccessProvider = WinAccessProvider.getInstance();
           
           String directory = null;
           try {
               directory = getAgentDirectory(strDomain, strComputer);
           } catch (SyMException ex) {
               logger.log(Level.INFO, "Exception occured while getting agent directory");
               logger.log(Level.INFO, "LogSystemDetails::copyAgentLog -> DomainComputer Data : " + domainCompName);
           }
           if(directory != null) {
               String drive = directory.substring(0,1);
               String path = directory.substring(2,directory.length());
               // Uses the same share mapping as copyConfLog, but for the logs folder itself; for
               // example, C:\Agent becomes \\PC01\C$\Agent\logs, copied into
               // server.home\logs\support\lan-agent\CORP\PC01.
               String SHARE_LOCATION = "\\\\"+strComputer+"\\"+drive+"$"+path+"\\logs";
               String destFilePath = System.getProperty("server.home") + "\\logs" + "\\support" + "\\lan-agent"+"\\"+strDomain+"\\"+strComputer ;
               try {
                   winAccessProvider.copyAgentLogDirectory(strComputer, strDomain, SHARE_LOCATION, new File(destFilePath).getCanonicalPath());
                   // The computer is removed from the support-file list only after the directory
                   // copy returns without a SyMException; if the copy fails, the computer stays
                   // listed and the reason is logged.
                   DCApiFactoryProvider.getSupportFileCreationAPI().removeComputerFromList(domainCompName);
               } catch (SyMException ex) {
                   logger.log(Level.INFO, "Exception occured in LogSystemDetails.copyAgentLog");
                   logger.log(Level.INFO, "LogSystemDetails::copyAgentLog -> DomainComputer Data : " + domainCompName);
                   logger.log(Level.INFO, "Failed Reason : "+ex.getMessage());
               }
           }
       }
      
       return isWANResource;
    }
}
