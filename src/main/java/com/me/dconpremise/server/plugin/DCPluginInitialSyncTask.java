/*
 * Scheduled task that runs the first sync with an SDP server when the stored HelpDesk settings are
 * empty, or when a trust store exists and the SERVER_RESTART flag still reads true. It finds that
 * server's scheme, host and port in a TrayIconInfo.xml file located relative to the working
 * directory. For https it may install the server's certificate and set SERVER_RESTART to true, and
 * that postpones the sync to a later run. It also records the server's details in the settings. It
 * then sends a sync request that carries a freshly registered API key and turns integration mode
 * on when no error comes back. Between runs, state passes only through the SERVER_RESTART
 * integration parameter and the stored settings.
 */
package com.me.dconpremise.server.plugin;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DCPluginInitialSyncTask implements SchedulerExecutionInterface
{

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static final String SDP_PROPERTIES = "SDP-PROPERTIES";
    private static final String SDP_ALIAS_NAME = "keystoreAlias";
    private static final String SDP_KEYSTORE_PASS = "keystorePass";
    /**
     * Used only to build the keytool command path in readSDPServerXmlForSSL.
     */
    private String fs = File.separator;
    /**
     * Value in seconds; it is multiplied by 1000L, so the sleep of 60000 ms is computed as a long.
     */
    private static final int WAITING_TIME_TO_UPDATE_SDP_SECOND = 60;

    @Override
    public void executeTask(Properties taskProps)
    {
        try
        {
            Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            logger.log(Level.WARNING, " props  {0} ", props);
            String server_home = System.getProperty("server.home");
            char SEP = File.separatorChar;
            // getSDPServerUrl sets SERVER_RESTART to true only after installing a certificate
            // while this file was missing; finding the file with the flag still true clears the
            // flag and nulls props, which forces a full sync even when HelpDesk settings exist.
            File file = new File(server_home + SEP + "jre" + SEP + "lib" + SEP + "security" + SEP + "jssecacerts");
            if (file.isFile())
            {
                String isRestartRequired = SolutionUtil.getInstance().getIntegrationParamsValue("SERVER_RESTART");
                // A null parameter value throws here and ends the run in the outer catch without
                // syncing.
                if (isRestartRequired.equalsIgnoreCase("true"))
                {
                    props = null;
                    SolutionUtil.getInstance().updateIntegrationParameter("SERVER_RESTART", "false");
                }
            }
            if (props == null || props.isEmpty())
            {
                // The task blocks its thread for the full wait before it contacts the other
                // server.
                Thread.sleep(WAITING_TIME_TO_UPDATE_SDP_SECOND * 1000L);
                logger.log(Level.WARNING, "########################## SDP DC INITAIL SYNC +STARTS+ HERE ########################## wating time " + WAITING_TIME_TO_UPDATE_SDP_SECOND);
                String baseURL = getSDPServerUrl();
                String serverRestart = SolutionUtil.getInstance().getIntegrationParamsValue("SERVER_RESTART");
                // getSDPServerUrl may just have set SERVER_RESTART to true, so the flag is read
                // again here. Trace: on the first https run with no trust store, the flag becomes
                // true and no sync happens; on the next run the file is present and the flag is
                // true, so props are nulled, the flag goes back to false and the sync runs.
                if (serverRestart.equalsIgnoreCase("false"))
                {
                    baseURL = baseURL + "/servlets/DCPluginServlet?action=syncServerInfo";
                    logger.log(Level.WARNING, "executeTask() SDP baseURL  " + baseURL);
                    // A new random uppercase UUID serves as the key for this sync; it is
                    // registered for the first default administrator with SERVICE_TYPE 101 and
                    // then sent in the URL.
                    String authKey = UUID.randomUUID().toString().toUpperCase();
                    try
                    {
                        ArrayList userList = DMUserHandler.getDefaultAdministratorRoleUserList();
                        Hashtable adminTable = (Hashtable) userList.get(0);
                        Properties apiProps = new Properties();
                        apiProps.setProperty("apiKey", authKey);
                        apiProps.setProperty("loginID", String.valueOf(adminTable.get("LOGIN_ID")));
                        apiProps.setProperty("SERVICE_TYPE", Integer.toString(101));
                        AbstractAuthenticationKeyHandler.getInstance().addOrUpdateAPIKey(apiProps);
                    }
                    catch (Exception e)
                    {
                        // A registration failure is only logged, and the key is still appended to
                        // the URL below.
                        logger.log(Level.WARNING, "Error occured while updating the APIKEY Details", e);
                    }
                    baseURL = baseURL + "&apiKey=" + authKey;
                    String errorMessage = SolutionUtil.getInstance().updateDCServerDetailsToSDP(baseURL, "");
                    logger.log(Level.WARNING, "executeTask() SDP errorMessage " + errorMessage);
                    // A null or blank reply counts as success and turns integration mode on; any
                    // other text leaves the mode unchanged.
                    if (errorMessage == null || errorMessage.trim().length() == 0)
                    {
                        SolutionUtil.getInstance().setIntegrationMode(true);
                    }
                }

                logger.log(Level.WARNING, "########################## SDP DC INITAIL SYNC +ENDS+ HERE ##########################");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *
     * Get the SDP server details when SDP server is in localhost
     */
    private String getSDPServerUrl()
    {
        // Defaults used when TrayIconInfo.xml cannot be read: http on localhost, port 8080.
        String urlStr = null;
        String ipToBind = "localhost";
        int webPort = 8080;
        String requestScheme = "http";
        try
        {
            // The relative path resolves against the process working directory; the conf location
            // is tried first, and server/default/conf only if the first file does not exist.
            String sdpTrayIconFilePath = ".." + File.separator + ".." + File.separator + "conf" + File.separator + "TrayIconInfo.xml";
            if (!new File(sdpTrayIconFilePath).exists())
            {
                sdpTrayIconFilePath = ".." + File.separator + ".." + File.separator + "server" + File.separator + "default" + File.separator + "conf" + File.separator + "TrayIconInfo.xml";
            }
            logger.log(Level.WARNING, "sdpTrayIconFilePath    " + sdpTrayIconFilePath);
            Properties props = getSDPServerInfoProps(sdpTrayIconFilePath);
            logger.log(Level.WARNING, "sdpTrayIconFilePath  props   " + props);
            if (props != null && !props.isEmpty())
            {
                requestScheme = (String) props.get("RequestScheme");
                ipToBind = (String) props.get("ipToBind");
                String port = (String) props.get("WebPort");
                // A missing or non-numeric WebPort throws NumberFormatException before urlStr is
                // set, so the outer catch leaves the method returning null.
                webPort = Integer.parseInt(port);
            }
            if (ipToBind == null)
            {
                ipToBind = "localhost";
            }
            urlStr = requestScheme + "://" + ipToBind + ":" + webPort;
            // Only http and https, compared ignoring case, go on to getAndUpdateDCServer; any
            // other scheme only yields the URL.
            if (requestScheme != null && requestScheme.equalsIgnoreCase("https"))
            {
                String portNumber = String.valueOf(webPort);
                String serverName = ipToBind.concat(":");
                String installcertHostName = serverName.concat(portNumber);
                try
                {
                    String server_home = System.getProperty("server.home");
                    char SEP = File.separatorChar;
                    File file = new File(server_home + SEP + "jre" + SEP + "lib" + SEP + "security" + SEP + "jssecacerts");
                    // The certificate is installed only while the trust store file is absent, and
                    // setting SERVER_RESTART to true makes executeTask skip the sync on this run.
                    if (!file.isFile())
                    {
                        SolutionUtil.getInstance().addInstallCert(installcertHostName);
                    
                    
                        SolutionUtil.getInstance().updateIntegrationParameter("SERVER_RESTART", "true");
                    }
                    getAndUpdateDCServer(ipToBind, portNumber, requestScheme);
                }
                catch (Exception e)
                {
                    // A failure here also skips getAndUpdateDCServer for this run, and the
                    // exception itself is not logged.
                    logger.log(Level.WARNING, "Error occured in installcert insertion");
                }
            }
            else if (requestScheme != null && requestScheme.equalsIgnoreCase("http"))
            {
                String portNumber = String.valueOf(webPort);
                getAndUpdateDCServer(ipToBind, portNumber, requestScheme);
            }
            logger.log(Level.WARNING, "sdpTrayIconFilePath   " + urlStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return urlStr;
    }

    private void getAndUpdateDCServer(String serverName, String serverPort, String serverProtocol)
    {
        // Both stay null and are passed to updateServerDetails as the auth key and the action.
        String sdpAuthKey = null;
        String action = null;

        Boolean isSdpODEnabled = false;
        try
        {
            Properties sdpodProps = SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
            if (sdpodProps != null)
            {
                // The stored value must be a Boolean; any other type throws ClassCastException,
                // which the empty catch below swallows, so nothing is updated.
                isSdpODEnabled = (Boolean) sdpodProps.get("IS_ENABLED");
            }
            // A missing "IS_ENABLED" is treated as disabled.
            if (Boolean.TRUE.equals(isSdpODEnabled))
            {
                // Enabled HelpDeskOD settings are switched off before the HelpDesk settings are
                // touched.
                Properties disablesdpodProps = new Properties();
                disablesdpodProps.put("sdpEnabled", "false");
                SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDeskOD", disablesdpodProps);
            }

            // These settings are read once, so the checks below see their state from before
            // updateServerDetails runs.
            Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");

            // Server details are written when the settings are absent or when IS_ENABLED is
            // anything but TRUE, including null.
            if (props == null || !Boolean.TRUE.equals(props.get("IS_ENABLED")))
            {
                SolutionUtil.getInstance().updateServerDetails(serverName, serverPort, serverProtocol, sdpAuthKey, true, action);
            }
            if (props != null)
            {
                Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
                // Integration mode is set only when IS_ENABLED is stored as FALSE; a null value
                // gets the details written but no mode change.
                if (Boolean.FALSE.equals(isEnabled))
                {
                    SolutionUtil.getInstance().setIntegrationMode(Boolean.TRUE, "SDP_INV_INTEGRATION");
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Reads the SDP server details from the given TrayIconInfo.xml file.
     *
     * @param fileName path of the xml file
     * @return the attributes of the SDP-PROPERTIES element, or null if the file could not be read
     */
    public Properties getSDPServerInfoProps(String fileName) throws Exception
    {
        DocumentBuilder dBuild = null;
        Document doc = null;
        Properties connectorProps = null;
        try
        {
            // External general and parameter entities are turned off, so the parser does not
            // resolve them from outside the file.
            DocumentBuilderFactory dBuildFac = DocumentBuilderFactory.newInstance();
            dBuildFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dBuildFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dBuild = dBuildFac.newDocumentBuilder();
            doc = dBuild.parse(new File(fileName));
            Node rootNode = doc.getDocumentElement();
            connectorProps = updateSystemInfo(rootNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // connectorProps is still null when parsing or updateSystemInfo fails, and getSDPServerUrl
        // then keeps its defaults.
        return connectorProps;
    }

    private Properties updateSystemInfo(Node rootNode)
    {
        // Each attribute of the first SDP-PROPERTIES element becomes one entry keyed by the
        // attribute name; for example RequestScheme="https" WebPort="8443" gives
        // {RequestScheme=https, WebPort=8443}.
        Properties connectorProps = new Properties();
        NodeList systemInfo = ((Element) rootNode).getElementsByTagName(SDP_PROPERTIES);//SDP-PROPERTIES-In TrayIConInfo.xml
        // With no SDP-PROPERTIES element this is null and getAttributes throws, which
        // getSDPServerInfoProps catches.
        Node systemInfoElem = systemInfo.item(0);//get first node;
        NamedNodeMap nnMap = systemInfoElem.getAttributes();//get attributes list of a  node;
        for (int j = 0; j < nnMap.getLength(); j++)
        {
            Node node = nnMap.item(j);
            connectorProps.setProperty(node.getNodeName(), node.getNodeValue());
        }
        return connectorProps;
    }

    /**
     * Reads the attributes of the first Connector element of a server.xml two directories up into
     * connectorProps. It then lists the trust store with keytool, using the keystorePass attribute
     * as the password, and stores the reported alias under keystoreAlias.
     */
    private void readSDPServerXmlForSSL(String trstoreFilePath, Properties connectorProps)
    {
        String ssl_server_path_opm = ".." + File.separator + ".." + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "jbossweb-tomcat50.sar" + File.separator + "server.xml";
        logger.log(Level.WARNING, " SDP Running in https mode. So reading OpManager's ssl_server.xml file");
        try
        {
            DocumentBuilder dBuild = null;
            Document doc = null;
            try
            {
                DocumentBuilderFactory dBuildFac = DocumentBuilderFactory.newInstance();
                dBuildFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dBuildFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dBuild = dBuildFac.newDocumentBuilder();
                doc = dBuild.parse(new File(ssl_server_path_opm));
                Node rootNode = doc.getDocumentElement();
                NodeList systemInfo = ((Element) rootNode).getElementsByTagName("Connector");
                // Only the first Connector element is read; its attributes replace any
                // connectorProps entries that have the same names.
                Node systemInfoElem = systemInfo.item(0);
                NamedNodeMap nnMap = systemInfoElem.getAttributes();//get attributes list of a  node;
                for (int j = 0; j < nnMap.getLength(); j++)
                {
                    Node node = nnMap.item(j);
                    connectorProps.setProperty(node.getNodeName(), node.getNodeValue());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Process process = null;
            try
            {
                // keytool is run from a jre/bin directory one level above the working directory,
                // with the store password taken from the Connector attributes read above.
                String getAliasPassCommand = ".." + fs + "jre" + fs + "bin" + fs + "keytool.exe -list -v  -keystore " + trstoreFilePath + " -storepass " + connectorProps.getProperty(SDP_KEYSTORE_PASS);
                process = Runtime.getRuntime().exec(getAliasPassCommand);
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuffer resultBuffer = new StringBuffer();
                String s = null;
                String startString = "Alias name:";
                String alisName = "";
                // Each output line that starts with "Alias name:" overwrites keystoreAlias, so
                // with several entries the last alias listed wins.
                while ((s = in.readLine()) != null)
                {
                    if (s.trim().startsWith(startString))
                    {
                        alisName = s.substring(startString.length(), s.length());
                        connectorProps.setProperty(SDP_ALIAS_NAME, alisName.trim());
                    }
                }
                logger.log(Level.INFO, " alisName  " + alisName);
                // The process is destroyed once its output ends, and also in the catch below if
                // reading fails part way.
                process.destroy();
                logger.log(Level.WARNING, " resultBuffer : {0} ", new Object[]
                               {
                    resultBuffer.toString()
                });
            }
            catch (Exception e)
            {
                if (process != null)
                {
                    process.destroy();
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception at readOpManServerXmlForSSL while reading ssl_server.xml.");
            e.printStackTrace();
        }

    }
}
