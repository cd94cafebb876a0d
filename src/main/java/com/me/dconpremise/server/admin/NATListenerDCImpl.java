/*
 * Reacts to NAT setting changes and supplies port values for the NAT settings form. When a NAT
 * change comes in outside MSP mode, a mismatched secondary address may be written to the server
 * info store. Agents are then regenerated if the change asked for it or the secondary address was
 * just stored. In MSP mode the NS details XML is regenerated instead. Form filling and port lookup
 * share getPortMap, which reads the RDS gateway and file transfer SSL ports, the notification
 * service port and the NIO web server port.
 */
package com.me.dconpremise.server.admin;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.server.nsserver.NSUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.settings.nat.NATListener;
import com.me.devicemanagement.onpremise.server.settings.nat.NATObject;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NATListenerDCImpl implements NATListener {

    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    private static Logger logger = Logger.getLogger("ServerSettingsLogger");

    @Override
    public void natModified(NATObject obj) {
        // MSP mode selects the path: the secondary address check runs only outside MSP, and the NS
        // XML step runs only inside it.
        boolean isMSP = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP();
        boolean isRegenerateRequired = obj.isRegenerateRequired;
        // Boolean.FALSE unboxes to false here; it becomes true only after a new secondary address
        // has been saved.
        boolean isSecondaryUpdated = Boolean.FALSE;
        try {
            if (!isMSP) {
                // Even with a mismatch flag, the store is written only when the saved value
                // differs ignoring case, so a repeated notice with the same address does not
                // trigger regeneration by itself.
                if (obj.isSecondaryMismatch) {
                    Properties serverInfoProps = SyMUtil.getDCServerInfo();
                    String secondaryIP = serverInfoProps.getProperty("SERVER_SEC_IPADDR");
                    // An absent SERVER_SEC_IPADDR is treated as a change, so the given address is
                    // stored.
                    if (secondaryIP == null || !secondaryIP.equalsIgnoreCase(obj.givenNATAddress)) {
                        serverInfoProps.setProperty("SERVER_SEC_IPADDR", obj.givenNATAddress);
                        SyMUtil.addOrUpdateDCServerInfo(serverInfoProps);
                        isSecondaryUpdated = Boolean.TRUE;
                    }
                }
            }
            // Regeneration runs when the caller requested it or when the secondary address changed
            // above; for example isRegenerateRequired false with a new secondary address still
            // regenerates.
            if (isRegenerateRequired || isSecondaryUpdated) {//if the Agent Regeneration Process is required
                mstCreationLogger.log(Level.INFO, " %%%%%%%%%%%% While updating NAT Settings calling for Regenerate Agents   %%%%%%%%%%%% ");
                // The source is set before the regenerate call, so the MST log can attribute the
                // regeneration to the NAT settings update.
                MSTLogHandler.getInstance().setSource(" NAT Settings Updated");
                com.adventnet.sym.server.admin.WANHandler.getInstance().modifyMSIPropertyForBranchOffice(); //Regenerate
            }
            if (isMSP) {
                // In MSP mode this runs on every NAT change, whether or not regeneration happened.
                NSUtil.getInstance().generateNSDetailsXML();
            }
        } catch (Exception ex) {
            // Failures from any step are logged and not rethrown, so the caller cannot tell that
            // regeneration or the address save did not happen.
            logger.log(Level.WARNING, "Exception in natChanged()", ex);
        }
    }

    @Override
    public String isNATUpdateSafe(NATObject object) {
        // Returns the same constant for every input and never inspects the object, so no NAT
        // update is refused here.
        return "update_safe";
    }

    @Override
    public HashMap setValuesInNATForm(HashMap dynaForm) {
        try {
            HashMap portsMap = getPortMap();
            Properties natProps = NATHandler.getNATConfigurationProperties();
            // With saved NAT properties, the NAT_* fields come from them. With none saved, each
            // NAT_* field defaults to the server's own port. For example, an RDS SSL port of 8443
            // makes NAT_RDS_HTTPS_PORT 8443.
            if (natProps.size() > 0) {
                dynaForm.put("NAT_RDS_HTTPS_PORT", natProps.get("NAT_RDS_HTTPS_PORT"));
                dynaForm.put("NAT_FT_HTTPS_PORT", natProps.get("NAT_FT_HTTPS_PORT"));
                dynaForm.put("NAT_NS_PORT", natProps.get("NAT_NS_PORT"));
                dynaForm.put("NAT_CHAT_PORT", natProps.get("NAT_CHAT_PORT"));
            } else {
                dynaForm.put("NAT_RDS_HTTPS_PORT", portsMap.get("RDS_PORT"));
                dynaForm.put("NAT_FT_HTTPS_PORT", portsMap.get("FT_PORT"));
                dynaForm.put("NAT_NS_PORT", portsMap.get("NS_PORT"));
                // The port map uses the key "Chat_PORT", while the form keys are NAT_CHAT_PORT and
                // CHAT_PORT.
                dynaForm.put("NAT_CHAT_PORT", portsMap.get("Chat_PORT"));
            }
            // The local port fields are set on both branches, so the form always shows the real
            // server ports next to the NAT ones.
            dynaForm.put("RDS_PORT", portsMap.get("RDS_PORT"));
            dynaForm.put("FT_PORT", portsMap.get("FT_PORT"));
            dynaForm.put("NS_PORT", portsMap.get("NS_PORT"));
            dynaForm.put("CHAT_PORT", portsMap.get("Chat_PORT"));
        } catch (DataAccessException ex) {
            // If reading NAT properties fails, the form is returned without any of the port
            // entries added above.
            logger.log(Level.SEVERE, "DataAccessException in setValuesInNATForm() ", ex);
        }
        return dynaForm;
    }

    @Override
    public NATObject getNATports() {
        NATObject obj = new NATObject();
        try {
            // MDM products get a NATObject with natPorts left at its default, since the port
            // lookup is skipped.
            if(!(DMApplicationHandler.isMdmProduct())){
                obj.natPorts = getPortMap();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getNATports()", ex);
        }
        return obj;
    }
    /**
     * Builds a new map on each call from the current RDS connection details, the notification
     * service API and the NIO web server setting; the RDS values are cast to Integer.
     */
    private HashMap getPortMap(){
        HashMap rdsSettinsMap = RDSUtil.getInstance().getRCConnectionDetailsHash();
            Integer natRDSPort = (Integer) rdsSettinsMap.get("GATEWAY_SSL_PORT");
        Integer natFTPort = (Integer) rdsSettinsMap.get("FT_SSL_PORT");
        Integer natNSPort = DCApiFactoryProvider.getNotificationServiceAPI().getNSPort();
        Integer natChatPort = com.me.devicemanagement.onpremise.server.util.SyMUtil.getNioWebServerPort();
        HashMap portMap = new HashMap();
        portMap.put("RDS_PORT", natRDSPort);
        portMap.put("NS_PORT", natNSPort);
        portMap.put("FT_PORT", natFTPort);
        portMap.put("Chat_PORT", natChatPort);
        return portMap;
    }
}
