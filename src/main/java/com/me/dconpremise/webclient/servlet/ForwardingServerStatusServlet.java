/*
 * Serves two kinds of POST from a forwarding server, chosen by parameters. action=getServerDetails
 * returns a JSON object with product info, ports, license validity, NAT state and, for MSP setups,
 * NAT-mapped ports. A fwdstatus parameter instead carries install or uninstall status, which is
 * merged into the static FwsUtil.fsProps map, reloaded through FwsUtil and saved as the
 * forwarding_server_config parameter. A POST matching neither case gets no body.
 * checkFSReachableFromServer is a separate TCP probe that doPost does not call.
 */
package com.me.dconpremise.webclient.servlet;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.util.FwsUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This servlet is used capture the forwarding server details
 *
 */
public class ForwardingServerStatusServlet extends HttpServlet {

    String sourceClass = "ForwardingServerStatusServlet";

    /**
     * These constants are the key names of the JSON object returned for getServerDetails.
     */
    private static final String PRODUCT_NAME    = "ProductName";
    private static final String HTTP_PORT       = "httpPort";
    private static final String HTTPS_PORT      = "httpsPort";
    private static final String NS_PORT         = "nsPort";
    private static final String WS_PORT         = "wsPort";
    private static final String WSS_PORT        = "wssPort";
    private static final String FTP_PORT        = "ftpPort";
    private static final String HTTPS_PORT_MSP  = "httpsPortMsp";
    private static final String NS_PORT_MSP     = "nsPortMsp";
    private static final String WSS_PORT_MSP    = "wssPortMsp";
    private static final String FTP_PORT_MSP    = "ftpPortMsp";
    private static final String VALID_LICENSE   = "isLicenseValid";
    private static final String FS_REACHABLE    = "isFSReachable";
    private static final String NAT_SAVED       = "nat_saved";
    private static final String MAIL_ID         = "support_mail";
    private static final String PRODUCT_CODE    = "ProductCode";
    private static final String FS_HELP_LINK    = "fsHelpLink";
    private static final String LICENSE_ERROR   = "licenseErrorMsg";
    private static final String IS_RECONFIGURE_WINDOWS_NEEDED   = "reconfigureNeeded";
    private static final String IS_MSP                          = "isMsp";
    private static final String BUILD_NUMBER                = "BuildNumber";
    /**
     * This path is relative to server.home and is joined to it in the fwdstatus branch.
     */
    private static final String FWS_SETTINGS_FILE = "conf" + File.separator + "fwsSettings.conf";

    private Logger logger = Logger.getLogger(ForwardingServerStatusServlet.class.getName());

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String action = request.getParameter("action");
        if (action != null && action.equalsIgnoreCase("getServerDetails")) {
            JSONObject serverDetails = new JSONObject();
            // The parameter is read before the try so that the license decision below can count it
            // as a fallback grant.
            String fs_license_valid = SyMUtil.getSyMParameter("fs_license_valid");

            Properties webServerProps = null;
            // If anything throws, filling stops, but keys already added stay in place. The partial
            // object is still written, because output happens after the catches.
            try {
                webServerProps = WebServerUtil.getWebServerSettings();
                ProductUrlLoader urlLoader =  ProductUrlLoader.getInstance();
                serverDetails.put(PRODUCT_NAME, urlLoader.getValue("productname"));
                serverDetails.put(PRODUCT_CODE, urlLoader.getValue("productcode"));
                serverDetails.put(MAIL_ID, I18N.getMsg(urlLoader.getValue("supportmailid")));
                serverDetails.put(NS_PORT, DCApiFactoryProvider.getNotificationServiceAPI().getNSPort());
                serverDetails.put(HTTP_PORT, webServerProps.getProperty("http.port"));
                serverDetails.put(HTTPS_PORT, webServerProps.getProperty("https.port"));
                serverDetails.put(BUILD_NUMBER, urlLoader.getValue("buildnumber"));

                // WebSocket ports are sent only when the gateway is enabled and the product is not
                // PMP. The FTP port is added only when the remote-connection row exists and its
                // USE_SSL is 1.
                if(WebServerUtil.isWebSocketGatewayEnabled() && !CustomerInfoUtil.isPMP()) {                   
                    serverDetails.put(WS_PORT, webServerProps.getProperty("ws.port"));
                    serverDetails.put(WSS_PORT, webServerProps.getProperty("wss.port"));

                    Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
                    if (row != null && (Integer) row.get("USE_SSL") == 1){
                        serverDetails.put(FTP_PORT, (Integer) row.get("FT_SSL_PORT"));
                    } 
                }

                // The license is reported invalid only when all three grants fail: FWS is not
                // enabled in the license, fs_license_valid is not "true" (null counts as not), and
                // the trial is off or its expiry period is 0 or less. For example, with the trial
                // flag on and a period of 5, the result is "true".
                if(!(DCLicenseHandler.getInstance().isFwsEnabled()) && (fs_license_valid == null || !fs_license_valid.equalsIgnoreCase("true")) &&
                   (!FwsUtil.isFwsTrialFlagEnabled() || FwsUtil.getFwsTrialExpiryPeriod() <= 0)) {
                    serverDetails.put(VALID_LICENSE, "false");
                    serverDetails.put(LICENSE_ERROR, "Kindly purchase Forwarding server plugin license to proceed with installation. Check https://store.vendor.example/product/");
                } else {
                    serverDetails.put(VALID_LICENSE, "true");
                }

                Properties natProps = NATHandler.getNATConfigurationProperties();
                // NAT is reported as saved only when the properties are non-null and contain at
                // least one entry.
                if(natProps != null && !natProps.isEmpty()) {
                    serverDetails.put(NAT_SAVED, "true");
                }else {
                    serverDetails.put(NAT_SAVED, "false");
                }


                if(CustomerInfoUtil.getInstance().isMSP()) {
                    serverDetails.put(IS_MSP, "true");

                    // MSP setups add the externally mapped NAT ports so the forwarding server can
                    // reach the server through NAT.
                    Properties natProperties = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
                    serverDetails.put(HTTPS_PORT_MSP, natProperties.get("NAT_HTTPS_PORT"));
                    serverDetails.put(WSS_PORT_MSP, natProperties.get("NAT_RDS_HTTPS_PORT"));
                    serverDetails.put(NS_PORT_MSP, natProperties.get("NAT_NS_PORT"));
                    serverDetails.put(FTP_PORT_MSP, natProperties.get("NAT_FT_HTTPS_PORT"));
                }

                // These three values are fixed, not computed; no reachability check runs here.
                serverDetails.put(FS_REACHABLE, "true");

                serverDetails.put(FS_HELP_LINK, "https://www.vendor.example/help/configuring_nat_settings.html#Installing_the_Certificates");

                serverDetails.put(IS_RECONFIGURE_WINDOWS_NEEDED, "true");

            } catch (JSONException e) {
                logger.log(Level.WARNING, "JSON Exception while writing port values to properties {0} ", e);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while getting server details {0} ", e);
            }

            // The object is written even after an exception, so the client always receives JSON,
            // possibly partial or just "{}".
            response.setContentType("application/json");
            PrintWriter out = response.getWriter();
            out.print(serverDetails);
            out.flush();
        }

        else if (request.getParameterMap().containsKey("fwdstatus")) {
            logger.log(Level.INFO, "Request data :" + request.getParameter("fwdstatus"));
            String data = request.getParameter("fwdstatus");
            String serverStatus ="false";
            try{
                String confFilePath = System.getProperty("server.home") + File.separator + FWS_SETTINGS_FILE;
                // The settings file is created if missing, before the props are reloaded into it.
                if(!(new File(confFilePath).exists())){
                    new File(confFilePath).createNewFile();
                }
                //Following block will handle JSONObject coming from the Forwarding Server
                JSONObject responseJSON = new JSONObject(data);
                logger.log(Level.INFO, "Response JSON" + responseJSON.toString());
                // An empty object skips the merge, but serverStatus stays "false", so fsProps is
                // still reloaded and the config is set to "false".
                if((responseJSON != null) && (responseJSON.length() >0)){
                    Iterator keysItr = responseJSON.keys();
                    while(keysItr.hasNext()) {
                        String key = (String) keysItr.next();
                        // Each incoming key overwrites the same key in the static fsProps map
                        // shared through FwsUtil; keys that are absent keep their earlier values.
                        FwsUtil.fsProps.put(key, responseJSON.getString(key));
                    }
                    // If fws_status is missing, JSONException is thrown after the merge. The catch
                    // then sees JSON text rather than "true" or "false" and stores "false".
                    serverStatus = responseJSON.getString("fws_status");
                    // "true" (case ignored) stamps installationTime and logs event 10501. Any
                    // other value stamps uninstallationTime and logs event 10502.
                    if (serverStatus.equalsIgnoreCase("true")) {
                        FwsUtil.fsProps.put("installationTime", DateTimeUtil.longdateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        DCEventLogUtil.getInstance().addEvent(10501, EventConstant.DC_SYSTEM_USER, null, "dc.admin.fws.install.success", null, true);
                    } else {
                        FwsUtil.fsProps.put("uninstallationTime", DateTimeUtil.longdateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        DCEventLogUtil.getInstance().addEvent(10502, EventConstant.DC_SYSTEM_USER, null, "dc.admin.fws.uninstall.success", null, true);
                    }
                }
                logger.log(Level.INFO, "Props to regenerate" + FwsUtil.fsProps + " in conf file" + confFilePath);
                FwsUtil.setAndReloadFwsEntries(FwsUtil.fsProps);
                SyMUtil.updateSyMParameter("forwarding_server_config", serverStatus);
            } catch(JSONException ex) {
                // The comparison is case-sensitive: data "true" is stored as is, while "TRUE" or
                // any other text stores "false".
                if (data.equals("true") || data.equals("false")) {
                    SyMUtil.updateSyMParameter("forwarding_server_config", data);
                } else {
                    SyMUtil.updateSyMParameter("forwarding_server_config", "false");
                }
            } catch(Exception e) {
                logger.log(Level.WARNING, "Exception while updating forwarding server details {0} ", e);
            }
        }
    }

    /**
     * Attempts a TCP connection with a 100000 ms timeout and returns true as soon as it connects.
     * An unknown host or an IO failure is logged and returns false; portAvailable is never set to
     * true, so the final log line always reports false.
     */
    public boolean checkFSReachableFromServer(String serverName, int httpsport) {
        boolean portAvailable = false;
        int delay = 100000;

        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(serverName, httpsport), delay);
            socket.close();
            return true;
        }
        catch (UnknownHostException uhe) {
            logger.log(Level.SEVERE, "Exception while checking port availability.. " + uhe);
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "Exception while checking port availability.. " + ioe);
        }
        logger.log(Level.INFO, "Port " +httpsport+"Reachable :"+ portAvailable );
        return portAvailable;
    }
}
